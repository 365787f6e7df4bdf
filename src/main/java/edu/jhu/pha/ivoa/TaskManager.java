/*
 * Window listing Tasks in a table, with menu buttons to clear or cancel rows. addTask shows the
 * window, wraps the task in a TaskView and registers itself as that view's listener. It then adds
 * the view to the TaskViewTableModel and starts both the repaint timer and the task. Each message
 * or status change reaches propertyChange through the TaskView, on the task's own thread.
 * propertyChange refreshes that row and stops the timer once a status change leaves no active
 * task. The constructor calls initTable before initRenderers because the renderer setup needs the
 * table.
 */
package edu.jhu.pha.ivoa;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TaskManager implements PropertyChangeListener {
  
  public TaskManager() {
    setFrame(new JFrame("Tasks"));
    
    JMenuBar menubar = new JMenuBar();
    
    JButton clearButton = new JButton(new AbstractAction("Clear Completed Tasks") {
        public void actionPerformed(ActionEvent e) {
          getTableModel().clearCompletedTaskViews();
        }
      });
    clearButton.setToolTipText("Clear Tasks with Completed, Cancelled, or Error status");
    
    menubar.add(clearButton);
    
    menubar.add(new JButton(new AbstractAction("Clear Selected Tasks") {
        public void actionPerformed(ActionEvent e) {
          getTableModel().clearTaskViews(getTable().getSelectedRows());
        }
        
      }));
    
    menubar.add(new JButton(new AbstractAction("Cancel Selected Tasks") {
        public void actionPerformed(ActionEvent e) {
          cancelSelectedTasks(getTable().getSelectedRows());
        }
        
      }));
    
    getFrame().setJMenuBar(menubar);
    
    initTable();
    initRenderers();
  }
  
  public void setVisible(boolean visible) {
    getFrame().setVisible(visible);
  }
  
  public boolean isVisible() {
    return getFrame().isVisible();
  }
  
  /**
   * May be called repeatedly, since the window and the timer are switched on only if they are off.
   * The task is started last, after its view is listening, so its first RUNNING event is not
   * missed.
   */
  public void addTask(Task task) {
    if (!isVisible()) {
      setVisible(true);
    }
    TaskView tv = new TaskView(task);
    tv.addPropertyChangeListener(this);
    getTableModel().addTaskView(tv);
    if (!getTableRepaintTimer().isRunning()) {
      getTableRepaintTimer().start();
    }
    tv.start();
  }
  
  /**
   * A null array is ignored; each listed row's task is interrupted and marked CANCELLED.
   */
  public void cancelSelectedTasks(int[] rowNumbers) {    
    if (rowNumbers != null) {    
      TaskViewTableModel tm = getTableModel();
      for (int i = 0, numTasks = rowNumbers.length; i < numTasks; i++) {
        TaskView tv = tm.getTaskViewAt(rowNumbers[i]);
        tv.cancel();
      }
    }      
  }
  
  /**
   * The source is cast to TaskView, so only TaskViews may have this manager as a listener.
   */
  public void propertyChange(PropertyChangeEvent e) {
    TaskViewTableModel tm = getTableModel();
    TaskView tv = (TaskView)e.getSource();
    String propName = e.getPropertyName();
    
    tm.updateTaskView(tv);
    // Only a status change can end the last active task, so message events never stop the timer.
    if (Task.STATUS_PROPERTY.equals(propName) && 
        tm.getActiveTaskCount() == 0 && 
        getTableRepaintTimer().isRunning()) {
      getTableRepaintTimer().stop();  
    }
  }
  
  public static String revision() {
    return "$Revision: 1.2 $"; 
  }
  
  protected void initRenderers() {    
    // The selection colour is taken from a throwaway default renderer asked to draw a selected
    // cell, so custom cells match the look's selection background.
    final Color selected = 
      new DefaultTableCellRenderer().
      getTableCellRendererComponent(getTable(), 
                                    "", 
                                    true, 
                                    true, 
                                    0, 
                                    0).getBackground();

    
    // Registering for Object makes this renderer apply to every column.
    getTable().setDefaultRenderer(Object.class, new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, 
                                                       Object value, 
                                                       boolean isSelected, 
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
          Component result = null;
          
          // A running task's status is a JProgressBar, wrapped in a fresh JPanel each time; all
          // other values are drawn by a fresh default renderer.
          if (value instanceof JProgressBar) {
            result = new JPanel();
            ((JPanel)result).add((JProgressBar)value);
          } else {
            result = new DefaultTableCellRenderer().
              getTableCellRendererComponent(table, 
                                            value, 
                                            isSelected, 
                                            hasFocus, 
                                            row, 
                                            column);
          }        
          
          // Overriding the background gives progress-bar cells and text cells the same selected or
          // white colour.
          result.setBackground(isSelected ? selected : Color.WHITE);
          
          return result;
        }
        
      });
  }
  
  protected void initTable() {    
    setTableModel(new TaskViewTableModel());
    setTable(new JTable(getTableModel())); 
    getFrame().setContentPane(new JScrollPane(getTable()));
    getFrame().pack();
    // Every 32 ms (about 31 times a second) the table repaints. Table cells are painted snapshots,
    // so these repaints are what make the running tasks' progress bars move on screen.
    setTableRepaintTimer(new Timer(32, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          getTable().repaint();
        }
        
      }));
  }

  protected JFrame getFrame() {
    return _frame;
  }

  protected void setFrame(JFrame frame) {
    this._frame = frame;
  }

  protected JTable getTable() {
    return _table;
  }

  protected void setTable(JTable table) {
    this._table = table;
  }

  protected TaskViewTableModel getTableModel() {
    return _tm;
  }

  protected void setTableModel(TaskViewTableModel tm) {
    this._tm = tm;
  }

  protected Timer getTableRepaintTimer() {
    return _tableRepaintTimer;
  }

  protected void setTableRepaintTimer(Timer tableRepaintTimer) {
    this._tableRepaintTimer = tableRepaintTimer;
  }
  
  public static void main(String[] args) throws Exception {
    TaskManager tm = new TaskManager();
    tm.setVisible(true);
    tm.addTask(new TestTask("sleeper"));
    Thread.sleep(1000);
    tm.addTask(new TestTask("sleeper 2"));
  }
  
  
  
  /**
   * Test task that sleeps five times for five seconds each, reporting each sleep. An interrupt
   * ends it with CANCELLED, and any other exception with ERROR.
   */
  protected static class TestTask extends Task {
    public TestTask(String name) {
      super(name, "No sleeps.");
    }

    public void execute() {
      try {
        Thread.sleep(5000);
        setMessage("1 sleep.");
        Thread.sleep(5000);
        setMessage("2 sleeps.");
        Thread.sleep(5000);
        setMessage("3 sleeps.");
        Thread.sleep(5000);
        setMessage("4 sleeps.");
        Thread.sleep(5000);
        setMessage("5 sleeps.");
      } catch (InterruptedException e) {
        setStatus(CANCELLED);
      } catch (Exception e) {
	setStatus(ERROR);
      }
    }     
  }
  
  protected Timer _tableRepaintTimer;
  
  protected JFrame _frame;
  
  protected JTable _table;
  
  protected TaskViewTableModel _tm;
}
