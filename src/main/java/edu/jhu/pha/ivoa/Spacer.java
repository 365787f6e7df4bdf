/*
 * Fixed 10-pixel-high, zero-width filler separating rows in a vertical layout.
 */
package edu.jhu.pha.ivoa;

import java.awt.Dimension;

import javax.swing.JComponent;

class Spacer extends JComponent {
    public Dimension getPreferredSize() {
      return getMinimumSize();
    }
    
    public Dimension getMinimumSize() {
      return new Dimension(0, 10);
    }   
 }
