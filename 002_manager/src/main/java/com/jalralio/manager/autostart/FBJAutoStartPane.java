/*
 * Shows the databases of a chosen host with an auto start checkbox for each, and edits the startup
 * options of the selected database. updateValues asks the host through FBJExecHandler for its
 * databases and auto start info, then fills the table and two info objects: origHostInfo is the
 * snapshot as read, and newHostInfo is the working copy. The checkbox handler (tableChanged), the
 * row selection listener and actionPerformed each write into newHostInfo. optionsChanged compares
 * the copy with the snapshot, and updateFBExec sends the copy back to the host and reloads.
 * currHost, currDB and currRow tie the selected row to the text in the options pane and must be
 * updated together.
 */
package com.jalralio.manager.autostart;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJStartupOptionsPane;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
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
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The panel that displays and edits the auto start information.
 */

public class FBJAutoStartPane extends JPanel implements TableModelListener, ActionListener, FBJConstants {
    /**
     * Owner frame for the confirmation dialogs shown before changes are written.
     */
    private JFrame parent;
    /**
     * Editable host selector whose action events both apply pending changes and switch the loaded
     * host.
     */
    private FBJComboBox hosts;
    private JTable table;
    /**
     * Card panel that shows the options editor, the "not enabled" message or the "no databases"
     * message, each chosen by card name.
     */
    private JComponent autoStartOptionsControlPane;
    private FBJStartupOptionsPane options;
    private CardLayout autoStartLayout;
    /**
     * Host whose data is loaded. It starts empty, so the first load treats any host as new.
     */
    private String currHost;
    /**
     * Database name of the selected row. It is used to select the same database again when the
     * same host is reloaded.
     */
    private String currDB;
    /**
     * Snapshot of the host's auto start entries, trimmed to the databases that are actually
     * listed.
     */
    private FBJAutoStartInfo origHostInfo;
    /**
     * Working copy that the UI edits and that updateFBExec sends to the host.
     */
    private FBJAutoStartInfo newHostInfo;
    /**
     * Row whose options are in the options pane. Its text is saved into newHostInfo before the
     * pane shows another row or host.
     */
    private int currRow = 0;
    private boolean initWidths = false;
    private ComponentAdapter panelAdapter;
    private ResourceBundle strings = FBJManager.resbundle;


