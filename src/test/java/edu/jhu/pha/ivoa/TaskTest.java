package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class TaskTest {
  
  @Test
  public void runsOnItsOwnThreadToCompletedAndFiresChanges() throws Exception {
    final List events = new Vector();
    final Thread[] ranOn = new Thread[1];
    Task task = new Task("t", "new", e -> events.add(e.getPropertyName() + "=" + e.getNewValue())) {
        public void execute() {
          ranOn[0] = Thread.currentThread();
          setMessage("done");
        }
      };
    assertEquals("Waiting", task.getStatusAsString());
    task.start();
    task.join();
    assertNotSame(Thread.currentThread(), ranOn[0]);
    assertEquals("Completed", task.getStatusAsString());
    assertEquals(Arrays.asList("Status=1", "Message=done", "Status=2"), events);
  }
  
  @Test
  public void anErrorSetByExecuteStays() throws Exception {
    Task task = new Task("t") {
        public void execute() {
          setStatus(ERROR);
        }
      };
    task.start();
    task.join();
    assertEquals(Task.ERROR, task.getStatus());
  }
  
  @Test
  public void cancelInterruptsARunningTask() throws Exception {
    final boolean[] interrupted = new boolean[1];
    Task task = new Task("t") {
        public void execute() {
          try {
            Thread.sleep(20000);
          } catch (InterruptedException e) {
            interrupted[0] = true;
          }
        }
      };
    task.start();
    while (task.getStatus() != Task.RUNNING) {
      Thread.sleep(10);
    }
    task.cancel();
    task.join();
    assertTrue(interrupted[0]);
    assertEquals("Cancelled", task.getStatusAsString());
  }
  
  @Test(expected = IllegalArgumentException.class)
  public void anUnknownStatusIsRefused() {
    new Task("t") {
      public void execute() {}
    }.setStatus(5);
  }
  
  @Test
  public void mainInterruptsItsRunner() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try {
      Task.main(new String[0]);
    } finally {
      System.setErr(err);
    }
    assertTrue(out.toString(), out.toString().contains("--- interrupted"));
    assertFalse(out.toString(), out.toString().contains(Task.COMPLETED + "\n"));
  }
}
