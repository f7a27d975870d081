/*
 * Builds a Swing panel for managing database replication on a chosen host: a host combo box, a
 * database table, a client table, a master-version label, refresh controls and
 * start/stop/add/remove buttons. Choosing a host runs updateValues, which lists that host's
 * databases through FBJExecHandler and selects a row. The database table's selection listener then
 * sets currDB and calls updateReplicator, which reads the replicator status, rebuilds the
 * FBJReplicatorHandler when its needsUpdate value differs from repStatus, and fills the client
 * table. Button clicks are matched by action command and end with another updateReplicator call.
 * When the refresh box is ticked, an UpdateThread repeatedly queues this pane's run() on the event
 * queue, so periodic reloads also run on the event thread.
 */
package com.jalralio.manager.replication;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.jdbc.FBJReplicatorHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.monitor.FBJNewMonitorPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPasswordPrompt;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implements Runnable so UpdateThread can hand the pane itself to EventQueue.invokeLater, and
 * ActionListener so one actionPerformed serves the host combo box and every button.
 */
public class FBJReplicationPane extends JPanel implements Runnable, ActionListener, FBJConstants 
{
	private JFrame parent;
	private FBJComboBox hosts;
	private FBJReplicationTable databases;
	private FBJLabel masterVersion;
	private JCheckBox refresh;
	private FBJTextField refreshCount;
	private FBJReplicationTable clients;
	private ItemListener itemListener;
	/**
	 * Host and database that the replicator queries use; set to empty strings in the constructor
	 * so later equals and length calls never see null.
	 */
	private String currHost;
	private String currDB;
	/**
	 * Row to reselect in the database table after updateValues reloads it; reset to 0 on each
	 * reload.
	 */
	private int currDBRow = 0;
	/**
	 * Selected client row, or -1 when none is selected; alterButtonState and the remove action
	 * both test it.
	 */
	private int currClientRow = -1;
	private int clientVersionCount = 0;
	private ResourceBundle strings = FBJManager.resbundle;
	private UpdateThread refreshThread;
	private FBJButton addClient,removeClient,startReplicator,stopReplicator;
	/**
	 * Set true only after updateReplicator has loaded a handler whose master database name equals
	 * currDB; drives alterButtonState.
	 */
	private boolean repStarted = false;
	/**
	 * Filled only by getReplicationMasters with the raw replicator list from the host.
	 */
	private String replicationMasters;
	/**
	 * At most one handler is kept open; every replacement closes the previous one first.
	 */
	private FBJReplicatorHandler repHandler = null;
	/**
	 * needsUpdate value captured at the last client reload; -1 means none is cached for the
	 * current database.
	 */
	private long repStatus = -1;
	
	/**
	 * Grid layout: row 0 holds the hosts combo (column 0), master version (column 1) and refresh
	 * controls (column 2); row 1 holds the database table (column 0) and the client table (columns
	 * 1 to the end); row 2 holds the buttons under column 1. One constraints object is reused, so
	 * each block must reset every field it depends on.
	 */
	public FBJReplicationPane(JFrame parent)
	{
		this.parent = parent;
		itemListener = new FBJItemListener();
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);
		
		// Add the component that contains the combo-box
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(1,1,1,1);
		
		// Editable so a host can be typed in; actionPerformed receives the resulting
		// "comboBoxEdited" command.
		hosts = new FBJComboBox(FBJManager.prefs.getRegisteredHostNames());
		hosts.setEditable(true);
		hosts.setRenderer(new FBJComboBoxRenderer());
		layout.setConstraints(hosts,constraints);
		add(hosts);
		// The listener is attached only after the initial items are in place.
		hosts.addActionListener(this);
		
		// Add the database names pane
		JComponent databasePane = getDatabasePane();
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so the database table spans every
		// row below the combo box.
		constraints.gridheight = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 8.0;
		layout.setConstraints(databasePane,constraints);
		add(databasePane);
		