    /**
     * Puts the host box on top, the database table below it, and the options cards beside the
     * table with the apply button under them. Weighty 9.0 gives the table most of the extra
     * vertical space.
     */
    public FBJAutoStartPane(JFrame parent) {
        this.parent = parent;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.insets = new Insets(1, 1, 1, 1);

        // the host combo box
        //
        hosts = new FBJComboBox(FBJManager.prefs.getRegisteredHostNames());
        hosts.setEditable(true);
        hosts.setRenderer(new FBJComboBoxRenderer());
        layout.setConstraints(hosts, c);
        add(hosts);
        // The listener is added only after the box is filled, so the initial items do not trigger
        // an apply or a reload.
        hosts.addActionListener(this);

        // the db table
        //
        JComponent databasePane = getDatabasePane();
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 9.0;
        layout.setConstraints(databasePane, c);
        add(databasePane);

        // the options pane
        //
        autoStartOptionsControlPane = getAutoStartOptionsControlPane();
        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        layout.setConstraints(autoStartOptionsControlPane, c);
        add(autoStartOptionsControlPane);

        // the apply button
        //
        FBJButton applyButton = new FBJButton("Apply Changes", this);
        c.gridx = 1;
        c.gridy = 2;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        layout.setConstraints(applyButton, c);
        add(applyButton);

        // Empty values match no host or database, so the first load starts at row 0.
        currHost = "";
        currDB = "";

        // make the hosts combo box the default focus
        //
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
                public Component getDefaultComponent(Container container) {
                    return hosts;
                }
            });

    }

    /**
     * Each time the pane is shown, it puts the keyboard focus on the host box.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible)
            hosts.requestFocus();
    }

    /**
     * set the data for the table. This will fetch the available databases from the current host.
     * @param		none
     * @return		void
     */
    public void update() {
        // The listener is removed while the items are rebuilt, because each add or select would
        // otherwise fire comboBoxChanged and run the apply-and-reload path.
        hosts.removeActionListener(this);
        hosts.removeAllItems();
        Vector hostsList = FBJManager.prefs.getRegisteredHostNames();
        int count = 0;
        int selCount = 0;

        // Finds the index of the previously loaded host; if it is gone, index 0 is used. For
        // example, with hosts [a, b, c] and currHost "b", selCount becomes 1.
        while (count < hostsList.size()) {
            hosts.addItem(hostsList.get(count));
            if (((String)hostsList.get(count)).equals(currHost))
                selCount = count;
            count++;
        }

        hosts.setSelectedIndex(selCount);
        updateValues((String)hosts.getSelectedItem());
        hosts.addActionListener(this);
        // Removing before adding keeps exactly one registration of this pane on the table model.
        table.getModel().removeTableModelListener(this);
        table.getModel().addTableModelListener(this);
    }

    /**
     * Prompt for and then save changes before the view changes.
     * @param		none
     * @return		void
     */
    public void promptForChanges() {
        // Same steps as the host-switch path in actionPerformed: fold the current row's option
        // text into newHostInfo if its box is checked, then ask before writing only if the copy
        // differs from the snapshot. An empty table skips everything.
        if (table.getRowCount() > 0) {
            Boolean b = (Boolean)table.getValueAt(currRow, table.convertColumnIndexToView(1));
            if (b.booleanValue()) {
                String s = options.toString();
                String s1 = (String)table.getValueAt(currRow, table.convertColumnIndexToView(0));
                newHostInfo.replaceOptions(s1, s);
            }
            if (optionsChanged()) {
                Object [] args = {currHost};
                FBJMessageDialog dialog = new FBJMessageDialog(parent, 3, args);
                if (dialog.getValue().equals("OK")) {
                    updateFBExec();
                }
            }
        }
    }

    private JComponent getDatabasePane() {
        Vector colNames = new Vector(2);

        // Model column 0 holds the database name and column 1 a Boolean auto start flag. The
        // header texts come from the resource bundle.
        colNames.add(strings.getString("database"));
        colNames.add(strings.getString("autoStartColumnName"));

        table = new FBJDatabaseTable(colNames);

        table.setPreferredScrollableViewportSize(new Dimension(200, 100));

        // Create the scroll pane and add the table to it.
        //
        JScrollPane scrollPane = new JScrollPane(table,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setBackground(Color.white);

        // widths for any JTable colums can be set here
        //
        TableColumn col = table.getColumnModel().getColumn(1);
        // Sets a fixed preferred width for the checkbox column. The name column is sized next.
        col.setPreferredWidth(100);

        // adjust the width of the table column to the longest string
        //
        new FBJTableColumnAdjuster(table);

        return scrollPane;
    }

    private JComponent getAutoStartOptionsControlPane() {

        // A CardLayout shows the first card added, so the options editor is visible until a card
        // is picked by name.
        autoStartLayout = new CardLayout(3, 3);
        autoStartOptionsControlPane = new JPanel();
        autoStartOptionsControlPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        autoStartOptionsControlPane.setLayout(autoStartLayout);
        options = new FBJStartupOptionsPane();
        autoStartOptionsControlPane.add(options, "Options");
        autoStartOptionsControlPane.add(getNotAvailablePane(), "NAPane");
        autoStartOptionsControlPane.add(getNoDatabasesPane(), "NoHostPane");

        return autoStartOptionsControlPane;
    }

    private JComponent getNotAvailablePane() {
        JPanel p = new JPanel();

        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        p.add(new FBJLabel(strings.getString("autoStartNotEnabled"), SwingConstants.CENTER), "Center");

        return p;
    }

    private JComponent getNoDatabasesPane() {
        JPanel p = new JPanel();

        p.setLayout(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        p.add(new FBJLabel(strings.getString("autoStartUnknownHost"), SwingConstants.CENTER), "Center");

        return p;
    }

    /**
     * Reloads the table for a host. On any failure the database list stays empty and the snapshot
     * is an empty info, so the table empties and the no-databases card appears.
     */
    private void updateValues(String host) {
        boolean sameHost = false;

        Vector dbs = new Vector();

        try {
            // fetch the available databases from the FBExecutive
            //
            FBJExecHandler fbExec = new FBJExecHandler(host);
            dbs = fbExec.availableDatabases();
            origHostInfo = fbExec.getAutoStartInfo();
            fbExec.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            origHostInfo = new FBJAutoStartInfo();
        }

        // check to see if we are still looking at the same host
        // 
        if (currHost != null && host.equals(currHost))
            sameHost = true;
        else
            currHost = host;

        currRow = 0;

        // set the original autostart db information
        //
        newHostInfo = new FBJAutoStartInfo();

        FBJAutoStartInfo newOrigHostInfo = new FBJAutoStartInfo();
        // populate the list of available databases
        //
        Vector tableData = new Vector(dbs.size());

        int count = 0;
        while (count < dbs.size()) {
            Object[] databaseRow = new Object[2];

            databaseRow[0] = dbs.get(count);
            String dbname = (String)databaseRow[0];

            // see if we need to reposition the current selected row
            //
            if (sameHost && currDB.equals(dbname))
                currRow = count;

            // get the auto start options for the database
            //
            String autostartOptions = null;
            if ((autostartOptions = origHostInfo.getOptionsForDatabase(dbname)) != null) {
                newHostInfo.addInfo(dbname, autostartOptions);
                newOrigHostInfo.addInfo(dbname, autostartOptions);
            }
            // A database counts as auto started whenever the host returned non-null options for
            // it, even an empty string.
            databaseRow[1] = new Boolean(autostartOptions != null);
            tableData.add(databaseRow);
            count++;
        }

        origHostInfo = newOrigHostInfo;

        // add all databases into the table if one exists
        //
        ((FBJDatabaseTable)table).setData(tableData);
        table.getModel().removeTableModelListener(this);
        table.getModel().addTableModelListener(this);

        // Loads the selected row's stored options into the editor and selects the row. The
        // selection listener then shows the matching card.
        if (dbs.size() > 0) {
            String options = null;
            options = origHostInfo.getOptionsForDatabase((String)dbs.get(currRow));
            if (options != null) {
                this.options.setOptions(options);
            }
            ((FBJDatabaseTable)table).setRowSelection(currRow);
        } else {
            // No databases or a failed fetch shows the message card keyed "autoStartUnknownHost".
            autoStartLayout.show(autoStartOptionsControlPane, "NoHostPane");
        }
    }

    // table data changed
    //
    public void tableChanged(TableModelEvent e) {
        // Whole-table events carry column -1 and header events carry row -1. Only single-cell
        // edits, such as the checkbox edits fired by the model's setValueAt, pass this guard.
        int firstRow = e.getFirstRow();
        int col = e.getColumn();

        // check for other events
        //
        if (firstRow < 0 || col < 0)
            return;

        // JTable.getValueAt takes view indices, so model columns are converted in case the user
        // reordered the columns.
        Object modelValue = table.getValueAt(firstRow, table.convertColumnIndexToView(col));
        String dbName = (String)table.getValueAt(firstRow, table.convertColumnIndexToView(0));
        // check the value of the autostart checkbox
        //
        Boolean b = ((Boolean)modelValue).booleanValue();
        // Unchecking removes the database's entry from the working copy and shows the "not
        // enabled" card.
        if (!b) {
            autoStartLayout.show(autoStartOptionsControlPane, "NAPane");
            String dbname = (String)table.getValueAt(firstRow, table.convertColumnIndexToView(0));
            newHostInfo.removeInfo(dbname);
        } else { // load the options for this db
            // Checking asks the host for the database's options. If that fails, the text stays
            // empty. The editor shows the fetched text only when the edited row is the current
            // row.
            String options = "";
            try {
                FBJExecHandler fbExec = new FBJExecHandler(currHost);
                options = fbExec.getOptionsForDatabaseNamed(dbName);
                fbExec.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                System.out.println(exception.getMessage());
                origHostInfo = new FBJAutoStartInfo();
            }

            if (firstRow == currRow) // the current row was touched, update ui
                this.options.setOptions(options);

            // The entry is added with empty text. The real text is stored by replaceOptions when
            // the row is left, the host changes or changes are applied.
            newHostInfo.addInfo(dbName, "");
            autoStartLayout.show(autoStartOptionsControlPane, "Options");
        }
    }

    // apply button pressed or host combo box changed
    // check for option changes made as well
    //
    public void actionPerformed(ActionEvent e) {
        // "comboBoxEdited" adds the typed host name as a new item when it is not empty. Apply and
        // "comboBoxChanged" first save and compare the current edits, then a host change loads the
        // new host.
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals("comboBoxEdited")) {
            String sel = (String)hosts.getSelectedItem();
            if (sel.length() > 0) {
                hosts.addItem(sel);
            }
        } else if (actionCommand == "Apply Changes" ||
                   actionCommand.equals("comboBoxChanged")) {
            // The current row's options must go into newHostInfo before the comparison, because
            // the pane text is only copied on row change or here.
            if (table.getRowCount() > 0) {
                Boolean b = (Boolean)table.getValueAt(currRow, table.convertColumnIndexToView(1));
                if (b.booleanValue()) {
                    String s = options.toString();
                    String s1 = (String)table.getValueAt(currRow, table.convertColumnIndexToView(0));
                    newHostInfo.replaceOptions(s1, s);
                }

                // check to see if anything really did change
                //
                if (optionsChanged()) {
                    boolean updateInfo = false;
                    // Apply writes without asking. A host change first shows the confirmation
                    // dialog for currHost and writes only on "OK".
                    if (actionCommand == "Apply Changes")
                        updateInfo = true;
                    else {
                        Object [] args = {currHost};
                        FBJMessageDialog dialog = new FBJMessageDialog(parent, 3, args);
                        if (dialog.getValue().equals("OK"))
                            updateInfo = true;
                    }

                    if (updateInfo) {
                        updateFBExec();
                    }
                }
            }

            // The reload comes after the save step, because updateValues replaces newHostInfo and
            // currHost. Reloading first would drop the edits or send them to the wrong host.
            if (actionCommand.equals("comboBoxChanged")) {
                Object o = hosts.getSelectedItem();
                String host = (String)o;
                if (host.length() > 0) {
                    updateValues((String)o);
                }
            }
        }
    }

    // see if the user changed any options
    //
    private boolean optionsChanged() {
        // Compares the string forms of the working copy and the snapshot. For example, adding an
        // entry B="" to a copy that otherwise matches the snapshot makes them differ.
        int count = 0;

        if (!newHostInfo.toString().equals(origHostInfo.toString())) {
            return true;
        }

        return false;

    }

    // set the new options in the FBExecutive
    //
    private void updateFBExec() {
        // Sends the working copy to currHost and then reloads, so the snapshot matches what was
        // written and optionsChanged returns false again. On an exception nothing is reloaded and
        // the edits stay in memory.
        if (currHost != null) {
            try {
                FBJExecHandler fbExec = new FBJExecHandler(currHost);
                fbExec.setAutoStartInfo(newHostInfo, currHost);
                fbExec.close();
                // reload the host info
                updateValues(currHost);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println(ex.getMessage());
            }
        }
    }

    /**
     * Two-column table whose model reads a Vector of Object[2] rows, with custom renderers,
     * single-row selection and Tab handling.
     */
    public class FBJDatabaseTable extends JTable {
        private Vector data;
        private Vector columnNames;
        private TableCellRenderer boolRenderer;

        public FBJDatabaseTable(Vector colNames) {
            super();
            setDefaultRenderer(Object.class, new CellRenderer());
            setIntercellSpacing(new Dimension(0, 1));
            setRowHeight(18);
            getTableHeader().setDefaultRenderer(new HeaderRenderer());
            setGridColor(Color.white);

            // set up a boolean renderer
            //
            boolRenderer = getDefaultRenderer(Boolean.class);
            setDefaultRenderer(Boolean.class, new CellRenderer());
            columnNames = colNames;
            data = new Vector(0);

            // setup a model for this table
            //
            setModel(new AbstractTableModel() {
                    public String getColumnName(int column) {
                        return columnNames.elementAt(column).toString();
                    }
                    public int getRowCount() { return data.size(); }
                    public int getColumnCount() { return columnNames.size(); }
                    public Object getValueAt(int row, int col) {
                        Object[] dataRow = (Object[])data.elementAt(row);
                        return dataRow[col];
                    }
                    // This method is used by the table classes to discover each column's type.
                    // It is used by the renderers and editor for that column.  In this implementation
                    // it uses the class of the first row's data.
                    //
                    public Class getColumnClass(int c) {
                        return getValueAt(0, c).getClass();
                    }
                    // only the autostart column is editable
                    //
                    public boolean isCellEditable(int row, int col) {
                        // Checking or unchecking column 1 reaches setValueAt, which starts
                        // tableChanged in the outer pane.
                        if (col == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    // store the new value and notify the listeners
                    //
                    public void setValueAt(Object value, int row, int col) {
                        // Writes into the shared row array in place, then fires a single-cell
                        // event that carries the row and column.
                        Object[] dataRow = (Object[])data.elementAt(row);
                        dataRow[col] = value;
                        fireTableCellUpdated(row, col);
                    }
                });

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Adjusting and empty selections are ignored, so each finished selection
                        // is handled once.
                        if (e.getValueIsAdjusting())
                            return;

                        ListSelectionModel lsModel = (ListSelectionModel)e.getSource();
                        if (lsModel.isSelectionEmpty()) {
                            return;
                        } else {
                            // Saves the text of the row being left before currRow is overwritten.
                            // Reversing this order would store the text under the new row's
                            // database.
                            Boolean b = (Boolean)getValueAt(currRow, convertColumnIndexToView(1));
                            if (b.booleanValue()) {
                                String s = options.toString();
                                String s1 = (String)getValueAt(currRow, convertColumnIndexToView(0));
                                newHostInfo.replaceOptions(s1, s);
                            }

                            int selectedRow = lsModel.getMinSelectionIndex();
                            currRow = selectedRow;
                            currDB = (String)getValueAt(selectedRow, convertColumnIndexToView(0));
                            b = (Boolean)getValueAt(currRow, convertColumnIndexToView(1));
                            if (b.booleanValue()) {
                                autoStartLayout.show(autoStartOptionsControlPane, "Options");
                                // The text comes from the working copy, so options edited earlier
                                // in this session come back when the row is reselected.
                                options.setOptions(newHostInfo.getOptionsForDatabase(currDB));
                                requestFocus();
                            } else {
                                autoStartLayout.show(autoStartOptionsControlPane, "NAPane");
                            }
                        }
                    }
                });

            // CellRenderer colors depend on whether the table owns focus, so the selected row is
            // repainted each time focus changes.
            if (!FBJCommon.ismac()) {
                addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent fe) {
                            int selectedRow = getSelectedRow();
                            if (selectedRow >= 0)
                                ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow,
                                                                                      selectedRow);
                        }

                        public void focusLost(FocusEvent fe) {
                            int selectedRow = getSelectedRow();
                            if (selectedRow >= 0)
                                ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow,
                                                                                      selectedRow);
                        }
                    });
            }
        }

        /**
         * Selects exactly one row, which runs the selection listener when the selection changes.
         */
        public void setRowSelection(int row) {
            setRowSelectionInterval(row, row);
        }

        public void setData(Vector d) {
            // Replaces the row vector by reference and fires a data-changed event so the view
            // rereads every row.
            data = d;
            ((AbstractTableModel)dataModel).fireTableDataChanged();
        }

        protected void processKeyEvent(KeyEvent ke) {
            // Tab moves focus out of the table, backward with Shift, instead of moving between
            // cells. Every Tab event is consumed, but only KEY_TYPED moves the focus, so one press
            // moves it once.
            if (ke.getKeyChar() == KeyEvent.VK_TAB) {
                if (ke.getID() == KeyEvent.KEY_TYPED) {
                    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    if (ke.isShiftDown())
                        manager.focusPreviousComponent();
                    else
                        manager.focusNextComponent();
                }

                ke.consume();
            } else {
                super.processKeyEvent(ke);
            }
        }

        /**
         * Header cells are left-aligned, except that the auto start column's header is centered
         * over its checkboxes.
         */
        class HeaderRenderer extends FBJDefaultTableCellRenderer {
            public HeaderRenderer() {
                super();
                setOpaque(true);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
                                                             BorderFactory.createEmptyBorder(0, 1, 0, 1)));
            }

            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int col) {

                // The check uses the model index, so the centering follows the checkbox column
                // even after the columns are moved.
                int colIndex = table.convertColumnIndexToModel(col);
                if (colIndex == 1) {
                    this.setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    this.setHorizontalAlignment(SwingConstants.LEFT);
                }

                setValue(value);
                return this;
            }

        }


        /**
         * Boolean cells use the stock checkbox renderer and other cells the default label, padded
         * 4 pixels on each side except on Mac. Focus is always passed as false, so no cell focus
         * border is drawn.
         */
        class CellRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int col) {

                Component component;
                if (value instanceof Boolean) {
                    component = boolRenderer.getTableCellRendererComponent(table,
                                                                           value,
                                                                           isSelected,
                                                                           false,
                                                                           row,
                                                                           col);
                } else {
                    super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
                    if (!FBJCommon.ismac())
                        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

                    component = this;
                }

                // The final colors depend on the selection and on whether the whole table has
                // focus, which is why the focus listener repaints the selected row.
                FBJCommon.setTableCellColors(component, isSelected, table.isFocusOwner());

                return component;
            }
        }

    }

}
