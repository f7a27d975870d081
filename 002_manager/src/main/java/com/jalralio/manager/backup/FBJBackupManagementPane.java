/*
 * Swing panel for managing database backups on a chosen host. Choosing a host calls updateValues,
 * which fetches that host's databases into the left table and selects a row. That row's selection
 * listener sets currDB and calls updateBackups, which lists the database's backup files and marks
 * expired ones using preference rules. Every operation button goes through actionPerformed, which
 * matches the button's label text and opens a modal ConfirmBackupPanel. The dialog reads the
 * shared currHost, currDB and backupCmd, runs the work on a background thread, and the list is
 * reloaded after the dialog closes.
 */
package com.jalralio.manager.backup;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJExecPasswordHandler;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJPasswordPrompt;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the listener for the host combo box and every button; a button's action command is its
 * localized label.
 */
public class FBJBackupManagementPane extends JPanel implements ActionListener, FBJConstants {

	// BACKUP OPERATIONS
	//
	static final int BACKUP_CREATE = 0;
	/**
	 * ConfirmBackupPanel's worker thread switches on these codes; only BACKUP_CREATE is opened
	 * with a ready connection.
	 */
	static final int BACKUP_RESTORE = 1;
	static final int BACKUP_DELETE = 2;
	static final int BACKUP_DELETE_EXPIRED = 3;

	// COLUMN NUMBERS
	//
	static final int BACKUP_COLUMN_FILE = 0;
	/**
	 * Indexes into each row's Object[4] in the backup table. The model reports only three column
	 * names, so the FULL_PATH entry at BACKUP_COLUMN_PATH is stored but never shown; getPath reads
	 * it.
	 */
	static final int BACKUP_COLUMN_SIZE = 1;
	static final int BACKUP_COLUMN_EXPIRED = 2;
	static final int BACKUP_COLUMN_PATH = 3;
	
	private JFrame parent;
	private FBJComboBox hosts;
	private FBJReadOnlyTable databases;
	private FBJBackups backups;
	/**
	 * Both start empty. updateValues changes currHost and the database selection listener changes
	 * currDB; the dialog reads both.
	 */
	private String currHost, currDB;
	/**
	 * The last action command received. The dialog uses it as its title suffix, its confirm
	 * button's label and the command it checks for, so it must be set before a ConfirmBackupPanel
	 * is built.
	 */
	private String backupCmd;
	private ResourceBundle strings = FBJManager.resbundle;
	private FBJButton create, restore, delete, deleteExpired;
	/**
	 * Kept so the same header can be reinstalled if updateValues has to rebuild the database
	 * model's data vector.
	 */
	private Vector /*String*/ databaseColumnNames;
	/**
	 * Kept in a field so updateBackups can call doLayout on it after each reload.
	 */
	private FBJTableColumnAdjuster dbColumnAdjuster;
	
