/*
 * Lists the backups of a chosen database on a chosen host and lets the user create, restore and
 * delete them. Choosing a host calls updateValues, which fills the database table. Selecting a
 * database sets currDB and calls updateBackups, which fetches, sorts and flags the backup rows.
 * Each button goes through actionPerformed, which stores its command in backupCmd and opens a
 * modal ConfirmBackupPanel; that dialog reads currHost, currDB, backupCmd and the selected backup
 * rows from the pane. After each operation the backup list is fetched again, and calls that report
 * a missing password are retried after a prompt.
 */
package com.jalralio.manager.backup;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJExecPasswordHandler;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJPasswordPrompt;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implements ActionListener itself, so the host combo box and all buttons share one dispatcher,
 * actionPerformed.
 */
public class FBJBackupManagementPane extends JPanel implements ActionListener, FBJConstants {

    private JFrame parent;

    private JComboBox hosts;
    /**
     * The database table shows one value per row; backup rows carry four values, and the fourth,
     * the full path, is read only by getPath because the table shows three columns.
     */
    private FBJBackups  databases, backups;
    /**
     * Selected host and database, read by ConfirmBackupPanel; currDB is set only by the database
     * table's selection listener.
     */
    private String     currHost, currDB;

    /**
     * Action command of the last event, kept so the confirm dialog can title itself and recognise
     * its own confirm button.
     */
    private String    backupCmd;
    private ResourceBundle strings = FBJManager.resbundle;

    private FBJButton create, restore, delete, deleteExpired;

    /**
     * Operation codes passed to ConfirmBackupPanel; only BACKUP_CREATE and BACKUP_RESTORE get the
     * extra check box.
     */
    static final int BACKUP_CREATE = 0,
                     BACKUP_RESTORE = 1,
                     BACKUP_DELETE = 2,
					 BACKUP_DELETE_EXPIRED = 3 ;

	public FBJBackupManagementPane(JFrame parent) {
		this.parent=parent;

        GridBagLayout       gridbag = new GridBagLayout();
        GridBagConstraints  con     = new GridBagConstraints();

        JComponent panel;

        setLayout(gridbag);

        // One constraints object is reused for every child, so each later block resets only the
        // fields that differ, and the order of these blocks matters.
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weighty = 1.0;
        con.weightx = 1.0;
        con.insets = new Insets(1,1,1,1);

        // Editable so a host missing from the preferences can be typed in; actionPerformed adds
        // typed names on comboBoxEdited.
        hosts  = new JComboBox(FBJManager.prefs.getRegisteredHostNames());
        hosts.setEditable(true);
        hosts.setRenderer(new FBJComboBoxRenderer());
        gridbag.setConstraints(hosts, con);
        add(hosts);
        hosts.addActionListener(this);

        panel = getDatabasePane();

        // The database list fills the rows below the combo box, with a heavy vertical weight so
        // the tables get most of the spare height.
        con.gridy = 1;
        con.fill = GridBagConstraints.BOTH;
        con.gridheight = GridBagConstraints.REMAINDER;
        con.weightx = 1.0;
        con.weighty = 8.0;
        gridbag.setConstraints(panel, con);
        add(panel);

        panel = getRefreshPane();

        con.weighty = 1.0;
        con.weightx = 1.0;
        // The refresh button sits in column 2 of the first row, pinned to its right end.
        con.gridx   = 2;
        con.gridy   = 0;
        con.fill    = GridBagConstraints.NONE;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.LINE_END;
        gridbag.setConstraints(panel, con);
        add(panel);

        // The backup table sits beside the database list with three times its horizontal weight.
        con.gridy = 1;
        con.gridx = 1;
        con.weightx = 3.0;
        con.weighty = 8.0;
        con.fill = GridBagConstraints.BOTH;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.anchor = GridBagConstraints.CENTER;

        panel = getBackupPane();
        gridbag.setConstraints(panel, con);
        add(panel);

        panel = getButtonPane();

        con.weighty = 1.0;
        con.weightx = 1.0;
        // The action buttons take the third row, right aligned across all columns.
        con.gridy   = 2;
        con.fill    = GridBagConstraints.NONE;
        con.gridheight = 1;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.anchor = GridBagConstraints.LINE_END;
        gridbag.setConstraints(panel, con);
        add(panel);

        // Set only after the child panes exist; updateValues treats a null or different currHost
        // as a host change.
        currHost = "";
        currDB   = "";
	}