		// Add the master version pane
		JComponent masterVersionPane = getMasterVersionPane();
		constraints.weighty=1.0;
		constraints.weightx=1.0;
		constraints.gridx = 1;
		constraints.gridy=0;
		constraints.fill=GridBagConstraints.NONE;
		// Reset to 1 here because the database pane left gridheight at REMAINDER.
		constraints.gridheight=1;
		constraints.gridwidth=1;
		constraints.anchor=GridBagConstraints.LINE_START;
		layout.setConstraints(masterVersionPane,constraints);
		add(masterVersionPane);	
		
		// Refresh Pane
		JComponent refreshPane = getRefreshPane();
		constraints.weighty=1.0;
		constraints.weightx=1.0;
		constraints.gridx=2;
		constraints.gridy=0;
		constraints.fill=GridBagConstraints.NONE;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		constraints.anchor=GridBagConstraints.LINE_END;
		layout.setConstraints(refreshPane,constraints);
		add(refreshPane);
		
		// Add the clients pane pane
		constraints.gridy = 1;
		// With gridwidth REMAINDER, the client table starts in column 1 and spans the columns
		// under the master-version and refresh panes.
		constraints.gridx = 1;
		constraints.weightx = 3.0;
		constraints.weighty = 8.0;
		constraints.fill=GridBagConstraints.BOTH;
		constraints.gridwidth=GridBagConstraints.REMAINDER;
		constraints.anchor=GridBagConstraints.CENTER;
		JComponent clientPane = getClientPane();
		layout.setConstraints(clientPane,constraints);
		add(clientPane);
		
		// Add the button pane
		JComponent buttonPane = getButtonPane();
		// gridx is still 1 from the client pane, so the buttons sit under the client table,
		// aligned to its right edge.
		constraints.weighty=1.0;
		constraints.weightx=1.0;
		constraints.gridy=2;
		constraints.fill=GridBagConstraints.NONE;
		constraints.gridheight=1;
		constraints.gridwidth=GridBagConstraints.REMAINDER;
		constraints.anchor=GridBagConstraints.LINE_END;
		layout.setConstraints(buttonPane,constraints);
		add(buttonPane);
		
		// Setup the current host/db strings
		currHost = "";
		currDB = "";
		
