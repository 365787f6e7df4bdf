/*
 * Shows a modal error dialog holding a message, an OK button and a Show Details toggle that
 * reveals the throwable's stack trace. showErrorDialog calls createDialog, which finds the owning
 * Frame and installs a ContentPane. ContentPane lays out the message and ControlPanel, and keeps
 * the stack-trace scroll pane out of the layout until asked. OK hides the dialog, which ends the
 * blocking show. The toggle calls showErrorPanel, which switches between two fixed sizes and
 * resizes the dialog to match.
 */
package edu.jhu.pha.ivoa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ErrorPrompter {
  
  public static void main(String[] args) {
    try {
      thrower(0);
    } catch (Exception e) {
      showErrorDialog(null, "dude, there's a problem.", e);
    }  
  }
  
  public static void showErrorDialog(JComponent parent, 
				     String message, 
				     Throwable t) {
    JDialog dialog = createDialog(parent, message, t);
    // The dialog is modal, so show blocks until OK hides it; only then is it disposed.
    dialog.show();
    dialog.dispose();
    dialog = null;
  }

  public static String revision() {
    return "$Revision: 1.2 $";
  }

  
  protected ErrorPrompter() {
    // can't be instantiated
  }
  
  /**
   * Recurses until n reaches 10 and then throws, so a call with 0 yields a trace with 11 thrower
   * frames for the demo in main.
   */
  protected static void thrower(int n) throws Exception {
    if (n == 10) {
      throw new Exception();
    }
    n++;
    thrower(n);
  }
  
  protected static class ControlPanel extends JPanel {
    public ControlPanel(final JDialog dialog) {
      setLayout(new FlowLayout());
      add(new JButton(new AbstractAction("OK") {
	  public void actionPerformed(ActionEvent e) {
	    // this keeps the dialog around
	    dialog.hide();
	  }
	}));
      
      add(new JButton(new AbstractAction("Show Details") {
	  
	  public void actionPerformed(ActionEvent e) {	    
	    AbstractButton button = (AbstractButton)e.getSource();
	    ContentPane contentPane = 
	      (ContentPane)dialog.getContentPane();
	    
	    // The action's own name records which state the dialog is in. It is flipped together with
	    // the button text so that the next press goes the other way.
	    if ("Show Details".equals(getValue(Action.NAME))) {
	      contentPane.showErrorPanel(true);
	      button.setText("Hide Details");
	      button.setActionCommand("Hide Details");
	      putValue(Action.NAME, "Hide Details");
	    } else {
	      contentPane.showErrorPanel(false);
	      button.setText("Show Details");
	      button.setActionCommand("Show Details");
	      putValue(Action.NAME, "Show Details");
	    }
	  }
	}));
    }
  }
  
  protected static JDialog createDialog(Component parent, 
					String message, 
					Throwable t) 
    throws HeadlessException {
    // The dialog's owner is the parent itself when it is a Frame, otherwise its nearest enclosing
    // Frame.
    Frame frame = (parent instanceof Frame) ? (Frame)parent : 
      (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
    JDialog dialog = new JDialog(frame, "Error", true);
    
    dialog.setContentPane(new ContentPane(dialog, message, t));
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    
    return dialog;
  }
  
  
  protected static class ContentPane extends JPanel {
    public ContentPane(JDialog dialog, 
		       String message, 
		       Throwable t) {
      
      _dialog = dialog;
      
      setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      
      JPanel messagePanel = new JPanel(new GridLayout(1,1));
      messagePanel.add(new JLabel(message));
      
      ControlPanel controlPanel = new ControlPanel(dialog);
      
      StringWriter stringWriter = new StringWriter();
      // The full stack trace is captured as text up front, so t must not be null.
      t.printStackTrace(new PrintWriter(stringWriter));
      
      JTextArea ta = new JTextArea(stringWriter + "");
      ta.setEditable(false);
      _errorPanel = new JScrollPane(ta);
      _errorPanel.setBorder(BorderFactory.createEtchedBorder());
      
      add(messagePanel);
      add(new Spacer());
      add(controlPanel);
      add(new Spacer());
      
      // Without the trace the height is just enough for the visible rows. For a 16-pixel message
      // and a 35-pixel control row it is 16 + 2 × 10 (spacers) + 35 + 10 (the 5-pixel top and
      // bottom border) = 81, at a fixed width of 480.
      int width = 480;
      int heightWithoutErrorPanel = 
	(int)(messagePanel.getPreferredSize().getHeight() + 
	      2 * new Spacer().getPreferredSize().getHeight() + 
	      controlPanel.getPreferredSize().getHeight()) + 10;
      int heightWithErrorPanel = 320;
      
      _sizeWithErrorPanel = new Dimension(width, heightWithErrorPanel);
      _sizeWithoutErrorPanel = new Dimension(width, heightWithoutErrorPanel);
      
      _dialog.setSize(_dialog.getPreferredSize());         
      _dialog.validate();
    }
    
    /**
     * The dialog's size follows this value, so toggling _showing and then resizing the dialog
     * switches between the two fixed sizes.
     */
    public Dimension getPreferredSize() {
      return _showing ? _sizeWithErrorPanel : _sizeWithoutErrorPanel;
    }
    
    public void showErrorPanel(boolean show) {
      if (show) {
	_showing = true;
	add(_errorPanel);
	_dialog.setSize(_dialog.getPreferredSize());         
	_dialog.validate();
      } else {
	_showing = false;
	remove(_errorPanel);
	_dialog.setSize(_dialog.getPreferredSize());    
	_dialog.validate();
      }
    }
    
    
    protected boolean _showing = false; // don't show
    protected JDialog _dialog;
    protected JComponent _errorPanel;
    protected Dimension _sizeWithErrorPanel;
    protected Dimension _sizeWithoutErrorPanel;
  }
}
