/*
 * Lists the rules in the information_schema black_and_white_list table in a read-only,
 * single-selection table, and lets the user create, drop or edit them. getInfo runs the query
 * through the shared connection and gets back a Vector of entries (data). The table model only
 * holds a row count, and the cell renderer reads each cell from data by row index, so data and the
 * row count are always replaced together. Selecting a row enables the drop and edit buttons, and
 * actionPerformed sends each button to a modal dialog or to a drop. Both dialogs write through the
 * pane's connection and call refreshValues after a successful write.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJBlackAndWhiteListEntry;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJBlackAndWhiteListPane extends javax.swing.JPanel implements ActionListener, FBJConstants {

    private FBJReadOnlyTable	table;
    /**
     * The table's own model, cast to DefaultTableModel. It holds only the column headings and the
     * row count, never cell values.
     */
    private DefaultTableModel	model;

    /**
     * Rows come back ordered by the index column, so row i of data, and so row i of the table,
     * follows that order.
     */
    private String sql = "select \"ip_addr\", \"netmask\", \"white_listed\", \"secure\", \"black_and_white_list_pk\", index \"FBEAHostFilterIndexColumn\" from \"information_schema\".\"black_and_white_list\" order by \"FBEAHostFilterIndexColumn\";";
    /**
     * Holds the entries for the rows now shown. Each refresh replaces it as a whole, and both
     * renderers and actionPerformed index it by row.
     */
    private Vector data;

    private FBJSharedConnection connection;

    /**
     * The owning frame, used as the owner of the modal dialogs.
     */
    private FBJConnectionFrame       parent;

    private JButton   dropButton;
    private JButton   editButton;

    /**
     * The heading order must match the four column constants below, which both renderers switch
     * on.
     */
    private String[]  columnNames = {
        "IP Address",
        "Netmask",
        "White Listed",
        "Secure"
    };

    /**
     * These are model column indexes. The renderers map view columns back to them with
     * convertColumnIndexToModel, so the right value is drawn even after the user drags columns
     * into a new order.
     */
    static final int BLACK_AND_WHITE_IP_ADDRESS_COLUMN    = 0;
    static final int BLACK_AND_WHITE_NETMASK_COLUMN 	  = 1;
    static final int BLACK_AND_WHITE_WHITE_LISTED_COLUMN  = 2;
    static final int BLACK_AND_WHITE_SECURE_COLUMN        = 3;

    public FBJBlackAndWhiteListPane(FBJConnectionFrame p, FBJSharedConnection c) {
        super(new BorderLayout());

        connection  = c;
        parent      = p;

        table = new FBJReadOnlyTable();

        model = (DefaultTableModel)table.getModel();
        model.setColumnIdentifiers(columnNames);

        // The model has no typed cells, so the renderer is registered for Object. The Class is
        // looked up once and then cached in the static objectClass.
        table.setDefaultRenderer(objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass, new BlackAndWhiteListRenderer(this));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setDefaultRenderer(new BlackAndWhiteListHeaderRenderer(this));
        // The preferred viewport is 500 by 70 pixels.
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));

        // Only the row count goes into the model, and its cells stay null. newDataAvailable fires
        // a change event, and the table then repaints by asking the renderer, which fills each
        // cell from data. For example, a query returning three entries gives three model rows.
        data = getInfo();
        model.setRowCount(data.size());
        model.newDataAvailable(new TableModelEvent(model));

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        add(scrollPane, BorderLayout.CENTER);

        add(getButtonPane(), BorderLayout.SOUTH);

        // Keeps drop and edit enabled only while a row is selected, because those actionPerformed
        // branches index data with getSelectedRow.
        ListSelectionModel rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    dropButton.setEnabled(false);
                    editButton.setEnabled(false);
                } else {
                    dropButton.setEnabled(true);
                    editButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Repeats the constructor's loading steps. Called after each successful create, update or
     * drop, so the table shows the table's current contents.
     */
    public void refreshValues() {
        data = getInfo();
        model.setRowCount(data.size());
        model.newDataAvailable(new TableModelEvent(model));
    }

    /**
     * On any exception the error is shown and an empty Vector is returned, so the table drops to
     * zero rows instead of keeping the previous ones.
     */
    private Vector getInfo() {
        Vector result;

        try {
            result = FBJBlackAndWhiteListEntry.getBlackAndWhiteLists(connection.executeQuery(sql));
        } catch (Exception e) {
            connection.showErrorDialog(this, e, 24);
            result = new Vector();
        }

        return result;
    }

    /**
     * Drop and edit start disabled until the selection listener enables them. The layout is New, a
     * 5-pixel gap, Drop, then glue that pushes Edit to the far right.
     */
    private JComponent getButtonPane() {
        JButton newButton;
        JPanel buttonPanel;

        newButton = new FBJButton("New Filter Rule", this);
        dropButton = new FBJButton("Drop Filter Rule", this);
        dropButton.setEnabled(false);
        editButton = new FBJButton("Edit Filter Rule", this);
        editButton.setEnabled(false);

        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(newButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(dropButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(editButton);

        return buttonPanel;
    }

    /**
     * Dispatches on the action command, compared against the same labels the buttons were created
     * with in getButtonPane.
     */
    public void actionPerformed(ActionEvent event) {
        String comm = event.getActionCommand();

        if (comm.equals("New Filter Rule")) {
            // The dialog is modal and refreshes this pane itself when its insert succeeds.
            FBJENewFilterRulePanel panel = new FBJENewFilterRulePanel(this, parent);
            panel.setVisible(true);
        } else if (comm.equals("Edit Filter Rule")) {
            // The selected row is used directly as the index into data.
            int rowIndex = table.getSelectedRow();
            FBJBlackAndWhiteListEntry bez = (FBJBlackAndWhiteListEntry)data.get(rowIndex);

            FBJEditFilterRulePanel panel = new FBJEditFilterRulePanel(this, parent, bez);
            panel.setVisible(true);
        } else if (comm.equals("Drop Filter Rule")) {
            int rowIndex = table.getSelectedRow();
            FBJBlackAndWhiteListEntry bez = (FBJBlackAndWhiteListEntry)data.get(rowIndex);

            try {
                // The table reloads only if dropRule returns normally. On failure the error is
                // shown and the old rows stay.
                bez.dropRule(connection);
                refreshValues();
            } catch (Exception e) {
                connection.showErrorDialog(this, e, 25);
            }

        }
    }

    /**
     * Cache for the Object class used as the renderer key. classForName rethrows
     * ClassNotFoundException as the unchecked NoClassDefFoundError, so it can be called inside an
     * expression.
     */
    static Class objectClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Left-aligns the IP address and netmask headings and centres the others, to match the cell
     * alignment.
     */
    static class BlackAndWhiteListHeaderRenderer extends DefaultTableCellRenderer {
        private final FBJBlackAndWhiteListPane pane;

        public BlackAndWhiteListHeaderRenderer(FBJBlackAndWhiteListPane pane) {
            this.pane = pane;

            setOpaque(true);

            // Combines the look and feel's header cell border with one pixel of padding on the
            // left and right.
            this.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocus, int row, int col) {
            int modelCol = table.convertColumnIndexToModel(col);
            switch (modelCol) {
                case BLACK_AND_WHITE_IP_ADDRESS_COLUMN:
                case BLACK_AND_WHITE_NETMASK_COLUMN:
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                default:
                    setHorizontalAlignment(SwingConstants.CENTER);
            }
            setValue(value);
            return this;
        }
    }

    /**
     * Ignores the cell value, which is null because the model holds none, and takes the text from
     * the entry at that row in pane.data. Booleans are shown as Yes or No.
     */
    public static class BlackAndWhiteListRenderer extends DefaultTableCellRenderer {
        private final FBJBlackAndWhiteListPane pane;

        public BlackAndWhiteListRenderer(FBJBlackAndWhiteListPane pane) {
            this.pane = pane;
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocus, int row, int col) {
            // The focus flag is passed as false, so the focused cell gets no focus decoration from
            // the default renderer.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
            int modelCol = table.convertColumnIndexToModel(col);
            // The view row is used directly as the index into data.
            FBJBlackAndWhiteListEntry bez = (FBJBlackAndWhiteListEntry)pane.data.get(row);

            if (modelCol == BLACK_AND_WHITE_IP_ADDRESS_COLUMN) {
                setHorizontalAlignment(SwingConstants.LEFT);
                setValue(bez.ipAddress());
            } else if (modelCol == BLACK_AND_WHITE_NETMASK_COLUMN) {
                setHorizontalAlignment(SwingConstants.LEFT);
                setValue(bez.netmask());
            } else if (modelCol == BLACK_AND_WHITE_WHITE_LISTED_COLUMN) {
                setHorizontalAlignment(SwingConstants.CENTER);
                setValue(bez.whiteListed() ? "Yes" : "No");
            } else {
                setHorizontalAlignment(SwingConstants.CENTER);
                setValue(bez.secure() ? "Yes" : "No");
            }
            // Unless FBJManager.vers contains "mac", the label's border is replaced by an empty
            // border of 3 pixels on the left and right. c is the renderer itself, so the JLabel
            // cast holds.
            if (FBJManager.vers.indexOf("mac") == -1) {
                ((JLabel) c).setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
            }
            return c;
        }
    }

    /**
     * Modal dialog for a new rule. Create inserts a row, commits, runs the cache update statement,
     * reloads the pane and closes. Cancel only hides the dialog.
     */
    public static class FBJENewFilterRulePanel extends javax.swing.JDialog implements ActionListener, FBJConstants {
        private JTextField ipAddress;
        private JTextField netmask;
        private FBJRadioButton whiteListed;
        private FBJRadioButton blackListed;
        private JCheckBox 	 secure;
        private final FBJBlackAndWhiteListPane pane;

        public FBJENewFilterRulePanel(FBJBlackAndWhiteListPane p, JFrame f) {
            super (f, true);
            pane = p;
            // setLocationRelativeTo runs while the size is still 300 by 400, so the dialog is
            // placed using that size. pack later sets the size to the preferred size.
            setSize(new Dimension(300, 400));
            setLocationRelativeTo(f);
            this.setTitle("New Filter Rule");
            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            this.pack();
            this.setResizable(false);
        }

        private JComponent createInputPanel() {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(0, 0, 2, 2);
            constraints.weightx = 0;

            panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

            // Layout: column 0 holds right-aligned labels and the text fields span columns 1 and
            // 2. Row 2 has the white-listed radio in column 1 and secure in column 2. Row 3 has
            // the black-listed radio below it.
            constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("IP Address: ", SwingConstants.TRAILING), constraints);
            constraints.gridx = 1; constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.WEST;
            ipAddress = new JTextField(16);
            panel.add(ipAddress, constraints);

            constraints.gridx = 0; constraints.gridy = 1; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("Netmask: ", SwingConstants.TRAILING), constraints);
            constraints.gridx = 1; constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.WEST;
            netmask = new JTextField(16);
            panel.add(netmask, constraints);

            constraints.gridx = 0; constraints.gridy = 2; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            whiteListed = new FBJRadioButton("White Listed", true);
            panel.add(whiteListed, constraints);
            constraints.gridx = 2;
            constraints.anchor = GridBagConstraints.WEST;
            secure = new JCheckBox("Secure");
            panel.add(secure, constraints);

            constraints.gridx = 0; constraints.gridy = 3; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            blackListed = new FBJRadioButton("Black Listed", false);
            panel.add(blackListed, constraints);

            // The group makes the two radios mutually exclusive. White listed starts selected, so
            // one of them is always chosen.
            ButtonGroup bg = new ButtonGroup();
            bg.add(whiteListed);
            bg.add(blackListed);

            return panel;
        }

        private JComponent createControlPanel() {
            JPanel panel = new JPanel();
            JButton button;

            button = new FBJButton("Cancel", this);
            panel.add(button);

            button = new FBJButton("Create", this);
            panel.add(button);
            return panel;
        }

        public void actionPerformed(ActionEvent event) {
            String comm = event.getActionCommand();

            if (comm.equals("Cancel")) {
                this.hide();
            } else if (comm.equals("Create")) {
                try {
                    // quotes are doubled so the values stay inside their SQL literals
                    String ip = ipAddress.getText().replace("'", "''");
                    String nm = netmask.getText().replace("'", "''");
                    // The radio button and checkbox become the literals YES or NO. A white-listed,
                    // non-secure rule is stored as 'YES' and 'NO'.
                    String wl = whiteListed.isSelected() ? "YES" : "NO";
                    String s = secure.isSelected() ? "YES" : "NO";
                    String stmt = ("insert into \"information_schema\".\"black_and_white_list\" (\"ip_addr\", \"netmask\", \"white_listed\", \"secure\") values ('"+ip+"', '"+nm+"', '"+wl+"', '"+s+"');");
                    pane.connection.executeUpdate(stmt);
                    // The steps run in order: commit, cache update, reload. An exception stops at
                    // that step, shows the error and leaves the dialog open with its input.
                    pane.connection.commit();
                    pane.connection.executeUpdate("update black and white cache;");
                    pane.refreshValues();
                    this.hide();
                } catch (Exception e) {
                    pane.connection.showErrorDialog(this, e, 28);
                }
            }
        }
    }

    /**
     * Modal dialog pre-filled from one entry. Update hands the edited values to
     * checkChangesAndUpdate, and the pane reloads only when that call reports a change.
     */
    public static class FBJEditFilterRulePanel extends javax.swing.JDialog
            implements ActionListener, FBJConstants {
        private JTextField ipAddress;
        private JTextField netmask;
        private FBJRadioButton whiteListed;
        private FBJRadioButton blackListed;
        private boolean    isWhiteListed;
        private JCheckBox  secure;
        private boolean    isSecure;

        private FBJBlackAndWhiteListEntry bwEntry;
        private final FBJBlackAndWhiteListPane pane;

        public FBJEditFilterRulePanel(FBJBlackAndWhiteListPane p, JFrame f, FBJBlackAndWhiteListEntry bez) {
            super (f, true);
            pane = p;
            setSize(new Dimension(300, 400));
            setLocationRelativeTo(f);
            this.setTitle("Edit Filter Rule");
            // Must be set before createInputPanel runs, because the fields are filled from this
            // entry.
            bwEntry = bez;

            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            this.pack();
            this.setResizable(false);
        }

        private JComponent createInputPanel() {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(0, 0, 2, 2);
            constraints.weightx = 0;

            panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

            constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("IP Address: "), constraints);
            constraints.gridx = 1; constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.WEST;
            ipAddress = new JTextField(bwEntry.ipAddress(), 16);
            panel.add(ipAddress, constraints);

            constraints.gridx = 0; constraints.gridy = 1; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("Netmask: "), constraints);
            constraints.gridx = 1; constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.WEST;
            netmask = new JTextField(bwEntry.netmask(), 16);
            panel.add(netmask, constraints);

            constraints.gridx = 0; constraints.gridy = 2; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            // The radio is created selected and then set to the entry's value. Black listed is set
            // to the opposite value below, so exactly one radio matches the entry.
            whiteListed = new FBJRadioButton("White Listed", true);
            whiteListed.setSelected(bwEntry.whiteListed());
            panel.add(whiteListed, constraints);

            constraints.gridx = 2;
            constraints.anchor = GridBagConstraints.WEST;
            secure = new JCheckBox("Secure");
            secure.setSelected(bwEntry.secure());
            panel.add(secure, constraints);

            constraints.gridx = 0; constraints.gridy = 3; constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel(""), constraints);
            constraints.gridx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            blackListed = new FBJRadioButton("Black Listed", false);
            blackListed.setSelected(!bwEntry.whiteListed());
            panel.add(blackListed, constraints);

            ButtonGroup bg = new ButtonGroup();
            bg.add(whiteListed);
            bg.add(blackListed);

            return panel;
        }

        private JComponent createControlPanel() {
            JPanel panel = new JPanel();
            JButton button;

            button = new FBJButton("Cancel", this);
            panel.add(button);

            button = new FBJButton("Update", this);
            panel.add(button);
            return panel;
        }

        public void actionPerformed(ActionEvent event) {
            String comm = event.getActionCommand();

            if (comm.equals("Cancel")) {
                this.hide();
            } else if (comm.equals("Update")) {
                try {
                    // Only the white-listed state is passed. Because of the button group, false
                    // here means black listed.
                    if (bwEntry.checkChangesAndUpdate(ipAddress.getText(), netmask.getText(), whiteListed.isSelected(), secure.isSelected(), pane.connection)) {
                        pane.refreshValues();
                    }
                    // The dialog closes whether or not anything changed, but only when no
                    // exception was thrown.
                    this.hide();
                } catch (Exception e) {
                    // On failure the error is shown and the dialog stays open, so the user can
                    // correct the values.
                    pane.connection.showErrorDialog(this, e, 27);
                }
            }
        }
    }

}
