package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

public class ErrorPrompterTest {
  
  @Test
  public void detailsGrowAndShrinkTheDialogUntilOK() throws Exception {
    Thread main = new Thread(() -> ErrorPrompter.main(new String[0]));
    main.start();
    Window dialog = Gui.window("Error");
    assertNotNull(Gui.find(dialog, JLabel.class, "dude, there's a problem."));
    int height = dialog.getHeight();
    
    Gui.click(dialog, "Show Details");
    assertEquals(320, dialog.getHeight());
    JTextArea trace = (JTextArea)Gui.find(dialog, JTextArea.class, null);
    assertTrue(trace.isShowing());
    assertTrue(trace.getText().contains("ErrorPrompter.thrower"));
    
    Gui.click(dialog, "Hide Details");
    assertEquals(height, dialog.getHeight());
    assertNull(Gui.find(dialog, JTextArea.class, null));
    
    Gui.click(dialog, "OK");
    main.join(10000);
    assertFalse(main.isAlive());
  }
}
