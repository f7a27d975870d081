/*
 * Provides a Swing panel for picking a host, choosing a database on it and building a table of
 * cluster member databases that can be started, stopped, added and removed. Choosing a host fills
 * the database table through an FBJExecHandler; selecting a database clears the member table and
 * offers to create a cluster seeded with that database. Button clicks reach actionPerformed, which
 * matches the command string against resource-bundle labels and calls the matching private action.
 * Each action contacts a host and writes the resulting status string back into the member table.
 * defaultHost, defaultDB and currMemberRow carry state between these steps, and an optional
 * UpdateThread periodically schedules a status refresh on the event thread.
 */
package com.jalralio.manager.cluster;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.monitor.FBJNewMonitorPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJPasswordPrompt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * FBJClusterPane
 *
 * FBJClusterPane allows database administrators
 * to create and manage clusters of FrontBase databases on one or more hosts.
 * FBJClusterPane implements the FBJConstants interface.
 */
public
class FBJClusterPane
	extends JPanel
	implements Runnable, ActionListener, FBJConstants {

	/**
	 * Model column indices inside each six-element member row array. Rows are built with these
	 * indices in addMember and createCluster. Any lookup through the JTable must pass them through
	 * convertColumnIndexToView first, because the view order can differ from the model order.
	 */
	static final int CLUSTER_COLUMN_DATABASE    = 0;
	static final int CLUSTER_COLUMN_HOST        = 1;
	static final int CLUSTER_COLUMN_STATUS      = 2;
	static final int CLUSTER_COLUMN_TRANSACTION = 3;
	/**
	 * Columns after CLUSTER_COLUMN_TRANSACTION hold Boolean values. Both renderers test "index >
	 * CLUSTER_COLUMN_TRANSACTION" to draw these columns centered, so new columns must keep this
	 * ordering.
	 */
	static final int CLUSTER_COLUMN_MAJORITY    = 4;
	static final int CLUSTER_COLUMN_READ_ONLY   = 5;

	/**
	 * Owner frame passed to every message, password and monitor dialog opened by this pane.
	 */
	private
	JFrame
	parent;

	/**
	* UI for entering/listing/choosing hosts
	*/
	private
	JComboBox
	hosts;

	/**
	* UI the list of availible databases.
	*/
	private
	FBJClusterTable
	databases;

	/**
	* UI for autorefresh
	*/
	private
	JCheckBox
	refresh;

	/**
	 * Text of the refresh interval in seconds. UpdateThread parses it again on every cycle, so
	 * edits take effect at the next wake-up.
	 */
	private
	JTextField
	refreshCount;

	/**
	* Indication of the activity of the cluster member databases.
	*/
	private
	FBJClusterTable
	members;

	/**
	 * Listens to the auto-refresh check box and starts an UpdateThread when the box becomes
	 * selected.
	 */
	private
	ItemListener
	itemListener;

	/**
	* Hostname for initialization
	*/
	private
	String
	defaultHost;

	/**
	* Database name for initialization
	*/
	private
	String
	defaultDB;

	/**
	* Database selection for initialization
	*/
	private
	int
	defaultDBRow = 0;

	/**
	* Row of selected member
	*/
	private
	int
	currMemberRow = -1;

	/**
	 * Localized strings. Their values double as the action commands that actionPerformed compares
	 * against.
	 */
	private
	ResourceBundle
	strings;

	/**
	 * Holds only the most recently started refresh thread. Each re-check of the box starts a new
	 * one.
	 */
	private
	UpdateThread
	refreshThread;

	private
	FBJButton
	addMember;

	private
	FBJButton
	startMember;

	private
	FBJButton
	stopMember;

	private
	FBJButton
	removeMember;

	private
	FBJButton
	startCluster;

	private
	FBJButton
	stopCluster;

	private
	FBJButton
	synchronize;

	//----------------------------------------------------------------------

	public
	FBJClusterPane(
		JFrame	f) {

		// The bundle must be set before any sub-pane is built, because every label below is read
		// from it.
		strings			= FBJManager.resbundle;
		parent			= f;
		itemListener	= new FBJItemListener();

		GridBagLayout	layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(1,1,1,1);

		// The combo box is editable, so a typed host name arrives as a "comboBoxEdited" action and
		// selection changes arrive as "comboBoxChanged".
		hosts = new JComboBox(FBJManager.prefs.getRegisteredHostNames());
		hosts.setEditable(true);
		hosts.setRenderer(new FBJComboBoxRenderer());
		layout.setConstraints(hosts, constraints);
		add(hosts);
		hosts.addActionListener(this);

		// The database list sits in the first column and spans all remaining rows (gridheight
		// REMAINDER). Its weighty of 8 gives it most of the vertical space.
		JComponent databasePane = getDatabasePane();
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 8.0;
		layout.setConstraints(databasePane, constraints);
		add(databasePane);

		// The refresh controls sit at the right end of the top row, beside the host combo box,
		// without stretching.
		JComponent refreshPane = getRefreshPane();
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.LINE_END;
		layout.setConstraints(refreshPane, constraints);
		add(refreshPane);

		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.weightx = 3.0;
		constraints.weighty = 8.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.CENTER;
		// The member table takes the rest of row 1 and gets three times the horizontal weight of
		// the database list.
		JComponent memberPane = getMemberPane();
		layout.setConstraints(memberPane, constraints);
		add(memberPane);

		JComponent buttonPane = getButtonPane();
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.LINE_START;
		layout.setConstraints(buttonPane, constraints);
		add(buttonPane);

		// These fields are initialized to empty strings rather than left null, so later equals and
		// length calls on them (for example in UpdateThread) do not fail before a host or database
		// is chosen.
		defaultHost = "";
		defaultDB = "";
		}

	/**
	 * Builds the one-column list of databases on the current host. Its selection listener drives
	 * the member table and the buttons.
	 */
	private
	JComponent
	getDatabasePane() {

		Vector	headerNames = new Vector(1);
		headerNames.add(
			strings.getString("databases"));
		databases = new FBJClusterTable(this, headerNames);
		databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		databases.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {

						// Intermediate events fired while a drag is still in progress are skipped,
						// so the member table is reset only once per final selection.
						if(e.getValueIsAdjusting())
							return;
				    	ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        				if(lsm.isSelectionEmpty())
          					return;
        				int minIndex = lsm.getMinSelectionIndex();
							// The chosen row and name are remembered so that updateValues can
							// restore this selection when the same host is reloaded.
							defaultDBRow = minIndex;
							defaultDB = (String)databases.getValueAt(minIndex, 0);
							// The member table is emptied and all buttons are disabled before
							// checkMembers runs. As a result, checkMembers sees zero rows here and
							// takes its create-cluster branch.
							members.setData(new Vector());
							disableButtons();
							checkMembers();
						}
					}
				);

		databases.setPreferredScrollableViewportSize(new Dimension(100,100));
		JScrollPane scroll = new JScrollPane(databases,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroll.getViewport().setBackground(Color.white);

		return scroll;
		}

	/**
	* Set up the buttons depending on whether
	* there is a cluster in place for the selected database.
	* @see #createCluster
	*/

	private
	void
	checkMembers() {

		// With no member rows, the add button is relabelled with the createCluster string.
		// actionPerformed then routes its next click to createCluster instead of addMember.
		// Message dialog 4 receives an argument of the form "db@host".
		if(members.getRowCount() == 0) {
			//no cluster members in place
			addMember.setText(strings.getString("createCluster"));
			addMember.setEnabled(true);
			//Cluster does not exist, create a cluster
			new FBJMessageDialog(
						parent,
						4,
						new Object [] {defaultDB + "@" + defaultHost});
			}
		else {
			// When members exist, the cluster-wide buttons are enabled. The per-member buttons
			// wait for a member row to be selected.
			addMember.setText(strings.getString("addMember"));
			startCluster.setEnabled(true);
			stopCluster.setEnabled(true);
			synchronize.setEnabled(true);
			}
		}

	/**
	 * Builds the six-column member table. Selecting a row records currMemberRow and enables the
	 * per-member buttons that fit the row's status text.
	 */
	private
	JComponent
	getMemberPane() {

		Vector	headerNames = new Vector(4);
		headerNames.add(strings.getString("database"));
		headerNames.add(strings.getString("host"));
		headerNames.add(strings.getString("status"));
		headerNames.add(strings.getString("transactionNumber"));
		headerNames.add(strings.getString("majority"));
		headerNames.add(strings.getString("readOnly"));
		members = new FBJClusterTable(this, headerNames);

		members.setPreferredScrollableViewportSize(new Dimension(300,100));
		JScrollPane scroll = new JScrollPane(members,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroll.getViewport().setBackground(Color.white);

		members.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		members.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {

						if(e.getValueIsAdjusting())
							return;
				    	ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        				// An empty selection resets currMemberRow to -1. actionPerformed checks
        				// for -1 before it allows removeMember to run.
        				if(lsm.isSelectionEmpty()) {
							currMemberRow = -1;
          					return;
							}
        				int minIndex = lsm.getMinSelectionIndex();
						currMemberRow = minIndex;
						// The status is read through the view index of the status column, so this
						// still works if the user has reordered the columns.
						String memberStatus = (String)
							members.getValueAt(
									minIndex,
									members.convertColumnIndexToView(
										CLUSTER_COLUMN_STATUS));
						updateButtons(memberStatus);
						}
					}
				);

		return scroll;
		}

	/**
	 * Builds the check box, interval field, seconds label and a manual refresh button. The manual
	 * button is dispatched through the refreshButton string and calls updateMembers directly.
	 */
	private
	JComponent
	getRefreshPane() {

		JPanel refreshPane = new JPanel();
		refreshPane.setLayout(new BoxLayout(refreshPane, BoxLayout.X_AXIS));

		refresh = new FBJCheckBox(strings.getString("refreshEvery"), itemListener);
		refresh.setSelected(false);

		refreshPane.add(refresh);

		refreshCount = new JTextField(strings.getString("refreshNo"), 5);
		refreshCount.setHorizontalAlignment(JTextField.RIGHT);

		refreshPane.add(refreshCount);
		refreshPane.add(new JLabel(strings.getString("refreshSeconds")));
		refreshPane.add(new FBJButton(
			strings.getString("refreshButton"),
			this));

		return refreshPane;
		}

	/**
	 * Creates the seven action buttons, all disabled at first, in a 2-by-4 grid. A glue cell fills
	 * the fourth slot of the first row so that the cluster-wide buttons line up on the second row.
	 */
	private
	JComponent
	getButtonPane() {

		startMember = new FBJButton(
			strings.getString("startMember"),
			this);
		stopMember  = new FBJButton(
			strings.getString("stopMember"),
			this);
		removeMember = new FBJButton(
			strings.getString("removeMember"),
			this);
		addMember   = new FBJButton(
			strings.getString("addMember"),
			this);
		startCluster = new FBJButton(
			strings.getString("startCluster"),
			this);
		stopCluster = new FBJButton(
			strings.getString("stopCluster"),
			this);
		synchronize = new FBJButton(
			strings.getString("synchronize"),
			this);

		disableButtons();

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new GridLayout(2,4,5,3));//row, col, gap
		buttonPane.add(startMember);
		buttonPane.add(stopMember);
		buttonPane.add(removeMember);
		buttonPane.add(Box.createGlue());
		buttonPane.add(addMember);
		buttonPane.add(startCluster);
		buttonPane.add(stopCluster);
		buttonPane.add(synchronize);
	
		return buttonPane;
		}

	private
	void
	disableButtons() {

		startMember.setEnabled(false);
		stopMember.setEnabled(false);
		removeMember.setEnabled(false);
		addMember.setEnabled(false);
		startCluster.setEnabled(false);
		stopCluster.setEnabled(false);
		synchronize.setEnabled(false);
		}

	/**
	 * Reloads the host list from preferences and reselects defaultHost if it is still registered,
	 * falling back to index 0 otherwise. The pane's action listener is removed during the reload
	 * so that removeAllItems, addItem and setSelectedIndex do not each trigger updateValues.
	 * updateValues is then called exactly once, explicitly.
	 */
	public
	void
	update() {

		hosts.removeActionListener(this);
		hosts.removeAllItems();
		Vector lst = FBJManager.prefs.getRegisteredHostNames();
		int currElement = 0;
		for(int i = 0; i < lst.size(); i++) {
			hosts.addItem(lst.get(i));
			if(((String)lst.get(i)).equals(defaultHost)) {
				currElement = i;
				}
			}
		hosts.setSelectedIndex(currElement);
		updateValues((String)hosts.getSelectedItem());
		hosts.addActionListener(this);
		}

	/**
	 * Queries the host for its databases and fills the database table. If the handler fails, the
	 * exception is printed, dbs stays empty and the table is cleared.
	 */
	private
	void
	updateValues(
		String	sel) {

		Vector dbs = new Vector();
		boolean doRestoreSelection = false;

		try {
			FBJExecHandler mp = new FBJExecHandler(sel);
			dbs = mp.availableDatabases();
			mp.close();
			}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			}

		// Reloading the same host keeps the prior database choice. A different host replaces
		// defaultHost, and no row is preselected.
		if(defaultHost != null &&
					sel.equals(defaultHost)) {
			//restore previous selection
			doRestoreSelection = true;
			}
		else {
			// new host name
			defaultHost = sel;
			}

		// Example: defaultHost "h1", defaultDB "db2", and the host lists [db1, db2]. The loop
		// finds defaultDBRow = 1, and row 1 is selected. If db2 is missing, the row stays -1 and
		// nothing is selected.
		defaultDBRow = -1;
		Vector data = new Vector(dbs.size());
		for(int i = 0; i < dbs.size(); i++) {
			Object [] row = {dbs.get(i)};
			String name = (String)row[0];
			if(doRestoreSelection == true && defaultDB.equals(name)) {
				defaultDBRow = i;
				}
			data.add(row);
			}
		databases.setData(data);
		if(defaultDBRow != -1 && dbs.size() > 0) {
			// Selecting the row fires the database table's selection listener. That listener
			// resets the member table and the buttons.
			databases.setRowSelection(defaultDBRow);
			}
		//now the list selection listener adjusts the rest of the UI
		}

	/**
	 * Refreshes only the status column of every member row. It opens one handler per row through
	 * databaseStatus, so its cost grows with the member count.
	 */
	private
	void
	updateMembers() {

		String dbName;
		String hostName;

		for(int i = members.getRowCount() - 1; i >= 0; --i) {
			dbName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
			hostName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
			members.setValueAt(
					databaseStatus(hostName, dbName),
					i,
					members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
			}
		}

	/**
	 * Opens the monitor pane, which writes a host and a database name into the two buffers. If
	 * either buffer is empty afterwards, nothing happens.
	 */
	private
	void
	addMember() {

		StringBuffer	hostName = new StringBuffer(50);
		StringBuffer	dbName = new StringBuffer(50);

		FBJNewMonitorPane monitorPane = new FBJNewMonitorPane(
				parent, hostName, dbName);
		monitorPane.setVisible(true);
		String h = new String(hostName);
		String d = new String(dbName);

		if(h.length() > 0 && d.length() > 0) {
			// A database whose status already starts with "Running" is not added; message dialog 6
			// is shown instead. Any other status, including "Unknown", leads to a start attempt
			// and a new row.
			if(databaseStatus(h,d).indexOf("Running") == 0) {
				new FBJMessageDialog(
					parent,
					6,
					new Object [] {h + "@" + d});
				}
			else {
				startDatabase(h, d);
				Object [] o = new Object[6];
				o[CLUSTER_COLUMN_DATABASE] = d;
				o[CLUSTER_COLUMN_HOST] = h;
				o[CLUSTER_COLUMN_STATUS] = databaseStatus(h, d);
				// The transaction column holds a label followed by the current time in
				// milliseconds. For example, a time of 1700000000000 gives "Transaction @
				// 1700000000000".
				o[CLUSTER_COLUMN_TRANSACTION] = "Transaction @ " + new Long(System.currentTimeMillis()).toString();
				o[CLUSTER_COLUMN_MAJORITY] = new Boolean(false);
				o[CLUSTER_COLUMN_READ_ONLY] = new Boolean(false);
				members.addRow(o);
				// After the first member exists, the button label goes back to addMember, so later
				// clicks add members instead of creating a cluster.
				addMember.setText(strings.getString("addMember"));
				}
			}
		}

	/**
	 * Removes the selected member row. Callers must ensure a row is selected; actionPerformed
	 * guards this with currMemberRow.
	 */
	private
	void
	removeMember() {

		int	row = members.getSelectedRow();
		String dbName = (String)members.getValueAt(
					row,members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
		String hostName = (String)members.getValueAt(
					row,members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
		// A row equal to defaultDB on defaultHost is the database the cluster was created from.
		// Removing it empties the whole table, shows message dialog 7 and re-offers cluster
		// creation.
		if(dbName.equals(defaultDB) && hostName.equals(defaultHost)) {
			//removing the cluster's own database clears the whole cluster
			Vector data = new Vector();
			members.setData(data);
			new FBJMessageDialog(
						parent,
						7,
						new Object [] {});
			disableButtons();
			//allow creating the cluster again
			addMember.setText(strings.getString("createCluster"));
			addMember.setEnabled(true);
			}
		else {
			//remove selected row
			members.deleteRow(row);
			}
		}

	/**
	 * Starts the selected member, then reads its status again. The new status updates the row and
	 * re-decides which per-member buttons are enabled.
	 */
	private
	void
	startMember() {

		int			row = members.getSelectedRow();
		String		hostName = (String)
							members.getValueAt(
								row,
								members.convertColumnIndexToView(
									CLUSTER_COLUMN_HOST));
		String		dbName =  (String)
							members.getValueAt(
								row,
								members.convertColumnIndexToView(
									CLUSTER_COLUMN_DATABASE));
		startDatabase(hostName, dbName);
		String s = databaseStatus(hostName, dbName);
		members.setValueAt(
			s,
			row,
			members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
		updateButtons(s);
		}

	/**
	 * Mirrors startMember. stopDatabase may open a password prompt before the status is read back.
	 */
	private
	void
	stopMember() {

		int			row = members.getSelectedRow();
		String		hostName = (String)members.getValueAt(
				row,
				members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
		String		dbName = (String)members.getValueAt(
				row,
				members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
		stopDatabase(hostName, dbName);
		String s = databaseStatus(hostName, dbName);
		members.setValueAt(
			s,
			row,
			members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
		updateButtons(s);
		}

	/**
	 * Matches by prefix (indexOf == 0). "Running" allows only stop; "Stopped" allows start and
	 * remove; "Starting", "Unknown" or any other text disables all three.
	 */
	private
	void
	updateButtons(String status) {

		if(status.indexOf("Running") == 0) {
			// running
			startMember.setEnabled(false);
			stopMember.setEnabled(true);
			removeMember.setEnabled(false);
			}
		else
		if(status.indexOf("Stopped") == 0) {
			// stopped
			startMember.setEnabled(true);
			stopMember.setEnabled(false);
			removeMember.setEnabled(true);
			}
		else {
			startMember.setEnabled(false);
			stopMember.setEnabled(false);
			removeMember.setEnabled(false);
			}
		}

	/**
	 * Walks the rows from last to first. It starts only members whose current status begins with
	 * "Stopped", then writes a freshly read status for every row, including those left alone.
	 */
	private
	void
	startCluster() {

		String status;

		for(int i = members.getRowCount() - 1; i >= 0; --i) {
			String dbName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
			String hostName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
			status = databaseStatus(hostName, dbName);
			if(status.indexOf("Stopped") == 0) {
				startDatabase(hostName, dbName);
				}
			members.setValueAt(
					databaseStatus(hostName, dbName),
					i,
					members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
			}
		}

	/**
	 * Seeds a cluster with the database selected in the left table. The status is checked first,
	 * so an already running database is refused with message dialog 6.
	 */
	private
	void
	createCluster() {

		String status = databaseStatus(defaultHost, defaultDB);

		if(status.indexOf("Running") == 0) {
			new FBJMessageDialog(
					parent,
					6,
					new Object [] {defaultDB + "@" + defaultHost});
			}
		else {
			// After the start call, the status is read again so the new row shows the result
			// rather than the status from before the start.
			startDatabase(defaultHost, defaultDB);
			status = databaseStatus(defaultHost, defaultDB);
			Object [] o = new Object[6];
			o[CLUSTER_COLUMN_DATABASE] = defaultDB;
			o[CLUSTER_COLUMN_HOST] = defaultHost;
			o[CLUSTER_COLUMN_STATUS] = status;
			o[CLUSTER_COLUMN_TRANSACTION] = "Transaction @ " + new Long(System.currentTimeMillis()).toString();
			o[CLUSTER_COLUMN_MAJORITY] = new Boolean(false);
			o[CLUSTER_COLUMN_READ_ONLY] = new Boolean(false);
			members.addRow(o);
			addMember.setText(strings.getString("addMember"));
			//update buttons
			startCluster.setEnabled(true);
			stopCluster.setEnabled(true);
			synchronize.setEnabled(true);
			}
		}

	/**
	 * Mirrors startCluster. Only members whose status begins with "Running" are stopped, and every
	 * row's status is re-read afterwards.
	 */
	private
	void
	stopCluster() {

		for(int i = members.getRowCount() - 1; i >= 0; --i) {
			String dbName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
			String hostName = (String)members.getValueAt(
					i, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
			String status = databaseStatus(hostName, dbName);
			if(status.indexOf("Running") == 0) {
				stopDatabase(hostName, dbName);
				}
			members.setValueAt(
				databaseStatus(hostName, dbName),
				i,
				members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
			}
		}

	private
	void
	synchronize() {
		//tbd
		}

	/**
	 * Maps the handler's numeric status to text: 0 gives "Stopped", 1 gives "Starting", 2 gives
	 * "Running", and anything else gives "Unknown".
	 */
	private
	String
	databaseStatus(
		String	host,
		String	db) {
	
		FBJExecHandler mp;
		int status = -1;
		String s = "Unknown";

		try {
			// If the constructor or the status call throws, status stays -1, so the method returns
			// "Unknown" instead of propagating the error. The inner finally closes the handler
			// even when only the status call fails.
			mp = new FBJExecHandler(host);
			try {
				status = mp.statusForDatabaseNamed(db);
				}
			finally {
				mp.close();
				}
			}
		catch(Exception e) {
			e.printStackTrace();
			}
		switch(status) {
			case 0:
				s = "Stopped";
				break;
			case 1:
				s = "Starting";
				break;
			case 2:
				s = "Running";
				break;
			default:
				s = "Unknown";
			}
		return s;
		}

	/**
	 * This method is synchronized because wait needs the pane's monitor. The wait pauses the
	 * calling thread for up to two seconds after the start request, giving the database time to
	 * change state before callers read its status.
	 */
	private
	synchronized
	void
	startDatabase(
		String	host,
		String	db) {

		FBJExecHandler mp;

		try {
			mp = new FBJExecHandler(host);
			mp.startDatabaseNamed(db);
			wait(2000);
			}
		catch(Exception e) {
			e.printStackTrace();
			}
		}

	/**
	 * First tries to connect as "_SYSTEM" with an empty password and stop the database, then waits
	 * up to four seconds. A SQLException whose message contains "password" in any case leads to a
	 * prompt and a second attempt. Any other failure is dropped without feedback.
	 */
	private
	synchronized
	void
	stopDatabase(
		String	host,
		String	db) {

		boolean	loopForPassword = false;

		try {
			Class.forName("com.jalralio.jdbc.FBJDriver");
			FBJConnection con =
					(FBJConnection)DriverManager.getConnection(getURL(host, db),
					"_SYSTEM", "");
			con.stopDatabase();
			wait(4000);
			}
		catch(SQLException sqle) {
			if(sqle.getMessage().toUpperCase().indexOf("PASSWORD") != -1) {
				loopForPassword = true;
				}
			}
		catch(Exception e) {
			//maybe another kind of excepton...
			}

		if(loopForPassword == true) {
			//database password prompt...
			StringBuffer	dbPassword = new StringBuffer(50);
			StringBuffer	userPassword = new StringBuffer(50);
			Vector	v = new Vector();
			new FBJPasswordPrompt(
					parent,
					dbPassword,
					userPassword,
					v);
			// The code treats the first element the prompt places in v as a Boolean confirm flag.
			// The retry runs only when that flag is true.
			if(((Boolean)v.get(0)).booleanValue()) {
				try {
					Class.forName("com.jalralio.jdbc.FBJDriver");
					// The retry adds the database password to the URL and uses the user password
					// for "_SYSTEM". A failure here is silently ignored.
					FBJConnection con =
							(FBJConnection)DriverManager.getConnection(
									getURLWithDbPassword(
												host,
												db,
												dbPassword.toString()),
									"_SYSTEM", userPassword.toString());
					con.stopDatabase();
					wait(4000);
					}
				catch(Exception e) {
					// wrong _SYSTEM password
					}
				}
			}
		}

	/**
	 * Builds the JDBC URL from its scheme prefix followed by "host/db". For example, host "h1" and
	 * db "d1" give a URL ending in "//h1/d1".
	 */
	private
	String
	getURL(
		String	host,
		String	db) {

		StringBuffer url = new StringBuffer(50);
		url.append("jdbc:frontbase://");
		url.append(host);
		url.append("/");
		url.append(db);
		return url.toString();
		}

	/**
	 * Appends "/dbpasswd=" and the password to the plain URL. Continuing the example above,
	 * password "x" gives a URL ending in "//h1/d1/dbpasswd=x".
	 */
	private
	String
	getURLWithDbPassword(
		String	host,
		String	db,
		String	p) {

		StringBuffer url2 = new StringBuffer(50);
		url2.append(getURL(host, db));
		url2.append("/");
		url2.append("dbpasswd=" + p);
		return url2.toString();
		}

	/**
	 * A JTable that keeps its rows as a Vector of Object arrays and shares them with its
	 * DataInfoModel. Both the database list and the member list use this class.
	 */
	static
	class
	FBJClusterTable
		extends
					JTable {
		private
		Vector	data;
		private
		Vector	columnNames;
		/**
		 * The row count the model last announced to listeners. dataChanged uses it to fire a
		 * deletion of exactly the rows that were shown before.
		 */
		private
		int		oldRowCount;
		private final
		ImageIcon	boxIcon;

		private
		FBJClusterPane
		p;

		public
		FBJClusterTable(
			FBJClusterPane p,
			Vector columnNames) {
			
			super();
			this.p = p;
			// The Class objects are looked up once and cached in static fields. classForName turns
			// a missing class into a NoClassDefFoundError.
			boxIcon = new ImageIcon(
				((imageLocatorClass == null) ?
				(imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) :
				imageLocatorClass).getResource("box.png"));
			// The renderer is registered for Object. The model does not override getColumnClass,
			// so AbstractTableModel reports Object for every column, and this one renderer draws
			// all cells.
			setDefaultRenderer(
				((objectClass == null) ?
				(objectClass = classForName("java.lang.Object")) :
				objectClass),
				new CellRenderer(this));
			setIntercellSpacing(new Dimension(0, 1));
			setRowHeight(18);
			getTableHeader().setDefaultRenderer(
					new HeaderRenderer(this));
			setGridColor(Color.white);
			this.columnNames = columnNames;
			dataModel.addTableModelListener(this);
			data = new Vector();
			setModel(
			 new DataInfoModel(
				this));
			dataModel.addTableModelListener(this);
			addMouseListener(new FBJClusterPaneClosure3(this));
			}
	
		public
		void
		setRowSelection(
			int	i) {
	
			setRowSelectionInterval(i,i);
			}

		public
		void
		setData(
			Vector	d) {
	
			// The vector is replaced rather than copied. Later edits to d by the caller are
			// therefore seen by the table, but without change events.
			data = d;
			((DataInfoModel)dataModel).dataChanged();
			}
	
		public
		void
		addRow(
			Object [] row) {
	
			((DataInfoModel)dataModel).addRow(row);
			}
	
		public
		void
		deleteRow(
			int i) {
	
			((DataInfoModel)dataModel).deleteRow(i);
			}
	
		/**
		 * Flips the Boolean in the majority column of the given row. The model index is converted
		 * to a view index because JTable.getValueAt and setValueAt expect view columns.
		 */
		final
		void
		toggleMajority(
			int	row) {
			
			if(((Boolean)getValueAt(row,
				convertColumnIndexToView(CLUSTER_COLUMN_MAJORITY))).booleanValue()) {
		
				setValueAt(new Boolean(false),
					row,
					convertColumnIndexToView(CLUSTER_COLUMN_MAJORITY));
				}
			else {
				setValueAt(new Boolean(true),
					row,
					convertColumnIndexToView(CLUSTER_COLUMN_MAJORITY));
				}
			}

		/**
		 * Same flip as toggleMajority, applied to the read-only column.
		 */
		final
		void
		toggleReadOnly(
			int	row) {
			
			if(((Boolean)getValueAt(row,
				convertColumnIndexToView(CLUSTER_COLUMN_READ_ONLY))).booleanValue()) {
		
				setValueAt(new Boolean(false),
					row,
					convertColumnIndexToView(CLUSTER_COLUMN_READ_ONLY));
				}
			else {
				setValueAt(new Boolean(true),
					row,
					convertColumnIndexToView(CLUSTER_COLUMN_READ_ONLY));
				}
			}

		static
		class
		DataInfoModel
			extends
					AbstractTableModel {

			private final
			FBJClusterTable
			table;
	
			DataInfoModel(
				FBJClusterTable	t) {
	
				this.table = t;
				}
		
			public
			String
			getColumnName(int i) {
	
				// Column names come from the owning table's vector, so the column count is fixed
				// when the table is created.
				return table.columnNames.elementAt(i).toString();
				}
	
			public
			int
			getRowCount() {
	
				return table.data.size();
				}
	
			public
			int
			getColumnCount() {
	
				return table.columnNames.size();
				}
	
			public
			Object
			getValueAt(
				int row,
				int col) {
	
				Object [] o = (Object [])table.data.elementAt(row);
	
				// Each row is an Object array, so a column index past the array length throws
				// ArrayIndexOutOfBoundsException.
				return	((Object [])table.data.elementAt(row))[col];
				}
	
			public
			boolean
			isCellEditable(
				int a,
				int b) {
	
				// No cell is editable through the table editor. Values change only through
				// setValueAt calls made in code.
				return(false);
				}
	
			public
			void
			setValueAt(
				Object	obj,
				int		row,
				int		col) {
	
				((Object [])table.data.elementAt(row))[col] = obj;
	
				fireTableCellUpdated(row,col);
				}
	
			/**
			 * Announces a full data swap. Example: 3 rows were shown and the new data has 2 rows.
			 * The method fires a deletion of rows 0..2 and then an insertion of rows 0..1. An
			 * empty old or new set skips that event.
			 */
			public
			void
			dataChanged() {

				int	newRowCount = getRowCount();
			
				if(table.oldRowCount > 0) {
					fireTableRowsDeleted(0, table.oldRowCount - 1);
					}
				if(newRowCount > 0) {
					fireTableRowsInserted(0, newRowCount - 1);
					}
			
				table.oldRowCount = newRowCount;
				}

			public
			void
			addRow(
				Object [] row) {
	
				table.data.addElement(row);
				// The counter is updated before firing, so the inserted index is the new last row.
				// Example: 4 rows become 5, and row 4 is announced.
				table.oldRowCount++;
			 	fireTableRowsInserted(
						table.oldRowCount - 1,
						table.oldRowCount - 1);		
				}
	
			public
			void
			deleteRow(
				int 	index) {
	
				// Removes one row and shifts later rows up. Listeners are told about the removed
				// index only.
				table.data.remove(index);
				table.oldRowCount--;
				fireTableRowsDeleted(index, index);
				}
			}
	
		static
		class
		HeaderRenderer
			extends	DefaultTableCellRenderer {
	
			private final
			FBJClusterTable
			table;
	
			public
			HeaderRenderer(
				FBJClusterTable	t) {
	
				super();
				this.table = t;
				setOpaque(true);
				setBorder(
					BorderFactory.createCompoundBorder(
						UIManager.getBorder("TableHeader.cellBorder"),
						BorderFactory.createEmptyBorder(0,1,0,1)));
				}

			public
			Component
			getTableCellRendererComponent(
				JTable	tbl,
				Object	value,
				boolean	isSelected,
				boolean	hasFocus,
				int		row,
				int		col) {

				// The model column decides the alignment: columns 4 and 5 (the Boolean ones) are
				// centered, all others left-aligned. For the one-column database table, index 0 is
				// always left-aligned.
				if(tbl.convertColumnIndexToModel(col) > CLUSTER_COLUMN_TRANSACTION) {
					setHorizontalAlignment(JLabel.CENTER);
					}
				else {
					setHorizontalAlignment(JLabel.LEFT);
					}
				setValue(value);
				return(this);
				}
			}
	
		static
		class
		CellRenderer
			extends	DefaultTableCellRenderer {
				
			private final
			FBJClusterTable
			table;
	
			CellRenderer(
				FBJClusterTable	t) {
	
				super();
				this.table = t;
				}
			
			public
			Component
			getTableCellRendererComponent(
				JTable	tbl,
				Object	value,
				boolean	isSelected,
				boolean	hasFocus,
				int		row,
				int		col) {

				// From here on, col holds the model index, so the comparison below selects the
				// Boolean columns regardless of how the view orders them.
				col = tbl.convertColumnIndexToModel(col);

				Component c = super.getTableCellRendererComponent(
						tbl,
						value,
						isSelected,
						false,//never return hasFocus = true
						row,
						col);

				if(col > CLUSTER_COLUMN_TRANSACTION) {
					//center false/true values
					if(((Boolean)value).booleanValue()) {
						setIcon(table.boxIcon);
						setValue(null);
						}
					else {
						setIcon(null);
						setValue(null);
						}
					setHorizontalAlignment(JLabel.CENTER);
					}
				else {
					// The icon is cleared because the renderer component is reused for every cell.
					// Without this, a box left over from a Boolean cell would appear in a text
					// cell.
					setIcon(null);
					setHorizontalAlignment(JLabel.LEFT);
					}

				// Four pixels of side padding are added whenever the manager's vers string does
				// not contain "mac".
				if(FBJManager.vers.indexOf("mac") == -1) {
					((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
					}
				
				return(c);
				}
			}
		}

	//-------------------------

	class
	FBJItemListener
		implements
					ItemListener {
				
		public
		void
		itemStateChanged(
			ItemEvent e) {
				
			// Only the auto-refresh box is handled here, identified by its label. Unchecking
			// starts nothing; the running thread notices the unchecked box at its next wake-up and
			// exits.
			AbstractButton	source = (AbstractButton)e.getItemSelectable();
			if(source.getText().equals(strings.getString("refreshEvery"))) {
				if(refresh.isSelected()) {
					refreshThread = new UpdateThread(FBJClusterPane.this);
					refreshThread.start();
					}
				}
			}
		}

	//---------------------------

	public
	void
	actionPerformed(
		ActionEvent e) {

		String cmd = e.getActionCommand();

		// "comboBoxEdited" adds a typed, non-empty host name to the list. "comboBoxChanged" loads
		// the databases of the selected host.
		if(cmd.equals("comboBoxEdited")) {
			String sel = (String)hosts.getSelectedItem();

			if(sel.length() > 0) {
				hosts.addItem(sel);
				}
			}
		else
		if(cmd.equals("comboBoxChanged")) {
			Object	sel = hosts.getSelectedItem();

			if(((String)sel).length() > 0) {
				updateValues((String)sel);
				}
			}
		else
		if(cmd.equals(strings.getString("refreshButton"))) {
			updateMembers();
			}
		else
		if(cmd.equals(strings.getString("addMember"))) {
			addMember();
			}
		else
		if(cmd.equals(strings.getString("removeMember"))
						&& currMemberRow != -1) {
			removeMember();
			}
		else
		if(cmd.equals(strings.getString("startMember"))) {
			startMember();
			}
		else
		if(cmd.equals(strings.getString("stopMember"))) {
			stopMember();
			}
		else
		if(cmd.equals(strings.getString("createCluster"))) {
			createCluster();
			}
		else
		if(cmd.equals(strings.getString("startCluster"))) {
			startCluster();
			}
		else
		if(cmd.equals(strings.getString("stopCluster"))) {
			stopCluster();
			}
		else
		if(cmd.equals(strings.getString("synchronize"))) {
			synchronize();
			}
		}

	//---------------------------

	public
	void
	run() {

		// Runnable entry used by UpdateThread through EventQueue.invokeLater, so the periodic
		// refresh runs on the event thread.
		updateMembers();
		}

	/**
	 * Background loop for auto-refresh. It sleeps for the configured number of seconds, then
	 * queues a member status refresh on the event thread.
	 */
	public
	static
	class
	UpdateThread
		extends
					Thread {

		private final
		FBJClusterPane
		p;

		public
		UpdateThread(
			FBJClusterPane	p) {

			super();
			this.p = p;
			}

		public
		void
		run() {

			try {
				while(true) {
					double refreshValue = 0;
					try {
						// Example: "2.5" sleeps 2500 ms. Text that is not a number, or a value of
						// 0, becomes 5.0 and is written back to the field as "5.0".
						refreshValue = Double.parseDouble(p.refreshCount.getText());
						}
					catch(Exception ignore) {
						// Non-numeric refresh value
						}

					if(refreshValue == 0.0) {
						refreshValue = 5.0;
						p.refreshCount.setText(
								(new Double(refreshValue)).toString());
						}
					// A negative interval makes sleep throw. The outer catch prints the exception
					// and the thread ends.
					sleep((long)(1000 * refreshValue));
					// The loop continues only while the box is still checked and a database has
					// been chosen. Otherwise the thread exits, and re-checking the box starts a
					// new thread.
					if(p.refresh.isSelected() && p.defaultDB.length() > 0) {
						EventQueue.invokeLater(p);
						}
					else {
						break;
						}
					}
				}
			catch(Exception e) {
				e.printStackTrace();
				}
			}
		}

	/**
	 * Wraps Class.forName and rethrows ClassNotFoundException as NoClassDefFoundError, so callers
	 * need no checked-exception handling.
	 */
	static
	Class
	classForName(
		String	n) {
	
		try {
			return(Class.forName(n));
			}
		catch(ClassNotFoundException cnf) {
			throw new NoClassDefFoundError(cnf.getMessage());
			}
		}
	
	/**
	 * Lazily filled caches for the two Class lookups in the FBJClusterTable constructor. They are
	 * shared by every table instance.
	 */
	static Class imageLocatorClass;
	static Class objectClass;
	}