	/**
	 * Grid layout: row 0 holds the host combo (column 0) and the refresh button (column 2). Row 1
	 * holds the database table (column 0) and the backup table (column 1 to the end). Row 2 holds
	 * the right-aligned action buttons. The listener is attached only after the combo has its
	 * items, so building the combo fires no host change.
	 */
	public FBJBackupManagementPane(JFrame host) {
		parent = host;
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		
		setLayout(gb);
		
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		gc.insets = new Insets(1,1,1,1);

		// SET THE HOST
		//
		hosts = new FBJComboBox (FBJManager.prefs.getRegisteredHostNames());
		hosts.setEditable(true);
		hosts.setRenderer(new FBJComboBoxRenderer());
		gb.setConstraints(hosts, gc);
		add(hosts);
		hosts.addActionListener(this);
		
		
		JComponent databaseTable = getDatabasePane();
		gc.gridy = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridheight = GridBagConstraints.REMAINDER;
		// Extra width is shared between the database and backup tables in a 2:3 ratio, through
		// weightx 2.0 here and 3.0 below.
		gc.weightx = 2.0;
		gc.weighty = 8.0;
		gc.gridwidth = 1;
		gb.setConstraints(databaseTable, gc);
		add(databaseTable);
	
	
		// ADD REFRESH BUTTON
		//
		JComponent refreshPanel = getRefreshPane();
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		gc.gridx = 2;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.LINE_END;
		gb.setConstraints(refreshPanel, gc);
		add(refreshPanel);
		
		JComponent backupTable = getBackupPane();

		gc.gridy = 1;
		gc.gridx = 1;
		gc.weightx = 3.0;
		gc.weighty = 8.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(backupTable, gc);
		add(backupTable);
		
		JComponent controls = getButtonPane();
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.NONE;
		gc.gridheight = 1;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.LINE_END;
	
		gb.setConstraints(controls, gc);
		add(controls);
		

		// Empty values make the first updateValues call treat any host as new, so no earlier
		// database is reselected.
		currHost = "";
		currDB = "";
		
		// The pane is its own focus cycle, with the host combo as the default component, so focus
		// lands there first.
		this.setFocusCycleRoot(true);
		this.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			public Component getDefaultComponent(Container aContainer) {
				return hosts;
			}
		});
	}
	
	/**
	 * Showing the pane also moves keyboard focus to the host combo.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);		
		if (b)
			this.hosts.requestFocus();
	}
	
	/**
	 * Builds the one-column, single-selection database table inside an always-scrolling pane. Its
	 * listener connects a database choice to the backup list.
	 */
	private JComponent getDatabasePane() {
		
		databaseColumnNames = new Vector(1);
		databaseColumnNames.add(strings.getString("databases"));

		databases = new FBJReadOnlyTable();
		databases.setModel(new DefaultTableModel(new Vector(0), databaseColumnNames));
		databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		databases.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Intermediate events from a drag are skipped, so the backups are fetched only
				// once for the final selection.
				if (evt.getValueIsAdjusting())
					return;
				
				ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
				// An empty selection, as happens while rows are replaced, leaves currDB and the
				// buttons as they are.
				if (!lsm.isSelectionEmpty()) {
					int idx = lsm.getMinSelectionIndex();
					currDB = (String)databases.getValueAt(idx, 0);
					updateBackups();
					// Creating a backup needs only a database; disableButtons turns this off again
					// when the host changes.
					create.setEnabled(true);
				}
			}
		});
		
		databases.setPreferredScrollableViewportSize(new Dimension(100, 100));
		
		JScrollPane scrollpane = new JScrollPane(databases, 
												 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
												 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		dbColumnAdjuster = new FBJTableColumnAdjuster(databases);
		scrollpane.getViewport().setBackground(Color.white);
		
		return scrollpane;
	}
	
	/**
	 * Builds the backup table with three visible columns (file name, size, expired) and ties
	 * restore and delete to row selection.
	 */
	private JComponent getBackupPane() {
		Vector backupColumnNames = new Vector(3);
		backupColumnNames.add(strings.getString("fileName"));
		backupColumnNames.add(strings.getString("size"));
		backupColumnNames.add(strings.getString("expired"));
		
		backups = new FBJBackups(backupColumnNames);
		
		backups.setPreferredScrollableViewportSize(new Dimension(300, 100));
		

		TableColumnModel cm = backups.getColumnModel();
		// The expired column shows only an icon, so it is fixed at 50 pixels and cannot be
		// resized.
		TableColumn column = cm.getColumn(2);
		column.setMinWidth(50);
		column.setMaxWidth(50);
		column.setResizable(false);
		
		cm.getColumn(0).setPreferredWidth(200);
		cm.getColumn(1).setPreferredWidth(50);
		
		JScrollPane sp = new JScrollPane(backups, 
										 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
										 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	
		sp.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(backups);
		
		
		ListSelectionModel rowSM = backups.getSelectionModel();
		// Restore and delete are enabled exactly while some backup row is selected, and disabled
		// whenever the selection is cleared.
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return;
				
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (lsm.isSelectionEmpty()) {
					restore.setEnabled(false);
					delete.setEnabled(false);
				} else {
					restore.setEnabled(true);
					delete.setEnabled(true);
				}
				
			}
		});
		
		return sp;
	}
	
	private JComponent getRefreshPane() {
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		// The action command is the label, and actionPerformed matches it against the same
		// resource string.
		FBJButton refresh = new FBJButton(strings.getString("refreshButton"), this);
		p.add(refresh);
		return p;
	}
	
	/**
	 * All four buttons report to this pane and start disabled until a database is chosen.
	 */
	private JComponent getButtonPane() {
		create = new FBJButton(strings.getString("createBackup"), this);
		restore = new FBJButton(strings.getString("restoreBackup"), this);
		delete = new FBJButton(strings.getString("deleteBackup"), this);
		deleteExpired = new FBJButton(strings.getString("deleteExpiredBackups"), this);
		disableButtons();
		
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(1, 4, 5, 3));
		p1.add(create);
		p1.add(restore);
		p1.add(delete);
		p1.add(deleteExpired);
		return p1;
	}
	
	private void disableButtons () {
		create.setEnabled(false);
		restore.setEnabled(false);
		delete.setEnabled(false);
		deleteExpired.setEnabled(false);
	}
	
	/**
	 * Fetches the backup list for currDB on currHost. If the error text contains "missing
	 * password" and the user enters one, the loop runs again. Success breaks out with a list, and
	 * any other error breaks out with null, which leaves an empty table.
	 */
	private void updateBackups () {
		FBJPList backupsList = null;

		while (backupsList == null) {
			try {
				FBJExecHandler backupHandler = new FBJExecHandler(currHost);
				backupsList = new FBJPList(backupHandler.getBackups(currDB, FBJExecPasswordHandler.getPasswordForHost(currHost)));
				backupHandler.close();
				break;
			} catch (Exception e) {
				if (e.getMessage().indexOf("missing password") != -1) {
					if (new FBJExecPasswordHandler().promptForPassword(parent, currHost)) continue;
				}
			}
			break;
		}
		
		
		Vector data = new Vector();
		
		// Delete Expired is turned off first and turned back on only if some row below is marked
		// expired.
		deleteExpired.setEnabled(false);
		
		if (backupsList != null) {
			int count = backupsList.size();
			int first = 0;
			
			int maxBackups = -1;
			String maxDate = null;
			
			// When both expiry modes are set, the count limit wins and the date is ignored.
			if (FBJManager.prefs.getUseBackupExpiryLimit())
				maxBackups = FBJManager.prefs.getBackupExpiryLimit();
			else if (FBJManager.prefs.getUseBackupExpiryDate()) {
				// Convert cut off date to a string that we can compare to the backup file names
				String dt = FBJManager.prefs.getBackupExpiryDate();
				// Takes characters 0–12 of the stored value as year, month, day, hour and minute.
				// It builds "B_yyyy_MM_dd-HH_mm_00", so a plain string comparison with file names
				// of the same shape orders them by time. The stored value must be at least 12
				// characters long.
				maxDate = "B_" + dt.substring(0, 4) + "_" + dt.substring(4, 6) + "_" +
								 dt.substring(6, 8) + "-" + dt.substring(8, 10) + "_" +
								 dt.substring(10, 12) + "_00" ;
			}
			
			// CONVERT FROM FBJPLIST TO VECTOR
			//
			for (int i=0; i<count; i++) {
				FBJPList tmp = backupsList.valueAtIndex(i);
				
				Object[] rowData = new Object[4];
				// Index 2 is BACKUP_COLUMN_EXPIRED; every row starts out not expired.
				rowData[2] = new Boolean(false);
				rowData[BACKUP_COLUMN_FILE] = tmp.valueForKey("FILE_NAME").toString();
				rowData[BACKUP_COLUMN_SIZE] = tmp.valueForKey("SIZE").toString();
				rowData[BACKUP_COLUMN_PATH] = tmp.valueForKey("FULL_PATH").toString();
				data.add(rowData);
			}

			// Sorted by file name in descending order. With timestamped names, the newest backup
			// comes first, which the count rule below relies on.
			Collections.sort(data, expiryReverseCompare);
			
			// In count mode, the first maxBackups rows are kept and all later rows are marked.
			// With a limit of 3 and 5 backups, first is 3 and rows 3 and 4 are marked. With a
			// limit of 8, first becomes 5 and nothing is marked. In date mode, first stays 0 and
			// each name that compares at or below maxDate is marked.
			if (maxBackups != -1)
				first = Math.min(maxBackups, count);
			
			for (int i=first; i<count; i++) {
				Object[] tmp = (Object[])data.elementAt(i);
				if ((maxBackups != -1) ||
					( (maxDate != null) && (((String)tmp[BACKUP_COLUMN_FILE]).compareTo(maxDate) <= 0) )
				   ) {
					tmp[BACKUP_COLUMN_EXPIRED] = new Boolean(true);
					deleteExpired.setEnabled(true);
				}
			}
		}

		// SET DATA AND RESET BUTTONS
		//
		backups.setData(data);
		restore.setEnabled(false);
		delete.setEnabled(false);
		dbColumnAdjuster.doLayout();
	}
	
	/**
	 * Negates a case-insensitive comparison of file names, giving descending order.
	 */
	private static Comparator expiryReverseCompare = new Comparator() {
		public int compare (Object o1, Object o2) {
			return (((String)((Object[])o1)[BACKUP_COLUMN_FILE]).compareToIgnoreCase((String)((Object[])o2)[BACKUP_COLUMN_FILE])*-1);
		}
	};
	
	/**
	 * First tries to connect to currDB as _SYSTEM with empty credentials. If the error text
	 * mentions PASSWORD, it keeps prompting until a connection succeeds, the prompt reports false
	 * at index 0 of result, or a non-password error occurs. Any other first error is shown in an
	 * error dialog. The confirm dialog opens only when a connection was obtained.
	 */
	void createBackup () {
		Vector result = new Vector();
		boolean prompt = false;
		FBJSharedConnection conn = null;
		
		try {
			conn = new FBJSharedConnection(currHost, currDB, "_SYSTEM", "", "", false);
		} catch (Exception e) {
			String tmp = e.getMessage();
			if (tmp.toUpperCase().indexOf("PASSWORD") != -1)
				prompt = true;
			else {
				new FBJErrorDialog(parent, tmp, 46, create.getBackground());
			}
		}
		
		while (prompt) {
			StringBuffer password = new StringBuffer(50);
			StringBuffer user = new StringBuffer(50);
			new FBJPasswordPrompt(parent, password, user, result);
			if ( ((Boolean)result.get(0)).booleanValue() == false)
				break;
			
			try {
				conn = new FBJSharedConnection(currHost, currDB, "_SYSTEM", new String(user), new String(password), false);
				break;
			} catch (Exception e) {
				if (e.getMessage().toUpperCase().indexOf("PASSWORD") == -1)
					break;
			}
		}
		
		if (conn != null) {
			new ConfirmBackupPanel(BACKUP_CREATE, conn);
		}
	}
	
	/**
	 * Reloads the registered host names. The listener is removed during this, so clearing and
	 * adding items does not trigger reloads for each item. The previous host is reselected if it
	 * is still registered, otherwise index 0, and the databases are then loaded directly.
	 */
	public void update () {
		hosts.removeActionListener(this);
		hosts.removeAllItems();
		int loc = 0;

		Vector hs = FBJManager.prefs.getRegisteredHostNames();
		
		for (int i=0; i<hs.size(); i++) {
			hosts.addItem(hs.get(i));
			if (((String)hs.get(i)).equals(currHost))
				loc = i;
		}
		
		if (hosts.getItemCount() > 0) {
			hosts.setSelectedIndex(loc);
			updateValues((String)hosts.getSelectedItem());
		}
		hosts.addActionListener(this);
	}
	
	/**
	 * Fetches the host's databases; on failure it prints the message and goes on with an empty
	 * list, which clears the table. When the host is unchanged, the previous currDB row is
	 * reselected. With a database that is now at index 2, row 2 is selected; otherwise row 0 is.
	 * That selection fires the listener that loads the backups.
	 */
	private void updateValues (String targetHost) {
		Vector newDBs = new Vector();
		boolean sameHost = false;

		try {
			FBJExecHandler th = new FBJExecHandler(targetHost);
			newDBs = th.availableDatabases();
			th.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		if (currHost != null && targetHost.equals(currHost))
			sameHost = true;
		else
			currHost = targetHost;
		
		int selectedIdx = 0;
		
		DefaultTableModel tableModel = (DefaultTableModel)databases.getModel();
		Vector vec = tableModel.getDataVector();
		// Normally the existing data vector is emptied and refilled in place; a new one is
		// installed only if the model has none.
		if (vec == null) {
			vec = new Vector(newDBs.size());
			tableModel.setDataVector(vec, databaseColumnNames);
		} else
			vec.removeAllElements();
		
		for (int i=0; i<newDBs.size(); i++) {
			Vector tmp = new Vector(1);
			String tmpDB = newDBs.get(i).toString();
			
			tmp.add(tmpDB);

			if (sameHost && currDB.equals(tmpDB))
				selectedIdx = i;
			
			vec.add(tmp);
		}

		// The rows were changed directly in the model's vector, so the table must be told that all
		// of its data changed.
		tableModel.newDataAvailable(new TableModelEvent(tableModel));
		
		if (newDBs.size() > 0) {
			databases.setRowSelectionInterval(selectedIdx, selectedIdx);
		}
	} 

	/**
	 * backupCmd is stored before any branch runs, because a ConfirmBackupPanel built here reads
	 * it.
	 */
	public void actionPerformed(ActionEvent e) {
		backupCmd = e.getActionCommand();

		// A non-empty host name typed into the editable combo is added as a new item.
		if (backupCmd.equals("comboBoxEdited")) {
			String tmp = (String)hosts.getSelectedItem();
			if (tmp.length() > 0)
				hosts.addItem(tmp);
		} else if (backupCmd.equals("comboBoxChanged")) {
			// Before loading the new host's databases, the buttons are disabled and the backup
			// list is emptied.
			disableButtons();
			backups.setData(new Vector());
			Object tmp = hosts.getSelectedItem();

			if (((String)tmp).length() > 0)
				updateValues((String)tmp);
		} else if (backupCmd.equals(strings.getString("refreshButton"))) {
			updateBackups();
		} else if (backupCmd.equals(strings.getString("createBackup"))) {
			// The dialogs are modal, so updateBackups runs only after the dialog is closed. It
			// refreshes even when no connection was made.
			createBackup();
			updateBackups();
		} else if (backupCmd.equals(strings.getString("restoreBackup"))) {
			new ConfirmBackupPanel(FBJBackupManagementPane.BACKUP_RESTORE);
			updateBackups();
		} else if (backupCmd.equals(strings.getString("deleteBackup"))) {
			new ConfirmBackupPanel(FBJBackupManagementPane.BACKUP_DELETE);
			updateBackups();
		} else if (backupCmd.equals(strings.getString("deleteExpiredBackups"))) {
			new ConfirmBackupPanel(FBJBackupManagementPane.BACKUP_DELETE_EXPIRED);
			updateBackups();
		}
	}
	
	/*
	 * FBJBackups -- the table for displaying the list of backups
	 *
	 */
	private class FBJBackups extends JTable {
		/**
		 * Icon drawn in the expired column for rows marked true.
		 */
		private final ImageIcon boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
		/**
		 * Rows of Object[4] in the BACKUP_COLUMN order; setData replaces the whole vector.
		 */
		private Vector data;
		private Vector columnNames;
		/**
		 * Row count last reported to listeners, so dataChanged can announce the removal of exactly
		 * those rows.
		 */
		private int oldRowCount;
		
		public FBJBackups(Vector names) {
			super();
			setDefaultRenderer(Object.class, new CellRenderer());
			setIntercellSpacing(new Dimension(0,1));
			setRowHeight(18);
			getTableHeader().setDefaultRenderer(new HeaderRenderer());
			setGridColor(Color.white); 
			
			columnNames = names;
			data = new Vector();
			setModel(new DataInfoModel());
			dataModel.addTableModelListener(this);
			
			// Cell colours depend on whether the table owns focus, so the selected row is
			// repainted when focus is gained or lost.
			if (!FBJCommon.ismac()) {
				FocusListener rowUpdater = new FocusAdapter() {
					public void focusGained(FocusEvent fe) {
						int tmp = getSelectedRow();
						if (tmp >= 0)
							((AbstractTableModel)getModel()).fireTableRowsUpdated(tmp, tmp);
					}
					public void focusLost(FocusEvent fe) {
						int tmp = getSelectedRow();
						if (tmp >= 0)
							((AbstractTableModel)getModel()).fireTableRowsUpdated(tmp, tmp);
					}
				};
				addFocusListener(rowUpdater);
			}
		}
		
		public void setRowSelection (int idx) {
			setRowSelectionInterval(idx, idx);
		}
		
		public void setData (Vector newData) {
			data = newData;
			((DataInfoModel)dataModel).dataChanged();
		}
		
		/**
		 * Reads the hidden full path from the selected row; a row must be selected.
		 */
		public String getPath() {
			String tmp = (String)((Object[])data.elementAt(getSelectedRow()))[BACKUP_COLUMN_PATH];
			return tmp;
		}

		/**
		 * Tab and Shift-Tab move focus out of the table, forward or back, instead of moving
		 * between cells. Every Tab event is consumed, but focus moves only on the typed event, so
		 * one key press moves focus once.
		 */
		protected void processKeyEvent(KeyEvent e) {
			if (e.getKeyChar() == '\t') {	// This is a tab
				if (e.getID() == KeyEvent.KEY_TYPED) {
					KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					if (e.isShiftDown())
						focusManager.focusPreviousComponent();
					else
						focusManager.focusNextComponent();
				}
				e.consume();
			} else
				super.processKeyEvent(e);
		}
		
		//Table model that obtains data directly from the underlying row vector.
		class DataInfoModel extends AbstractTableModel {
			/**
			 * Reads straight from the outer table's data vector. The column count comes from the
			 * three names, so the path entry is never a visible column.
			 */
			public String getColumnName(int i) {
				return columnNames.elementAt(i).toString();
			}
			
			public int getRowCount() {
				return data.size();
			}
			
			public int getColumnCount() {
				return columnNames.size();
			}
			
			public Object getValueAt(int row, int col) {
				return ((Object[])data.elementAt(row))[col];
			}
			
			public boolean isCellEditable(int row, int col) {
				return false;
			}

			/**
			 * Reports the old rows as deleted, then the new rows as inserted. Going from 4 rows to
			 * 2 fires a delete for 0–3 and an insert for 0–1. With zero rows on either side, that
			 * event is skipped.
			 */
			public void dataChanged() {
				int newRowCount = getRowCount();
				if (oldRowCount > 0)
					this.fireTableRowsDeleted(0, oldRowCount-1);
				if (newRowCount > 0)
					this.fireTableRowsInserted(0, newRowCount-1);
				oldRowCount = newRowCount;
			}
		} // end of DataInfoModel

		/**
		 * Centres the expired header over its icon column; the other headers are left-aligned.
		 */
		class HeaderRenderer extends FBJDefaultTableCellRenderer
		{
		    public HeaderRenderer() 
			{
				setOpaque(true);
				setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
			}  

			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (table.convertColumnIndexToModel(column) == BACKUP_COLUMN_EXPIRED)
					setHorizontalAlignment(SwingConstants.CENTER);
				else
					setHorizontalAlignment(SwingConstants.LEFT);

				// Set the header text
				//
				setValue(value);

				return this;
			}
		}
	
		// Renders the cells; the expired column shows a box icon
		//
		class CellRenderer extends DefaultTableCellRenderer {
			/**
			 * hasFocus is passed as false, so no cell gets a focus border. The size column holds a
			 * numeric string, which is parsed to a long and shown in formatted byte units. The
			 * expired column shows only the icon, with its text cleared. Without "mac" in the
			 * version string, cells get 4 pixels of side padding.
			 */
			public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner());
				
				int col = table.convertColumnIndexToModel(column);
				
				if (col == BACKUP_COLUMN_SIZE) {
					setValue(FBJCommon.formatBytes(new Long((String)value).longValue()));
					setIcon(null);
					setHorizontalAlignment(SwingConstants.LEFT);
				} else if (col == BACKUP_COLUMN_EXPIRED) {
					if (((Boolean)value).booleanValue())
						setIcon(boxIcon);
					else
						setIcon(null);
					
					setValue(null);
					setHorizontalAlignment(SwingConstants.CENTER);
				} else {
					setIcon(null);
					setHorizontalAlignment(SwingConstants.LEFT);
				}
				
				if (FBJManager.vers.indexOf("mac") == -1)
					((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
						  
				return comp;
			}
		}
	}
	// end FBJBackups
	
	private class ConfirmBackupPanel extends JDialog implements 
																									ActionListener, 
																									FBJConstants {
		/**
		 * Created only for create (compressed) and restore (rollforward); the other operations
		 * leave it null.
		 */
		private FBJCheckBox option;
		private FBJButton backupButton;
		private FBJButton cancel;
		private FBJTextArea messageArea;
		/**
		 * Set only by the create constructor, and used only by createBackup.
		 */
		private FBJSharedConnection backupConnection;
		private int operation;

		public ConfirmBackupPanel(int operation) {
			super(parent, true);
			init(operation);
		}
		
		public ConfirmBackupPanel(int op, FBJSharedConnection conn) {
			super(parent, true);
			backupConnection = conn;
			init(op);
		}
		
		/**
		 * The dialog is modal, so setVisible(true) here blocks the caller until dispose. Enter
		 * activates the confirm button.
		 */
		private void init(int operation) {
			this.operation = operation;
			
			setSize(new Dimension(300, 350));
			setLocationRelativeTo(parent);
			
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
			getRootPane().setDefaultButton(backupButton);
			setResizable(false);
			pack();
			setVisible(true);
		}
		
		private JComponent createInputPanel () {
			JPanel p = new JPanel();
			p.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(0, 0, 2, 2);
			gbc.weighty = 0;
			gbc.weightx = 0;
			
			p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
			
			FBJLabel iconLabel = new FBJLabel();
			iconLabel.setIcon(new ImageIcon(FBJImageLocator.class.getResource("FrontBaseManagerIconSmall.png")));
			gbc.anchor = GridBagConstraints.WEST;
			p.add(iconLabel, gbc);
			
			// The title is the resource prefix plus the clicked button's label.
			JLabel msgTitle = new FBJLabel(strings.getString("backupConfirmMessageTitle") + backupCmd);
			msgTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
			
			messageArea = new FBJTextArea();
			
			// The message pattern's arguments are {0} the command label, {1} the database and {2}
			// the host.
			Object[] args = {backupCmd, currDB, currHost};
			messageArea.setText("\n" + MessageFormat.format(strings.getString("backupConfirmMessageText"), args));
			
			messageArea.setBackground(msgTitle.getBackground());
			messageArea.setEditable(false);
			messageArea.setWrapStyleWord(true);
			messageArea.setLineWrap(true);
			messageArea.setColumns(30);
			messageArea.setRows(3);
			messageArea.setCaretPosition(0);
			
			JPanel tmp = new JPanel(new BorderLayout());
			tmp.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
			
			tmp.add(msgTitle, BorderLayout.NORTH);
			tmp.add(messageArea, BorderLayout.CENTER);
			
			gbc.gridx = 1;
			p.add(tmp, gbc);

			// The checkbox starts selected, so compression or rollforward is on unless the user
			// clears it.
			if (operation == BACKUP_CREATE || operation == BACKUP_RESTORE) {
				String optionString;
				if (operation == BACKUP_CREATE)
					optionString = strings.getString("backupCreateCompressedOption");
				else
					optionString = strings.getString("backupCreateRollforwardOption");
				
				option = new FBJCheckBox(optionString);
				option.setSelected(true);
				gbc.gridy = 1;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				p.add(option, gbc);
			}
			
			return p;
		}
		
		private JComponent createControlPanel () {
			JPanel buttons = new JPanel();
			
			cancel = new FBJButton("Cancel", this);
			// Labelled with backupCmd, which actionPerformed compares against to tell a confirm
			// click from Cancel or the later OK.
			backupButton= new FBJButton(backupCmd, this);
			
			buttons.add(cancel);
			buttons.add(backupButton);
			return buttons;
		}
		
		/**
		 * Runs "write backup;" or, when the option is checked, "write backup compressed;" on the
		 * shared connection. Any error is formatted into the message area.
		 */
		private void createBackup () {
			try {
				String cmd = "write backup";
				cmd += option.isSelected() ? " compressed;" : ";";
				backupConnection.execute (cmd);
				messageArea.setText("\n" + strings.getString("backupCompletionMessage"));
			} catch (Exception e) {
				messageArea.setText("\n" + backupConnection.formatSQLException(e));
			}
		}
		
		/**
		 * Starts currDB with -create and -restore pointing to the selected backup's full path,
		 * adding -rollforward=NO when the option is cleared. A missing-password error prompts and
		 * retries; any other error, or a declined prompt, shows the error text and stops.
		 */
		private void restoreBackup () {
			while (true) {
				try {
					FBJExecHandler restoreHost= new FBJExecHandler(currHost);
					String opts = "-create -restore=" + backups.getPath();
					if (!option.isSelected())
						opts += " -rollforward=NO";
					
					restoreHost.startDatabaseNamedWithOptions(currDB, opts, FBJExecPasswordHandler.getPasswordForHost(currHost));
					messageArea.setText("\n" + strings.getString("backupRestoreCompletionMessage"));
					restoreHost.close();
					break;
				} catch (Exception e) {
					if (e.getMessage().indexOf("missing password") != -1) {
						if (new FBJExecPasswordHandler().promptForPassword(parent, currHost)) continue;
					}
					messageArea.setText("\n" + e.getMessage());
					break;
				}
			}
		}
		
		/**
		 * Deletes each selected backup by file name. The model column is converted to a view
		 * column, because JTable.getValueAt takes view indexes.
		 */
		private void deleteBackups () {
			int[] selected = backups.getSelectedRows();
			if (selected.length <= 0) return;

			FBJExecHandler jExecHandler;
			int i;
			
			try {
				jExecHandler = new FBJExecHandler(currHost);
			} catch (Exception e) {
				messageArea.setText("\n" + e.getMessage());
				return;
			}
			
			for (i = 0; i < selected.length; i++) {
				try {
							jExecHandler.deleteBackup(currDB, (String)backups.getValueAt(selected[i], backups.convertColumnIndexToView(BACKUP_COLUMN_FILE)), FBJExecPasswordHandler.getPasswordForHost(currHost));
				} catch (Exception e) {
					if (e.getMessage().indexOf("missing password") == -1) {
						messageArea.setText("\n" + e.getMessage());
						break;
					}
					// The i-- makes the same row retry after a password is entered; declining the
					// prompt stops the loop.
					i--;
					if (!new FBJExecPasswordHandler().promptForPassword(parent, currHost))
						break;
				}
			}
			
			// The completion message is shown only if every selected row was handled without an
			// early break.
			if (i == selected.length)
				messageArea.setText("\n" + strings.getString("backupDeleteCompletionMessage"));

			try {
				jExecHandler.close();
			} catch (Exception e) {
				messageArea.setText("\n" + e.getMessage());
			}
		}
	
		/**
		 * Goes through every row and deletes only those marked expired, with the same password
		 * retry and stop rules as deleteBackups.
		 */
		private void deleteExpired() {
			FBJExecHandler jExecHandler;
			int i;
			
			try {
				jExecHandler = new FBJExecHandler(currHost);
			} catch (Exception e) {
				messageArea.setText("\n" + e.getMessage());
				return;
			}
			
			for (i = 0; i < backups.getRowCount(); i++) {
				try {
					Boolean expired = (Boolean)backups.getValueAt(i, backups.convertColumnIndexToView(BACKUP_COLUMN_EXPIRED));
					if (expired.booleanValue () == true)
							jExecHandler.deleteBackup(currDB, (String)backups.getValueAt(i, backups.convertColumnIndexToView(BACKUP_COLUMN_FILE)), FBJExecPasswordHandler.getPasswordForHost(currHost));
				} catch (Exception e) {
					if (e.getMessage().indexOf("missing password") == -1) {
						messageArea.setText("\n" + e.getMessage());
						break;
					}
					i--;
					if (!new FBJExecPasswordHandler().promptForPassword(parent, currHost))
						break;
				}
			}
			
			if (i == backups.getRowCount())
				messageArea.setText("\n" + strings.getString("backupDeleteCompletionMessage"));
			
			try {
				jExecHandler.close();
			} catch (Exception e) {
				messageArea.setText("\n" + e.getMessage());
			}

		}
		
		/**
		 * A confirm click starts a worker thread. It hides Cancel and turns the confirm button
		 * into a disabled "OK", shows a wait message and runs the chosen operation. It then
		 * re-enables the button, whose new command closes the dialog on the next click. Any other
		 * command, Cancel or OK, disposes the dialog, which lets the outer actionPerformed go on
		 * and refresh the list.
		 */
		public void actionPerformed (ActionEvent ae) {
			if (ae.getActionCommand().equals(backupCmd)) {
				new Thread() {
					public void run() {
						cancel.setVisible(false);
						backupButton.setText("OK");
						backupButton.setActionCommand("OK");
						backupButton.setEnabled(false);
						if (option != null)
							option.setEnabled(false);
						messageArea.setText("\n" + strings.getString("backupPleaseWaitMessage"));
						
						switch (operation) {
							case BACKUP_CREATE:
								createBackup();
								break;
							case BACKUP_RESTORE:
								restoreBackup();
								break;
							case BACKUP_DELETE:
								deleteBackups();
								break;
							case BACKUP_DELETE_EXPIRED:
								deleteExpired();
								break;
						}
						
						backupButton.setEnabled(true);
					}
				}.start();
			} else
				dispose();
		}
			
	} // end ConfirmBackupPanel
} //end FBJBackupManagementPane
