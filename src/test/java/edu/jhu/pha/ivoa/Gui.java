package edu.jhu.pha.ivoa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Finds windows and components as a user sees them, and presses buttons on the event thread.
 */
public class Gui {
  
  public static void waitFor(Callable condition) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !Boolean.TRUE.equals(condition.call()); ) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      Thread.sleep(50);
    }
  }
  
  public static Window window(final String title) throws Exception {
    final Window[] found = new Window[1];
    waitFor(() -> {
        for (Window w : Window.getWindows()) {
          String t = w instanceof Frame ? ((Frame)w).getTitle() : 
            w instanceof Dialog ? ((Dialog)w).getTitle() : null;
          if (w.isShowing() && title.equals(t)) {
            found[0] = w;
          }
        }
        return found[0] != null;
      });
    return found[0];
  }
  
  /**
   * The components of this type, with this text when text is not null, in the order shown.
   */
  public static List findAll(Container c, Class type, String text) {
    List found = new ArrayList();
    for (Component child : c.getComponents()) {
      String t = child instanceof AbstractButton ? ((AbstractButton)child).getText() :
        child instanceof JLabel ? ((JLabel)child).getText() : null;
      if (type.isInstance(child) && (text == null || text.equals(t))) {
        found.add(child);
      }
      if (child instanceof Container) {
        found.addAll(findAll((Container)child, type, text));
      }
    }
    return found;
  }
  
  public static Component find(Container c, Class type, String text) {
    List found = findAll(c, type, text);
    return found.isEmpty() ? null : (Component)found.get(0);
  }
  
  public static void onEDT(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }
  
  public static void click(Container c, String text) throws Exception {
    final AbstractButton button = (AbstractButton)find(c, AbstractButton.class, text);
    onEDT(() -> button.doClick());
  }
  
  /**
   * For a button that opens a modal dialog, which blocks until it closes.
   */
  public static void clickLater(Container c, String text) {
    final AbstractButton button = (AbstractButton)find(c, AbstractButton.class, text);
    SwingUtilities.invokeLater(() -> button.doClick());
  }
  
  public static void disposeAll() throws Exception {
    onEDT(() -> {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      });
  }
}
