package com.jalralio.manager.connection;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/** The table model that contains all of the info about the input and output data columns.
 *
 */
class FBJImportPanelClosure7 extends AbstractTableModel {
    private final FBJImportPanel panel;
    private final FBJImportPanel.FBJMatchColumnTable //column 0 is noneditable
                                                     //column 1 contains input column names
        table;
        
    FBJImportPanelClosure7(FBJImportPanel.FBJMatchColumnTable table, FBJImportPanel panel) {
        this.table = table;
        this.panel = panel;
        
    }

    public String getColumnName(int column)  {

        return FBJImportPanel.matchTableColumnNames[column];
    }

    public int getRowCount()  {

        return table.data.size();
    }

    public int getColumnCount()  {

        return FBJImportPanel.matchTableColumnNames.length;
    }

    public Object getValueAt(int row, int column)  {

        return ((Object [])table.data.elementAt(row))[column];
    }

    public boolean isCellEditable(int row, int col)  {

        return col == 1;
    }

    public void setValueAt(Object value, int row, int col)  {

        // Make sure the input table doesn't already contain this value. If it does, set the previous row's output column to be
        // the previous input column, in other words, just swap them.

        String strval = (String)value;
        String currOutput = (String)getValueAt(row, col);
        if (strval.equals(currOutput)) {

            // This happens when the user selects the current value for the column.

            return;
        }

        boolean visitedPreviousRows = false;
        if (!strval.equals(panel.strings.getString("none"))) {
            int numRows = table.data.size();
            for (int i = 0;i < numRows;i++) {
                if (visitedPreviousRows) {
                    break;
                }
                String next = (String)getValueAt(i, col);
                if (next.equals(strval)) {
                
                    // This one equals it, so just swap it.

                    ((Object [])table.data.elementAt(i))[col] = currOutput;
                    fireTableCellUpdated(i, col);
                    visitedPreviousRows = true;
                }
            }
        }

        if (!visitedPreviousRows) {// if there was nothing to swap

           // We need to determine whether the message should be red with a disabled "Finished" button if there are
           // input columns that are not used.

            String match = panel.strings.getString("inputColumn");
           
           if (currOutput.startsWith(match) && (strval.equals(panel.strings.getString("none")) || strval.equals("Unique"))) {
                table.matchedColumns--;
                if (table.matchedColumns == table.dataColumnCount-1) {
                    panel.matchMessage.setForeground(Color.red);
                    panel.finished.setEnabled(false);
                }
            } else if (strval.startsWith(match) && (currOutput.equals(panel.strings.getString("none")) || currOutput.equals("Unique"))) {
                table.matchedColumns++;
                if (table.matchedColumns == table.dataColumnCount) {
                    panel.matchMessage.setForeground(Color.black);
                    panel.finished.setEnabled(true);
                }
            }
        }
        ((Object [])table.data.elementAt(row))[col] = value;
        
        fireTableCellUpdated (row, col);
    }
}
