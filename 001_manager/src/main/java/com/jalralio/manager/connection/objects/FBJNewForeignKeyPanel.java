/*
 * Shows a modal dialog that defines a foreign key on one table, then sends it over that table's
 * shared connection. On the left, the user picks source columns from the table's column
 * definitions. On the right, three linked lists browse the referenced schema, then its tables,
 * then that table's columns, each loaded from the database on selection. Radio groups and a
 * checkbox set the match option, the update and delete rules and deferral. The constructor creates
 * the root grid panel first, and each builder reads it back as content-pane component 0, so the
 * panel must exist before any builder runs. The create button is enabled only while both column
 * selections are non-empty and equal in count; doSQL then assembles an ALTER TABLE statement and
 * runs it.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is its own action listener; actionPerformed tells the cancel button, the create
 * button and the deferrable checkbox apart by action command.
 */
public class FBJNewForeignKeyPanel extends JDialog implements ActionListener, FBJConstants {
    private JTextField name;
    private FBJTableDefinition tableDefinition;
    private FBJSharedConnection connection;
    /**
     * The shared resource bundle is used here only to build the window title.
     */
    private ResourceBundle strings = FBJManager.resbundle;
    private JCheckBox deferrable;
    /**
     * deferred stays disabled unless deferrable is checked; immediate is the initial choice.
     */
    private JRadioButton deferred,  immediate;
    /**
     * doSQL maps each group's selected action command to a SQL clause, so these commands must
     * match the literals compared there.
     */
    private ButtonGroup bgMatchType,  bgUpdateRule,  bgDeleteRule;
    /**
     * Row i of this table stands for element i of columnDefinitions; its cells hold no data, and
     * CellRenderer draws the names.
     */
    private FBJReadOnlyTable columnTable;
    private Vector columnDefinitions;
    /**
     * The schema browser drives the table browser, and the table browser drives referenceList.
     */
    private FBJBrowser schemaNameTable,  tableObjectsTable;
    /**
     * Lists the columns of the referenced table; its selected values become the referenced column
     * list, paired by position with the selected source columns.
     */
    private JList referenceList;
    private FBJReadOnlyTable fKeyColumnTable;
    private JButton createButton;
    /**
     * The schema listener reads the chosen schema name from this vector by the selected row index.
     */
    private Vector schemas;

    public FBJNewForeignKeyPanel(JFrame parent, FBJTableDefinition td) {
        // A modal dialog: the show() call at the end of the constructor blocks until the dialog is
        // disposed.
        super(parent, true);
        setSize(new Dimension(750, 500));
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Keeps the table's column definitions so row indices in columnTable can be turned into
        // column names.
        columnDefinitions = td.columnDefinitions();
        tableDefinition = td;
        connection = td.connection();
        String dbname = connection.getDatabaseName();
        setTitle(strings.getString("createForeignKey") + ": " +
                td.name() + " - " + dbname + " " + strings.getString("on") + " " + connection.getHostName() + " " +
                strings.getString("as") + " " + connection.getUserName());
        // This panel must be the first child of the content pane, because every builder below
        // fetches it with getComponent(0).
        JPanel overall = new JPanel(new GridBagLayout());
        overall.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        getContentPane().add(overall);
        // Builder order fixes which components exist when; the column table's listener refers to
        // referenceList and createButton, which are built later, but it runs only on user
        // selection, after the constructor has built everything.
        getConstraintNamePane();
        getDeferrableComponents();
        getCheckTimeComponents();
        getMatchOptionComponents();
        getUpdateRuleComponents();
        getDeleteRuleComponents();
        getColumnsEntryPane();
        getTableObjectsPane();
        getButtonPane();
        // Because the dialog is modal, this call returns only after dispose(), which doSQL and
        // Cancel both trigger.
        show();
    }

    /**
     * Puts the optional name field in grid row 0; REMAINDER makes it span every column of the
     * layout.
     */
    private void getConstraintNamePane() {
        Box namePanel = Box.createHorizontalBox();
        JLabel label = new JLabel("Optional Constraint Name: ", SwingConstants.TRAILING);
        name = new JTextField();
        namePanel.add(label);
        namePanel.add(name);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 8;
        gridBagConstraints.weighty = 1;
        overall.add(namePanel, gridBagConstraints);
    }

