/*
 * Shows the monitored databases in a table under a toolbar, and turns toolbar clicks,
 * double-clicks and the Enter key into connect, start, stop, create, delete and monitoring actions
 * on the selected row. Entries are loaded from the preferences into a change-notifying vector that
 * the table displays, and each change to that vector refreshes the table model. Every settled
 * selection change recomputes which buttons are enabled from the selected entry's status. The
 * double-click and Enter paths reuse that state by acting only when Connect is enabled. Stopping
 * first tries without credentials and falls back to a nested modal dialog that asks for two
 * passwords.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJVector;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;

/**
 * FBJMonitorDatabasePane.java
 * The main pane for the Database Monitor section.
 * Has a toolbar for most actions and 
 * contains 'data' which acts like the delegate for the 'table'.
 */

public class FBJMonitorDatabasePane extends JPanel 
    implements ActionListener, FBJConstants {

    /**
     * Owning frame, passed on to every dialog opened here; parent() casts it to FBJManager, so it
     * must be one.
     */
    private JFrame parent;

    /**
     * Row store shared with the table: FBJMonitorTable is built over this same vector, so adding
     * or removing entries here changes what the table shows.
     */
    private Vector data;

    JButton connectButton;
    private JButton stopButton;
    private JButton startButton;
    private JButton newButton;
    private JButton deleteButton;
    private JButton monitorButton;
    private JButton deMonitorButton;

    private JToolBar toolBar;
    protected FBJMonitorTable table;

    public FBJMonitorDatabasePane(JFrame parent)
    {
	super(new BorderLayout());
        this.parent = parent;

        // On each change notification the table model is told that all of its data changed, so the
        // visible rows follow the vector.
        data = new FBJVector(new ChangeListener() {
                public void stateChanged (ChangeEvent e) {
                    // Entries are added below before the table is created, so a notification fired
                    // during that load finds table still null and must be skipped.
                    if (table != null) {
                        
                        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
                    }
                }
            }
        );

        
	// Each preference pair puts element 1 where the new-database dialog passes the host and
	// element 0 where it passes the database name; every restored entry starts with false as its
	// third argument.
	String[][] dbs = FBJManager.prefs.getMonitoredDatabases();
	int dbsNumber = dbs.length;
	for(int i = 0; i < dbsNumber; i++) {
	    data.add(new FBJDatabaseEntry(dbs[i][1], dbs[i][0],false));
	}

        Vector columns = new Vector();

        // The first column has a blank header; the other four name the columns the table fills.
        columns.add(" ");
        columns.add("Database");
        columns.add("Host");
        columns.add("Port");
        columns.add("Status");

        // The table gets this pane as well as the data, so it can call back into it.
        table = new FBJMonitorTable(this, data, columns);

        table.setPreferredScrollableViewportSize
            (new Dimension(100, 70));

        table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
		    // Every click reports the current selection to the manager, even when the click leaves
		    // the selection unchanged.
		    parent().databaseSelectionChanged(table.getSelectedDatabaseElement());
		    
                    
		    // A double-click connects only when Connect is enabled, which validateButtons allows
		    // only for a selected entry with a nonzero status.
		    if (e.getClickCount() == 2) {
                        if (connectButton.isEnabled())
                            simpleConnect();
		    } 

                }
            }
        );
        
        table.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Consuming Enter keeps the table's own Enter key binding from also moving
                        // the selection to the next row before the connect dialog opens.
                        e.consume();
                        if (connectButton.isEnabled())
                            simpleConnect();
                    }
                }
            }
        );
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Intermediate events from a drag-selection are ignored, so the buttons are
                    // recomputed once the selection settles.
                    if (e.getValueIsAdjusting())
                        return;
                    validateButtons();
                }
            }
        );

	// Both scrollbars are always shown, and the viewport is painted white so the area below the
	// last row matches the rows.
	JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scrollPane.getViewport().setBackground(Color.white);

        toolBar = getToolBar();
	add(toolBar, BorderLayout.NORTH);
	add(scrollPane, BorderLayout.CENTER); 
    }

    /**
     * Throws ClassCastException if the frame given to the constructor is not an FBJManager.
     */
    public FBJManager parent() { return (FBJManager) parent; }
    
    /**
     * With no selection, all five selection-dependent buttons are disabled; with any selection,
     * De-monitor is enabled. Status 0 enables Start and Delete; any other status, for example 1,
     * enables Connect and Stop instead, so exactly one of the two pairs is usable.
     */
    public void validateButtons() {
	FBJDatabaseEntry selectedDatabase = table.getSelectedDatabaseElement();
	if(selectedDatabase == null) {
	    connectButton.setEnabled(false);
	    startButton.setEnabled(false);
	    stopButton.setEnabled(false);
	    deleteButton.setEnabled(false);
	    deMonitorButton.setEnabled(false);
	} 
        else {
	    deMonitorButton.setEnabled(true);
	    if(selectedDatabase.getStatus() == 0) {
		connectButton.setEnabled(false);
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		deleteButton.setEnabled(true);
	    } 
            else {
		connectButton.setEnabled(true);
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
		deleteButton.setEnabled(false);
	    }
	}
	toolBar.repaint();
    }

    /**
     * Lets other code ask for the toolbar to be recomputed without going through a selection
     * event.
     */
    public void stateChanged() {
	validateButtons();
    }

    private JToolBar getToolBar () {

	// Rollover styling is turned on and dragging the bar out is disabled, so the bar's title text
	// is never shown.
	JToolBar bar = new JToolBar("Still draggable");
        bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
	bar.setFloatable(false);

        // Mnemonics run '1' to '7' from left to right, so Alt plus a digit presses the matching
        // button.
        connectButton = getButton("Connect","connect.png",
                                  "connectDisabled.png",
                                  "Connect","Connect",'1');
	connectButton.setEnabled(false);
	bar.add(connectButton);

	// Gaps of 10 separate buttons within a group and gaps of 30 separate the groups:
	// connect/start/stop, new/delete, monitor/de-monitor.
	bar.add(Box.createRigidArea(new Dimension(10, 0)));

        startButton = getButton("Start","start.png",
                                "startDisabled.png",
                                "Start","Start Database",'2');
	startButton.setEnabled(false);
	bar.add(startButton);

	bar.add(Box.createRigidArea(new Dimension(10, 0)));
        
        stopButton = getButton("Stop","stop.png",
                               "stopDisabled.png",
                               "Stop","Stop Database",'3');
	stopButton.setEnabled(false);
	bar.add(stopButton);

	bar.add(Box.createRigidArea(new Dimension(30, 0)));

        // New and Monitor get no disabled icon and are not disabled anywhere in this pane, since
        // neither needs a selection.
        newButton = getButton("New","new.png",
                              null,
                              "New","New Database",'4');
	bar.add(newButton);

	bar.add(Box.createRigidArea(new Dimension(10, 0)));

        deleteButton = getButton("Delete","delete.png",
                                 "deleteDisabled.png",
                                 "Delete", "Delete Database",'5');
	deleteButton.setEnabled(false);
	bar.add(deleteButton);

	bar.add(Box.createRigidArea(new Dimension(30, 0)));

        monitorButton = getButton("Monitor","monitor.png",
                                  null,
                                  "Monitor","Monitor Database",'6');
	bar.add(monitorButton);

	bar.add(Box.createRigidArea(new Dimension(10, 0)));

        deMonitorButton = getButton("De-monitor","demonitor.png",
                                    "demonitorDisabled.png",
                                    "De-monitor","De-monitor Database",'7');
	deMonitorButton.setEnabled(false);
	bar.add(deMonitorButton);

	return bar;
    }

    /**
     * The action command must match one of the strings tested in actionPerformed, and FBJButton is
     * handed this pane so that press events reach that method.
     */
    private JButton getButton (String command, String icon, String disabledIcon,
                               String text, String toolTip, char mnemonic) {

	JButton button = new FBJButton(text, this);
        button.setMnemonic(mnemonic);
	button.setActionCommand(command);

	button.setVerticalTextPosition(AbstractButton.BOTTOM);
	button.setHorizontalTextPosition(AbstractButton.CENTER);

	// A basic UI with an empty border and no opaque background gives a flat toolbar look
	// regardless of the installed look and feel; the text sits centred under the icon.
	button.setUI(new BasicButtonUI());
	button.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	button.setToolTipText(toolTip);
	button.setOpaque(false);

        // Icons are resolved relative to the FBJImageLocator class; when a resource is not found,
        // the button simply keeps its text without an icon.
        URL iconURL = FBJImageLocator.class.getResource(icon);
        if (iconURL != null)
            button.setIcon(new ImageIcon(iconURL,text));

        if (disabledIcon != null) {
            URL disabledIconURL = FBJImageLocator.class.getResource(disabledIcon);
            if (disabledIconURL != null)
                button.setDisabledIcon(new ImageIcon(disabledIconURL,text));
                
        }

	return button;
    }

    /**
     * Returns -1 when no row is selected; getHost and getDatabase likewise return an empty string
     * in that case.
     */
    public int getStatus() {   
        int status = -1;
	if(table.getSelectedRow() > -1)  
            status = table.getStatus();
        return status;
    }
    public String getHost() { 
        String host = "";
	if(table.getSelectedRow() > -1)  
            host = table.getHost();
        return host;
    }
    public String getDatabase() {  
        String database = "";
	if(table.getSelectedRow() > -1)  
            database =table.getDatabase();
        return database;
    }

    public void start() { 
    	// Start is skipped when nothing is selected or when the table reports status 2.
    	if((table.getSelectedRow() > -1) && (table.getStatus() != 2))
	    table.getSelectedDatabaseElement().startDatabase();
    }

    public void monitor() {
	FBJNewMonitorPane newMonitorPane = new FBJNewMonitorPane(parent, table);
        newMonitorPane.setVisible(true);
    }

    public void demonitor() {
	// The entry is captured before the row is removed, because removal changes the selection; its
	// database and host then identify the preference record to drop.
	FBJDatabaseEntry selectedDatabase = table.getSelectedDatabaseElement();
	table.removeSelectedRow();
	FBJManager.prefs.deleteMonitoredDatabase(selectedDatabase.getDatabase(),selectedDatabase.getHost());
    }

    public void simpleConnect() {
	FBJSimpleLoginPanel loginPane = 
            new FBJSimpleLoginPanel(parent, table.getSelectedDatabaseElement());
	loginPane.setVisible(true);
    }

    public void connect() {
	FBJLoginPanel loginPane = new FBJLoginPanel(parent, table);
	loginPane.setVisible(true);
    }

    public void restore() {
	FBJRestorePanel restorePanePane = new FBJRestorePanel(parent, table);
	restorePanePane.setVisible(true);
    }

    public void newDatabase() {
	// The dialog is modal and shows itself from its constructor, so this call returns only after
	// the user closes it.
	new FBJNewDatabasePane(parent, table);
    }

    public void stop() {
	Object messageArgs[] = new Object[2];
	messageArgs[0] = table.getSelectedDatabaseElement().getDatabase();
	messageArgs[1] = table.getSelectedDatabaseElement().getHost();

	// Message type 1 is the stop confirmation; the database and host fill its arguments.
	FBJMessageDialog answerToStop = new FBJMessageDialog(parent, 1, messageArgs);

	// Selection and status are checked again after the confirmation, and a stop is attempted only
	// if the user answered OK and the status is not 0.
	if(answerToStop.getValue().equals("OK") && (table.getSelectedRow() > -1) && (table.getStatus() != 0)) {
	    /* try and quit without the password */
	    try {
		// Any exception from the password-less stop, not only a credentials failure, leads to the
		// password dialog.
		table.getSelectedDatabaseElement().stopDatabase();
	    } catch (Exception ex) {
	    /* use a sheet to quit with the password */
		FBJStopDatabasePanel stopPane = new FBJStopDatabasePanel(this, parent, table.getSelectedDatabaseElement());
		stopPane.setVisible(true);
	    }

	}

	// The confirmation dialog is disposed whatever the answer was.
	answerToStop.dispose();
	
    }

    private void delete() {
	FBJDatabaseEntry selectedDatabase = table.getSelectedDatabaseElement();
	String database = selectedDatabase.getDatabase();
	String host = selectedDatabase.getHost();

	Object messageArgs[] = new Object[2];
	messageArgs[0] = database;
	messageArgs[1] = host;

	FBJMessageDialog answerToDelete = new FBJMessageDialog(parent, 2, messageArgs);

	// Delete goes ahead only for a confirmed, selected entry with status 0, matching the state in
	// which validateButtons enables Delete.
	if(answerToDelete.getValue().equals("OK") && (table.getSelectedRow() > -1) && (table.getStatus() == 0)) {
	    /* try and delete without the password */
	    try { 
		// Order matters: if deleteDatabase throws, the preference record and the table row are
		// both left in place, and only the error dialog with code 47 is shown.
		selectedDatabase.deleteDatabase();
		FBJManager.prefs.deleteMonitoredDatabase(database,host);
		table.removeSelectedRow();
	    } catch (Exception ex) {
		FBJErrorDialog err = new FBJErrorDialog(this, ex.getMessage(), 47);
	    }
	}
	answerToDelete.dispose();
    }

    /**
     * Commands match the ones given to getButton; unknown commands are ignored.
     */
    public void actionPerformed (ActionEvent e) {
        String action = e.getActionCommand();
        if (action.equals("Connect")) {
	    // Connect checks the selection again, because the button state can lag behind the table.
	    if(table.getSelectedRow() > -1)  
                simpleConnect();
        }
        else if (action.equals("Start")) {
            start();
        }
        else if (action.equals("Stop")) {
            stop();
        }
        else if (action.equals("New")) {
            newDatabase();
        }
        else if (action.equals("Delete")) {
            delete();
        }
        else if (action.equals("Monitor")) {
            monitor();
        }
        else if (action.equals("De-monitor")) {
            demonitor();
        }

    }

    /**
     * Modal password prompt used by stop() when the stop attempt without credentials fails.
     */
    public static class FBJStopDatabasePanel extends JDialog implements ActionListener, FBJConstants {
	
	private JPasswordField systemUserPassword; 
	private JPasswordField databasePassword; 
	private FBJDatabaseEntry database;
	private final FBJMonitorDatabasePane monitorPane;


	public FBJStopDatabasePanel(final FBJMonitorDatabasePane monitorPane, JFrame parent, FBJDatabaseEntry whichDatabase) { 

	    super(parent, true);
	    this.monitorPane = monitorPane;

	    setSize(new Dimension(300,400));
	    setLocationRelativeTo(parent);
	    setTitle("Stop Database");

	    database = whichDatabase;
	    getContentPane().add(createInputPanel(), BorderLayout.CENTER);
	    getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

	    pack();
	    setResizable(false);
	}
	
	private JComponent createInputPanel() {
	    JPanel inputPanel = new JPanel();

	    inputPanel.setLayout(new GridBagLayout());

	    GridBagConstraints constraints = new GridBagConstraints();

	    // Each cell gets 5 pixels of space below and to the right, which spaces the label column
	    // from the field column and the two rows from each other.
	    constraints.insets = new Insets(0, 0, 5, 5); 
	    constraints.weightx = 0.0;

	    inputPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 5, 20));

	    // Labels go in column 0 aligned right and fields in column 1 aligned left, one row per
	    // password.
	    constraints.gridx = 0;
	    constraints.gridy = 0;
	    constraints.anchor = GridBagConstraints.EAST;
	    inputPanel.add(new JLabel("System user Password: ", SwingConstants.TRAILING), constraints);

	    constraints.gridx = 1;
	    constraints.anchor = GridBagConstraints.WEST;
	    systemUserPassword = new JPasswordField(16);
	    inputPanel.add(systemUserPassword, constraints);

	    constraints.gridx = 0;
	    constraints.gridy = 1;
	    constraints.anchor = GridBagConstraints.EAST;
	    inputPanel.add(new JLabel("Database Password: ", SwingConstants.TRAILING), constraints);

	    constraints.gridx = 1;
	    constraints.anchor = GridBagConstraints.WEST;
	    databasePassword = new JPasswordField(16);
	    inputPanel.add(databasePassword, constraints);

	    return inputPanel;
	}

	private JComponent createControlPanel() {
	    JPanel controlPanel = new JPanel();
	    FBJButton cancel = new FBJButton("Cancel", this);
	    FBJButton logIn = new FBJButton("Stop", this);

	    controlPanel.add(cancel);
	    controlPanel.add(logIn);

	    return controlPanel;
	}

	/**
	 * On a successful stop the dialog hides; on failure it shows error 48, prints the stack trace
	 * and stays open so the passwords can be entered again.
	 */
	public void actionPerformed (ActionEvent e) {
            String action = e.getActionCommand();
	    if (action.equals("Cancel")) {
	        hide();
	    } 
            else if (action.equals("Stop")) {
		try {
                    database.stopDatabase(systemUserPassword.getPassword(),databasePassword.getPassword());
                    hide();
		} catch (Exception ex) {
		    FBJErrorDialog err = 
                        new FBJErrorDialog(this, ex.getMessage(), 48);
                    ex.printStackTrace();
		}
	    }
	}
	
    }
}
