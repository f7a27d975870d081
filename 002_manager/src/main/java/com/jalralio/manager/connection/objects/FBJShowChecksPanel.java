/*
 * Tab panel that lists a table's check constraints, with buttons to create or drop them. Each time
 * the panel is shown it reloads the table definition and copies its check definitions into a
 * vector. It then sets the model's row count to match. The model holds no values, because the cell
 * renderer reads each row straight from that vector. Create and Drop go through the owning table
 * panel for the edit and drop prompts, and each change is followed by a refresh.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJCheckDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

public class FBJShowChecksPanel extends JPanel implements ActionListener, ListSelectionListener, FBJConstants {

  private static final String[] columnNames = {
    "Constraint Name",
    "Condition",
    "Deferrable",
    "Check Time"
  };

  /**
   * Model indexes of the four headers in columnNames; the renderer switches on these after
   * converting the view column.
   */
  final static int CHECK_COLUMN_NAME            = 0;
  final static int CHECK_COLUMN_CONDITION       = 1;
  final static int CHECK_COLUMN_DEFERRABLE      = 2;
  final static int CHECK_COLUMN_CHECK_TIME      = 3;



  private FBJTableDefinition tableDefinition;

  /**
   * FBJCheckDefinition entries in table row order; null until the first refresh, which
   * setVisible(true) triggers.
   */
  private Vector checks = null;

  private FBJReadOnlyTable columnTable;
  private DefaultTableModel columnModel;
  private FBJShowTablePanel parent;

  private JButton drop;

  public FBJShowChecksPanel( FBJShowTablePanel parent, FBJTableDefinition tableDefinition ) {

    this.tableDefinition           = tableDefinition;
    this.parent                    = parent;

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);

    // Layout the columns panel
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    // The table gets weight 9 against 1 for the button row, so it receives nine tenths of any
    // extra height.
    gbc.weighty = 9.0;
    JComponent pane = getColumnInfoPane();
    gbl.setConstraints(pane, gbc);
    add(pane);

    // Layout the action buttons
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = 1;
    // The buttons sit at the right end of row 1.
    gbc.gridx = 3; gbc.gridy = 1;
    pane = getButtonPane();
    gbl.setConstraints(pane, gbc);
    add(pane);

  }

  public void setVisible(boolean visFlag) {
    // Reloading before showing keeps the rows current each time the panel becomes visible.
    if (visFlag) refresh();
    super.setVisible(visFlag);
  }

  private JComponent getColumnInfoPane() {
    columnTable = new FBJReadOnlyTable();
    columnModel = (DefaultTableModel) columnTable.getModel();
    columnModel.setColumnIdentifiers(columnNames);
    DefaultTableColumnModel columnModel = null;
    columnTable.getColumnModel().getColumn(CHECK_COLUMN_NAME).setPreferredWidth(100);
    // Every cell uses this renderer, which takes the displayed text from checks rather than from
    // the model.
    columnTable.setDefaultRenderer(Object.class, new CellRenderer());

    JScrollPane scrollPane = new JScrollPane(columnTable,
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
    scrollPane.getViewport().setBackground(Color.white);

    FBJTableColumnAdjuster stca = new FBJTableColumnAdjuster(columnTable);

    columnTable.getSelectionModel().addListSelectionListener(this);
    return scrollPane;
  }

  private JComponent getButtonPane() {
    // Buttons horizontal box
    Box p = Box.createHorizontalBox();

    drop = new FBJButton("Drop", this);
    JButton create = new FBJButton("Create", this);
    p.add(drop);
    p.add(create);

    return p;
  }

  private void refresh() {
    tableDefinition.refresh();
    checks = tableDefinition.checkDefinitions();
    // Only the row count is set, so the rows stay empty and the renderer fills each cell from
    // checks; the count must match the vector's size.
    columnModel.setRowCount(checks.size());
    columnModel.newDataAvailable( new TableModelEvent(columnModel) );
  }

  // ######################################################################
  // Button callback
  // ######################################################################
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();

    // The edit prompt runs first, and only a true result opens the create dialog; refresh then
    // picks up any new check.
    if (command == "Create" && parent.promptForEdit(6)) {
      new FBJNewChecksPanel(parent, tableDefinition);
      refresh();
    } else if (command == "Drop" && parent.promptForEdit(7)) {
      String dbAction;
      // A single selected row and several selected rows use different drop prompts (20 and 21).
      if (columnTable.getSelectedRowCount() == 1) {
        dbAction = parent.promptForDrop(20);
      } else {
        dbAction = parent.promptForDrop(21);
      }
      if (dbAction != "Cancel") {
        // "Drop Cascade" drops with cascade, and any other answer that is not Cancel drops without
        // it.
        dropChecks( (dbAction == "Drop Cascade") ? true : false );
        refresh();
      }
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    // Events that are still adjusting are ignored, so the button updates once per completed
    // selection change.
    if (e.getValueIsAdjusting()) return;

    if (columnTable.getSelectedRowCount() == 0) {
      drop.setEnabled(false);
    } else {
      drop.setEnabled(true);
    }
  }

  class CellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean isFocused, int row, int col) {
         // Focus is passed as false so no focus border is drawn. The colours then follow the
         // selection and whether the table owns focus.
         Component cell = super.getTableCellRendererComponent(table,value,
          isSelected, false, row,col);
         FBJCommon.setTableCellColors( cell, isSelected, table.isFocusOwner() );

         //Put an empty border on non-Mac platforms
         if ( FBJManager.vers.indexOf("mac") == -1) {
             ((JLabel)cell).setBorder(
                 BorderFactory.createEmptyBorder(0,4,0,4));
         }

         // The row index picks the check from checks, and the column is mapped to its model index
         // so that moved columns still show the right field.
         FBJCheckDefinition ck = (FBJCheckDefinition)checks.get(row);
         switch (table.convertColumnIndexToModel(col)) {

           case CHECK_COLUMN_NAME :
             setValue(ck.name());
             break;

           case CHECK_COLUMN_CONDITION :
             setValue(ck.condition());
             break;

           case CHECK_COLUMN_DEFERRABLE:
             // The boolean is shown as "Yes" or "No".
             if (ck.deferrable())
               setValue("Yes");
             else
               setValue("No");
             break;

           case CHECK_COLUMN_CHECK_TIME :
             setValue(ck.checkTime());
             break;

           default:
             setValue(null);
             break;
         }
         return cell;
      }
  }
  private void dropChecks(boolean cascade) {
    // Each selected row is looked up in checks and dropped through the parent, one at a time by
    // constraint name, all with the same cascade flag.
    int[] rows = columnTable.getSelectedRows();
    for (int i=0; i<rows.length; i++) {
      FBJCheckDefinition ck = (FBJCheckDefinition)  checks.get( rows[i] );
      parent.dropConstraint(ck.name(), cascade);
    }
  }
}
