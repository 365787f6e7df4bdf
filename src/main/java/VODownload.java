/*
 * Small Swing front end that downloads files chosen through a WSRetrievalChooser dialog. begin
 * builds a two-button window and creates the chooser and a TaskManager. If the chooser's registry
 * lookup fails, the program exits. retrieve asks the chooser for name/URL pairs and queues one
 * Task per pair with the TaskManager, which starts each task on its own thread. Each task streams
 * its URL into a .xml file in the working directory, named after the pair.
 */
import edu.jhu.pha.ivoa.ErrorPrompter;
import edu.jhu.pha.ivoa.NameURLPair;
import edu.jhu.pha.ivoa.Task;
import edu.jhu.pha.ivoa.TaskManager;
import edu.jhu.pha.ivoa.WSRetrievalChooser;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VODownload {
  
  // entry point  
  public static void main(String[] args) {
    new VODownload().begin(args);
  }

  protected void begin(String[] args) {    
    _frame = new JFrame("VODownload");
    
    try {
      _chooser = new WSRetrievalChooser();
    } catch (RemoteException e) {
      ErrorPrompter.showErrorDialog(null, "Problem retrieving registry information", e);
      // Without a chooser nothing can be retrieved, so the program stops here with status 1.
      System.exit(1);
    }
    
    _tm = new TaskManager();
    
    JPanel controlPanel = new JPanel(new GridLayout(1,2));
    controlPanel.add(new JButton(new AbstractAction("Retrieve...") {
        public void actionPerformed(ActionEvent e) {
	  retrieve();
        }
      }));
    controlPanel.add(new JButton(new AbstractAction("Quit") {
	public void actionPerformed(ActionEvent e) {
	  quit();
	}
      }));
    _frame.setContentPane(controlPanel);
    _frame.addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  quit();
 	}
      });
    _frame.pack();
    _frame.setVisible(true);
  }
  
  protected void retrieve() { 
    int option = WSRetrievalChooser.ERROR_OPTION;
    
    // show the ui
    try {
      // If the dialog throws, option stays ERROR_OPTION and nothing is downloaded.
      option = _chooser.showRetrieveDialog((JComponent) _frame.getContentPane());
    } catch (Exception e) {
      ErrorPrompter.showErrorDialog(null, "Problem gathering search parameters.", e);
    }
    
    if (option == WSRetrievalChooser.APPROVE_OPTION) {
      NameURLPair[] urls = _chooser.getNameURLPairs();

      for (int i = 0; i < urls.length; i++) {
	String name = urls[i].getName();
	// Names starting with "CAS" get a running number so that repeated names don't overwrite each
	// other: two pairs named "CASquery" become "CASquery1.xml" and "CASquery2.xml", while "sky"
	// becomes "sky.xml".
	final String filename = name.startsWith("CAS") ?
	  name + nextCASIndex() + ".xml" : name + ".xml";
	final URL url = urls[i].getURL();
	// addTask starts the task at once, so the downloads run concurrently, each on its own thread,
	// and this loop returns without waiting for them.
	_tm.addTask(new Task("Downloading " + name) {
	    public void execute() {
	      setMessage("Opening connection...");
	      InputStream in = null;
	      OutputStream out = null;
	      byte[] buf = new byte[4096];
	      int nRead;
	      int totalBytesRead = 0;

	      // The URL content is used as a raw byte stream. A failure to create the output file is
	      // reported separately from a failure to connect.
	      try {
		in = (InputStream) url.getContent();
		out = new FileOutputStream(filename);
	      } catch (FileNotFoundException fnfe) {
		ErrorPrompter.showErrorDialog(null, "Problem opening " + filename, fnfe);
		try {
		  if (in != null) in.close();
		} catch (IOException ioe) {}
		setStatus(Task.ERROR);
		return;
	      } catch (IOException ioe) {
		ErrorPrompter.showErrorDialog(null, "Problem connecting to " + url, ioe);
		setStatus(Task.ERROR);
		return;
	      }
	      
	      try {
		// Copies in 4096-byte chunks until read returns -1, updating the task message with the
		// running total so that the TaskManager row shows progress.
		for (nRead = in.read(buf); nRead != -1; nRead = in.read(buf)) {
		  out.write(buf, 0, nRead);
		  totalBytesRead += nRead;
		  setMessage(totalBytesRead + " bytes read.");
		}
		out.flush();
		out.close();
		in.close();
	      } catch (IOException e) {
		ErrorPrompter.showErrorDialog(null, 
					      "Problem retrieving data.", 
					      e);
		try {
		  out.close();
		  in.close();
		} catch (IOException ioe) {}
		// Setting ERROR here stops Task.run from marking the download COMPLETED afterwards.
		setStatus(Task.ERROR);
	      }
	    }
	  });
      }
    }
  }
  
  protected void quit() {
    System.exit(0);
  }
  
  /**
   * The counter is static, so it is shared across all instances; the first call returns 1.
   */
  protected int nextCASIndex() {
    return ++_nextCASIndex;
  }
  
  // members follow
  
  protected static int _nextCASIndex = 0;
  protected JFrame _frame;
  protected WSRetrievalChooser _chooser;
  protected TaskManager _tm;
}
