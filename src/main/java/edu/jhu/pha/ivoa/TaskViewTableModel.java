package edu.jhu.pha.ivoa;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * One row per TaskView, with the columns Name, Status and Message.
 */
class TaskViewTableModel extends AbstractTableModel {
  
  public static final String[] COLUMN_NAMES = {"Name", "Status", "Message"};
  
  public int getRowCount() {
    return _taskViews.size();
  }
  
  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }
  
  public String getColumnName(int column) {
    return COLUMN_NAMES[column];
  }
  
  public Object getValueAt(int row, int column) {
    TaskView tv = getTaskViewAt(row);
    switch (column) {
    case 0:
      return tv.getName();
    case 1:
      return tv.getStatus();
    default:
      return tv.getMessage();
    }
  }
  
  public TaskView getTaskViewAt(int row) {
    return (TaskView)_taskViews.get(row);
  }
  
  public void addTaskView(TaskView tv) {
    _taskViews.add(tv);
    fireTableRowsInserted(_taskViews.size() - 1, _taskViews.size() - 1);
  }
  
  /**
   * Views that were cleared still report their changes, and are ignored here.
   */
  public void updateTaskView(TaskView tv) {
    int row = _taskViews.indexOf(tv);
    if (row != -1) {
      fireTableRowsUpdated(row, row);
    }
  }
  
  public void clearCompletedTaskViews() {
    // Walks backwards so that removing a row does not shift the rows still to be visited.
    for (int row = _taskViews.size() - 1; row >= 0; row--) {
      if (!isActive(getTaskViewAt(row))) {
        _taskViews.remove(row);
        fireTableRowsDeleted(row, row);
      }
    }
  }
  
  public void clearTaskViews(int[] rows) {
    Object[] views = _taskViews.toArray();
    for (int i = 0; i < rows.length; i++) {
      _taskViews.remove(views[rows[i]]);
    }
    fireTableDataChanged();
  }
  
  public int getActiveTaskCount() {
    Object[] views = _taskViews.toArray();
    int count = 0;
    for (int i = 0; i < views.length; i++) {
      if (isActive((TaskView)views[i])) {
        count++;
      }
    }
    return count;
  }
  
  protected boolean isActive(TaskView tv) {
    int status = tv.getTask().getStatus();
    return status == Task.WAITING || status == Task.RUNNING;
  }
  
  protected List _taskViews = new Vector();
}
