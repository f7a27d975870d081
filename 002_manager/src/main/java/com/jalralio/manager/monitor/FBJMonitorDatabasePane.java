/*
 * Shows the monitored databases in a table with a toolbar that acts on the selected rows, and
 * includes the modal dialog used to stop a database with passwords. The constructor loads entries
 * from preferences into a change-notifying vector that backs the table. It then wires mouse,
 * Enter-key and selection listeners, and builds the toolbar. Each selection or state change runs
 * validateButtons, which enables only the buttons valid for the selected entry's status. Button
 * clicks reach actionPerformed by action command and dispatch to start, stop, delete, monitor,
 * demonitor or one of the dialogs. Stop and delete ask for confirmation first; a failed plain stop
 * falls back to the password dialog.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJVector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;

public class FBJMonitorDatabasePane extends JPanel implements ActionListener, FBJConstants  {
    private JFrame parent = null;
    /**
     * Backing list shared with the table; it is the model's data, so a change to it triggers a
     * table refresh through the listener below.
     */
    private Vector data;
    /*Toolbar buttons*/
    private JButton connectButton;
    private JButton stopButton;
    private JButton startButton;
    private JButton newButton;
    private JButton deleteButton;
    private JButton monitorButton;
    private JButton deMonitorButton;
    private JToolBar toolBar;    
        
    protected FBJMonitorTable table;
    
    /* Constructor*/
    public FBJMonitorDatabasePane(JFrame parent) {
        super(new BorderLayout());
        this.parent = parent;
  
       
        data = new FBJVector(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // The loop below adds entries before the table is assigned, so the listener
                    // fires while table is still null and must skip the refresh.
                    if (table != null) {
                        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
                    }                   
                }
            });
            
            // The entry constructor takes host first and database second, as in the new-database
            // dialog, so each preference row holds the database at index 0 and the host at index
            // 1.
            String[][] monitoredDatabases = FBJManager.prefs.getMonitoredDatabases();
            for (int i = 0, length = monitoredDatabases.length; i < length; i++) {                
                data.add(new FBJDatabaseEntry(monitoredDatabases[i][1], monitoredDatabases[i][0], false));
            }
                    
        Vector columnNames = new Vector();
        columnNames.add(" ");
        columnNames.add("Database");
        columnNames.add("Host");
        columnNames.add("Port");
        columnNames.add("Status");
                
        table = new FBJMonitorTable(this, data, columnNames);
        
        table.setPreferredScrollableViewportSize(new Dimension(100, 70));                        
        table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Reports the selection to the owning manager on every click, then a
                    // double-click connects, but only when validateButtons has enabled Connect (a
                    // single selected entry with status 2).
                    parent().databaseSelectionChanged(table.getSelectedDatabaseElement());
                    
                    if (e.getClickCount() == 2) {
                        if (connectButton.isEnabled()) {
                            simpleConnect();
                        }
                    }
                }
            });                    
        table.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Consumed so the table's own Enter handling does not also act on the key;
                        // Enter then behaves like a double-click.
                        e.consume();
                        if (connectButton.isEnabled()) {
                            simpleConnect();
                        }
                    }
                }
            });                        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {	    
                    // Skips the intermediate events sent while a selection is still being dragged,
                    // so buttons are recomputed once per final selection.
                    if (e.getValueIsAdjusting()) return;
                    validateButtons();
                }
            });
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setBackground(Color.white);
        
        new FBJTableColumnAdjuster(table);
        
        // Toolbar
        toolBar = getToolBar();
        add(toolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
               
        // Put the initial focus on table
        setFocusCycleRoot(true);
        // With the panel as focus cycle root, this policy makes the table the component that first
        // receives focus.
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
                public Component  getDefaultComponent(Container focusCycleRoot) {
                    return table;
                }
            });        
    }

    /**
     * Requires the frame passed to the constructor to be an FBJManager, or the cast throws
     * ClassCastException.
     */
    public FBJManager parent() {
        return (FBJManager) parent;
    }
        
    /**
     * With more than one row selected, only De-monitor is enabled. With one row, status 0 enables
     * Start, Delete and De-monitor, and status 2 enables Connect, Stop and De-monitor. Any other
     * status enables only De-monitor, and no selection disables all five. New and Monitor are
     * never changed here. For example, a single entry with status 2 lights Connect and Stop only,
     * besides De-monitor.
     */
    public void validateButtons() {	
        if (table.getSelectedRowCount() > 1) {
            deMonitorButton.setEnabled(true);
            connectButton.setEnabled(false);
            startButton.setEnabled(false);
            stopButton.setEnabled(false);
            deleteButton.setEnabled(false);                
        } else {
            FBJDatabaseEntry element = table.getSelectedDatabaseElement();
            
            if (element == null || (element.getStatus() != 0 && element.getStatus() != 2)) {
                connectButton.setEnabled(false);
                startButton.setEnabled(false);
                stopButton.setEnabled(false);
                deleteButton.setEnabled(false);
                if (element == null) {
                    deMonitorButton.setEnabled(false);
                } else {
                    deMonitorButton.setEnabled(true);
                }                
            } else {
                deMonitorButton.setEnabled(true);
                 if (element.getStatus() == 0) {
                     connectButton.setEnabled(false);
                     startButton.setEnabled(true);
                     stopButton.setEnabled(false);
                     deleteButton.setEnabled(true);
                 } else {
                     connectButton.setEnabled(true);
                     startButton.setEnabled(false);
                     stopButton.setEnabled(true);
                     deleteButton.setEnabled(false);
                 }
             }
        }    
        toolBar.repaint();
    }
    
    public void stateChanged() {
        validateButtons();
    }
    
    /**
     * Moves focus to the table each time the pane is shown, so Enter and double-click connect work
     * at once.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            table.requestFocus();
        }    
    }

        
    // Build toolbar
    
        
    private JToolBar getToolBar() {
        // The toolbar cannot float. Gaps of 10 separate related buttons and gaps of 30 separate
        // groups (connect/start/stop, new/delete, monitor/de-monitor).
        JToolBar tb = new JToolBar("Still draggable");
        tb.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        tb.setFloatable(false);
                
        // The buttons are created here and validateButtons dereferences them, so this must run
        // before any selection or state change reaches validateButtons. Each button starts
        // disabled until a selection enables it.
        connectButton = getButton("Connect", "connect.png", "connectDisabled.png", "Connect", "Connect", '1');
        connectButton.setEnabled(false);
        tb.add(connectButton);
        tb.add(Box.createRigidArea(new Dimension(10, 0)));        
        
        startButton = getButton("Start", "start.png", "startDisabled.png", "Start", "Start Database", '2');
        startButton.setEnabled(false);
        tb.add(startButton); 
        tb.add(Box.createRigidArea(new Dimension(10, 0)));          

  
        
        stopButton = getButton("Stop", "stop.png", "stopDisabled.png", "Stop", "Stop Database", '3');
        stopButton.setEnabled(false);
        tb.add(stopButton);
        tb.add(Box.createRigidArea(new Dimension(30, 0)));
        
        newButton = getButton("New", "new.png", null, "New", "New Database", '4');
        tb.add(newButton);
        tb.add(Box.createRigidArea(new Dimension(10, 0)));     
        
        deleteButton = getButton("Delete", "delete.png", "deleteDisabled.png", "Delete", "Delete Database", '5');
        deleteButton.setEnabled(false);
        tb.add(deleteButton);           
        tb.add(Box.createRigidArea(new Dimension(30, 0))); 
        
        monitorButton = getButton("Monitor", "monitor.png", null, "Monitor", "Monitor Database", '6');
        tb.add(monitorButton);        
        tb.add(Box.createRigidArea(new Dimension(10, 0))); 
        
        deMonitorButton = getButton("De-monitor", "demonitor.png", "demonitorDisabled.png", "De-monitor", "De-monitor Database", '7');
        deMonitorButton.setEnabled(false);
        tb.add(deMonitorButton);        

        
        return tb;
    }    
 
    /**
     * The action command is the string actionPerformed switches on, so it must match one of its
     * cases. A missing icon resource leaves a text-only button.
     */
    private JButton getButton(String actionCommand, String buttonIcon, String buttonIconDisabled, String buttonText, String buttonToolTipText, char mnemonic) {
        JButton button = new FBJButton(buttonText, this);
        button.setMnemonic(mnemonic);
        button.setActionCommand(actionCommand);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setUI(new BasicButtonUI());
        button.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        button.setToolTipText(buttonToolTipText);
        button.setOpaque(false);
        URL imgURL = FBJImageLocator.class.getResource(buttonIcon);
        if (imgURL != null) {
            button.setIcon(new ImageIcon(imgURL, buttonText));
        }
        buttonIcon = buttonIconDisabled;
        // With no disabled icon given, Swing derives a greyed version of the normal icon.
        if (buttonIcon != null) {        
            imgURL = FBJImageLocator.class.getResource(buttonIcon);
            if (imgURL != null) {
                button.setDisabledIcon(new ImageIcon(imgURL, buttonText));
            }
        }
        // Buttons never take focus, so clicking one leaves keyboard focus on the table.
        button.setFocusable(false);
        return button;
    }
    
       
    /**
     * Returns -1 when no row is selected, otherwise the status the table reports for the
     * selection.
     */
    public int getStatus() {
        int status = -1;
        if (table.getSelectedRow() > -1) {
            status = table.getStatus();
        }
        return status;
    }
    
    /**
     * Returns an empty string when no row is selected.
     */
    public String getHost() {
        String host = "";
        if (table.getSelectedRow() > -1) {
            host = table.getHost();
        }
        return host;
    }
    
    public String getDatabase() {
        String database = "";
        if (table.getSelectedRow() > -1) {
            database = table.getDatabase();
        }
        return database;
    }
    public void start() {
        // Does nothing without a selection or when the status is already 2; a failure is shown in
        // an error dialog with code 49.
        if (table.getSelectedRow() > -1 && table.getStatus() != 2) {
            try {
                table.getSelectedDatabaseElement().startDatabase(); 
            } catch (Exception exception){
                new FBJErrorDialog(parent, exception.getMessage(), 49);
            }
        }
    }   
   
    public void monitor() {
        new FBJNewMonitorPane(parent, table).setVisible(true);
    }
    
    /**
     * Preferences are updated first, while the selected row indices still match the table
     * contents; the rows are removed only afterwards. For rows {1, 3}, both entries are deleted
     * from preferences, then both rows leave the table. An empty selection returns without any
     * change.
     */
    public void demonitor() {
        int[] rows = table.getSelectedRows();
        int length = rows.length;
        
        if (length == 0) {
            return;
        }
            for (int i = 0; i < length; i++) {
                FBJDatabaseEntry element = (FBJDatabaseEntry) table.getElementAt(rows[i]);
                FBJManager.prefs.deleteMonitoredDatabase(element.getDatabase(), element.getHost());
            }
            table.removeSelectedRows();        
    }
    
    public void simpleConnect() {
        // Requires a selected entry; both callers check for one first, one through the Connect
        // button's enabled state and the other through the selected row.
        new FBJSimpleLoginPanel(parent, table.getSelectedDatabaseElement()).setVisible(true);
    }
    
    public void connect() {
        new FBJLoginPanel(parent, table).setVisible(true);
    }
    
    public void restore() {
        new FBJRestorePanel(parent, table).setVisible(true);
        
    }

    public void newDatabase() {
        new FBJNewDatabasePane(parent, table);
    }
    
    public void stop() {
        // Reads the selected entry before asking, so a row must be selected; dialog type 1 is
        // shown with the database name and host.
        FBJMessageDialog dialog = new FBJMessageDialog(parent, 1, new Object[] {table.getSelectedDatabaseElement().getDatabase(), table.getSelectedDatabaseElement().getHost()});
        if (dialog.getValue().equals("OK")){

            
            // Re-checked after the confirmation. If the stop without credentials throws, the
            // password dialog is opened to retry with a system-user and a database password.
            if (table.getSelectedRow() > -1 && table.getStatus() != 0) {
                try {
                    table.getSelectedDatabaseElement().stopDatabase();
                } catch (Exception exception){
                 
                new FBJStopDatabasePanel(parent, table.getSelectedDatabaseElement()).setVisible(true);
                }
            }
        }
        // Disposed whether the user confirmed or not.
        dialog.dispose();
    }
    
    private void delete()
    {
        // The name and host are captured before the dialog, so the same values are used for both
        // the database and its preference entry.
        FBJDatabaseEntry selectedDatabase = table.getSelectedDatabaseElement();
        String databaseName = selectedDatabase.getDatabase();
        String host = selectedDatabase.getHost();
        FBJMessageDialog dialog = new FBJMessageDialog(parent, 2, new Object[] {databaseName, host});
        if (dialog.getValue().equals("OK")){

            
            // Only an entry with status 0 is deleted. The database is deleted first, so if that
            // throws, the preference entry and the table row both stay.
            if (table.getSelectedRow() > -1 && table.getStatus() == 0) {
                try {
                    selectedDatabase.deleteDatabase();
                    FBJManager.prefs.deleteMonitoredDatabase(databaseName, host);
                    table.removeSelectedRow();
                } catch (Exception exception){
                    new FBJErrorDialog(this, exception.getMessage(), 47);
                }
            }
        }
        dialog.dispose();
    }    
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
 
        if (command.equals("Connect")) {
            // Connect also needs a selected row; the other commands make their own selection
            // checks.
            if (table.getSelectedRow() > -1) {
                simpleConnect();
            }
        } else if (command.equals("Start")) {
            start();
        } else if (command.equals("Stop")) {
            stop();
        } else if (command.equals("New")) {
            newDatabase();
        }  else if (command.equals("Delete")) {
            delete();
        } else if (command.equals("Monitor")) {
            monitor();
        } else if (command.equals("De-monitor")) {
            demonitor();
        } 
    }
    
       /**
        * A modal dialog that collects the system-user and database passwords and stops the given
        * entry with them. It stays open after a failure so the user can retry.
        */
       public class FBJStopDatabasePanel extends JDialog implements ActionListener, FBJConstants {
    private JPasswordField systemUserPassword;
    private JPasswordField databasePassword;
    private FBJDatabaseEntry database;
    private FBJButton stop;
    
    public FBJStopDatabasePanel(JFrame parent, FBJDatabaseEntry database) { 
        super(parent, true);
        
        // The location is computed from this 300x400 size; pack below then resizes the dialog to
        // its components' preferred size.
        FBJStopDatabasePanel.this.setSize(new Dimension(300, 400));
        FBJStopDatabasePanel.this.setLocationRelativeTo(parent);
        FBJStopDatabasePanel.this.setTitle("Stop Database");
        this.database = database;
        
        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
        
        
        // The control panel has already created the stop button, so Enter in either password field
        // triggers Stop.
        getRootPane().setDefaultButton(stop);
        pack();
        setResizable(false);
    }
    
    /**
     * Two rows, each with a right-aligned label in column 0 and a left-aligned 16-column password
     * field in column 1.
     */
    private JComponent createInputPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 5, 5);
        constraints.weightx = 0.0;
        panel.setBorder(BorderFactory.createEmptyBorder(20,20,5,20));
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("System user Password: ", SwingConstants.TRAILING), constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        systemUserPassword = new JPasswordField(16);
        panel.add(systemUserPassword, constraints);
        
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Database Password: ", SwingConstants.TRAILING), constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        databasePassword = new JPasswordField(16);
        panel.add(databasePassword, constraints);
        
        
        return panel;
    }
    
   private JComponent createControlPanel() {
        JPanel panel = new JPanel();
        
        FBJButton cancel = new FBJButton("Cancel", this);
        stop = new FBJButton("Stop", this);
        panel.add(cancel);
        panel.add(stop);
        return panel;
    }

    
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        
        if (command.equals("Cancel")) {
            setVisible(false);
        } else if (command.equals("Stop")) {
            try{
                // The passwords are passed as char arrays straight from the fields. The dialog
                // hides only on success; on failure it shows an error with code 48 and stays open.
                database.stopDatabase(systemUserPassword.getPassword(), databasePassword.getPassword());
                setVisible(false);
            } catch (Exception exception){

                new FBJErrorDialog(this, exception.getMessage(), 48);
                exception.printStackTrace();
            }
        }
        
        
    }


}
   

}
