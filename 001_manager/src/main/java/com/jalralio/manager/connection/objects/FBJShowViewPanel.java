/*
 * A window that shows one database view: a header with the view and schema names, and a tabbed
 * pane. The Definition tab stacks a column table above the read-only, styled SQL text, with a
 * footer giving the check option and whether the view is updatable. The Privileges tab is built
 * the first time it is selected. Its privilege query runs again on every later visit. The column
 * table's model holds only a row count, and ColumnRenderer reads each cell from the view
 * definition by row index. Rename, Grant and Revoke open dialogs; a successful rename refreshes
 * the column definitions. The window registers with FBJMenuBar when it opens, deregisters when it
 * closes, and is disposed when its owner closes.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJGrantPanel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJRevokePanel;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJShowViewPanel extends JFrame implements FBJConstants, ChangeListener, ActionListener {
    private FBJMenuBar menuBar = null;

    private FBJSharedConnection connection;

    private JTabbedPane tabbedPane;

    private JPanel definitionPane;

    private JPanel privilegesPane;

    private FBJPrivilegeTable privilegeTable;

    private FBJReadOnlyTable columnTable;

    private JButton revokeButton;

    private JButton renameButton;

    private Vector columnData;

    private FBJViewDefinition viewDefinition;

    private DefaultTableModel columnModel;


    /**
     * Order matters: viewDefinition must exist before getInfoPanel and getTabbedPane run, because
     * both read from it. pack recomputes the size from preferred sizes, which replaces the earlier
     * setSize.
     */
    public FBJShowViewPanel(JFrame owner, String schemaName, String viewName, FBJSharedConnection conn) {
        connection = conn;
        this.setSize(new Dimension(300, 400));
        this.setLocationRelativeTo(owner);
        String database = connection.getDatabaseName();
        this.setTitle(viewName + " - " + database + " on " + connection.getHostName() + " as " + connection.getUserName());

        viewDefinition = new FBJViewDefinition(schemaName, viewName, connection);

        this.getContentPane().add(this.getInfoPanel(), BorderLayout.NORTH);
        this.getContentPane().add(this.getTabbedPane(), BorderLayout.CENTER);
        this.pack();

        menuBar = new FBJMenuBar(this);
        this.setJMenuBar(menuBar);
        menuBar.setToolsFromManager();

        // addFrame runs only once the window is actually shown. A window that is never opened is
        // therefore never registered, though closing still calls removeFrame.
        this.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                FBJMenuBar.removeFrame(FBJShowViewPanel.this);
            }

            public void windowOpened(WindowEvent e) {
                FBJMenuBar.addFrame(FBJShowViewPanel.this);
            }
        });

        // Close this window when the owner closes
        owner.addWindowListener( new WindowAdapter() {
            // Without this listener the view window would stay open after its owner window is
            // gone.
            public void windowClosing(WindowEvent e) {
                FBJMenuBar.removeFrame(FBJShowViewPanel.this);
                dispose();
            }
        });
    }

    /**
     * Uses a two-row grid: column 0 holds right-anchored captions and column 1 holds left-anchored
     * values. The same constraints object is reused because GridBagLayout copies the constraints
     * on each add.
     */
    public JPanel getInfoPanel() {

        JPanel _infoPanel = new JPanel();
        _infoPanel.setLayout(new GridBagLayout());
        GridBagConstraints styles = new GridBagConstraints();
        Insets in = new Insets(0, 0, 5, 5);
        styles.insets = in;
        styles.weightx = 0.0;
        _infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        styles.gridx = 0;
        styles.gridy = 0;
        styles.anchor = styles.EAST;
        _infoPanel.add(new JLabel("View Name: "), styles);
        styles.gridx = 1;
        styles.anchor = styles.WEST;
        _infoPanel.add(new JLabel(viewDefinition.name()), styles);

        styles.gridx = 0;
        styles.gridy = 1;
        styles.anchor = styles.EAST;
        _infoPanel.add(new JLabel("Schema Name: "), styles);
        styles.gridx = 1;
        styles.anchor = styles.WEST;
        _infoPanel.add(new JLabel(viewDefinition.schemaName()), styles);

        return _infoPanel;
    }

    /**
     * Index 0 is the Definition pane. Index 1 gets a null component, so stateChanged can replace
     * it lazily through setComponentAt(1, ...).
     */
    private JTabbedPane getTabbedPane() {
        tabbedPane = new JTabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // Add the definition pane
        definitionPane = this.getDefinitionPane();
        tabbedPane.add("Definition", definitionPane);

        // Add the privileges pane.
        tabbedPane.addTab("Privileges", null);

        tabbedPane.addChangeListener(this);
        return tabbedPane;
    }

    /**
     * The first time tab 1 is selected, the privileges pane is built, which runs the privilege
     * query once. refreshPrivileges then runs it again, so that first visit queries twice. Later
     * visits only refresh.
     */
    public void stateChanged(ChangeEvent e) {
        if(((JTabbedPane)e.getSource()).getSelectedIndex() == 1) {
            if(privilegesPane == null) {
                privilegesPane = this.getPrivilegesPane();
                tabbedPane.setComponentAt(1, privilegesPane);
            }

            // Refresh anyway.
            this.refreshPrivileges();
        }
    }

    /**
     * The column pane goes on top of the split and the SQL text below it. A resize weight of 0.5
     * gives each side half of any extra height. The 10x10 minimum size lets the divider shrink the
     * SQL pane almost completely.
     */
    public JPanel getDefinitionPane() {

        JPanel _definitionPane = new JPanel(new BorderLayout());

        // Definition Sub-Pane
        JTextPane sqlPane = new JTextPane();
        sqlPane.setEditable(false);
        // The definition text has its quotes unescaped before FBJCommon applies code styling to
        // the document.
        FBJCommon.applyCodeStyles(sqlPane.getStyledDocument(), FBJCommon.unescapeQuote(viewDefinition.definition()));
        JScrollPane sqlScroll = new JScrollPane(sqlPane);
        sqlScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sqlScroll.setPreferredSize(new Dimension(400, 200));
        sqlScroll.setMinimumSize(new Dimension(10, 10));

        // Properties sub-pane
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.getColumnPane(), sqlScroll);
        split.setResizeWeight(0.5);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);

        //Footer
        JPanel footPane = new JPanel();
        footPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        footPane.setLayout(new BoxLayout(footPane, BoxLayout.X_AXIS));
        footPane.add(new JLabel("Check Option: " + FBJCommon.capitalizeString(viewDefinition.checkOption())));
        footPane.add(Box.createHorizontalGlue());
        footPane.add(new JLabel("Updatable: " + (viewDefinition.isUpdatable() ? "Yes" : "No")));

        _definitionPane.add(split, BorderLayout.CENTER);
        _definitionPane.add(footPane, BorderLayout.SOUTH);

        return _definitionPane;
    }

    /**
     * Fires a full model change so the table repaints, and the renderer re-reads the refreshed
     * definitions. The model's row count is set only in getColumnPane, and the renderer indexes
     * columnDefinitions by row.
     */
    public void refreshColumns() {
        viewDefinition.refreshColumns();
        columnModel.newDataAvailable(new TableModelEvent(columnModel));
    }

    /**
     * Sets the row count to the number of column definitions but stores no cell values.
     * ColumnRenderer supplies what each cell displays. For example, with 3 columns the model has 3
     * empty rows, and rendering row 2 reads definition 2.
     */
    public JPanel getColumnPane() {

        JPanel _columnPane = new JPanel(new BorderLayout());
        String[] columnTitles = {"Column Name", "Data Type"};

        columnTable = new FBJReadOnlyTable();
        columnModel = (DefaultTableModel)columnTable.getModel();
        columnModel.setColumnIdentifiers(columnTitles);
        columnModel.setRowCount(viewDefinition.columnDefinitions().size()); // Just tell the model how big, don't fill it.
        columnModel.newDataAvailable(new TableModelEvent(columnModel));
        columnTable.setDefaultRenderer(Object.class, new ColumnRenderer(this));
        columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The rename button is enabled only while a row is selected. Rename therefore sees a valid
        // selected row index. The listener reads the renameButton field when it fires, which
        // happens after the field is assigned below.
        columnTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Wait until it is done.
                if(e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(lsm.isSelectionEmpty()) {
                    renameButton.setEnabled(false);
                } else {
                    renameButton.setEnabled(true);
                }
            }
        });

        JScrollPane myScroll = new JScrollPane(columnTable);

        // Button pane
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.add(Box.createHorizontalGlue());
        renameButton = new FBJButton("Rename View Column", this);
        renameButton.setEnabled(false);
        buttonPane.add(renameButton);

        _columnPane.add(myScroll, BorderLayout.CENTER);
        _columnPane.add(buttonPane, BorderLayout.SOUTH);
        _columnPane.setPreferredSize(new Dimension(400, 200));

        return _columnPane;
    }

    /**
     * If the query throws, the error dialog is shown and myRs stays null when the privilege table
     * is constructed.
     */
    public JPanel getPrivilegesPane() {

        ResultSet myRs= null;
        try {
            myRs = connection.executeQuery(viewDefinition.privilegeSQL());
        } catch (Exception ex) {
            connection.showErrorDialog(this, ex, 12);
        }

        privilegeTable = new FBJPrivilegeTable(myRs);
        privilegeTable.setPreferredScrollableViewportSize(new Dimension(400, 700));
        JScrollPane myScroller = new JScrollPane(privilegeTable);

        // The revoke button follows the selection, like the rename button does. revokeButton is
        // assigned later by getButtonPane, before any selection event can occur.
        privilegeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Wait until it is done.
                if(e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(lsm.isSelectionEmpty()) {
                    revokeButton.setEnabled(false);
                } else {
                    revokeButton.setEnabled(true);
                }
            }
        });

        JPanel p = new JPanel(new BorderLayout());
        p.add(myScroller, BorderLayout.CENTER);
        p.add(this.getButtonPane(), BorderLayout.SOUTH);

        return p;
    }

    /**
     * Called on every visit to the Privileges tab, and it requires privilegeTable to have been
     * built by getPrivilegesPane. The table is refilled from a new result set, not rebuilt.
     */
    private void refreshPrivileges() {
        try {
            ResultSet myRs = connection.executeQuery(viewDefinition.privilegeSQL());
            privilegeTable.refreshData(myRs);
        } catch (Exception ex) {
            connection.showErrorDialog(this, ex, 12);
        }
    }

    private JComponent getButtonPane() {
        // Buttons
        revokeButton = new FBJButton("Revoke", this);
        revokeButton.setEnabled(false);
        JButton grantButton = new FBJButton("Grant", this);

        JPanel bp = new JPanel();
        bp.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
        bp.add(Box.createHorizontalGlue());
        bp.add(revokeButton);
        bp.add(Box.createHorizontalStrut(5));
        bp.add(grantButton);
        return bp;
    }

    /**
     * The command strings match the labels passed to FBJButton when the buttons were created.
     * Grant and Revoke receive privilegeTable so their dialogs can act on the listed privileges.
     */
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();

        if(s.equals("Revoke")) {
            new FBJRevokePanel(this, viewDefinition, privilegeTable).setVisible(true);
        } else if(s.equals("Grant")) {
            new FBJGrantPanel(this, viewDefinition, privilegeTable).setVisible(true);
        } else if(s.equals("Rename View Column")) {
            // The selected view row is used directly as an index into columnDefinitions, the same
            // mapping the renderer uses.
            int selRow = columnTable.getSelectedRow();
            FBJColumnDefinition def = (FBJColumnDefinition)viewDefinition.columnDefinitions().get(selRow);
            // The dialog is modal, so setVisible blocks until it is hidden by Cancel or by a
            // successful rename.
            new FBJRenameColumn(this, this, def).setVisible(true);
        }
    }

    /**
     * A modal dialog that renames one view column. It reaches the outer panel's connection and
     * viewDefinition through the owner field, and on success asks the panel to refresh its
     * columns.
     */
    public static class FBJRenameColumn extends JDialog implements ActionListener, FBJConstants  {
        private JTextField newColumnName;
        private FBJColumnDefinition column;
        private final FBJShowViewPanel owner;

        /**
         * The dialog's Swing parent is owner, while me is the panel whose connection and
         * definition are used. The constructor passes the same object for both.
         */
        public FBJRenameColumn(FBJShowViewPanel me, JFrame owner, FBJColumnDefinition def) {
            super(owner, true);
            this.owner = me;

            column = def;

            this.setSize(new Dimension(300, 400));
            this.setLocationRelativeTo(owner);
            this.setTitle("Change Column Name");

            this.getContentPane().add(this.createInputPanel(), BorderLayout.CENTER);
            this.getContentPane().add(this.createControlPanel(), BorderLayout.SOUTH);
            this.pack();
            this.setResizable(false);
        }

        private JComponent createInputPanel() {
            JPanel p = new JPanel();
            p.setLayout(new GridBagLayout());
            GridBagConstraints styles = new GridBagConstraints();
            Insets in = new Insets(0, 0, 2, 2);
            styles.insets = in;
            styles.weightx = 0.0;
            p.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));

            styles.gridx = 0;
            styles.gridy = 0;
            styles.anchor = styles.EAST;
            p.add(new JLabel("Old Column Name: "), styles);
            styles.gridx = 1;
            styles.anchor = styles.WEST;
            p.add(new JLabel(column.name()), styles);

            styles.gridx = 0;
            styles.gridy = 1;
            styles.anchor = styles.EAST;
            p.add(new JLabel("New Column Name: "), styles);
            styles.gridx = 1;
            newColumnName = new JTextField(16);
            p.add(newColumnName, styles);
            return p;
        }

        private JComponent createControlPanel() {
            JPanel p = new JPanel();

            FBJButton cancelButton = new FBJButton("Cancel", this);
            FBJButton renameButton = new FBJButton("Rename", this);

            p.add(cancelButton);
            p.add(renameButton);

            return p;
        }

        /**
         * Any command other than Cancel is treated as Rename.
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if(command.equals("Cancel")) {
                this.hide();
            } else {		// Rename was clicked
                StringBuffer sql = new StringBuffer();
                // Builds a statement of the form alter column name <qualified view>."<old name>"
                // to <new text>; where the old name is double-quoted and the new name is appended
                // exactly as typed.
                sql.append("alter column name ").append(owner.viewDefinition.qualifiedName()).append(".\"").append(column.name()).append("\" to ").append(newColumnName.getText()).append(";");
                try {
                    owner.connection.executeUpdate(sql.toString());
                    owner.refreshColumns();
                    // The dialog hides only after the update and the refresh succeed. On an
                    // exception it stays open with an error dialog, so the user can correct the
                    // name and retry.
                    this.hide();
                } catch(Exception ex) {
                    owner.connection.showErrorDialog(this, ex, 17);
                }
            }
        }
    }

    /**
     * Fills cells that hold no data: each cell's value comes from the column definition for that
     * row.
     */
    static class ColumnRenderer extends DefaultTableCellRenderer {
        private final FBJShowViewPanel owner;

        public ColumnRenderer(FBJShowViewPanel me) {
            owner = me;
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // hasFocus is passed as false, so the focused cell gets no focus border. Selection
            // colours still apply.
            Component component = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            // The model only holds the row count; take the shown value from the column definition
            Object columnName;
            // convertColumnIndexToModel keeps the mapping right if the user drags table columns
            // into a new order. Model column 0 is the name and column 1 is the data type,
            // following columnTitles.
            columnName = ((FBJColumnDefinition)owner.viewDefinition.columnDefinitions().get(row)).getDisplayValueForColumn(table.convertColumnIndexToModel(column));
            // Replaces the empty model value that the superclass call just rendered.
            this.setValue(columnName);
            return component;
        }
    }

}
