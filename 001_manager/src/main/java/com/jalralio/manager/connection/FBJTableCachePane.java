/*
 * Shows the base tables of one database schema with their cache settings in a read-only table, and
 * lets the user switch schema or edit one table's settings. getInfo queries information_schema
 * through the shared connection and turns the rows into the entries held in data. The table model
 * is only sized to that count, and the cell renderer reads each row straight from data, so both
 * must be replaced together. Picking a schema in the combo box, refreshValues or refreshData all
 * rerun the query. Edit opens a modal dialog on the selected entry; its Update writes through the
 * entry and reloads the pane when it reports a change.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableCacheEntry;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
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
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel to manage tables cache. It shows a schema selector on top, a table
 * in the center and an edit button at the bottom.
 * The table displays all tables in the schema with information about their
 * cache state.
 * An Edit button allow you to view the details of the selected table and
 * allow you to change these settings.
 * Additionally you can change the schema
 */
public class FBJTableCachePane extends javax.swing.JPanel implements
    ActionListener, FBJConstants {

    /**
     * Model column indexes used by both renderers' switches; they must stay in step with the order
     * of columnNames below.
     */
    static final int TABLE_CACHE_TABLE_NAME_COLUMN = 0;
    static final int TABLE_CACHE_LOWER_COLUMN = 1;
    static final int TABLE_CACHE_UPPER_COLUMN = 2;
    static final int TABLE_CACHE_PERCENT_COLUMN = 3;
    static final int TABLE_CACHE_PERSISTENT_COLUMN = 4;
    static final int TABLE_CACHE_PRELOAD_COLUMN = 5;

    /**
     * Header texts, set as the model's column identifiers; position N here is the column numbered
     * N above.
     */
    private String columnNames[] = {
                                       "Table",
                                       "Lower",
                                       "Upper",
                                       "%",
                                       "Persistent",
                                       "Preload"
                                   };

    /**
     * Entries for the rows shown, one per table row in query order; replaced wholesale on each
     * reload and read by TableCacheRenderer by row index.
     */
    private Vector data;

    private FBJReadOnlyTable table;
    private FBJSharedConnection connection;

    private JButton editButton;
    private FBJConnectionFrame parent;

    private String currentSchema;
    private FBJDatabaseMetaData metaData;

    private JComboBox schemas;

    /**
     * Holds no cell values, only the row count; it exists so the JTable has the right number of
     * rows to ask the renderer for.
     */
    private DefaultTableModel model;

    /**
     * Constructor takes the connection and parent (to pass to dialogs)
     *
     * @param parent the main frame instance
     * @param connection the shared connection to the database
     */
    public FBJTableCachePane(FBJConnectionFrame parent, FBJSharedConnection
            connection) {
        super(new BorderLayout());

        this.connection = connection;
        this.parent = parent;

        // Starts on the connection's current schema; the combo box and later refreshes change it.
        this.currentSchema = connection.getCurrentSchema();

        table = new FBJReadOnlyTable();
        model = (DefaultTableModel) table.getModel();
        model.setColumnIdentifiers(columnNames);
        // Resolves Object's Class once and caches it in objectClass, so the renderer becomes the
        // default for every column whose class is Object, which is what DefaultTableModel reports
        // for all columns.
        table.setDefaultRenderer((objectClass == null) ? (objectClass =
                loadClass("java.lang.Object")) : objectClass,
                new TableCacheRenderer(this));
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setDefaultRenderer(
            new TableCacheHeaderRenderer(this));

        // Load the data in the table
        data = getInfo(currentSchema);
        model.setRowCount(data.size());
        // Fires a whole-table change so the JTable repaints and re-asks the renderer for every
        // cell.
        model.newDataAvailable(new javax.swing.event.TableModelEvent(model));

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);

        // Builds the schemas combo box that refreshValues and refreshData use, and getButtonPane
        // creates editButton, which the selection listener below needs.
        add(createSchemaSelectionPanel(), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(getButtonPane(), BorderLayout.SOUTH);

        table.getSelectionModel().addListSelectionListener(new
                ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Ignores intermediate events while a drag-selection is still changing;
                        // only the settled selection matters.
                        if (e.getValueIsAdjusting())
                            return;

                        ListSelectionModel rowSM = (ListSelectionModel) e
                            .getSource();
                        // Edit is enabled only while a row is selected, because the Edit action
                        // takes getSelectedRow as an index into data and -1 would fail.
                        if (rowSM.isSelectionEmpty()) {
                            editButton.setEnabled(false);
                        } else {
                            editButton.setEnabled(true);
                        }
                    }
                });
    }

    /** Refresh the data, following the connection's current schema */
    public void refreshValues() {
        try {
            // Unlike refreshData, first rereads the schema from the connection, so the pane
            // follows a schema switch made elsewhere.
            currentSchema = connection.getCurrentSchema();
            // Keeps the combo box showing the schema whose tables are about to be loaded.
            schemas.setSelectedItem(currentSchema);
            data = getInfo(currentSchema);
            model.setRowCount(data.size());
            model.newDataAvailable(new javax.swing.event.TableModelEvent(model));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    /** Refresh the data on the table */
    public void refreshData() {
        try {
            // Reloads for the schema already held in currentSchema, for example after the combo
            // box changed it or an edit was saved.
            schemas.setSelectedItem(currentSchema);
            data = getInfo(currentSchema);
            model.setRowCount(data.size());
            model.newDataAvailable(new javax.swing.event.TableModelEvent(model));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    /** Get the informations about the tables in the selected schema
     * @param schema name of schema
     */
    private Vector getInfo(String schema) {
        // Double single quotes so the name stays inside the string literal
        String quotedSchema = (schema == null) ? null : schema.replace("'", "''");
        // The left join keeps tables that have no cache settings row; their limit and percent
        // columns come back null, which the renderer shows as 0. A schema named A'B is written as
        // 'A''B'; a null schema is appended as the text null inside the quotes.
        String query = new StringBuffer("select " +
                "\"table_name\", lower_limit, upper_limit, percent, " +
                "persistent, preload from information_schema.schemata as t0, " +
                "(information_schema.tables left join " +
                "information_schema.table_cache_settings " +
                "using(schema_pk, table_pk)) as t1 " +
                "where t0.schema_pk = t1.schema_pk and \"schema_name\" = '")
            .append(quotedSchema).append("' and table_type = 'BASE TABLE' " +
                "order by \"table_name\"").toString();

        try {
            // The schema is passed along with the result set for building the entries.
            return FBJTableCacheEntry.getTableCaches(connection.
                    executeQuery(query), schema);
        } catch (Exception e) {
            // On any failure the user sees an error dialog and the pane gets an empty vector, so
            // the table shows no rows instead of stale ones.
            connection.showErrorDialog(this, e, 40);
            return new Vector();
        }
    }

    /**
     * create the combo box and the panel that lets the user select
     * a schema to display
     *
     * @return a panel with the combo box
     */
    private JPanel createSchemaSelectionPanel() {
        JPanel schemaPanel = new JPanel();

        // vector to hold the entries in the combo
        Vector schemaNames = new Vector();

        try {
            // Lists every schema name from the driver's metadata; if this fails the exception is
            // swallowed and the combo box is simply empty.
            ResultSet rs = ((FBJDatabaseMetaData) (connection.
                    getConnection().getMetaData())).getSchemas();
            while (rs.next())
                schemaNames.add(rs.getString("TABLE_SCHEM"));
        } catch (Exception e) {}

        schemas = new JComboBox(schemaNames);
        // The selection is set before this pane is registered as listener, so the constructor's
        // own load is not repeated.
        schemas.setSelectedItem(currentSchema);
        schemas.setRenderer(new FBJComboBoxRenderer());
        // Registered last; from here on each selection change reaches actionPerformed as
        // "comboBoxChanged".
        schemas.addActionListener(this);

        schemaPanel.setLayout(new BoxLayout(schemaPanel, BoxLayout.X_AXIS));
        schemaPanel.add(schemas);
        schemaPanel.add(Box.createHorizontalGlue());

        return schemaPanel;
    }

    /**
     * Return the panel with all the buttons at the bottom and to the right
     * of the panel
     *
     * @return a JPanel with all the buttons
     */
    private JPanel getButtonPane() {
        editButton = new FBJButton("Edit", this);
        // Starts disabled because nothing is selected yet; the constructor's selection listener
        // toggles it.
        editButton.setEnabled(false);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.add(Box.createHorizontalGlue());

        buttonPane.add(editButton);

        return buttonPane;
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        // "comboBoxChanged" is the action command JComboBox sends when its selection is set, by
        // the user or by setSelectedItem.
        if (action.equals("comboBoxChanged")) {
            try {
                currentSchema = (String) schemas.getSelectedItem();
                this.refreshData();
            } catch (Exception exc) {
                exc.printStackTrace();
                System.out.println(exc.getMessage());
            }
        } else if (action.equals("Edit")) {
            // Safe to index data here only because Edit is disabled while the selection is empty.
            int index = table.getSelectedRow();
            FBJEditTableCachePanel panel = new FBJEditTableCachePanel(this,
                parent, currentSchema, (FBJTableCacheEntry) data.get(index));
            // The dialog is modal, so this call blocks until the dialog hides itself.
            panel.setVisible(true);
        }
    }

    static Class objectClass;

    /**
     * Converts the checked ClassNotFoundException into an error, so callers such as the
     * constructor need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** The renderer for table rows */
    static class TableCacheRenderer extends DefaultTableCellRenderer {
        /**
         * The owning pane, whose data vector supplies the entry for each row.
         */
        private final FBJTableCachePane tableCachePane;

        public TableCacheRenderer(FBJTableCachePane tableCachePane) {
            super();
            this.tableCachePane = tableCachePane;
            // Opaque so the selection and background colours are painted.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            // Passes false for hasFocus, so the focused-cell border is never drawn; super also
            // resets colours and border on each call and returns this renderer.
            Component r = super.getTableCellRendererComponent(table, value,
                    isSelected, false, row, column);
            int modelColumn = table.convertColumnIndexToModel(column);
            // The value argument is ignored; every cell is drawn from the entry at the same row
            // index in data.
            FBJTableCacheEntry tableCache = (FBJTableCacheEntry) tableCachePane
                .data.get(row);

            // Centred by default; only the name column switches to left alignment.
            setHorizontalAlignment(JLabel.CENTER);
            switch (modelColumn) {
                case TABLE_CACHE_TABLE_NAME_COLUMN:
                    setHorizontalAlignment(JLabel.LEFT);
                    setValue(tableCache.tableName());
                    // Outside the mac case, adds 4 pixels of padding on each side of the name
                    // cell; the super call resets the border per cell, so other columns keep
                    // theirs.
                    if (FBJManager.vers.indexOf("mac") == -1) {
                        ((JLabel) r)
                        .setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                    }
                    break;
                case TABLE_CACHE_LOWER_COLUMN:
                    // A null limit, as for a table with no cache settings row, is shown as 0.
                    setValue((tableCache.lower() != null) ? tableCache.lower()
                            .toString() : "0");
                    break;
                case TABLE_CACHE_UPPER_COLUMN:
                    setValue((tableCache.upper() != null) ? tableCache.upper()
                            .toString() : "0");
                    break;
                case TABLE_CACHE_PERCENT_COLUMN:
                    setValue((tableCache.percent() != null) ? tableCache
                            .percent().toString() : "0");
                    break;
                case TABLE_CACHE_PERSISTENT_COLUMN:
                    setValue(tableCache.persistent() ? "Yes" : "No");
                    break;
                // Also catches any model column beyond the preload column.
                default:
                    setValue(tableCache.preload() ? "Yes" : "No");
                    break;
            }

            return r;
        }
    }

    /** The renderer for table headers */
    static class TableCacheHeaderRenderer extends DefaultTableCellRenderer {
        private final FBJTableCachePane tableCachePane;

        public TableCacheHeaderRenderer(FBJTableCachePane tableCachePane) {
            super();
            this.tableCachePane = tableCachePane;
            this.setOpaque(true);
            // Combines the look-and-feel header border with 1 pixel of horizontal padding; set
            // once, since this method never changes the border.
            this.setBorder(BorderFactory.createCompoundBorder(UIManager
                    .getBorder("TableHeader.cellBorder"), BorderFactory
                    .createEmptyBorder(0, 1, 0, 1)));
        }

        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            int modelColumn = table.convertColumnIndexToModel(column);

            // Aligns each header with its column's cells: table name left, the others centred.
            if (modelColumn == TABLE_CACHE_TABLE_NAME_COLUMN) {
                setHorizontalAlignment(JLabel.LEFT);
            } else {
                setHorizontalAlignment(JLabel.CENTER);
            }
            setValue(value);

            // Selection and focus are ignored; headers always look the same.
            return this;
        }
    }

    /**
     * A modal dialog used to display the details about the table_cache
     * selection and to allow the user to modify the settings.
     */
    public static class FBJEditTableCachePanel extends JDialog implements
        ActionListener, FBJConstants {
        private final FBJTableCachePane tableCachePane;
        /**
         * Schema name shown in the dialog; it is not edited here.
         */
        private String schemaValue;
        /**
         * The entry being edited; Update sends the field values through it.
         */
        private FBJTableCacheEntry tableCache;

        private JFormattedTextField lowerLimit;
        private JFormattedTextField upperLimit;
        private JFormattedTextField percent;
        private JCheckBox persistent, preload;

        public FBJEditTableCachePanel(FBJTableCachePane tableCachePane,
            JFrame parent, String schema, FBJTableCacheEntry table_cache) {
            // True makes the dialog modal over the parent frame.
            super(parent, true);
            this.tableCachePane = tableCachePane;

            setSize(new Dimension(300, 400));
            setLocationRelativeTo(parent);
            setTitle("Edit Table Cache");

            this.schemaValue = schema;
            this.tableCache = table_cache;

            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

            // Sizes the dialog to its contents after the components are added.
            pack();
            setResizable(false);
        }

        /** Create all GUI fields */
        private JComponent createInputPanel() {
            JPanel inputPanel = new JPanel();

            inputPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            // Every cell gets 5 pixels below and to its right; weightx 0 stops columns from taking
            // extra width.
            c.insets = new Insets(0, 0, 5, 5);
            c.weightx = 0;

            // TABLE NAME
            inputPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 5, 20));

            // Each row puts a right-aligned label in column 0 and its value left-aligned across
            // columns 1 and 2.
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            inputPanel.add(new JLabel("Table Name: "), c);
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.WEST;
            inputPanel.add(new JLabel(tableCache.tableName()), c);

            // SCHEMA NAME
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            inputPanel.add(new JLabel("Schema Name: "), c);
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.WEST;
            inputPanel.add(new JLabel(this.schemaValue), c);

            // LOWER ROW LIMIT
            c.gridx = 0;
            c.gridy = 2;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            inputPanel.add(new JLabel("Lower Row Limit: "), c);
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.WEST;
            // The integer NumberFormat parses committed text as a Long, which actionPerformed
            // casts to.
            lowerLimit = new JFormattedTextField(NumberFormat.getIntegerInstance());
            lowerLimit.setColumns(10);
            // A null limit leaves the field empty; getValue then stays null unless the user enters
            // a number.
            lowerLimit.setValue(tableCache.lower());
            inputPanel.add(lowerLimit, c);

            // UPPER ROW LIMIT
            c.gridx = 0;
            c.gridy = 3;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            inputPanel.add(new JLabel("Upper Row Limit: "), c);
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.WEST;
            upperLimit = new JFormattedTextField(NumberFormat.getIntegerInstance());
            upperLimit.setColumns(10);
            upperLimit.setValue(tableCache.upper());
            inputPanel.add(upperLimit, c);

            // PERCENT
            c.gridx = 0;
            c.gridy = 4;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.EAST;
            inputPanel.add(new JLabel("Percent: "), c);
            c.gridx = 1;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.WEST;
            percent = new JFormattedTextField(NumberFormat.getIntegerInstance());
            percent.setColumns(10);
            percent.setValue(tableCache.percent());
            inputPanel.add(percent, c);

            // CHECK BOXES

            // The first column holds an empty lead-in cell; the checkboxes
            // go into the second and third columns.

            // PERSISTENT
            c.gridx = 0;
            c.gridy = 5;
            // gridwidth stays 1 for the rest of this row, so the two checkboxes take one column
            // each.
            c.gridwidth = 1;
            // lead in box -- it's empty
            inputPanel.add(new JLabel(""), c);
            // The checkbox
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            persistent = new JCheckBox("Persistent", tableCache.persistent());
            inputPanel.add(persistent, c);

            // PRELOAD
            c.gridx = 2;
            // Preload sits right-aligned in the third column, opposite Persistent.
            c.anchor = GridBagConstraints.EAST;
            preload = new JCheckBox("Preload", tableCache.preload());
            inputPanel.add(preload, c);

            return inputPanel;
        }

        private JComponent createControlPanel() {
            JPanel controlPanel = new JPanel();

            // actionPerformed dispatches on the action commands "Cancel" and "Update".
            JButton cancelButton = new FBJButton("Cancel", this);

            JButton loadButton = new FBJButton("Update", this);

            controlPanel.add(cancelButton);
            controlPanel.add(loadButton);

            return controlPanel;
        }

        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();

            if (action.equals("Cancel")) {
                // Closes without writing anything; the pane keeps its current data.
                hide();
            } else if (action.equals("Update")) {
                // The entry compares the new values with its own and writes through the pane's
                // connection; a true result means something was saved.
                if (tableCache.checkChangesAndUpdate((Long)lowerLimit.getValue(),
                        (Long)upperLimit.getValue(), (Long)percent.getValue(),
                        persistent.isSelected(), preload.isSelected(),
                        tableCachePane.connection)) {
                    // Reloads the pane so the table shows the saved settings.
                    tableCachePane.refreshData();
                }

                // Hides the dialog whether or not anything changed, which also ends the Edit
                // action's blocking setVisible call.
                hide();
            }
        }
    }
}
