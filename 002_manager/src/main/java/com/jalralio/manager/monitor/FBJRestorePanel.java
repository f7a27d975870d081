/*
 * Runs a modal dialog that restores a database on a chosen host from a backup and then adds it to
 * the monitor table it was opened from. The left list shows the registered hosts and the right
 * list shows the databases of the selected host; choosing one fills the Host and Database fields.
 * A radio pair chooses between the latest backup and a typed backup location, and a check box
 * controls roll-forward. A shared document listener and item listener keep the Restore button
 * enabled only while the needed fields are filled. Restore builds an option string for
 * FBJExecHandler, and if the host reports a missing password it prompts for one and retries.
 */
package com.jalralio.manager.monitor;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJExecPasswordHandler;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

public class FBJRestorePanel extends JDialog implements ActionListener, FBJConstants {
    /**
     * Host list shown on the left; its row i always renders hosts.get(i), so the two must stay the
     * same length.
     */
    private FBJRestorePanelTable hostTable;
    /**
     * FBJHostEntry objects built from the registered host names, in table row order.
     */
    private Vector               hosts;
    private JList                databaseList;
    private FBJTextField         host;
    private FBJTextField         database;
    private FBJTextField         backupLocation;
    /**
     * Document handles kept so the enable rule can check field lengths without going back to the
     * text fields.
     */
    private Document             hostDocument;
    private Document             databaseDocument;
    private Document             backupLocationDocument;
    private FBJMonitorTable      table;
    private JButton              ok;
    private FBJRadioButton       latestBackup;
    private FBJRadioButton       manualBackup;
    private JCheckBox            option;

    /**
     * Handed to both radio buttons; it keeps useLatestBackup and the enabled state of
     * backupLocation in step with the choice.
     */
    private ItemListener         itemListener    = new FBJItemListener();
    /**
     * Whether the restore omits an explicit backup location; set by the radio buttons, not read
     * from them.
     */
    private boolean              useLatestBackup = false;
    private JFrame               parent;

