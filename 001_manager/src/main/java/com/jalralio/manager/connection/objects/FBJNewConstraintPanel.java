/*
 * Builds a modal dialog that assembles and runs an "alter table ... add" statement adding a
 * constraint to one table. The constructor lays out the name field, the deferrable options and the
 * buttons in a single grid panel. A caller then adds either a two-table column picker or a
 * free-text definition area into row 2 of that panel, and hasColumns records which one doSQL
 * reads. Add and Delete move column names into the chosen-columns model. Create is enabled only
 * while that model has rows or the text area is non-empty.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

public class FBJNewConstraintPanel extends JDialog implements ActionListener, FBJConstants {
    protected JTextField name;
    protected JCheckBox deferrable;
    protected JRadioButton immediate;
    protected JRadioButton deferred;
    protected JButton createButton;
    protected FBJTableDefinition tableDefinition;
    protected FBJSharedConnection connection;
    private ResourceBundle strings;
    private FBJReadOnlyTable columnTable;
    private FBJConstraintTable constraintColumnTable;
    /**
     * Vector of FBJColumnDefinition; its indices match the row numbers of columnTable, which both
     * the renderer and the Add action rely on.
     */
    private Vector columnDefinitions;
    /**
     * Chooses the constraint body source in doSQL: true reads chosen column names, false reads the
     * free-text document; set by whichever entry pane was built last.
     */
    private boolean hasColumns;
    /**
     * Only assigned by getConstraintEntryPane, so doSQL reads it only when hasColumns is false.
     */
    private Document constraintDefinitionDocument;
    /**
     * Lazily cached Class objects, filled on first use through classForName.
     */
    static Class objectClass;
    static Class imageLocatorClass;

    public FBJNewConstraintPanel(JFrame p, FBJTableDefinition def) {
        super(p, true);
        this.hasColumns = false;
        this.strings = FBJManager.resbundle;
        this.tableDefinition = def;
        this.columnDefinitions = this.tableDefinition.columnDefinitions();
        this.connection = this.tableDefinition.connection();
        this.setSize(new Dimension(500, 500));
        this.setLocationRelativeTo(p);
        this.setResizable(false);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases the dialog just as
        // Cancel does.
        this.setDefaultCloseOperation(2);
        String databaseName = this.connection.getDatabaseName();
	// Title reads like "<createConstraint>: T - db <on> host <as> user", with the bracketed words
	// taken from the resource bundle.
	StringBuffer buf = new StringBuffer();
	buf.append(strings.getString("createConstraint"));
	buf.append(": ");
	buf.append(def.name());
	buf.append(" - ");
	buf.append(databaseName);
	buf.append(" ");
	buf.append(strings.getString("on"));
	buf.append(" ");
	buf.append(connection.getHostName());
	buf.append(" ");
	buf.append(strings.getString("as"));
	buf.append(" ");
	buf.append(connection.getUserName());
        this.setTitle(buf.toString());
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel pane = new JPanel(gb);
        pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // 21 is LINE_START, gridwidth 0 is REMAINDER and fill 2 is HORIZONTAL, so the name row and
        // the deferred row each span the full width and stretch sideways.
        gbc.anchor = 21;
        gbc.gridwidth = 0;
        gbc.fill = 2;
        gbc.weightx = 6.0;
        gbc.weighty = 1.0;
        pane.add(this.getConstraintNamePane(), gbc);
        gbc.gridy = 1;
        pane.add(this.getDeferredPane(), gbc);
        gbc.anchor = 10;
        gbc.gridwidth = 0;
        gbc.fill = 2;
        gbc.gridx = 0;
        // Buttons go in row 4, which leaves row 2 free for whichever entry pane is added later.
        gbc.gridy = 4;
        gbc.weightx = 6.0;
        gbc.weighty = 1.0;
        pane.add(this.getButtonPane(), gbc);
        this.getContentPane().add(pane);
    }

    protected void getColumnsEntryPane() {
        GridBagConstraints gbc = new GridBagConstraints();
        // Assumes the constructor already added the grid panel as the content pane's first
        // component; rows 0, 1 and 4 are taken, so these scroll panes land in row 2.
        JPanel gridPane = (JPanel)this.getContentPane().getComponent(0);
        String[] header = new String[]{"Columns"};
        this.columnTable = new FBJReadOnlyTable();
        DefaultTableModel dtm = (DefaultTableModel)this.columnTable.getModel();
        dtm.setColumnIdentifiers(header);
        // Cells are left empty; only the row count matters, because CellRenderer draws each row's
        // name straight from columnDefinitions.
        dtm.setRowCount(this.columnDefinitions.size());
        dtm.newDataAvailable(new TableModelEvent(dtm));
        this.columnTable.setDefaultRenderer(objectClass == null ? (objectClass = FBJNewConstraintPanel.classForName("java.lang.Object")) : objectClass, new CellRenderer(this));
        this.columnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
        // 22 and 32 keep both the vertical and horizontal scroll bars always visible.
        JScrollPane sp = new JScrollPane(this.columnTable, 22, 32);
        sp.getViewport().setBackground(Color.white);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 2.0;
        gbc.weighty = 10.0;
        gbc.anchor = 21;
        gridPane.add(sp, gbc);
        this.constraintColumnTable = new FBJConstraintTable(this);
        this.constraintColumnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
        JScrollPane sp2 = new JScrollPane(this.constraintColumnTable, 22, 32);
        sp2.getViewport().setBackground(Color.white);
        gbc.gridx = 2;
        gbc.gridwidth = 0;
        gbc.anchor = 22;
        // Available columns sit at gridx 0 (LINE_START), the Add/Delete selector at gridx 1 and
        // the chosen columns at gridx 2 (LINE_END), all in row 2.
        gridPane.add(sp2, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = 0;
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        gbc.anchor = 10;
        gridPane.add(this.getSelectorPane(), gbc);
        this.hasColumns = true;
    }

    protected void getConstraintEntryPane() {
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel gridPane = (JPanel)this.getContentPane().getComponent(0);
        JTextArea textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        this.constraintDefinitionDocument = textArea.getDocument();
        this.constraintDefinitionDocument.addDocumentListener(new FBJDocumentListener());
        // 20 shows the vertical bar as needed and 31 never shows a horizontal bar, which suits the
        // word-wrapping text area.
        JScrollPane sp = new JScrollPane(textArea, 20, 31);
        sp.getViewport().setBackground(Color.white);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 6.0;
        gbc.weighty = 10.0;
        gbc.anchor = 21;
        gridPane.add(sp, gbc);
        this.hasColumns = false;
    }

    private JComponent getConstraintNamePane() {
        Box box = Box.createHorizontalBox();
        // 11 is SwingConstants.TRAILING, aligning the label text toward the field.
        JLabel prompt = new JLabel("Optional Constraint Name: ", 11);
        this.name = new JTextField();
        box.add(prompt);
        box.add(this.name);
        return box;
    }

    private JComponent getDeferredPane() {
        Box box = Box.createHorizontalBox();
        this.deferrable = new JCheckBox("Deferrable");
        box.add(this.deferrable);
        // The checkbox's action command is its text, "Deferrable", which actionPerformed matches
        // to enable or reset the radio buttons.
        this.deferrable.addActionListener(this);
        box.add(this.getRadioButtonPane());
        return box;
    }

    private JComponent getSelectorPane() {
        Box box = Box.createVerticalBox();
        // Icons are resolved relative to the image locator class, so the png files must sit in
        // that class's package on the classpath.
        ImageIcon selectIcon = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = FBJNewConstraintPanel.classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("select_box.png"));
        FBJButton selectBtn = new FBJButton("", this);
        // Explicit commands "Add" and "Delete" are what actionPerformed dispatches on, since both
        // buttons have empty labels.
        selectBtn.setActionCommand("Add");
        selectBtn.setUI(new BasicButtonUI());
        selectBtn.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        selectBtn.setIcon(selectIcon);
        box.add(selectBtn);
        ImageIcon deselectIcon = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = FBJNewConstraintPanel.classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("deselect_box.png"));
        FBJButton deselectBtn = new FBJButton("", this);
        deselectBtn.setActionCommand("Delete");
        deselectBtn.setUI(new BasicButtonUI());
        deselectBtn.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        deselectBtn.setIcon(deselectIcon);
        box.add(deselectBtn);
        return box;
    }

    private JComponent getRadioButtonPane() {
        Box box = Box.createVerticalBox();
        ButtonGroup group = new ButtonGroup();
        this.immediate = new JRadioButton("Initially Immediate", true);
        this.immediate.addActionListener(this);
        this.deferred = new JRadioButton("Initially Deferred");
        // Starts disabled because Deferrable starts unchecked; actionPerformed enables it when the
        // box is ticked.
        this.deferred.setEnabled(false);
        this.deferred.addActionListener(this);
        group.add(this.immediate);
        group.add(this.deferred);
        box.add(this.immediate);
        box.add(this.deferred);
        return box;
    }

    private JComponent getButtonPane() {
        JPanel box = new JPanel(new GridLayout(1, 2));
        FBJButton cancelButton = new FBJButton("Cancel", this);
        this.createButton = new JButton("Create");
        box.add(cancelButton);
        box.add(this.createButton);
        // Stays disabled until a column is chosen or definition text is typed.
        this.createButton.setEnabled(false);
        return box;
    }

    /**
     * Builds the statement by string concatenation in a fixed order: table, optional name, expr,
     * parenthesised body, then deferral clauses. expr is appended right after the name with no
     * separator added here. Example with no name, expr "unique" and chosen columns A and B: alter
     * table <qualified> add unique ("A","B");
     */
    public void doSQL(String expr) {
        String sql = "alter table " + this.tableDefinition.qualifiedName() + " add ";
        String constraintName = this.name.getText().trim();
        if (constraintName.length() > 0) {
            // The name is qualified with the table's schema and both parts are double-quoted,
            // keeping their exact case.
            sql = sql + "constraint \"" + this.tableDefinition.schemaName() + "\".\"" + constraintName + "\"";
        }
        sql = sql + expr + " (";
        if (this.hasColumns) {
            int columnCount = this.constraintColumnTable.getRowCount();
            for (int ix = 0; ix < columnCount; ++ix) {
                sql = sql + "\"";
                sql = sql + (String)this.constraintColumnTable.getValueAt(ix, 0);
                sql = sql + "\"";
                // Skips the comma after the last name, so two columns give "A","B" rather than
                // "A","B",.
                if (ix >= columnCount - 1) continue;
                sql = sql + ",";
            }
        } else {
            try {
                String text = this.constraintDefinitionDocument.getText(0, this.constraintDefinitionDocument.getLength());
                sql = sql + text;
            }
            catch (Exception e) {}
        }
        sql = sql + ")";
        if (this.deferrable.isSelected()) {
            sql = sql + " deferrable";
        }
        // deferred can only be selected while deferrable is ticked, because unticking resets the
        // radio pair, so "initially deferred" always follows "deferrable" here.
        if (this.deferred.isSelected()) {
            sql = sql + " initially deferred";
        }
        sql = sql + ";";
        try {
            this.tableDefinition.connection().execute(sql);
        }
        catch (Exception e) {
            this.dispose();
            this.connection.showErrorDialog(this, e, 19);
        }
        this.dispose();
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        // Actions are matched by reference against literal strings, which works for the commands
        // set in this class because identical literals share one instance.
        if (action == "Delete") {
            this.constraintColumnTable.getColumnDataModel().deleteRows();
            if (this.constraintColumnTable.getRowCount() > 0) {
                this.createButton.setEnabled(true);
            } else {
                this.createButton.setEnabled(false);
            }
        } else if (action == "Add") {
            // Selected indices of columnTable map directly into columnDefinitions; names already
            // chosen are ignored by addRow.
            int[] selectedRows = this.columnTable.getSelectedRows();
            for (int ix = 0; ix < selectedRows.length; ++ix) {
                int selectedRow = selectedRows[ix];
                FBJColumnDefinition colDef = (FBJColumnDefinition)this.columnDefinitions.get(selectedRow);
                this.constraintColumnTable.getColumnDataModel().addRow(colDef.name());
            }
            if (this.constraintColumnTable.getRowCount() > 0) {
                this.createButton.setEnabled(true);
            } else {
                this.createButton.setEnabled(false);
            }
        } else if (action == "Cancel") {
            this.dispose();
        } else if (action == "Deferrable") {
            if (this.deferrable.isSelected()) {
                this.deferred.setEnabled(true);
            } else {
                // Unticking Deferrable forces Initially Immediate back on and locks Initially
                // Deferred, so no deferred state is left without deferrable.
                this.immediate.setSelected(true);
                this.deferred.setEnabled(false);
            }
        }
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
     * used inside field-initialising expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    class FBJDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        public void insertUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        public void removeUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        /**
         * Enables Create whenever the document holds at least one character, on every insert,
         * remove or attribute change; any exception leaves it disabled.
         */
        public void disableIfNotEqual() {
            try {
                FBJNewConstraintPanel.this.createButton.setEnabled(FBJNewConstraintPanel.this.constraintDefinitionDocument.getLength() > 0);
            }
            catch (Exception e) {
                FBJNewConstraintPanel.this.createButton.setEnabled(false);
            }
        }
    }

    static class CellRenderer
    extends DefaultTableCellRenderer {
        private final FBJNewConstraintPanel owner;

        public CellRenderer(FBJNewConstraintPanel o) {
            this.owner = o;
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passes false for hasFocus so no focus border is drawn on the focused cell.
            Component ret = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            // Ignores the model value and looks up the name by row, so row N always shows
            // columnDefinitions element N.
            FBJColumnDefinition col = (FBJColumnDefinition)this.owner.columnDefinitions.get(row);
            this.setValue(col.name());
            return ret;
        }
    }

    private static class FBJConstraintTable
    extends FBJReadOnlyTable {
        private final FBJNewConstraintPanel owner;

        public FBJConstraintTable(FBJNewConstraintPanel o) {
            this.owner = o;
            this.setModel(new ColumnDataModel(this));
        }

        public ColumnDataModel getColumnDataModel() {
            return (ColumnDataModel)this.getModel();
        }

        /**
         * Holds the chosen column names as a Vector of Strings in one column, in the order they
         * were added, which is the order doSQL writes them.
         */
        static class ColumnDataModel
        extends AbstractTableModel {
            private Vector data;
            private final FBJConstraintTable table;

            public ColumnDataModel(FBJConstraintTable t) {
                this.table = t;
                this.data = new Vector();
            }

            public String getColumnName(int c) {
                return "Columns";
            }

            public int getRowCount() {
                return this.data.size();
            }

            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int col) {
                return this.data.elementAt(row);
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            public void addRow(String name) {
                // Duplicates are dropped, so adding the same column twice keeps a single entry and
                // fires no event.
                if (this.data.contains(name)) {
                    return;
                }
                int row = this.data.size();
                this.data.add(name);
                this.fireTableRowsInserted(row, row);
            }

            public void deleteRows() {
                int[] selectedRows = this.table.getSelectedRows();
                // Walks selected rows from last to first, since getSelectedRows is ascending; with
                // rows 1 and 3 selected, 3 is removed first so row 1 still points at the right
                // element.
                for (int ix = selectedRows.length - 1; ix >= 0; --ix) {
                    int row = selectedRows[ix];
                    this.data.remove(row);
                    this.fireTableRowsDeleted(row, row);
                }
            }
        }
    }
}
