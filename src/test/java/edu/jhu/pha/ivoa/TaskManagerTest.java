package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JProgressBar;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class TaskManagerTest {
  
  @After
  public void closeWindows() throws Exception {
    Gui.disposeAll();
  }
  
  static Task quick(String name) {
    return new Task(name) {
        public void execute() {}
      };
  }
  
  static Task untilCancelled(String name) {
    return new Task(name) {
        public void execute() {
          try {
            Thread.sleep(60000);
          } catch (InterruptedException e) {
            return;
          }
        }
      };
  }
  
  static void waitForStatus(final JTable table, final int row, final String status) throws Exception {
    Gui.waitFor(() -> status.equals(table.getValueAt(row, 1)));
  }
  
  @Test
  public void clearCompletedKeepsActiveTasksAndCancelStopsTheTimer() throws Exception {
    final TaskManager tm = new TaskManager();
    tm.addTask(quick("quick"));
    tm.addTask(untilCancelled("slow"));
    final JTable table = tm.getTable();
    assertTrue(tm.isVisible());
    assertEquals(2, table.getRowCount());
    waitForStatus(table, 0, "Completed");
    Gui.waitFor(() -> table.getValueAt(1, 1) instanceof JProgressBar);
    assertTrue(tm.getTableRepaintTimer().isRunning());
    
    Gui.click(tm.getFrame(), "Clear Completed Tasks");
    assertEquals(1, table.getRowCount());
    assertEquals("slow", table.getValueAt(0, 0));
    
    Gui.onEDT(() -> table.setRowSelectionInterval(0, 0));
    Gui.click(tm.getFrame(), "Cancel Selected Tasks");
    waitForStatus(table, 0, "Cancelled");
    assertFalse(tm.getTableRepaintTimer().isRunning());
  }
  
  @Test
  public void clearSelectedDropsTheSelectedRows() throws Exception {
    final TaskManager tm = new TaskManager();
    tm.addTask(quick("a"));
    tm.addTask(quick("b"));
    tm.addTask(quick("c"));
    final JTable table = tm.getTable();
    Gui.onEDT(() -> {
        table.setRowSelectionInterval(0, 0);
        table.addRowSelectionInterval(2, 2);
      });
    Gui.click(tm.getFrame(), "Clear Selected Tasks");
    assertEquals(1, table.getRowCount());
    assertEquals("b", table.getValueAt(0, 0));
  }
  
  @Test
  public void mainShowsTwoSleepers() throws Exception {
    TaskManager.main(new String[0]);
    Window frame = Gui.window("Tasks");
    final JTable table = (JTable)Gui.find(frame, JTable.class, null);
    assertEquals(2, table.getRowCount());
    assertEquals("sleeper 2", table.getValueAt(1, 0));
    Gui.waitFor(() -> table.getValueAt(1, 1) instanceof JProgressBar);
    assertEquals("No sleeps.", table.getValueAt(1, 2));
    Gui.onEDT(() -> table.setRowSelectionInterval(0, 1));
    Gui.click(frame, "Cancel Selected Tasks");
    waitForStatus(table, 0, "Cancelled");
    waitForStatus(table, 1, "Cancelled");
  }
}
