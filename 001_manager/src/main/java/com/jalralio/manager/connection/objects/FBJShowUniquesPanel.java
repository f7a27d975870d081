/*
 * Shows a table's unique constraints in a read-only grid and lets the user create or drop them
 * through the parent table panel. refresh() caches uniqueDefinitions() in the uniques vector and
 * only sets the model's row count. The cell renderer reads each row's values from that vector, so
 * row indexes, the selection and dropUniques all depend on the last refresh. Selection events
 * enable the Drop button while at least one row is selected.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJUniqueDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class FBJShowUniquesPanel extends JPanel
                implements ActionListener, ListSelectionListener, FBJConstants {

    private FBJTableDefinition tableDefinition = null;
    /**
     * Snapshot from the last refresh; row i of the grid is element i here, so it must be reloaded
     * after any change to the constraints.
     */
    private Vector    uniques = null;
    private static final String  columnNames[] = {"Constraint Name", "Columns", "Deferrable", "Check Time"};

    /**
     * These indexes follow the order of columnNames and are matched against model column indexes
     * in the renderer.
     */
    static final int    UNIQUE_COLUMN_NAME = 0;
    static final int    UNIQUE_COLUMN_COLUMNS = 1;
    static final int    UNIQUE_COLUMN_DEFERRABLE = 2;
    static final int    UNIQUE_COLUMN_CHECK_TIME = 3;

    private FBJReadOnlyTable columnTable;
    private DefaultTableModel columnModel;
    private FBJShowTablePanel parent;

    private JButton drop;

    public FBJShowUniquesPanel(FBJShowTablePanel           parent,
                          FBJTableDefinition    tableDefinition) {

        this.tableDefinition = tableDefinition;
        this.parent = parent;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(gridbag);

        //add the information pane
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 9;
        JComponent infoPane = this.getColumnInfoPane();
        gridbag.setConstraints(infoPane, c);
        this.add(infoPane);

        // The button box goes in a separate row below the grid, pushed to the right, and takes a
        // small share of the extra height.
        c.anchor = GridBagConstraints.LINE_END;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridx = 3;
        c.gridy = 1;

        JComponent listButtonPane = this.getButtonPane();
        gridbag.setConstraints(listButtonPane, c);
        this.add(listButtonPane);
    }

    public void setVisible(boolean visible) {
        if (visible)
            refresh();
        super.setVisible(visible);
    }

    /* GET COLUMN INFO PANE */
    private JComponent getColumnInfoPane() {

        columnTable = new FBJReadOnlyTable();
        columnModel = (DefaultTableModel) columnTable.getModel();
        columnModel.setColumnIdentifiers(columnNames);

        TableColumnModel tcm = columnTable.getColumnModel();
        tcm.getColumn(UNIQUE_COLUMN_NAME).setPreferredWidth(100);
        // The model holds no values, so this renderer supplies the text of the cells from the
        // uniques vector.
        columnTable.setDefaultRenderer(Object.class, new CellRenderer(this));

        JScrollPane pane = new JScrollPane(columnTable,
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        pane.getViewport().setBackground(Color.white);

        new FBJTableColumnAdjuster(columnTable);

        ListSelectionModel selectionModel = columnTable.getSelectionModel();
        selectionModel.addListSelectionListener(this);

        return pane;
    }

    /* GET BUTTONS PANE */
    private JComponent getButtonPane() {

        Box box = Box.createHorizontalBox();

        drop = (JButton) new FBJButton("Drop", this);
        JButton create = (JButton) new FBJButton("Create", this);

        box.add(drop);
        box.add(create);

        // Drop stays disabled until valueChanged sees a selection.
        drop.setEnabled(false);
        return box;
    }

    /* REFRESH DISPLAY */
    private void refresh() {

    tableDefinition.refresh();
        uniques = tableDefinition.uniqueDefinitions();
    // Only the row count is set; the cells stay empty and the renderer fills them in at paint
    // time.
    columnModel.setRowCount(uniques.size());
    // Tells the table the rows have changed so it redraws with the new count.
    columnModel.newDataAvailable(new TableModelEvent(columnModel));
    }

    /* ACTION PERFORMED */
    public void actionPerformed(ActionEvent evt) {

        String command = evt.getActionCommand();
        String dropType;

        if (command == "Create") {
            // Edit permission is checked first; after the new-unique panel returns, the grid is
            // refreshed to show the result.
            if (parent.promptForEdit(4) == true) {
                new FBJNewUniquePanel(parent, tableDefinition);
                refresh();
            }
        } else if (command == "Drop") {
            if (parent.promptForEdit(5) == true) {
                // The drop prompt differs depending on whether one row or several are selected.
                if (columnTable.getSelectedRowCount() == 1)
                  dropType = parent.promptForDrop(20);
            else
                    dropType = parent.promptForDrop(21);
                // "Cancel" aborts; "Drop Cascade" selects cascading drops and any other answer a
                // plain drop.
                if (dropType != "Cancel") {
                dropUniques(dropType == "Drop Cascade");
                    refresh();
            }
            }
        }
    }


    /* VALUE CHANGED */
    public void valueChanged(ListSelectionEvent e) {

    // Ignores intermediate events while a selection is still being dragged.
    if (e.getValueIsAdjusting())
    return;

    if (columnTable.getSelectedRowCount() == 0)
        drop.setEnabled(false);
     else
        drop.setEnabled(true);
    }

    /**
     * Maps each selected row to its cached definition and asks the parent to drop it by name.
     * Indexes refer to the snapshot from the last refresh.
     */
    private void dropUniques(boolean cascade) {

    int    rows[] = columnTable.getSelectedRows();
    FBJUniqueDefinition    ud;

    for (int i = 0; i < rows.length; i++) {
        ud =  (FBJUniqueDefinition) uniques.get(rows[i]);
        parent.dropConstraint(ud.name(), cascade);
    }
    }

    
  /* CLASS CELL RENDERER */
    static class CellRenderer extends DefaultTableCellRenderer {

        private final FBJShowUniquesPanel uniquesPanel;

        CellRenderer(FBJShowUniquesPanel uniquesPanel) {
            this.uniquesPanel = uniquesPanel;
        }

        public Component getTableCellRendererComponent(JTable table,
                    Object
        value, boolean isSelected,
                        boolean hasFocus, int row, int column) {

            // Passes false for hasFocus so the focused cell gets no focus border.
            Component renderedObject =
                            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            // Outside systems whose version string contains "mac", the border becomes 4 pixels of
            // horizontal padding.
            if (FBJManager.vers.indexOf("mac") == -1)
                ((JLabel)renderedObject).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

            FBJUniqueDefinition    ud;
            ud =  (FBJUniqueDefinition) uniquesPanel.uniques.get(row);

            // The model column index is used so values stay correct when the user reorders
            // columns.
            switch (table.convertColumnIndexToModel(column)) {

                case UNIQUE_COLUMN_NAME:
                    this.setValue(ud.name());
                    break;
                case UNIQUE_COLUMN_COLUMNS:
                    this.setValue(ud.columns());
                    break;
                case UNIQUE_COLUMN_DEFERRABLE:
                    if (ud.deferrable() == true)
                        this.setValue("Yes");
                    else
                        this.setValue("No");
                    break;
                case UNIQUE_COLUMN_CHECK_TIME:
                    this.setValue(ud.checkTime());
                    break;
                default:
                    this.setValue(null);
                    break;
            }
            return renderedObject;
        }
    }
}
