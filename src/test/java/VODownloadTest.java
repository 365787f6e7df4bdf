import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import edu.jhu.pha.ivoa.Gui;
import edu.jhu.pha.ivoa.NameURLPair;
import edu.jhu.pha.ivoa.WSRetrievalChooser;

import org.us_vo.www.SimpleResource;

/**
 * The retrieval jobs end to end, against the stand-in server reached as the program's proxy.
 */
public class VODownloadTest {
  
  static HttpServer server;
  
  static String port;
  
  List written = new ArrayList();
  
  @BeforeClass
  public static void startStandIn() throws Exception {
    server = StandInServer.start(0);
    port = "" + server.getAddress().getPort();
  }
  
  @AfterClass
  public static void stopStandIn() {
    server.stop(0);
  }
  
  @Before
  public void useStandInAsProxy() {
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", port);
  }
  
  @After
  public void cleanUp() throws Exception {
    Gui.disposeAll();
    System.clearProperty("registry");
    for (Object name : written) {
      new File((String)name).delete();
    }
  }
  
  static String closedPort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return "" + socket.getLocalPort();
    }
  }
  
  /**
   * Waits for the task in this row of the Tasks window to end, and returns its status.
   */
  static Object taskStatus(final int row) throws Exception {
    final JTable table = (JTable)Gui.find(Gui.window("Tasks"), JTable.class, null);
    Gui.waitFor(() -> table.getRowCount() > row && table.getValueAt(row, 1) instanceof String
                && !"Waiting".equals(table.getValueAt(row, 1)));
    return table.getValueAt(row, 1);
  }
  
  /**
   * The ids, first column, of the rows in a downloaded VOTable.
   */
  List ids(String filename) throws Exception {
    written.add(filename);
    Matcher m = Pattern.compile("<TR><TD>(\\d+)</TD>").matcher(
      new String(Files.readAllBytes(new File(filename).toPath()), "UTF-8"));
    List ids = new ArrayList();
    while (m.find()) {
      ids.add(Integer.valueOf(m.group(1)));
    }
    return ids;
  }
  
  static Window openRetrieveDialog() throws Exception {
    Gui.clickLater(Gui.window("VODownload"), "Retrieve...");
    return Gui.window("Retrieve");
  }
  
  static Window retrieveCAS(String sql) throws Exception {
    final Window dialog = openRetrieveDialog();
    Gui.click(dialog, "CAS (VOTable output)");
    Gui.onEDT(() -> ((JTextArea)Gui.find(dialog, JTextArea.class, null)).setText(sql));
    Gui.click(dialog, "OK");
    return dialog;
  }
  
  @Test
  public void startListsTheConeServicesAndCancelCloseOrNoSelectionDownloadNothing() throws Exception {
    VODownload vod = new VODownload();
    vod.begin(new String[0]);
    final Window dialog = openRetrieveDialog();
    JList list = (JList)Gui.find(dialog, JList.class, null);
    assertEquals(2, list.getModel().getSize());
    assertEquals("Bright Stars - Bright Star Catalog", list.getModel().getElementAt(0));
    assertEquals("Galaxies - Galaxy Redshift Survey", list.getModel().getElementAt(1));
    Gui.click(dialog, "Cancel");
    
    assertSame(dialog, openRetrieveDialog());
    Gui.onEDT(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    Gui.waitFor(() -> !dialog.isShowing());
    
    assertSame(dialog, openRetrieveDialog());
    Gui.click(dialog, "OK");
    Gui.waitFor(() -> !dialog.isShowing());
    // retrieve has returned on the event thread by now
    Gui.onEDT(() -> {});
    assertFalse(vod._tm.isVisible());
  }
  
  @Test
  public void retrieveConeWritesOneFilePerServiceWithTheRowsInTheCone() throws Exception {
    new VODownload().begin(new String[0]);
    final Window dialog = openRetrieveDialog();
    Gui.onEDT(() -> {
        ((JList)Gui.find(dialog, JList.class, null)).setSelectionInterval(0, 1);
        List spinners = Gui.findAll(dialog, JSpinner.class, null);
        ((JSpinner)spinners.get(0)).setValue(150.);
        ((JSpinner)spinners.get(1)).setValue(2.);
        ((JSpinner)spinners.get(2)).setValue(1.);
      });
    Gui.click(dialog, "OK");
    assertEquals("Completed", taskStatus(0));
    assertEquals("Completed", taskStatus(1));
    assertEquals(Arrays.asList(1, 2, 3, 4), ids("Bright_Stars-RA_150.0-Dec_2.0-Radius_1.0.xml"));
    assertEquals(Arrays.asList(101, 102, 103, 108), ids("Galaxies-RA_150.0-Dec_2.0-Radius_1.0.xml"));
    
    // a service that the registry lists without a short name
    NameURLPair[] urls = new WSRetrievalChooser() {
        NameURLPair[] unnamed() {
          return getCONEURLs(new SimpleResource[] {new SimpleResource(null, "Stars", "http://localhost/cone/Stars")},
                             150., 2., 1.);
        }
      }.unnamed();
    assertEquals("-RA_150.0-Dec_2.0-Radius_1.0", urls[0].getName());
  }
  
  @Test
  public void retrieveCASWritesNumberedFilesAndAFailingQueryIsAnError() throws Exception {
    VODownload._nextCASIndex = 0;
    new VODownload().begin(new String[0]);
    retrieveCAS("SELECT TOP 2 id FROM Stars ORDER BY vmag");
    assertEquals("Completed", taskStatus(0));
    assertEquals(Arrays.asList(9, 7), ids("CAS1.xml"));
    retrieveCAS("SELECT id FROM Galaxies WHERE rmag < 16");
    assertEquals("Completed", taskStatus(1));
    assertEquals(Arrays.asList(107), ids("CAS2.xml"));
    
    retrieveCAS("SELECT id FROM Nowhere");
    Window error = Gui.window("Error");
    JLabel message = (JLabel)Gui.find(error, JLabel.class, null);
    assertTrue(message.getText().startsWith("Problem connecting to " + WSRetrievalChooser.CAS_URL));
    Gui.click(error, "OK");
    assertEquals("Error", taskStatus(2));
  }
  
  @Test
  public void registryPropertyIsUsedAndAnUnusableOneFallsBackToTheDefault() throws Exception {
    // The default registry, through a proxy that is not there, would fail.
    System.setProperty("http.proxyPort", closedPort());
    System.setProperty("registry", "http://localhost:" + port + "/nvo/registry/registry.asmx");
    new WSRetrievalChooser();
    
    System.setProperty("http.proxyPort", port);
    System.setProperty("registry", "no registry");
    final WSRetrievalChooser[] chooser = new WSRetrievalChooser[1];
    Thread start = new Thread(() -> {
        try {
          chooser[0] = new WSRetrievalChooser();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    start.start();
    Window error = Gui.window("Error");
    assertNotNull(Gui.find(error, JLabel.class,
                           "Problem finding registry at no registry.  Using default registry."));
    Gui.click(error, "OK");
    start.join(20000);
    assertNotNull(chooser[0]);
  }
  
  /**
   * Catches System.exit, so that a test sees the status.
   */
  static class ExitTrap extends SecurityManager {
    Integer _status;
    
    public void checkPermission(Permission permission) {}
    
    public void checkExit(int status) {
      _status = status;
      throw new SecurityException("exit " + status);
    }
  }
  
  @Test
  public void anUnreachableRegistryIsShownAndExitsWith1() throws Exception {
    System.setProperty("http.proxyPort", closedPort());
    ExitTrap trap = new ExitTrap();
    System.setSecurityManager(trap);
    try {
      Thread start = new Thread(() -> {
          try {
            new VODownload().begin(new String[0]);
          } catch (SecurityException exited) {}
        });
      start.start();
      Window error = Gui.window("Error");
      assertNotNull(Gui.find(error, JLabel.class, "Problem retrieving registry information"));
      assertNull(trap._status);
      Gui.click(error, "OK");
      start.join(20000);
    } finally {
      System.setSecurityManager(null);
    }
    assertEquals(Integer.valueOf(1), trap._status);
  }
  
  @Test
  public void quitAndClosingTheWindowExitWith0() throws Exception {
    new VODownload().begin(new String[0]);
    final JFrame frame = (JFrame)Gui.window("VODownload");
    ExitTrap trap = new ExitTrap();
    System.setSecurityManager(trap);
    try {
      try {
        Gui.click(frame, "Quit");
      } catch (Exception expected) {}
      assertEquals(Integer.valueOf(0), trap._status);
      trap._status = null;
      try {
        Gui.onEDT(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
      } catch (Exception expected) {}
      assertEquals(Integer.valueOf(0), trap._status);
    } finally {
      System.setSecurityManager(null);
    }
  }
  
  @Test
  public void chooserMainPrintsEachAnswerUntilNotApproved() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      Thread main = new Thread(() -> {
          try {
            WSRetrievalChooser.main(new String[0]);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        });
      main.start();
      final Window dialog = Gui.window("Retrieve");
      Gui.click(dialog, "CAS (VOTable output)");
      Gui.onEDT(() -> ((JTextArea)Gui.find(dialog, JTextArea.class, null))
                .setText("SELECT id FROM Stars WHERE id = 7"));
      Gui.click(dialog, "OK");
      Gui.waitFor(() -> printed.toString().contains("</VOTABLE>") && dialog.isShowing());
      Gui.click(dialog, "Cancel");
      main.join(20000);
      assertFalse(main.isAlive());
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("<TR><TD>7</TD></TR>"));
  }
}
