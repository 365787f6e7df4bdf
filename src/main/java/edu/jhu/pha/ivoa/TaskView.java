/*
 * Adapts a Task to a table row. It listens to the task, keeps a display form of its status and
 * re-fires the task's events with itself as the source. Message events pass through unchanged.
 * Status events first recompute the display status, which is an indeterminate JProgressBar while
 * the task is RUNNING and the status string otherwise.
 */
package edu.jhu.pha.ivoa;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JProgressBar;

class TaskView implements PropertyChangeListener {
  
  public TaskView(Task task) {
    _task = task;
    _task.addPropertyChangeListener(this);
    // Called here so that a display status exists before any event arrives.
    updateStatus();
  }
  
  public String getName() {
    return _task.getName();
  }
  
  public String getMessage() {
    return _task.getMessage();
  }
  
  public Object getStatus() {
    return _status;
  }
  
  public Task getTask() {
    return _task;
  }
  
  public void start() {
    _task.start();
  }
  
  
  public void cancel() {
    _task.cancel();
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _pcs.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _pcs.removePropertyChangeListener(listener);
  }
  
  public void propertyChange(PropertyChangeEvent e) {
    String propName = e.getPropertyName();
    if (Task.MESSAGE_PROPERTY.equals(propName)) { 
      _pcs.firePropertyChange(Task.MESSAGE_PROPERTY, e.getOldValue(), e.getNewValue()); 
    } else if (Task.STATUS_PROPERTY.equals(propName)) { 
      Object oldValue = getStatus();
      updateStatus();
      _pcs.firePropertyChange(Task.STATUS_PROPERTY, oldValue, getStatus());
    } 
  }
  
  protected void updateStatus() {
    _status = _task.getStatusAsString();
    
    if (_task.getStatus() == Task.RUNNING) {      
      // While RUNNING the display is an animated bar with no known total, since a Task reports no
      // percentage.
      _status = new JProgressBar();
      ((JProgressBar)_status).setIndeterminate(true);
    }
    
  }
  
  protected Object _status; // status string or JProgressBar
  protected Task _task;
  
  protected PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
  
}