    /**
     * Builds the one-column database table; its selection listener is what sets currDB, loads that
     * database's backups and enables the create button.
     */
    private JComponent getDatabasePane() {
        JScrollPane    scroll;
        Vector         columns;

        columns = new Vector(1);
        columns.add(strings.getString("databases"));

        databases = new FBJBackups(this, columns);
        databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        databases.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate events during a drag are skipped, so backups are fetched once
					// per settled selection.
					if(e.getValueIsAdjusting()) return;
					
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					// An empty selection leaves currDB and the buttons as they were.
					if (lsm.isSelectionEmpty()) {
					} else {
						// Single selection mode makes the lowest selected index the only selected
						// row.
						int i = lsm.getMinSelectionIndex();
						currDB = (String)databases.getValueAt(i, 0);
						updateBackups();
						create.setEnabled(true);
					}

				}
            }
        );

        databases.setPreferredScrollableViewportSize(new Dimension(100, 100));
        scroll = new JScrollPane(databases, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroll.getViewport().setBackground(Color.white);
        return scroll;
	}

	/**
	 * Builds the backup table with three headers, so the fourth value of each row stays off
	 * screen.
	 */
	private JComponent getBackupPane() {
        JScrollPane scroll;
        Vector columns = new Vector(3);

        columns.add(strings.getString("fileName"));
        columns.add(strings.getString("size"));
        columns.add(strings.getString("expired"));

        backups = new FBJBackups(this, columns);
        backups.setPreferredScrollableViewportSize(new Dimension(300, 100));
        scroll = new JScrollPane(backups, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroll.getViewport().setBackground(Color.white);

        backups.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(e.getValueIsAdjusting()) return;

					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					// Restore and delete need a selected backup, so they follow the selection;
					// deleteExpired is enabled by updateBackups instead.
					if (lsm.isSelectionEmpty()) {
						restore.setEnabled(false);
						delete.setEnabled(false);
					} else {
						restore.setEnabled(true);
						delete.setEnabled(true);
                    }
				}
            }
        );
        return scroll;
	}

	/**
	 * The refresh button's command is matched in actionPerformed to reload the backup list.
	 */
	private JComponent getRefreshPane() {
		JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        panel.add(new FBJButton(strings.getString("refreshButton"), this));
        return panel;
  	}

	private JComponent getButtonPane() {
        create = new FBJButton(strings.getString("createBackup"),
                               this );
        restore = new FBJButton(strings.getString("restoreBackup"),
                               this );
        delete =  new FBJButton(strings.getString("deleteBackup"),
                               this );
        deleteExpired =  new FBJButton(strings.getString("deleteExpiredBackups"),
                               this );

        // All four buttons start disabled; table selections and updateBackups enable them.
        disableButtons();

		JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 4, 5, 3));

        panel.add(create);
        panel.add(restore);
        panel.add(delete);
        panel.add(deleteExpired);

        return panel;
	}

    private void disableButtons() {
        create.setEnabled(false);
        restore.setEnabled(false);
        delete.setEnabled(false);
        deleteExpired.setEnabled(false);
	}

  	/**
  	 * Fetches the backups of currDB on currHost, builds one four-value row per backup, sorts the
  	 * rows by file name in descending order, flags expired rows, then disables restore and delete
  	 * until a row of the new list is picked.
  	 */
  	private void updateBackups() {
        FBJExecHandler      func;
        FBJPList            backupsL = null;

        // Get Backups, prompt for a password if needed.
        while ( backupsL == null ) {
            try {
                func = new FBJExecHandler(currHost);
                backupsL = new FBJPList(func.getBackups(currDB, FBJExecPasswordHandler.getPasswordForHost(currHost)));
                func.close();
            }
            catch(Exception e) {
                // Only a missing-password error followed by a confirmed prompt retries; any other
                // failure, or a cancelled prompt, reaches the break with backupsL still null,
                // which leaves the table empty.
                if ( e.getMessage().indexOf("missing password") != -1 &&
                        new FBJExecPasswordHandler().promptForPassword(parent, currHost))
                    continue;
            }
            break;
        }

        int                max, limit;
        int                loc;
        String             expiryDate;
        Vector             rows;

        expiryDate = null;
        rows = new Vector();
        // Expiry flags are recomputed from scratch, so the delete-expired button starts off and is
        // turned on only when some row is flagged.
        deleteExpired.setEnabled(false);

        if ( backupsL != null ) {
            max = backupsL.size();
            // -1 means no count limit; the count limit wins over the expiry date when both
            // preferences are on.
            limit = -1;

            if ( FBJManager.prefs.getUseBackupExpiryLimit() )
                limit = FBJManager.prefs.getBackupExpiryLimit();
            else if ( FBJManager.prefs.getUseBackupExpiryDate() ) {
                expiryDate = FBJManager.prefs.getBackupExpiryDate();
                // Characters 0-4, 4-6, 6-8, 8-10 and 10-12 of the stored value are taken, so a
                // value shaped YYYYMMDDhhmm becomes B_YYYY_MM_DD-hh_mm_00, a string that is
                // compared directly with backup file names.
                expiryDate = "B_" +
                    expiryDate.substring(0, 4) + "_" +
                    expiryDate.substring(4, 6) + "_" +
                    expiryDate.substring(6, 8) + "-" +
                    expiryDate.substring(8, 10) + "_" +
                    expiryDate.substring(10, 12) + "_00";
            }

            for ( loc = 0; loc < max; ++loc ) {
                // Index 3 holds the full path used for restore; it has no column in the table.
                Object[] obj = new Object[4];
                FBJPList target = (FBJPList)backupsL.valueAtIndex(loc);
                obj[0] = target.valueForKey("FILE_NAME").toString();
                obj[1] = target.valueForKey("SIZE").toString();
                // Every row starts unexpired; the loop below flags rows.
                obj[2] = new Boolean(false);
                obj[3] = target.valueForKey("FULL_PATH").toString();
                rows.add(obj);
            }

            // Descending name order puts the rows kept by a count limit first, so the limit keeps
            // the names that sort highest.
            Collections.sort(rows, expiryReverseCompare);

            loc = 0;
            // With a limit, scanning starts past the kept rows: with 5 backups and a limit of 2,
            // loc starts at 2 and rows 2, 3 and 4 are flagged; a limit of 0 flags all rows, and a
            // limit of 5 or more flags none.
            if ( limit != -1 )
                loc = Math.min(limit, max);

			while ( loc < max ) {
				Object[] obj = (Object[])rows.elementAt(loc);

				// In date mode a row is expired when its name sorts at or before the built expiry
				// string, using a case-sensitive comparison, unlike the sort.
				if ( limit != -1 || (expiryDate != null &&
					expiryDate.compareTo((String)obj[0]) >= 0) ) {
					obj[2] = new Boolean(true);
                    deleteExpired.setEnabled(true);
                }

                ++loc;
            }

        }

        backups.setData(rows);
        restore.setEnabled(false);
        delete.setEnabled(false);
    }

    /**
     * Compares file names ignoring case and negates the result for descending order, so "b2" sorts
     * before "a1".
     */
    private static Comparator expiryReverseCompare = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((String)((Object[])o1)[0])
                .compareToIgnoreCase((String)((Object[])o2)[0]) * -1;
        }
    };

    /**
     * Opens a connection to currDB as _SYSTEM, first with an empty password and user, then by
     * prompting until it opens, the user cancels, or an error not about a password occurs; only an
     * open connection leads to the confirmation dialog, which receives it.
     */
    void createBackup() {

        FBJSharedConnection con = null;
        boolean             more = false;

        // if the connection needs a password, prompt for it
        Vector _return = new Vector();
        try {
			con = new FBJSharedConnection(currHost, currDB, "_SYSTEM", "", "", false);
        } catch(Exception ex) {
            String pp;

            pp = ex.getMessage();
            // A message mentioning a password in any letter case starts the prompt loop; other
            // errors are shown in an error dialog.
            if(pp.toUpperCase().indexOf("PASSWORD") != -1) {
                more=true;
            } else {
                new FBJErrorDialog(parent, pp, 46, create.getBackground());
            }
		}

        while ( more ) {
            StringBuffer        passw = new StringBuffer(50);
            StringBuffer        user = new StringBuffer(50);

            new FBJPasswordPrompt( parent, user, passw, _return);
            // The prompt's answer is read from the first element of _return; false there ends the
            // loop without a connection.
            if(!((Boolean)_return.get(0)).booleanValue()) {
                break;
            }

            try {
                con = new FBJSharedConnection(currHost, currDB, "_SYSTEM", new String(passw), new String(user), false);
            } catch(Exception ex2) {

                String pp = ex2.getMessage().toUpperCase();

                // A non-password error ends the attempts; a password error prompts again.
                if(pp.indexOf("PASSWORD") == -1) {
                    break;
                }
                else {
                    continue;
                }

            }
            break;
        }

        // con stays null if every attempt failed or the user cancelled, and then no dialog opens.
        if ( con != null ) {
            new ConfirmBackupPanel(this, BACKUP_CREATE, con);
        }

    }

	/**
	 * Reloads host names from the preferences, keeps currHost selected if it is still listed and
	 * otherwise the first host, then refreshes the databases for the selection.
	 */
	public void update() {
        Vector  hostNames;
        int     entry;

        // avoid triggering actionPerformed while the host list is refilled
        hosts.removeActionListener(this);
        hosts.removeAllItems();

        hostNames  = FBJManager.prefs.getRegisteredHostNames();

        entry = 0;
        for (int i = 0; i < hostNames.size(); i++) {
            hosts.addItem(hostNames.get(i));
            if(((String)hostNames.get(i)).equals(currHost))
                entry = i;
        }
        hosts.setSelectedIndex(entry);

        // Called directly because the listener is detached while the selection changes.
        updateValues((String)hosts.getSelectedItem());
        hosts.addActionListener(this);
    }

	/**
	 * Loads the database names of host into the database table; on the same host the previous
	 * database is selected again, otherwise currHost switches and the first row is selected.
	 */
	private void updateValues(String host) {
        FBJExecHandler func;
        Vector dbNamesV = new Vector();
        boolean useLast;

        try {
            func = new FBJExecHandler(host);
            dbNamesV = func.availableDatabases();
            func.close();
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
        }

        useLast = true;
		if ( currHost == null || !host.equals(currHost) ) {
            useLast = false;
            currHost = host;
        }

        Object[] obj;
        Vector   rows;
        int      index = 0;
		rows = new Vector(dbNamesV.size());

        for ( int pos = 0; pos < dbNamesV.size(); ++pos ) {
            obj = new Object[1];
            obj[0] = dbNamesV.get(pos);

            // On an unchanged host the row named currDB is remembered; if no row matches, row 0 is
            // used.
            if ( useLast && currDB.equals((String)obj[0]) ) {
                index = pos;
            }

            rows.add(obj);
        }

        databases.setData(rows);

        if ( dbNamesV.size() > 0 ) {
            // Selecting a row fires the database table's listener, which sets currDB and loads its
            // backups; with no databases nothing is selected and currDB keeps its old value.
            databases.setRowSelection(index);
        }
    }

    /**
     * JTable over a Vector of Object[] rows, used for both the database list and the backup list;
     * columnNames decides how many values of each row are shown.
     */
    private static class FBJBackups extends JTable {

        private Vector             data;
        private Vector             columnNames;
        /**
         * Row count at the last dataChanged, needed to report the removal of the old rows.
         */
        private int                oldRowCount;
        private final ImageIcon    boxIcon;
        private final FBJBackupManagementPane owner;

        public FBJBackups(FBJBackupManagementPane tab, Vector columns) {
            super();

            owner = tab;
            // Icon shown in the expired column for flagged rows.
            boxIcon = new ImageIcon (FBJImageLocator.class.getResource("box.png"));

            setDefaultRenderer(Object.class, new CellRenderer(this));

            this.setIntercellSpacing(new Dimension(0, 1));
            this.setRowHeight(18);
            this.getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
            this.setGridColor(Color.white);

            columnNames = columns;
            data = new Vector();
            setModel(new DataInfoModel(this));
            dataModel.addTableModelListener(this);
        }

		/**
		 * Selects one row and replaces any earlier selection.
		 */
		public void setRowSelection(int pos) {
            setRowSelectionInterval(pos, pos);
        }

        /**
         * The table keeps the caller's vector itself, then reports the replacement to listeners.
         */
        public void setData(Vector data) {
			this.data = data;
            ((DataInfoModel)dataModel).dataChanged();
        }

        /**
         * Reads the fourth value of the selected row; it needs a selection, which the restore
         * button has because only a selection enables it.
         */
        public String getPath() {
            return (String)((Object[])data.elementAt(getSelectedRow()))[3];
        }

        static class DataInfoModel extends AbstractTableModel {

            private final FBJBackups table;

            DataInfoModel(FBJBackups tab) {
                super();

                table = tab;
            }

            public String getColumnName(int column) {
                return table.columnNames.elementAt(column).toString();
            }

            public int getRowCount() {
                return table.data.size();
            }

            /**
             * The column count comes from the headers, so values past them in a row are never
             * shown.
             */
            public int getColumnCount() {
                return table.columnNames.size();
            }

            public Object getValueAt(int row, int column) {
                return ((Object[])table.data.elementAt(row))[column];
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            /**
             * Reports a full replacement as the deletion of all old rows and then the insertion of
             * all new ones: going from 5 rows to 2 reports rows 0 to 4 deleted and rows 0 to 1
             * inserted, then stores 2 for the next call.
             */
            public void dataChanged() {
                int max = getRowCount();

                if ( table.oldRowCount > 0 )
                    fireTableRowsDeleted(0, table.oldRowCount - 1);

                if ( max > 0 )
                    fireTableRowsInserted(0, max - 1);

                table.oldRowCount = max;
            }
        }

        /**
         * Left-aligned header cells with the look-and-feel header border plus one pixel of padding
         * on each side.
         */
        static class HeaderRenderer extends DefaultTableCellRenderer {
            private final FBJBackups table;

            public HeaderRenderer(FBJBackups tab) {
                super();

                table = tab;
                setHorizontalAlignment(LEFT);
                setOpaque(true);
				setBorder(BorderFactory.createCompoundBorder(
                                    UIManager.getBorder("TableHeader.cellBorder"),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 1)));
            }

            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column) {
                // Selection and focus are ignored; the header text is the only per-cell state.
                setValue(value);
                return this;
            }
        }

        static class CellRenderer extends DefaultTableCellRenderer {

            private final FBJBackups table;
            CellRenderer(FBJBackups tb) {
                super();
                table = tb;
            }

            public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean isFocus, int row, int column) {

                // Focus is passed as false, so the focused cell gets no focus border.
                Component comp = super.getTableCellRendererComponent(jtable, value, isSelected, false, row, column);

                // Formatting goes by model column, so dragging columns in the view keeps sizes and
                // flags formatted correctly.
                int modelColumn = jtable.convertColumnIndexToModel(column);

                if (modelColumn == 1 ) {
                    // Size strings are parsed to a long and shown through FBJCommon.formatBytes.
                    setValue(FBJCommon.formatBytes(new Long((String)value).longValue()));
                    setIcon(null);
                }
                else if ( modelColumn == 2 ) {
                    // The expired column shows the icon for true and nothing for false, never
                    // text.
                    if ( ((Boolean)value).booleanValue() )
                        setIcon(table.boxIcon);
                    else
                        setIcon(null);
                    setValue(null);
                }
                else {
                    // One renderer paints every cell, so an icon set for an earlier cell must be
                    // cleared.
                    setIcon(null);
                }

                // Adds four pixels of padding on the left and right unless the FBJManager.vers
                // string contains "mac".
                if ( FBJManager.vers.indexOf("mac") == -1 ) {
                    ((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                }

                return comp;
            }
        }
    }

    /**
     * The command is stored in backupCmd before dispatching, because ConfirmBackupPanel reads it.
     */
    public void actionPerformed(ActionEvent act) {
        backupCmd = act.getActionCommand();
        // Non-empty edited text is appended to the host list, without a duplicate check.
        if ( backupCmd.equals("comboBoxEdited") ) {
            String item = (String)hosts.getSelectedItem();
			if ( item.length() > 0 ) {
                hosts.addItem(item);
            }
        }
        else if ( backupCmd.equals("comboBoxChanged") ) {
            // On a host change the stale backup list is cleared and buttons disabled before the
            // new host's databases load; an empty host name loads nothing.
            disableButtons();
            backups.setData(new Vector());

            Object item = hosts.getSelectedItem();
            if ( ((String)item).length() > 0 ) {
                updateValues((String)item);
            }
        }
        else if ( backupCmd.equals(strings.getString("refreshButton")) ) {
            updateBackups();
        }
        else if ( backupCmd.equals(strings.getString("createBackup")) ) {
            // The confirmation dialogs are modal and shown from their constructors, so
            // updateBackups runs only after the dialog is closed.
            createBackup();
            updateBackups();
        }
        else if ( backupCmd.equals(strings.getString("restoreBackup"))) {
            new ConfirmBackupPanel(this, BACKUP_RESTORE);
            updateBackups();
        }
        else if ( backupCmd.equals(strings.getString("deleteBackup")) ) {
            new ConfirmBackupPanel(this, BACKUP_DELETE);
            updateBackups();
        }
        else if ( backupCmd.equals(strings.getString("deleteExpiredBackups")) ) {
            new ConfirmBackupPanel(this, BACKUP_DELETE_EXPIRED);
            updateBackups();
        }
    }

    // helpful dialog to use for confirming various operations
    static class ConfirmBackupPanel extends JDialog implements ActionListener, FBJConstants {

        JCheckBox option;
        JButton backupButton, cancel;
        JTextArea messageArea;
        /**
         * Set only by the create constructor; createBackup runs its statement on it.
         */
        private FBJSharedConnection con;
        int operation;
        private final FBJBackupManagementPane owner;

        public ConfirmBackupPanel(FBJBackupManagementPane tab, int oper) {
            super(tab.parent, true);

            owner = tab;
            init(oper);
        }

        public ConfirmBackupPanel(FBJBackupManagementPane tab, int oper, FBJSharedConnection connectionLocal) {
            super(tab.parent, true);

            owner = tab;
            con=connectionLocal;

            init(oper);
        }

        /**
         * A modal dialog's show() blocks, so init, and so the constructor, return only once the
         * dialog is disposed; the default button lets Enter confirm.
         */
        private void init(int oper) {
            operation = oper;
            setSize(new Dimension(300, 350));
            this.setLocationRelativeTo(owner.parent);
            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            getRootPane().setDefaultButton(backupButton);
            setResizable(false);
            pack();
            show();
        }

        private JComponent createInputPanel() {
            JPanel panel = new JPanel();
            JPanel p;
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints con = new GridBagConstraints();

            panel.setLayout(gridbag);
            con.insets = new Insets(0,0,2,2);

            con.weighty = 0.0;
            con.weightx = 0.0;
            panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

            JLabel _icon = new JLabel();
            _icon.setIcon(new ImageIcon (FBJImageLocator.class.getResource
                                         ("FrontBaseManagerIconSmall.png")));
            con.anchor = GridBagConstraints.WEST;

            panel.add(_icon, con);

            // Title and message use backupCmd, the label of the button that opened the dialog.
            JLabel statusLabel = new JLabel( "Confirm " + owner.backupCmd );
            statusLabel.setFont(new Font("SansSerif", Font.BOLD, 16));

			messageArea = new JTextArea();
            messageArea.setText("\nConfirm " + owner.backupCmd + " of " + owner.currDB + " " +
                            owner.strings.getString("on") + " " + owner.currHost);
			messageArea.setBackground(statusLabel.getBackground());
            messageArea.setEditable(false);
            messageArea.setWrapStyleWord(true);
            messageArea.setLineWrap(true);
            messageArea.setColumns(30);
			messageArea.setRows(3);
            messageArea.setCaretPosition(0);

			p = new JPanel(new BorderLayout());
            p.setBorder(BorderFactory.createEmptyBorder(5,5,10,5));
            p.add(statusLabel, BorderLayout.NORTH);
            p.add(messageArea, BorderLayout.CENTER);

            con.gridx=1;
            panel.add(p, con);

            // option exists only for create and restore, the two operations whose methods read it.
            if ( operation == BACKUP_CREATE || operation == BACKUP_RESTORE ) {

                // Both boxes start checked: compressed backups, and restore with rollforward.
                String checkLabel = "Compressed";
                if ( operation == BACKUP_RESTORE )
                    checkLabel = "Rollforward Transactions";

                option = new JCheckBox(checkLabel);
                option.setSelected(true);

                con.gridy = 1;
                con.gridwidth = GridBagConstraints.REMAINDER;
                panel.add(option, con);
            }

            return panel;
        }

        private JComponent createControlPanel() {
            JPanel panel = new JPanel();

            cancel = new FBJButton("Cancel", this );
            // The confirm button carries backupCmd as its command, which actionPerformed uses to
            // tell it from Cancel.
            backupButton= new FBJButton(owner.backupCmd, this );

			panel.add(cancel);

            panel.add(backupButton);
            return panel;
        }

        /**
         * Runs a "write backup" statement, with "compressed" when the box is checked, on the
         * connection opened by the owner pane; failures are formatted by that connection into
         * messageArea.
         */
        final void createBackup() {
            String backupC;
            try {
                backupC = "write backup" + (option.isSelected() ? " compressed;" : ";");
                con.execute(backupC);
				messageArea.setText("\nBackup complete");
            }
            catch(Exception e) {
				messageArea.setText("\n" + con.formatSQLException(e));
			}
		}

		/**
		 * Starts currDB on currHost with options to create it from the selected backup file; an
		 * unchecked rollforward box appends -rollforward=NO.
		 */
		final void restoreBackup() {
            FBJExecHandler  func;
            boolean         cont = true;

            // Spawn restore task, prompt for a password if needed.
            while ( cont ) {
				try {
                    func = new FBJExecHandler(owner.currHost);
                    String cmd = "-create -restore=" + owner.backups.getPath();
                    if ( !option.isSelected() )
                        cmd = cmd + " -rollforward=NO";
                    func.startDatabaseNamedWithOptions(owner.currDB, cmd, FBJExecPasswordHandler.getPasswordForHost(owner.currHost));
                    messageArea.setText("\nRestore complete");
                    func.close();
                    cont = false;
                }
                catch(Exception e) {
                    // Only a missing-password error with a confirmed prompt loops again; any other
                    // outcome shows the error and stops.
                    cont = e.getMessage().indexOf("missing password") != -1 &&
                        new FBJExecPasswordHandler().promptForPassword(owner.parent, owner.currHost);

                    if ( !cont )
                        messageArea.setText("\n" + e.getMessage());
                }
            }
        }

        /**
         * Deletes each selected backup by file name through one handler, prompting for a password
         * when needed.
         */
        final void deleteBackups() {
            FBJExecHandler func;

            int[]   pos = owner.backups.getSelectedRows();
            if ( pos.length <= 0 )
                return;

            try {
                func = new FBJExecHandler(owner.currHost);
            }
            catch(Exception e) {
				messageArea.setText("\n" + e.getMessage());
				return;
			}

            int i = 0;
			while ( i < pos.length  ) {
                try {
                    func.deleteBackup(
                        owner.currDB, (String)owner.backups.getValueAt(pos[i], 0),
                        FBJExecPasswordHandler.getPasswordForHost(owner.currHost));
                }
                catch(Exception e) {
                    if ( e.getMessage().indexOf("missing password") == -1 ) {
						messageArea.setText("\n" + e.getMessage());
						break;
                    }

                    // Decrementing before the shared increment retries the same row after a new
                    // password is entered.
                    --i;
                    if ( !(new FBJExecPasswordHandler().promptForPassword(owner.parent, owner.currHost)) )
                        break;

                }
                ++i;
            }

            // i reaches pos.length only when no break occurred, so completion is reported only
            // when every selected file was deleted.
            if ( i == pos.length )
                messageArea.setText("\nDelete complete");

			try {
                func.close();
            }
            catch(Exception e) {
				messageArea.setText("\n" + e.getMessage());
			}
        }

        /**
         * Walks all rows and deletes those flagged expired in column 2; the table is not changed
         * inside the loop, so the row count stays fixed while it runs.
         */
        final void deleteExpired() {
            FBJExecHandler func;

            try {
                func = new FBJExecHandler(owner.currHost);
            }
            catch(Exception e) {
				messageArea.setText("\n" + e.getMessage());
				return;
			}

            int i = 0;
			while ( i < owner.backups.getRowCount()  ) {
                try {
                    Boolean expired = (Boolean)owner.backups.getValueAt(i, 2);

                    if ( expired.booleanValue() ) {
                        func.deleteBackup(
                            owner.currDB, (String)owner.backups.getValueAt(i, 0),
                            FBJExecPasswordHandler.getPasswordForHost(owner.currHost));
                    }
                }
                catch(Exception e) {
                    if ( e.getMessage().indexOf("missing password") == -1 ) {
						messageArea.setText("\n" + e.getMessage());
						break;
                    }

                    // As in deleteBackups, stepping back retries the same row after the password
                    // prompt.
                    --i;
                    if ( !(new FBJExecPasswordHandler().promptForPassword(owner.parent, owner.currHost)) )
                        break;

                }
                ++i;
            }

            // Completion is reported only when the loop ran past the last row without a break.
            if ( i == owner.backups.getRowCount() )
                messageArea.setText("\nDelete complete");

            try {
                func.close();
            }
            catch(Exception e) {
				messageArea.setText("\n" + e.getMessage());
			}
        }

        /**
         * The confirm button starts an FBJBackupManagementPaneClosure4 built with this dialog; any
         * other button, that is Cancel, disposes the dialog.
         */
        public void actionPerformed(ActionEvent act) {

            if ( act.getActionCommand().equals(owner.backupCmd) ) {
                new FBJBackupManagementPaneClosure4(this).start();
            }
            else {
                this.dispose();
            }
        }
    }
}