		// Setup the focus attirbutes
		setFocusCycleRoot(true);
		// The panel is its own focus cycle, and the hosts combo box is its default focus target.
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			public Component getDefaultComponent(Container container) {
				return hosts;
			}
		});

	}

	/**
	 * Each time the panel is shown, focus moves to the hosts combo box so a host can be picked or
	 * typed straight away.
	 */
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);
		if (aFlag) {
			hosts.requestFocusInWindow();
		}
	}

	/*
	------------------------------
	-	D A T A B A S E   P A N E
	------------------------------
	*/

	private JComponent getDatabasePane()
	{
		// Single-column table whose header text comes from the "databases" resource string.
		Vector databaseNames = new Vector(1);
		databaseNames.add(strings.getString("databases"));
		
		databases = new FBJReplicationTable(databaseNames);
		databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		databases.getSelectionModel().addListSelectionListener(
			new ListSelectionListener () {
				public void valueChanged(ListSelectionEvent e)
				{
					// Skips intermediate events while a selection is still being dragged; only the
					// settled selection reloads replicator data.
					if (e.getValueIsAdjusting()) return;
					// Make sure the buttons are disabled
					disableButtons();
					
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty()) {
						return;
					}
					else {
						// Single selection mode means the minimum index is the one selected row.
						int index = lsm.getMinSelectionIndex();
						currDBRow = index;
						currDB = (String)databases.getValueAt(index,0);
						// Clears the cached status from the previous database, so updateReplicator
						// reloads the handler unless needsUpdate happens to return -1.
						repStatus = -1;
						updateReplicator();
					}
				}
			});
		databases.setPreferredScrollableViewportSize(new Dimension(100,100));
		JScrollPane scrollPane = new JScrollPane(databases,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(databases);
		return scrollPane;
	}
	
	/*
	-------------------------------
	-	R E P L I C A T O R   S T U F F 
	-------------------------------
	*/

	private void getReplicationMasters()
	{
		// Stores the host's raw replicator list in replicationMasters; on any exception the
		// message is printed and the field keeps its old value.
		try {
			FBJExecHandler eh = new FBJExecHandler(currHost);
			replicationMasters = eh.getReplicators();
			eh.close();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Closes the current handler, then opens one for currHost and currDB. If the constructor
	 * throws, repHandler is left null.
	 */
	private void getReplicatorHandler()
	{
		try {
			if (repHandler != null) {
	        	repHandler.close();
	        	repHandler = null;
			}
	        repHandler = new FBJReplicatorHandler(currHost,currDB);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Refreshes the master label, the client table and the button states for currDB and returns
	 * the client rows. If no reload happens, the result is the table's existing data vector. In
	 * the -1 and 0 branches, the result is the vector captured before the table was cleared.
	 */
	private Vector updateReplicator()
	{
		boolean newReplicator = true;
		Vector tmp = clients.getData();
		
		// Setup the master version string
		masterVersion.setForeground(Color.black);
		
		// Check whether the replicator info needs to be reloaded
		try {
			// If needsUpdate matches the cached value, the loaded client rows are still current
			// and the handler is reused. If the check throws, newReplicator stays true and a
			// reload is forced.
			if (repHandler != null && repStatus == repHandler.needsUpdate())
			newReplicator = false;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		// Early out if replication is not running for the the database pane selection
		switch (getReplicatorStatus()) 
		{
			case -1:
			{
				repStarted = false;
				masterVersion.setForeground(Color.red);
				masterVersion.setText(strings.getString("invalidMaster"));
				clients.setData(new Vector());
				break;
			}
			case 0:
			{
				masterVersion.setText(strings.getString("repStopped"));
				repStarted = false;
				clients.setData(new Vector());
				break;
			}
			default:
			{
				// A running replicator whose needsUpdate value is unchanged leaves the label and
				// client rows as they were.
				if (newReplicator) {
				
					try {
						// Set the rep started 
						repStarted = false;
						// Close off the old replicator handler
						if (repHandler != null) {
				        	repHandler.close();
				        	repHandler = null;
						}
						// Setup the new rep handler
				        repHandler = new FBJReplicatorHandler(currHost,currDB);
						// The handler is accepted only if it reports currDB as its master
						// database; anything else is shown as an invalid master.
						if (repHandler != null && repHandler.getMasterDatabaseName().equals(currDB)) {
							// Capture the status
							repStatus = repHandler.needsUpdate();
							// Setup the clients info table model
							int count = repHandler.getNumberOfClients();
							tmp = new Vector();
							for (int i=0;i<count;i++) {
								// Builds the columns in the same order getClientPane declares
								// them: database, host, status, version. The version is stored as
								// text.
								Object oa[] = new Object[4];
								oa[0] = repHandler.getClientDatabaseNameAtIndex(i);
								oa[1] = repHandler.getClientHostNameAtIndex(i);
								oa[2] = repHandler.getClientStatusAtIndex(i);
								oa[3] = new Long(repHandler.getClientVersionAtIndex(i)).toString();
								tmp.add(oa);
							}
							clients.setData(tmp);
							masterVersion.setText(strings.getString("masterVersion") + ":" + repHandler.getMaxVersion());
							repStarted = true;
						}
						else {
							masterVersion.setForeground(Color.red);
							masterVersion.setText(strings.getString("invalidMaster"));
							clients.setData(new Vector());
						}
					}
					catch (Exception e) {
						System.out.println(e.getMessage());
						// Deal with the red behaviour
						if (getReplicatorStatus() == 0) {
							masterVersion.setText(strings.getString("repStopped"));
						}
						else {
							masterVersion.setForeground(Color.red);
							masterVersion.setText(strings.getString("invalidMaster"));
						}
						clients.setData(new Vector());
					}
				}
			}
		}
		// Runs on every path so the buttons match the repStarted value just set.
		alterButtonState();
		return tmp;
	}
	
	/**
	 * Parses a "$"-separated reply from FBJExecHandler.getReplicators. The first field is a count,
	 * and each other field is compared with currDB, with the next field read as its status. For
	 * "2$db1$1$db2$0" and currDB "db2", the match is at index 3, tmp[4] is "0", and the method
	 * returns 0.
	 */
	private int getReplicatorStatus() 
	{
		int ret = -1;
		// If the fetch fails, splitting the empty string gives a single element, so the length
		// test fails and -1 is returned.
		String replicators = "";
		try {
        	FBJExecHandler eh = new FBJExecHandler(currHost);
        	replicators = eh.getReplicators();
        	eh.close();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		String tmp[] = replicators.split("\\$");
		// tmp[0] = number of replicators
		// for each of these tmp[i+1] = db name, tmp[i+2] = status [0=stopped]
		if (tmp.length > 1) {
	        // The first field must be a decimal count; otherwise parseInt throws
	        // NumberFormatException to the caller.
	        int count = Integer.parseInt(tmp[0]);
	        for (int i=0;i<count*2;i++) {
	        	if (tmp[i+1].equals(currDB)) {
	        		// Any status other than the exact text "0" counts as running.
	        		ret = tmp[i+2].equals("0") ? 0 : 1;
	        		break;
	        	}
	        }
		}
		return ret;
	}
	
	/**
	 * Synchronized because wait requires the pane's monitor. The timed wait pauses for up to one
	 * second before the caller's updateReplicator queries the new state. The call runs on the
	 * event thread, so the UI is blocked meanwhile.
	 */
	private synchronized void startReplicator()
	{
		try {
			FBJReplicatorHandler.startReplicatorForDatabaseNamed(currHost,currDB,"","");
			wait(1000);		
		}
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}
	}

	/**
	 * Uses the handler loaded by updateReplicator. If repHandler is null, the resulting exception
	 * is printed and nothing is stopped.
	 */
	private synchronized void stopReplicator()
	{
		try {
			repHandler.stopReplicator();
			wait(1000);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}
	}
	
	/*
	--------------------------------
	-	C L I E N T   P A N E
	--------------------------------
	*/
	
	private JComponent getClientPane()
	{
		// Four columns in the order that updateReplicator fills each row array.
		Vector columnNames = new Vector(4);
		columnNames.add(strings.getString("database"));
		columnNames.add(strings.getString("host"));
		columnNames.add(strings.getString("status"));
		columnNames.add(strings.getString("version"));
		clients = new FBJReplicationTable(columnNames);
		clients.setPreferredScrollableViewportSize(new Dimension(300,100));
		clients.getColumnModel().getColumn(0).setPreferredWidth(100);		
		clients.getColumnModel().getColumn(1).setPreferredWidth(100);		
		clients.getColumnModel().getColumn(2).setPreferredWidth(120);		
		clients.getColumnModel().getColumn(3).setPreferredWidth(160);		
		JScrollPane scrollPane = new JScrollPane(clients,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(clients);
		clients.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		clients.getSelectionModel().addListSelectionListener(
			new ListSelectionListener () {
				public void valueChanged(ListSelectionEvent e)
				{
					if (e.getValueIsAdjusting()) return;
					
					// Tracks the selected client so alterButtonState can enable Remove, and
					// removeClient knows which row to use.
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty()) {
						currClientRow = -1;
						alterButtonState();
					}
					else {
						int index = lsm.getMinSelectionIndex();
						currClientRow = index;
						alterButtonState();
					}
				}
			});
				
		return scrollPane;								
	}

	private JComponent getMasterVersionPane()
	{
		// The label stays empty until updateReplicator sets the status or version text.
		JPanel pane = new JPanel();
		masterVersion = new FBJLabel("");
		pane.add(masterVersion);
		return pane;
	}

	/*
	--------------------------------
	-	R E F R E S H   P A N E
	--------------------------------
	*/
	
	private JComponent getRefreshPane()
	{
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane,BoxLayout.X_AXIS));
		// The item listener starts an UpdateThread when this box is ticked; the text field beside
		// it holds the interval in seconds.
		refresh = new FBJCheckBox(strings.getString("refreshEvery"),itemListener);
		refresh.setSelected(false);
		pane.add(refresh);
		refreshCount = new FBJTextField(strings.getString("refreshNo"),5);
		refreshCount.setHorizontalAlignment(SwingConstants.RIGHT);
		pane.add(refreshCount);
		pane.add(new FBJLabel(strings.getString("refreshSeconds")));
		// actionPerformed recognises this button by comparing the action command with the
		// "refreshButton" resource string.
		pane.add(new FBJButton(strings.getString("refreshButton"),this));
		return pane;
	}

	/*
	-----------------------------------
	-	B U T T O N   P A N E
	-----------------------------------
	*/

	private JComponent getButtonPane()
	{
		// actionPerformed identifies these buttons by comparing action commands with the same
		// resource strings used for their labels.
		startReplicator = new FBJButton(strings.getString("startReplicator"),this);
		stopReplicator = new FBJButton(strings.getString("stopReplicator"),this);
		addClient = new FBJButton(strings.getString("addClient"),this);
		removeClient = new FBJButton(strings.getString("removeClient"),this);
		// Disable the buttons as they are defaulted
		disableButtons();
		// Construct the pane
		JPanel pane = new JPanel();
		// One row of four equal cells, with 5-pixel horizontal and 3-pixel vertical gaps.
		pane.setLayout(new GridLayout(1,4,5,3));
		pane.add(startReplicator);
		pane.add(stopReplicator);
		pane.add(addClient);
		pane.add(removeClient);
		return pane;
	}
	
	/**
	 * Used while the host or database selection is changing, before the replicator state is known.
	 */
	private void disableButtons()
	{
		// Setup the button state
		startReplicator.setEnabled(false);
		stopReplicator.setEnabled(false);
		addClient.setEnabled(false);
		removeClient.setEnabled(false);
	}
	
	/**
	 * A running replicator enables Stop and Add, and enables Remove only when a client row is
	 * selected; otherwise only Start is enabled.
	 */
	private void alterButtonState()
	{
		if (repStarted) {
			stopReplicator.setEnabled(true);
			startReplicator.setEnabled(false);
			addClient.setEnabled(true);
			if (currClientRow == -1)
				removeClient.setEnabled(false);
			else
				removeClient.setEnabled(true);
		}
		else {
			startReplicator.setEnabled(true);
			stopReplicator.setEnabled(false);
			addClient.setEnabled(false);
			removeClient.setEnabled(false);
		}	
	}

	/*
	----------------------------------
	-	P U B L I C   M E T H O D S
	----------------------------------
	*/

	public void update()
	{
		// Reload the hosts and reselect the current one
		hosts.removeActionListener(this);
		hosts.removeAllItems();
		
		// Load all the hosts
		Vector v = FBJManager.prefs.getRegisteredHostNames();
		// Falls back to index 0 when the previous host is no longer registered.
		int curr = 0;
		for (int i=0;i<v.size();i++) {
			hosts.addItem(v.get(i));
			if (((String)v.get(i)).equals(currHost))
				curr = i;		
		}
		hosts.setSelectedIndex(curr);
		updateValues((String)hosts.getSelectedItem());
	
		hosts.addActionListener(this);	
	}
	
	/**
	* Update the values based on the selected host
	*/
	private void updateValues(String theHost)
	{	
		boolean dbChange = false;
		Vector dbNames = new Vector();
		try {
			FBJExecHandler handle = new FBJExecHandler(theHost);
			dbNames = handle.availableDatabases();
			handle.close();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}
		
		// Reset the current Host
		if (currHost == null || !theHost.equals(currHost)) {
			currHost = theHost;
		}
		else
			dbChange = true;

		// The current row
		currDBRow = 0;
		
		// Update the available databases table
		Vector tmp = new Vector(dbNames.size());
		for (int i=0;i<dbNames.size();i++) {
			Object oa[] = new Object[1];
			oa[0] = dbNames.get(i);
			String name = (String)oa[0];
			if (dbChange) {
				// Example: with the same host and currDB "sales" at index 2, currDBRow becomes 2.
				if (currDB.equals(name)) currDBRow = i;
			}
			tmp.add(oa);
		}
		
		databases.setData(tmp);	
		//Update the clients for the current database
		if (dbNames.size() > 0)
			databases.setRowSelection(currDBRow);
	}
	
	/**
	* Add a new client to the replicator
	*/
	public synchronized void addClient()
	{
							
		// Setup the strings
		StringBuffer hostStr = new StringBuffer(50);
		StringBuffer dbStr = new StringBuffer(50);
		
		// Construct the modal dialog
		new FBJNewMonitorPane(parent,hostStr,dbStr).setVisible(true);

		// Grab the values
		String host = new String(hostStr);
		String db = new String(dbStr);
		
		// Early out
		if (host.length() <= 0 || db.length() <= 0) return;
		
		try {
			
			repHandler.addClientWithHost(host,db,"","");
			wait(1000);
			// The new client appears in the rows only if updateReplicator reloaded them. Otherwise
			// the previous rows are searched, state stays empty and no prompt is shown.
			Vector tmp = updateReplicator();
			String state = "";
			// 0 = dbname, 1 = host, 2 = status
			int s = tmp.size();
			// Scans from the end, so the last row matching both database and host supplies the
			// status.
			for (int i=s-1;i>=0;i--) {
				Object oa[] = (Object[])tmp.elementAt(i);
				if (oa[0].equals(db) && oa[1].equals(host)) {
					state = ((String)oa[2]).toUpperCase();
					break;
				}
			}
			// Are we setting up with password
			if (state.indexOf("PASSWORD") != -1) {
				StringBuffer user = new StringBuffer(50);
				StringBuffer pw = new StringBuffer(50);
				Vector ret = new Vector();
				// The prompt stores a Boolean in ret. A missing entry makes ret.get(0) throw, and
				// the exception is caught below.
				new FBJPasswordPrompt(parent,user,pw,ret);
				// If this was cool then add the client again
				if (((Boolean)ret.get(0)).booleanValue()) {
					repHandler.removeClientWithHost(host,db);
					repHandler.addClientWithHost(host,db,user.toString(),pw.toString());
					wait(1000);
				}
			}
		}
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}		
	}

	/**
	* Remove an existing client
	*/
	public void removeClient()
	{
		// Remove the client
		
		try {
			repHandler.removeClientWithHost(
				(String)clients.getValueAt(currClientRow,clients.convertColumnIndexToView(1)),
				(String)clients.getValueAt(currClientRow,clients.convertColumnIndexToView(0)));
		}
		catch (Exception e) {
			System.out.println(e.getMessage());		
		}
	}
	
	
	/*
	-------------------------------
	-	L I S T E N E R   S T U F F 
	-------------------------------
	*/
	
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		
		if (action.equals("comboBoxEdited")) {
			String host = (String)hosts.getSelectedItem();
			if (host.length() > 0) {
				// Adds the typed text as a new item; no check is made for an existing entry.
				hosts.addItem(host);
			}
		}
		else if (action.equals("comboBoxChanged")) {
			// Get rid of the values presented in the clients table
			clients.setData(new Vector());
			repStarted = false;
			// Disable the buttons becuase we are changing the db selection
			disableButtons();
			// Update the info
			Object o = hosts.getSelectedItem();
			// An empty host string leaves the tables untouched.
			if (((String)o).length() > 0)
				updateValues((String)o);
		}
		else if (action.equals(strings.getString("refreshButton"))) {
			updateReplicator();
		}
		else if (action.equals(strings.getString("startReplicator"))) {
			startReplicator();
			updateReplicator();
		}
		else if (action.equals(strings.getString("stopReplicator"))) {
			stopReplicator();
			updateReplicator();
		}
		else if (action.equals(strings.getString("addClient"))) {
			addClient();
			updateReplicator();
		}
		else if (action.equals(strings.getString("removeClient"))) {
			if (currClientRow != -1) {	
				removeClient();
				updateReplicator();
			}
		}
	}

	/*
	---------------------------------------
	- I N T E R N A L    C L A S S E S 
	---------------------------------------
	*/

	private class FBJReplicationTable extends JTable 
	{

		private Vector data ;
		private Vector columnNames;
		/**
		 * Number of rows last reported to listeners; dataChanged uses it to remove the old range
		 * before inserting the new one.
		 */
		private int oldRowCount;
		
		public FBJReplicationTable(Vector columns) {
    		setDefaultRenderer(Object.class, new CellRenderer());
			setIntercellSpacing(new Dimension(0,1));
			setRowHeight(18);
			getTableHeader().setDefaultRenderer(new HeaderRenderer());
			setGridColor(Color.white);
			columnNames = columns;
			data = new Vector();
			setModel(new DataInfoModel());
			dataModel.addTableModelListener(this);	
			// Except on Mac, focus changes repaint the selected row, because CellRenderer picks
			// colours from table.isFocusOwner().
			if (!FBJCommon.ismac()) {
				addFocusListener(new FocusAdapter() {
	    			public void focusGained(FocusEvent e) {
		    			int selRow = getSelectedRow();
		    			if (selRow >= 0)
			    			((AbstractTableModel)getModel()).fireTableRowsUpdated(selRow,selRow);
	    			}
	    			public void focusLost(FocusEvent e) {
		    			int selRow = getSelectedRow();
		    			if (selRow >= 0)
			    			((AbstractTableModel)getModel()).fireTableRowsUpdated(selRow,selRow);
	    			}
				});
			}
		}
	
		public void setRowSelection(int row)
		{
			// The row must be within range, or setRowSelectionInterval throws
			// IllegalArgumentException.
			setRowSelectionInterval(row,row);
		}
		
		/**
		 * Stores the caller's vector as is, and getData returns that same vector, so callers share
		 * it with the table.
		 */
		public void setData(Vector theData) {
			data = theData;
			((DataInfoModel)dataModel).dataChanged();
		}

		public Vector getData() {
			return data;
		}

		public void addRow(Object row[]) {
			((DataInfoModel)dataModel).addRow(row);
		}

		public void deleteRow(int row) {
			((DataInfoModel)dataModel).deleteRow(row);
		}

	  	/**
   		* This method is here to handle the event that the user hits the tab key in the table.
   		*/

  		protected void processKeyEvent(KeyEvent e) {

	  		// Tab leaves the table: the KEY_TYPED event moves focus forward, or back with Shift.
	  		// Every Tab event is consumed so JTable's own cell navigation never runs.
	  		if (e.getKeyChar() == '\t') {
				if (e.getID() == KeyEvent.KEY_TYPED){
			  		KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			  		if (e.isShiftDown())
						m.focusPreviousComponent();
					else
						 m.focusNextComponent();
				}
				e.consume();
			}
			else
				super.processKeyEvent(e);
  		}

		class DataInfoModel extends AbstractTableModel {

			public String getColumnName(int column) {
				return columnNames.elementAt(column).toString();
			}
		
			public int getRowCount() {
				return data.size();
			}
		
			public int getColumnCount() {	
				return columnNames.size();
			}
	
			/**
			 * Each row is an Object[] indexed by column.
			 */
			public Object getValueAt(int row, int column) {
				Object oa[] = (Object[])data.elementAt(row);
				return ((Object[])data.elementAt(row))[column];
			}

			/**
			 * Takes the class from the first row, so it relies on the data having at least one row
			 * when called.
			 */
			public Class getColumnClass(int c) {
				return getValueAt(0, c).getClass();
			}
			
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			/**
			 * Example: going from 3 rows to 5 fires a delete for rows 0–2, then an insert for rows
			 * 0–4, and leaves oldRowCount at 5.
			 */
			public void dataChanged() {
				int ros = getRowCount();
				if (oldRowCount > 0) 
					fireTableRowsDeleted(0, oldRowCount - 1);
				if (ros > 0)
					fireTableRowsInserted(0, ros - 1);
				oldRowCount = ros;
			}

			public void addRow(Object[] row) {
				data.addElement(row);
				// Kept in step with data so the next dataChanged removes the right range.
				oldRowCount++;
				fireTableRowsInserted(oldRowCount - 1, oldRowCount - 1);
			}

			public void deleteRow(int row) {
				data.remove(row);
				oldRowCount--;
				fireTableRowsDeleted(row, row);
			}
			
		}

		/**
		 * Ignores the selection and focus flags; header cells are left-aligned, with 1 pixel of
		 * padding inside the look-and-feel header border.
		 */
		class HeaderRenderer extends FBJDefaultTableCellRenderer {

			public HeaderRenderer() {
				setHorizontalAlignment(LEFT);
				setOpaque(true);
				setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0,1,0,1)));
			}
			
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
				setValue(value);
				return this;
			}
		}

		class CellRenderer extends DefaultTableCellRenderer {

			/**
			 * Passing false for hasFocus suppresses the focused-cell border. Outside Mac versions,
			 * a 4-pixel side margin is added.
			 */
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
				Component renderer = super.getTableCellRendererComponent(table,value,isSelected,false,row,column);
				FBJCommon.setTableCellColors(renderer,isSelected,table.isFocusOwner());
				if (FBJManager.vers.indexOf("mac") == -1)
					((JLabel)renderer).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
				return renderer;
			}
		}

	}

	/**
	* The ItemListener for the refresh check-box 
	*/
	class FBJItemListener implements ItemListener 
	{

		/**
		 * Reacts only to the box labelled with the "refreshEvery" string. Each tick starts a new
		 * UpdateThread; unticking ends the loop the next time a thread wakes.
		 */
		public void itemStateChanged(ItemEvent event) 
		{
			// Start refreshing when the refresh check-box gets selected
			if (((AbstractButton)event.getItemSelectable()).getText().equals(strings.getString("refreshEvery"))) {
				// See if the checkbox is selected
				if (refresh.isSelected()) {
					refreshThread = new UpdateThread();
					refreshThread.start();
				}
			}
		}		
	}
	
	/**
	 * Called through EventQueue.invokeLater by UpdateThread, so each periodic reload runs on the
	 * event thread.
	 */
	public void run()
	{
		updateReplicator();
	}

	/**
	* Refreshes the replicator info after a specified timeout 
	*/
	public class UpdateThread extends Thread 
	{
		/**
		 * Rereads the interval on each pass. If the text is unparseable or 0, 5 is used and "5.0"
		 * is written back. For example, "2.5" sleeps 2500 ms. A negative value makes sleep throw,
		 * and the outer catch ends the thread.
		 */
		public void run()
		{
			try {
				for (;;) {
					double timeout = 0;
					try {
						timeout = Double.parseDouble(refreshCount.getText());
					}
					catch (Exception e) {}
					if (timeout == 0) {
						timeout = 5;
						refreshCount.setText(new Double(timeout).toString());
					}
					sleep((long)(timeout * 1000));
					// Stops the loop once the box is unticked or no database is selected;
					// otherwise queues the next refresh.
					if (refresh.isSelected() && currDB.length() > 0)
						EventQueue.invokeLater(FBJReplicationPane.this);
					else
						break;
				}
			}
			catch (Exception e) {}
		}
	}

}
