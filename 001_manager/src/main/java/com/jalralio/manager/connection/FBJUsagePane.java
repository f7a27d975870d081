/*
 * Shows the connection's usage entries in a table and can reload them on a timer. Each load runs
 * "extract usage" on the shared connection, parses the statement message into an FBJPList and
 * builds a Vector of FBJUsageEntry, kept in the data field. The table model only holds a row
 * count, and UsageRenderer reads each cell from data by row and model column. Checking the refresh
 * box starts an UpdateThread, which posts this pane to the event queue so that refreshValues runs
 * on the event thread. The thread then sleeps for the number of seconds typed in the text field
 * and repeats while the box stays checked.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJUsageEntry;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJUsagePane extends JPanel implements Runnable, ActionListener, FBJConstants {
    /**
     * Header titles, in the same order as the USAGE_*_COLUMN indices the renderer switches on; for
     * example index 8, "Transaction Duration", is USAGE_TRANSACTION_DURATION.
     */
    private String[] columnNames = {"User@Host", "Time", "State", "Transaction #", "Calls", "Session ID", "OS User", "Schema",
                                    "Transaction Duration", "Auto Commit", "Isolation", "Busy", "Locking", "Updatability",
                                    "Transaction"};
    private FBJReadOnlyTable table;
    private DefaultTableModel model;
    private FBJSharedConnection connection;
    private JButton quitButton, interruptButton;
    private JCheckBox refresh;
    private JTextField refreshCount;
    private ItemListener itemListener;
    /**
     * Stays null until the check box is first selected; it is replaced rather than restarted,
     * because a Thread can be started only once.
     */
    private UpdateThread refreshThread;
    private ResourceBundle strings = FBJManager.resbundle;
    /**
     * FBJUsageEntry objects that the renderer reads by row index; a new Vector replaces it on each
     * successful load, and a failed load keeps the old one.
     */
    private Vector data;
    
    public FBJUsagePane(FBJSharedConnection pConn) {
        super(new BorderLayout());
        
        connection = pConn;

        itemListener = new FBJItemListener();
        table = new FBJReadOnlyTable();
        // The cast requires FBJReadOnlyTable's model to be a DefaultTableModel, since rows are
        // added only through setRowCount.
        model = (DefaultTableModel)table.getModel();
        model.setColumnIdentifiers(columnNames);
        
        // The model stores no cell values, so every column reports Object as its class and this
        // one renderer draws every body cell.
        table.setDefaultRenderer(Object.class, new FBJUsagePane.UsageRenderer(this));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setDefaultRenderer(new FBJUsagePane.UsageHeaderRenderer(this));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // getInfo runs before getButtonPane, which is fine because it never touches refresh;
        // refreshValues does read refresh, so it must not run until the button pane exists.
        data = getInfo();
        model.setRowCount(data.size());
        // Fires a whole-table change so visible rows repaint with the new entries even when the
        // row count is unchanged.
        model.newDataAvailable(new TableModelEvent(model));

        // Add the scroll pane to this panel.
        JScrollPane pane = new JScrollPane(table);
        pane.getViewport().setBackground(Color.white);
        add(pane, BorderLayout.CENTER);
        
        add(getButtonPane(), BorderLayout.SOUTH);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events sent while a mouse drag is still changing the
                // selection.
                if(e.getValueIsAdjusting()) return;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(lsm.isSelectionEmpty()) {
                    quitButton.setEnabled(false);
                    interruptButton.setEnabled(false);
                } else {
                    quitButton.setEnabled(true);
                    interruptButton.setEnabled(true);
                }
            }
        });
    }
    
    /**
     * Interrupting wakes the thread from sleep; its outer catch receives the InterruptedException,
     * prints it and ends run.
     */
    public void stopRefreshThread() {
        if(refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
        }
    }
    
    /**
     * Lets the pane itself be handed to EventQueue.invokeLater, so each timed refresh runs on the
     * event thread.
     */
    public void run() {
        refreshValues();
    }
    
    /**
     * getInfo handles its own failures, so this catch covers the model update steps.
     */
    public void refreshValues() {
        try {
            data = getInfo();
            model.setRowCount(data.size());
            model.newDataAvailable(new TableModelEvent(model));
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        
        // If we're wanted to update
        boolean refreshViaThread = refresh.isSelected();
        if(refreshViaThread) {
            // If we're visible
            if(isVisible()) {
                // And our refresh thread isn't busy
                if(!refreshThread.isAlive()) {
                    // Create a new thread that calls our refreshValues()
                    // method and then keeps refreshing every x seconds.
                    refreshThread = new UpdateThread(this);
                    refreshThread.start();
                }
            }
        }
    }
    
    private Vector getInfo() {
        try {
            connection.execute("extract usage");
            FBJPList lst = new FBJPList(connection.getStatement().getMessage());
            return FBJUsageEntry.getUsageEntries(lst);
        } catch (Exception e) {
            // Reports the failure in the connection's error dialog, parented to this pane.
            connection.showErrorDialog(this, e, 41);
        }
        // Keeps the previous rows so a failed reload does not blank the table; on the first load
        // data is still null, so the table starts empty.
        return data != null ? data : new Vector();
    }
    
    private JPanel getButtonPane() {
        quitButton = new JButton("Force Quit Agent");
        quitButton.setEnabled(false);
        // actionPerformed matches this exact string, so the two must stay in step.
        quitButton.setActionCommand("Force Quit Agent");
        quitButton.addActionListener(this);

        interruptButton = new JButton("Interrupt Operation");
        interruptButton.setEnabled(false);
        interruptButton.setActionCommand("Interrupt Operation");
        interruptButton.addActionListener(this);

        JPanel buttons = new JPanel();
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(quitButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(interruptButton);
        buttons.add(Box.createHorizontalGlue());
        
        // Add the update check box
        refresh = new FBJCheckBox(strings.getString("refreshEvery"), itemListener);
        // Starts unchecked, so no refresh thread runs until the user checks the box and
        // FBJItemListener starts one.
        refresh.setSelected(false);
        buttons.add(refresh);
        // Initial interval text from the resource bundle; UpdateThread parses whatever the field
        // holds as a double.
        refreshCount = new JTextField(strings.getString("refreshNo"), 5);
        refreshCount.setHorizontalAlignment(JTextField.RIGHT);
        buttons.add(refreshCount);
        buttons.add(new JLabel(strings.getString("refreshSeconds")));
        
        return buttons;
    }
    
    /**
     * Picks the branch by the action command string set in getButtonPane; each branch only prints
     * a line.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        System.out.println("cmd " + cmd);
        if (cmd.equals("Force Quit Agent")) {
            System.out.println("BUTTON_FORCE_QUIT_AGENT");
        }
        else if (cmd.equals("Interrupt Operation")) {
            System.out.println("BUTTON_INTERRUPT_OPERATION");
        }
    }
    
    /**
     * Model column indices, matched after convertColumnIndexToModel so that dragging columns does
     * not mix up values.
     */
    static final int USAGE_USER_COLUMN = 0;
    static final int USAGE_ATIME_COLUMN = 1;
    static final int USAGE_STATE_COLUMN = 2;
    static final int USAGE_TCOUNT_COLUMN = 3;
    static final int USAGE_CALLS_COLUMN = 4;
    static final int USAGE_SESSION_COLUMN = 5;
    static final int USAGE_SYSTEM_USER_COLUMN = 6;
    static final int USAGE_SCHEMA_COLUMN = 7;
    static final int USAGE_TRANSACTION_DURATION = 8;
    static final int USAGE_AUTO_COMMIT_COLUMN = 9;
    static final int USAGE_ISOLATION_LEVEL_COLUMN = 10;
    static final int USAGE_BUSY_COLUMN = 11;
    static final int USAGE_LOCKING_DISCIPLINE_COLUMN = 12;
    static final int USAGE_UPDATABILITY_COLUMN = 13;
    static final int USAGE_HAST_COLUMN = 14;
    
    /**
     * Draws every body cell from the pane's data Vector rather than from the model value it is
     * passed.
     */
    static class UsageRenderer extends DefaultTableCellRenderer {
        private final FBJUsagePane usagePane;
        
        public UsageRenderer(FBJUsagePane pane) {
            usagePane = pane;
            setHorizontalAlignment(JLabel.LEFT);
            setOpaque(true);
        }
        
        /**
         * super configures colours and selection, with hasFocus forced to false so no focus border
         * is drawn, and returns this label, so the later setValue calls change the returned
         * component. Cells get 4 pixels of padding on each side unless FBJManager.vers contains
         * "mac".
         */
        public Component getTableCellRendererComponent(
                JTable table, // the table
                Object value, // the value to display
                boolean isSelected, // is selected?
                boolean hasFocus, // has focus?
                int row, // row to render
                int column) { // column to render
            // Configure the component with the specified value
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            
            // Map the view column to the model column
            int modelcolumn = table.convertColumnIndexToModel(column);
            // The view row is used directly as an index into data; this holds because the row
            // count is set from data.size() on each load.
            FBJUsageEntry entry = (FBJUsageEntry)usagePane.data.get(row);
            
            // Column 14 and any index outside the known columns both show hast.
            switch(modelcolumn) {
                case USAGE_USER_COLUMN: { // User name/Trusted User
                    setValue(entry.user());
                } break;
                case USAGE_ATIME_COLUMN: { // Attach Time
                    // Both time columns go through FBJCommon.formatTime instead of showing the raw
                    // value.
                    setValue(FBJCommon.formatTime(entry.aTime()));
                } break;
                case USAGE_STATE_COLUMN: { // State
                    setValue(entry.state());
                } break;
                case USAGE_TCOUNT_COLUMN: { // Transaction Count
                    setValue(entry.tCount());
                } break;
                case USAGE_CALLS_COLUMN: { // Call Count
                    setValue(entry.calls());
                } break;
                case USAGE_SESSION_COLUMN: { // Session ID
                    setValue(entry.session());
                } break;
                case USAGE_SYSTEM_USER_COLUMN: { // System User
                    setValue(entry.systemUser());
                } break;
                case USAGE_SCHEMA_COLUMN: { // Default Schema
                    setValue(entry.schema());
                } break;
                case USAGE_TRANSACTION_DURATION: { // Transaction Duration
                    setValue(FBJCommon.formatTime(entry.tTime()));
                } break;
                case USAGE_AUTO_COMMIT_COLUMN: {
                    setValue(entry.isAutoCommitEnabled());
                } break;
                case USAGE_ISOLATION_LEVEL_COLUMN: {
                    setValue(entry.isolationLevel());
                } break;
                case USAGE_BUSY_COLUMN: {
                    setValue(entry.isBusy());
                } break;
                case USAGE_LOCKING_DISCIPLINE_COLUMN: {
                    setValue(entry.lockingDiscipline());
                } break;
                case USAGE_UPDATABILITY_COLUMN: {
                    setValue(entry.updatability());
                } break;
                case USAGE_HAST_COLUMN:
                default: {
                    setValue(entry.hast());
                }
            }

            // Pad the value if not running on a Mac
            if(FBJManager.vers.indexOf("mac") == -1) {
                ((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            }

            return comp;
        }
    }
    
    /**
     * Header cells show the column title with left alignment.
     */
    static class UsageHeaderRenderer extends DefaultTableCellRenderer {
        private final FBJUsagePane usagePane;
        
        public UsageHeaderRenderer(FBJUsagePane pane) {
            usagePane = pane;
            setHorizontalAlignment(JLabel.LEFT);
            setOpaque(true);
            // Keeps the look-and-feel header border and adds 1 pixel of padding on each side
            // inside it.
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
        }
        
        public Component getTableCellRendererComponent(
                JTable table, // the table
                Object value, // the value to display
                boolean isSelected, // is selected?
                boolean hasFocus, // has focus?
                int row, // row to render
                int column) { // column to render
            // value is the column title from columnNames; the same label is reused for every
            // header cell.
            setValue(value);

            return this;
        }
    }
    
    /**
     * A background timer that never touches the table itself: every refresh is posted to the event
     * queue.
     */
    public static class UpdateThread extends Thread {
        private final FBJUsagePane usagePane;
        
        public UpdateThread(FBJUsagePane pane) {
            usagePane = pane;
        }
        
        public void run() {
            try {
                // Refreshes once right away, before the first wait.
                EventQueue.invokeLater(usagePane);
                while(true) {
                    double seconds = 0d;
                    try {
                        // Text that cannot be parsed leaves seconds at 0, which the next check
                        // treats as unset.
                        seconds = Double.parseDouble(usagePane.refreshCount.getText());
                    } catch(Exception e) {
                        // Do nothing.
                    }
                    // For example, "abc" or "0" gives 5 seconds, and the field is rewritten to
                    // "5.0" on the event thread.
                    if (seconds == 0d) {
                        seconds = 5;
                        final String text = new Double(seconds).toString();
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                usagePane.refreshCount.setText(text);
                            }
                        });
                    }
                    // Fractions are kept in milliseconds: "2.5" sleeps 2500 ms. A negative value
                    // makes sleep throw, so the outer catch prints it and the thread ends.
                    sleep((long)(1000*seconds));
                    // Unchecking the box stops the loop only after the current sleep finishes,
                    // because the listener reacts only to selection.
                    if (usagePane.refresh.isSelected()) {
                        EventQueue.invokeLater(usagePane);
                    } else {
                        break;
                    }
                }
            } catch(Exception e) {
                // We should never get to the point where we actually need to
                // handle an exception via a dialog or something. Therefore,
                // let's punk out and print the stack trace.
                e.printStackTrace();
            }
        }
    }

    class FBJItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            // Only the change to checked starts a timer. Any previous thread is interrupted first
            // so that two timers never post refreshes at once.
            if(evt.getItem() == refresh && evt.getStateChange() == ItemEvent.SELECTED) {
                stopRefreshThread();
                refreshThread = new UpdateThread(FBJUsagePane.this);
                refreshThread.start();
            }
        }
    }
}