    public FBJRestorePanel(JFrame frame, FBJMonitorTable t) {
        super(frame, true);
        parent = frame;
        table = t;

        setSize(new Dimension(300, 400));
        setLocationRelativeTo(frame);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Starts keyboard focus in the Host field, which exists only after
                // createInputPanel has run.
                host.requestFocus();
            }
        });
        Vector hostNames = FBJManager.prefs.getRegisteredHostNames();
        hosts = new Vector();
        for (int i = 0; i < hostNames.size(); i++)
            hosts.add(new FBJHostEntry((String) hostNames.get(i)));
        // Creates one empty row per host; the renderer supplies the host names, so the model cells
        // stay empty.
        hostTable = new FBJRestorePanelTable(hosts.size());
        hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int n = hostTable.getSelectedRow();
                // Clearing the database first makes the document listener disable Restore until a
                // database is chosen again.
                database.setText("");
                if (n > -1) {
                    FBJHostEntry hostE = (FBJHostEntry) hosts.get(n);
                    host.setText(hostE.getHost());
                    // Loads the database list from the newly selected host entry; with no row
                    // selected the list is emptied instead.
                    databaseList.setListData(hostE.getAvailableDatabases());
                } else {
                    host.setText("");
                    databaseList.setListData(new Vector());
                }
            }
        });
        hostTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                switch (event.getKeyCode()) {
                    // Right arrow moves from the host list into the database list and selects its
                    // first entry; the case falls through to an empty default.
                    case KeyEvent.VK_RIGHT:
                        // The listener only fires after the constructor has finished, so
                        // databaseList already exists by then.
                        if (databaseList != null) {
                            databaseList.setSelectedIndex(0);
                            databaseList.grabFocus();
                            ok.setEnabled(true);
                        }
                    default:
                }
            }
        });
        databaseList = new JList();
        databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        databaseList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignores intermediate events while a selection is still being dragged and acts
                // only on the final one.
                if (e.getValueIsAdjusting())
                    return;
                if (databaseList.isSelectionEmpty())
                    ok.setEnabled(false);
                else {
                    ok.setEnabled(true);
                    // Resolves the database through the host row selected at that moment; the list
                    // is filled only from a selected host, so a row exists whenever the list has a
                    // selection.
                    FBJDatabaseEntry dabaseEntry = ((FBJHostEntry) hosts.elementAt(hostTable.getSelectedRow())).getDabaseEntry(databaseList.getSelectedIndex());
                    database.setText(dabaseEntry.getDatabase());
                }
            }
        });
        databaseList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                switch (event.getKeyCode()) {
                    // Left arrow undoes the database choice and sends focus back to the host list
                    // with Restore disabled.
                    case KeyEvent.VK_LEFT:
                        database.setText("");
                        databaseList.clearSelection();
                        hostTable.grabFocus();
                        ok.setEnabled(false);
                    default:
                }
            }
        });
        databaseList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2) {
                    // A double click acts like pressing Restore, so it goes through the same
                    // actionPerformed path.
                    ok.doClick();
                }
            }
        });
        databaseList.setCellRenderer(new FBJCellRenderer());
        JScrollPane scrollPane1 = new JScrollPane(hostTable);
        scrollPane1.setPreferredSize(new Dimension(150, 150));
        scrollPane1.getViewport().setBackground(Color.white);
        JScrollPane scrollPane2 = new JScrollPane(databaseList);
        scrollPane2.setPreferredSize(new Dimension(150, 150));
        scrollPane2.getViewport().setBackground(Color.white);
        scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        setTitle("Restore Database");
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
        panel.add(scrollPane1);
        panel.add(scrollPane2);
        JPanel secondPanel = new JPanel(new BorderLayout());
        secondPanel.add(createInputPanel(), BorderLayout.CENTER);
        secondPanel.add(createControlPanel(), BorderLayout.SOUTH);
        // The radio buttons exist only after createInputPanel, so the default choice is set here;
        // it goes through the item listener, which sets useLatestBackup to true and disables the
        // location field.
        latestBackup.setSelected(true);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(secondPanel, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        // Runs after pack so the lists are built and can be preselected from the monitor table's
        // current entry.
        displaySelection();
        // Pressing Enter triggers Restore, but only while the enable rule has left it enabled.
        getRootPane().setDefaultButton(ok);
    }

    private void displaySelection() {
        // Preselects the host and database of the entry chosen in the monitor table; with nothing
        // chosen the dialog opens with no selection.
        FBJDatabaseEntry dbEntry = (FBJDatabaseEntry) table.getSelectedElement();
        if (dbEntry != null) {
            String hostname = dbEntry.getHost();
            for (int i = 0; i < hosts.size(); i++) {
                // Looks for the host row whose entry equals the entry's host name; the database is
                // then selected by value, which also scrolls the list to it.
                if (hosts.get(i).equals(hostname)) {
                    hostTable.setRowSelection(i);
                    break;
                }
            }
            databaseList.setSelectedValue(dbEntry.getDatabase(), true);
        }
    }

    private DefaultTableModel getHostTableModel() {
        DefaultTableModel tableModel = new DefaultTableModel(2, 2);
        tableModel.setValueAt("localhost", 0, 0);
        tableModel.setValueAt("backuphost.example", 1, 0);
        return tableModel;
    }

    private DefaultListModel getDatabaseListModel(String databaseName1, String databaseName2) {
        DefaultListModel listModel = new DefaultListModel();
        listModel.addElement(databaseName1);
        listModel.addElement(databaseName2);
        return listModel;
    }

    private void addHost(String hostName) {
        for (int i = 0; i < hosts.size(); i++)
            if (((FBJHostEntry) hosts.get(i)).equals(hostName)) {
                return;
            }
        hosts.add(new FBJHostEntry(hostName));
        ((DefaultTableModel) hostTable.getModel()).setRowCount(hosts.size());
    }

    private JComponent createInputPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel p = new JPanel(layout);
        p.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));
        host = new FBJTextField(15);
        database = new FBJTextField(15);
        backupLocation = new FBJTextField(15);
        FBJDocumentListener documentListener = new FBJDocumentListener();
        hostDocument = host.getDocument();
        hostDocument.addDocumentListener(documentListener);
        databaseDocument = database.getDocument();
        databaseDocument.addDocumentListener(documentListener);
        backupLocationDocument = backupLocation.getDocument();
        backupLocationDocument.addDocumentListener(documentListener);
        // Each row pairs a right-aligned label or control in a zero-weight column with a
        // left-aligned field that takes up the extra width.
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 10, 10);
        constraints.weightx = 0;
        p.add(new FBJLabel("Host:", SwingConstants.TRAILING), constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(host, constraints);
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(new FBJLabel("Database:", SwingConstants.TRAILING), constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(database, constraints);
        ButtonGroup buttonGroup = new ButtonGroup();
        // The radio buttons have empty captions; the labels beside them carry the text, in the
        // second grid column.
        latestBackup = new FBJRadioButton("", itemListener);
        manualBackup = new FBJRadioButton("", itemListener);
        buttonGroup.add(latestBackup);
        buttonGroup.add(manualBackup);
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(latestBackup, constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        p.add(new FBJLabel("Latest Backup"), constraints);
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(manualBackup, constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        constraints.gridx = 1;
        p.add(backupLocation, constraints);
        // Roll-forward starts checked; unchecking it adds "-rollforward=NO" to the restore
        // options.
        option = new JCheckBox();
        option.setSelected(true);
        constraints.gridy = 4;
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(option, constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        p.add(new FBJLabel("Rollforward Transactions"), constraints);
        return p;
    }

    private JComponent createControlPanel() {
        JPanel p = new JPanel();
        FBJButton cancel = new FBJButton("Cancel", this);
        ok = new FBJButton("Restore", this);
        // Restore starts disabled until a host and database are known and, for a manual backup, a
        // location is also given.
        ok.setEnabled(false);
        p.add(cancel);
        p.add(ok);
        return p;
    }

    /**
     * Returns true when the restore succeeds; the loop runs again only after a missing-password
     * failure for which the user then entered a password.
     */
    private boolean restoreBackup() {
        boolean succeeded = true;
        boolean exceptionThrown = true;
        // retried once the user has supplied a missing exec password
        while (exceptionThrown) {
            exceptionThrown = false;
            try {
                FBJExecHandler execHandler = new FBJExecHandler(host.getText().trim());
                // Example: a manual backup at "/bk/a" with roll-forward unchecked gives "-create
                // -restore=/bk/a -rollforward=NO"; with the latest backup and roll-forward checked
                // it stays "-create -restore".
                String params = "-create -restore";
                if (!useLatestBackup)
                    params += ("=" + backupLocation.getText().trim());
                if (!option.isSelected())
                    params += " -rollforward=NO";
                // The host's password is looked up again on each attempt, so a password entered in
                // the prompt is used by the retry.
                execHandler.startDatabaseNamedWithOptions(database.getText().trim(), params, FBJExecPasswordHandler.getPasswordForHost(host.getText().trim()));
                execHandler.close();
            } catch (Exception exc) {
                // Tells a missing password apart from other failures only by text in the exception
                // message.
                if (exc.getMessage().indexOf("missing password") != -1) {
                    // If the prompt returns false the loop ends with failure and no error dialog;
                    // if it returns true the loop repeats.
                    if (!(new FBJExecPasswordHandler().promptForPassword(parent, host.getText().trim())))
                        succeeded = false;
                    else exceptionThrown = true;
                } else {
                    // Any other failure shows the message and ends the loop, leaving the dialog
                    // open.
                    new FBJErrorDialog(parent, exc.getMessage(), 50);
                    succeeded = false;
                }
            }
        }
        if (succeeded) {
            // Only a successful restore puts the host and database into the monitor table.
            table.addElement(new FBJDatabaseEntry(host.getText().trim(), database.getText().trim(), false));
        }
        return succeeded;
    }

    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        // Commands are matched against the button captions; a failed restore keeps the dialog
        // visible so the user can change the input and try again.
        if (command.equals("Cancel"))
            setVisible(false);
        else if (command.equals("Restore"))
            if (restoreBackup())
                setVisible(false);
    }

    class FBJRestorePanelTable extends JTable {
        public FBJRestorePanelTable(int hostNumber) {
            // Two columns: host name, and a narrow arrow column limited to 15 pixels.
            super(hostNumber, 2);
            setIntercellSpacing(new Dimension(0, 1));
            setTableHeader(null);
            getColumnModel().getColumn(1).setMaxWidth(15);
            setGridColor(Color.white);
            try {
                // Registered for Object so it draws every cell, since the model cells themselves
                // hold no values.
                setDefaultRenderer(Class.forName("java.lang.Object"), new FBJRestorePanelRenderer());
            } catch (Exception exe) {
                System.out.println(exe.getMessage());
            }
        }

        public void setRowSelection(int row) {
            setRowSelectionInterval(row, row);
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public String getHostName() {
            return (String) getValueAt(getSelectedRow(), 0);
        }

        public class FBJRestorePanelRenderer extends DefaultTableCellRenderer {
            private ImageIcon[] img = new ImageIcon[2];

            public FBJRestorePanelRenderer() {
                try {
                    img[0] = new ImageIcon(FBJImageLocator.class.getResource("arrow.png"));
                    img[1] = new ImageIcon(FBJImageLocator.class.getResource("selectedarrow.png"));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Passes false for hasFocus so no focus border is drawn, and colors depend on
                // whether the table itself owns focus.
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner());
                // Column 0 text comes from the host entry at the same row index, which holds
                // because the table is neither sorted nor filtered.
                if (table.convertColumnIndexToModel(column) == 0)
                    setValue(((FBJHostEntry) hosts.get(row)).getHost());
                // The arrow column swaps between the two icons on selection; every other column
                // has its icon cleared, because the same renderer component is reused for each
                // cell.
                if (table.convertColumnIndexToModel(column) == 1)
                    if (isSelected)
                        setIcon(img[0]);
                    else setIcon(img[1]);
                else setIcon(null);
                return comp;
            }
        }
    }

    class FBJDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            disableIfNotEqual();
        }

        public void insertUpdate(DocumentEvent e) {
            disableIfNotEqual();
        }

        public void removeUpdate(DocumentEvent e) {
            disableIfNotEqual();
        }

        /**
         * Restore is enabled only if Host and Database are non-empty and either the latest backup
         * is chosen or a backup location is typed; for example, host "h", database "d", manual
         * mode and an empty location leave it disabled.
         */
        public void disableIfNotEqual() {
            try {
                // Any exception while checking falls back to disabled.
                ok.setEnabled(hostDocument.getLength() > 0 && databaseDocument.getLength() > 0 && (useLatestBackup || (!useLatestBackup && backupLocationDocument.getLength() > 0)));
            } catch (Exception exc) {
                ok.setEnabled(false);
            }
        }
    }

    class FBJItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Branches only on which button fired, not on whether it was selected or deselected,
            // so the last event in a switch sets the flag.
            if ((FBJRadioButton) e.getSource() == manualBackup) {
                useLatestBackup = false;
                backupLocation.setEnabled(true);
            } else {
                useLatestBackup = true;
                backupLocation.setEnabled(false);
            }
            // Applies the same enable rule as the document listener, because switching modes can
            // change the outcome without any text being edited.
            ok.setEnabled(hostDocument.getLength() > 0 && databaseDocument.getLength() > 0 && (useLatestBackup || (!useLatestBackup && backupLocationDocument.getLength() > 0)));
        }
    }
}
