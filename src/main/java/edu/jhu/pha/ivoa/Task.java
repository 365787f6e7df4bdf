/*
 * Unit of background work with its own thread, a name, a message and a status; each change to
 * these is broadcast as a property change. A subclass supplies execute, and start runs the thread.
 * The thread's run sets RUNNING, calls execute and marks COMPLETED only if execute left the status
 * at RUNNING, so execute can record CANCELLED or ERROR itself. cancel interrupts the thread and
 * sets CANCELLED. Listeners hear events on whichever thread changed the value.
 */
package edu.jhu.pha.ivoa;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class Task implements Runnable {
  
  /**
   * The status codes double as indexes into STATUS_STRINGS, so the two must stay in the same
   * order.
   */
  public static final int WAITING = 0, RUNNING = 1, COMPLETED = 2, CANCELLED = 3, ERROR = 4;
  public static final String[] STATUS_STRINGS = {"Waiting", "Running", "Completed", "Cancelled", "Error"};
  public static final String MESSAGE_PROPERTY = "Message";
  public static final String STATUS_PROPERTY = "Status";

  public Task(String name) {
    this();
    setName(name);
  }

  public Task(String name, String message) {
    this(name);
    setMessage(message);
  }

  public Task(String name, 
	      String message,
	      PropertyChangeListener listener) {
    this(name, message);
    addPropertyChangeListener(listener);
  }
  
  public String getName() {
    return _name;
  }

  public int getStatus() {
    return _status;
  }

  public String getStatusAsString() {
    return STATUS_STRINGS[getStatus()];
  }

  public String getMessage() {
    return _message;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _pcs.removePropertyChangeListener(listener);
  }
  
  /**
   * A Thread can be started only once, so each Task can be started only once.
   */
  public void start() {
    getMyThread().start();
  }

  public void cancel() {
    getMyThread().interrupt();
    setStatus(CANCELLED);
  }

  public void join() throws InterruptedException {
    getMyThread().join();
  }

  public boolean isInterrupted() {
    return getMyThread().isInterrupted();
  }
  
  public void run() {
    setStatus(RUNNING);
    execute();
    if (getStatus() == RUNNING) {
      setStatus(COMPLETED);
    }
  }
  
  public abstract void execute();

  public static String revision() {
    return "$Revision: 1.2 $"; 
  }
  
  /**
   * _pcs is initialised before this body runs. Setting WAITING over the default 0 fires no event,
   * since old and new values are equal.
   */
  protected Task() {    
    setMyThread(new Thread(this));
    setStatus(WAITING);
  }

  protected void setName(String name) {
    _name = name;
  }
  
  /**
   * Rejects any code outside the five constants, which also keeps getStatusAsString's array lookup
   * in range.
   */
  protected void setStatus(int status) {
    if (status != WAITING 
	&& status != RUNNING 
	&& status != CANCELLED 
	&& status != Task.ERROR
	&& status != COMPLETED) {
      throw new IllegalArgumentException("Status value must be one of " +
					 "WAITING, RUNNING, CANCELLED, " +
					 "ERROR, or COMPLETED.");
    }

    int oldValue = _status;
    _status = status;
    _pcs.firePropertyChange(STATUS_PROPERTY, oldValue, _status);
  }

  protected void setMessage(String message) {
    String oldValue = _message;
    _message = message;
    _pcs.firePropertyChange(MESSAGE_PROPERTY, oldValue, _message);
  }

  protected Thread getMyThread() {
    return _myThread;
  }

  protected void setMyThread(Thread myThread) {
    _myThread = myThread;
  }

  /**
   * Demo: t1 sleeps two seconds while interrupter cancels it, so the sleep is interrupted, and the
   * listener prints each new message and status.
   */
  public static void main(String[] args) throws Exception {
    final Task t1 = new Task("runner", "", 
		       new PropertyChangeListener() {
			 public void propertyChange(PropertyChangeEvent e) {
			   System.err.println(e.getNewValue());
			   System.err.flush();
			 }}) {
      public void execute() {
	try {
	  Thread.sleep(2000);
	} catch (InterruptedException e) {
		  cancel();
          System.err.println("--- interrupted");
          return;
        }
      }
      };
      Task interrupter = new Task("interrupter") {
          public void execute() {
	    t1.cancel();
	  }
      };
    t1.start();
    interrupter.start();
    t1.join();
  }

  protected String _name;
  protected String _message;
  protected int _status;
  
  protected PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
  
  protected Thread _myThread;
}