    /**
     * Puts the deferrable label in column 0 and the checkbox in column 1 of grid row 1; the
     * checkbox's "Deferrable" command routes its clicks to actionPerformed.
     */
    private void getDeferrableComponents() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridy = 1;
        overall.add(new JLabel("Deferrable: ", SwingConstants.TRAILING), gridBagConstraints);
        deferrable = new JCheckBox();
        deferrable.setActionCommand("Deferrable");
        deferrable.addActionListener(this);

        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 1;
        overall.add(deferrable, gridBagConstraints);
    }

    /**
     * Puts the check-time pair in column 1, rows 2 and 3; the local ButtonGroup keeps exactly one
     * of them selected, and deferred starts disabled.
     */
    private void getCheckTimeComponents() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        immediate = new JRadioButton("Initially Immediate", true);
        deferred = new JRadioButton("Initially Deferred");
        deferred.setEnabled(false);
        ButtonGroup group = new ButtonGroup();
        group.add(immediate);
        group.add(deferred);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridy = 2;
        overall.add(new JLabel("Check Time: ", SwingConstants.TRAILING), gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        overall.add(immediate, gridBagConstraints);
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        overall.add(deferred, gridBagConstraints);
    }

    /**
     * Lays out the match options in columns 2 and 3, rows 1 to 3, beside the deferral controls;
     * "None" is the initial choice and makes doSQL emit no MATCH clause.
     */
    private void getMatchOptionComponents() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        overall.add(new JLabel("Match Option: ", SwingConstants.TRAILING), gridBagConstraints);
        bgMatchType = new ButtonGroup();
        JRadioButton none = new JRadioButton("None", true);
        JRadioButton full = new JRadioButton("Full Match");
        JRadioButton partial = new JRadioButton("Partial Match");
        none.setActionCommand("None");
        full.setActionCommand("Full Match");
        partial.setActionCommand("Partial Match");
        bgMatchType.add(none);
        bgMatchType.add(full);
        bgMatchType.add(partial);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        overall.add(none, gridBagConstraints);
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        overall.add(full, gridBagConstraints);
        gridBagConstraints.gridy = 3;
        overall.add(partial, gridBagConstraints);
    }

    /**
     * Lays out the update rule in columns 0 and 1, rows 4 to 7; "No Action" carries the command
     * "None", for which doSQL writes no ON UPDATE clause.
     */
    private void getUpdateRuleComponents() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridy = 4;
        overall.add(new JLabel("Update Rule: ", SwingConstants.TRAILING), gridBagConstraints);
        bgUpdateRule = new ButtonGroup();
        JRadioButton none = new JRadioButton("No Action", true);
        JRadioButton cascade = new JRadioButton("Cascade");
        JRadioButton setDefault = new JRadioButton("Set Default");
        JRadioButton setNull = new JRadioButton("Set Null");
        none.setActionCommand("None");
        cascade.setActionCommand("Cascade");
        setDefault.setActionCommand("Set Default");
        setNull.setActionCommand("Set Null");
        bgUpdateRule.add(none);
        bgUpdateRule.add(cascade);
        bgUpdateRule.add(setDefault);
        bgUpdateRule.add(setNull);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        overall.add(none, gridBagConstraints);
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        overall.add(cascade, gridBagConstraints);
        gridBagConstraints.gridy = 6;
        overall.add(setDefault, gridBagConstraints);
        gridBagConstraints.gridy = 7;
        overall.add(setNull, gridBagConstraints);
    }

    /**
     * Mirrors the update rule in columns 2 and 3, rows 4 to 7; the "None" command again means no
     * ON DELETE clause is written.
     */
    private void getDeleteRuleComponents() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        overall.add(new JLabel("Delete Rule: ", SwingConstants.TRAILING), gridBagConstraints);
        bgDeleteRule = new ButtonGroup();
        JRadioButton none = new JRadioButton("No Action", true);
        JRadioButton cascade = new JRadioButton("Cascade");
        JRadioButton setDefault = new JRadioButton("Set Default");
        JRadioButton setNull = new JRadioButton("Set Null");
        none.setActionCommand("None");
        cascade.setActionCommand("Cascade");
        setDefault.setActionCommand("Set Default");
        setNull.setActionCommand("Set Null");
        bgDeleteRule.add(none);
        bgDeleteRule.add(cascade);
        bgDeleteRule.add(setDefault);
        bgDeleteRule.add(setNull);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        overall.add(none, gridBagConstraints);
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        overall.add(cascade, gridBagConstraints);
        gridBagConstraints.gridy = 6;
        overall.add(setDefault, gridBagConstraints);
        gridBagConstraints.gridy = 7;
        overall.add(setNull, gridBagConstraints);
    }

    /**
     * Builds the source-column picker: one empty row per column definition, with CellRenderer
     * showing the names, so three definitions give three rows named by definitions 0, 1 and 2.
     */
    protected void getColumnsEntryPane() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        String[] idColumns = {"Source Columns"};
        columnTable = new FBJReadOnlyTable();
        DefaultTableModel model = (DefaultTableModel) columnTable.getModel();
        model.setColumnIdentifiers(idColumns);
        model.setRowCount(columnDefinitions.size());
        // Fires a model event so the table repaints with the new row count.
        model.newDataAvailable(new TableModelEvent(model));
        columnTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a drag selection is still changing and reacts
                // only to the final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Creating is only possible when source and referenced column counts match
                int[] indices = (referenceList.getSelectedIndices());
                if (indices.length > 0 && indices.length == columnTable.getSelectedRowCount()) {
                    createButton.setEnabled(true);
                } else {
                    createButton.setEnabled(false);
                }
            }
        });
        // Sets the renderer for every cell class, so the empty cells show the column names by row.
        columnTable.setDefaultRenderer(Object.class,
                new CellRenderer(this));
        columnTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        columnTable.setPreferredScrollableViewportSize(new Dimension(300, 200));
        JScrollPane scrollPane = new JScrollPane(columnTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setBackground(Color.white);
        new FBJTableColumnAdjuster(columnTable);
        // Places the picker in column 0 of row 8; its weighty of 16 against 0 or 1 elsewhere gives
        // this row most of the spare height.
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 2;
        gridBagConstraints.weighty = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        overall.add(scrollPane, gridBagConstraints);
    }

    /**
     * Builds the three-pane browser for the referenced side: schemas, then tables of the chosen
     * schema, then columns of the chosen table.
     */
    void getTableObjectsPane() {
        // Schemas are queried once, when the dialog is built; later changes in the database do not
        // appear until the dialog is reopened.
        schemas = getSchemaNames();
        schemaNameTable = new FBJBrowser(schemas);
        schemaNameTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int row = schemaNameTable.getSelectedRow();
                if (row > -1) {
                    // Clearing the table selection first makes the table listener run with no row
                    // selected, which empties referenceList before the new table list replaces the
                    // old one.
                    tableObjectsTable.clearSelection();
                    tableObjectsTable.refresh(getTableInfo((String) (schemas.get(row))));
                } else {
                    tableObjectsTable.clearSelection();
                    tableObjectsTable.refresh(new Vector());
                }
            }
        });
        // Created after the schema listener is attached; that listener uses this field only when
        // an event fires, and by then it is set.
        tableObjectsTable = new FBJBrowser(new Vector());

        tableObjectsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (tableObjectsTable.getSelectedRow() > -1) {
                    // Loads the columns of the table named by the table browser's getValue, inside
                    // the schema named by the schema browser's getValue, each time a table row is
                    // chosen.
                    referenceList.setListData(getColumnInfo((String) (schemaNameTable.getValue()), (String) (tableObjectsTable.getValue())));
                } else {
                    referenceList.setListData(new Vector());
                }
            }
        });

        referenceList = new JList();
        referenceList.setCellRenderer(new FBJCellRenderer());
        // Repeats the column table's check from the other side, so the create button reflects
        // whichever list changed last.
        referenceList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int[] indices = referenceList.getSelectedIndices();
                if (indices.length > 0 && indices.length == columnTable.getSelectedRowCount()) {
                    createButton.setEnabled(true);
                } else {
                    createButton.setEnabled(false);
                }
            }
        });

        JScrollPane scrollPane1 = new JScrollPane(schemaNameTable);
        scrollPane1.setPreferredSize(new Dimension(400, 200));
        scrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane1.getViewport().setBackground(Color.white);
        JScrollPane scrollPane2 = new JScrollPane(tableObjectsTable);
        scrollPane2.setPreferredSize(new Dimension(400, 200));
        scrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane2.getViewport().setBackground(Color.white);
        JScrollPane scrollPane3 = new JScrollPane(referenceList);
        scrollPane3.setPreferredSize(new Dimension(400, 200));
        scrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane3.getViewport().setBackground(Color.white);
        // A one-row, three-column GridLayout gives the three browsers equal widths.
        JPanel holder = new JPanel(new GridLayout(1, 3));
        holder.add(scrollPane1);
        holder.add(scrollPane2);
        holder.add(scrollPane3);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        // Fills from column 1 to the end of row 8, next to the source-column picker, with three
        // times that picker's horizontal weight.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 6;
        gridBagConstraints.weighty = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        overall.add(holder, gridBagConstraints);
    }

    /**
     * Places Cancel and Create side by side across the full width of row 9.
     */
    private void getButtonPane() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel overall = (JPanel) getContentPane().getComponent(0);
        JPanel panel = new JPanel(new GridLayout(1, 2));
        FBJButton bCancel = new FBJButton("Cancel", this);
        createButton = new FBJButton("Create Foreign Key Constraint", this);
        panel.add(bCancel);
        panel.add(createButton);
        // Create starts disabled, because no columns are selected yet; the selection listeners
        // alone enable it.
        createButton.setEnabled(false);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 6;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        overall.add(panel, gridBagConstraints);
    }

    /**
     * Returns the names of schemas whose owner key matches a row in information_schema.users,
     * sorted without regard to case; on any failure it shows an error and returns the names read
     * so far, which may be none.
     */
    private Vector getSchemaNames() {
        String sql = "select s.\"schema_name\" from information_schema.schemata as s, " +
                "information_schema.users as u where s.schema_owner_pk = u.user_pk;";
        ResultSet rs;
        Vector names = new Vector();
        try {
            rs = connection.executeQuery(sql);
            while (rs.next()) {
                names.add(rs.getObject(1));
            }
        } catch (Exception e) {
            connection.showErrorDialog(this, e, 20);
        }
        Collections.sort(names, FBJCommon.caseInsensitiveCompare);
        return names;
    }

    /**
     * Runs "extract schema" for one schema, parses the statement's message text as an FBJPList,
     * and collects the entries under the "TABLES" key as strings.
     */
    private Vector getTableInfo(String schem) {
        FBJPList list;
        Vector v = new Vector();
        try {
            connection.executeQuery("extract schema \"" + schem + "\";");
            list = new FBJPList(connection.getStatement().getMessage()).valueForKey("Tables".toUpperCase());
            // A reply with no TABLES entry gives an empty list instead of an error.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    v.add(list.valueAtIndex(i).toString());
                }
            }
        } catch (Exception e) {
            connection.showErrorDialog(this, e, 20);
        }
        // Sorting happens even after an error, so the browser receives whatever was collected, in
        // case-insensitive order.
        Collections.sort(v, FBJCommon.caseInsensitiveCompare);
        return v;
    }

    /**
     * Runs "extract table" for the qualified name and collects the NAME value of each entry under
     * "COLUMNS"; unlike the table list, it keeps the order of the reply.
     */
    private Vector getColumnInfo(String schem, String table) {
        FBJPList list;
        Vector v = new Vector();
        try {
            connection.executeQuery("extract table \"" + schem + "\".\"" + table + "\";");
            list = new FBJPList(connection.getStatement().getMessage()).valueForKey("COLUMNS");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    v.add(list.valueAtIndex(i).valueForKey("NAME").toString());
                }
            }
        } catch (Exception e) {
            // Reports with a different error code from the table lookup and returns the names read
            // so far.
            connection.showErrorDialog(this, e, 21);
            return v;
        }
        return v;
    }

    /**
     * Handles the two buttons and the deferrable checkbox; any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();
        if (command == "Create Foreign Key Constraint") {
            doSQL();
        } else if (command == "Cancel") {
            dispose();
        } else if (command == "Deferrable") {
            // When the box is unchecked, immediate is selected before deferred is disabled, so a
            // disabled deferred button can never stay selected and make doSQL emit "initially
            // deferred".
            if (deferrable.isSelected()) {
                deferred.setEnabled(true);
            } else {
                immediate.setSelected(true);
                deferred.setEnabled(false);
            }
        }
    }

    /**
     * Builds one statement by appending clauses in a fixed order: constraint name, source columns,
     * referenced table and columns, match, delete rule, update rule, deferral. For example, source
     * a,b referencing s.t columns x,y with delete Cascade gives: alter table Q add  foreign key
     * ("a","b") references "s"."t" ("x","y") on delete cascade ;
     */
    protected void doSQL() {
        String fkce = "alter table " + tableDefinition.qualifiedName() + " add ";
        // An empty or blank name leaves the constraint clause out entirely.
        String fKeyName = name.getText().trim();
        if (fKeyName.length() > 0) {
            // Double embedded quotes so the typed name stays a single delimited identifier
            fkce += "constraint \"" + tableDefinition.schemaName() + "\".\"" +
                    fKeyName.replace("\"", "\"\"") + "\"";

        }
        fkce += " foreign key (";
        // getSelectedRows returns rows in ascending order, and getSelectedValues returns values in
        // ascending list order, so the i-th source column pairs with the i-th referenced column by
        // position, not by the order of clicks.
        int[] indices = columnTable.getSelectedRows();
        for (int i = 0; i < indices.length; i++) {
            fkce += "\"" + ((FBJColumnDefinition) (columnDefinitions.get(indices[i]))).name() + "\"";
            if (i < indices.length - 1) {
                fkce += ",";
            }
        }
        // The referenced schema and table come from the browsers' current getValue, quoted
        // separately as a two-part name.
        fkce += ") references \"" + (String) (schemaNameTable.getValue()) + "\".\"" +
                (String) (tableObjectsTable.getValue()) + "\" (";
        Object[] values = referenceList.getSelectedValues();
        for (int i = 0; i < values.length; i++) {
            fkce += "\"" + (String) (values[i]) + "\"";
            if (i < values.length - 1) {
                fkce += ",";
            }
        }
        fkce += ")";
        bgMatchType.getSelection();
        // Each group started with one button selected, and radio groups cannot be cleared by
        // clicking, so getSelection is not null here.
        String matchType = bgMatchType.getSelection().getActionCommand();
        if (matchType == "Full Match") {
            fkce += " match full ";
        } else if (matchType == "Partial Match") {
            fkce += " match partial ";
        }
        // The delete rule is written before the update rule, and each "None" command adds nothing.
        String deleteRule =
                bgDeleteRule.getSelection().getActionCommand();
        if (deleteRule == "Cascade") {
            fkce += " on delete cascade ";
        } else if (deleteRule == "Set Default") {
            fkce += " on delete set default ";
        } else if (deleteRule == "Set Null") {
            fkce += " on delete set null ";
        }
        String updateRule =
                bgUpdateRule.getSelection().getActionCommand();
        if (updateRule == "Cascade") {
            fkce += " on update cascade ";
        } else if (updateRule == "Set Default") {
            fkce += " on update set default ";
        } else if (updateRule == "Set Null") {
            fkce += " on update set null ";
        }
        // The deferral text is appended last; deferred can only be selected while deferrable is
        // checked, so "initially deferred" always follows "deferrable".
        if (deferrable.isSelected()) {
            fkce += " deferrable";
        }
        if (deferred.isSelected()) {
            fkce += " initially deferred";
        }
        fkce += ";";
        // On an SQLException the dialog is disposed first and the error is shown with it as
        // parent; other exceptions are printed to standard output, and the dialog is disposed on
        // every path.
        try {
            connection.execute(fkce);
        } catch (SQLException e2) {
            dispose();
            connection.showErrorDialog(this, e2, 19);
        } catch (Exception e1) {
            System.out.println("Exception: " + e1.getMessage());
        }
        dispose();
    }

    /** Renders each row of the source column table as the name of its column definition. */
    static class CellRenderer extends DefaultTableCellRenderer {

        /**
         * Holds the owning dialog so each cell's row index can be looked up in its
         * columnDefinitions.
         */
        private final FBJNewForeignKeyPanel panel;

        public CellRenderer(FBJNewForeignKeyPanel panel) {
            super();
            this.panel = panel;
            setOpaque(true);
        }

        /**
         * Calls the superclass with hasFocus forced to false, so no focus border is drawn but
         * selection colours are kept, then replaces the text with the name of the column
         * definition at this row; the cell's own value is ignored.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row, int column) {
            Component tec = super.getTableCellRendererComponent(table, value,
                    isSelected, false, row, column);
            setValue(((FBJColumnDefinition) (panel.columnDefinitions.get(row))).name());
            return tec;
        }
    }
}
