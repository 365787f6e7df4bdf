package edu.jhu.pha.ivoa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Calls close when the user closes the window.
 */
abstract class ClosableWindowListener extends WindowAdapter {
  
  public void windowClosing(WindowEvent e) {
    close();
  }
  
  abstract void close();
}
