/*
 * Lists privilege definitions in a read-only table; FBJPrivilegeDefinition.getPrivileges turns a
 * ResultSet into a Vector of them. The model only holds a row count with empty cells, and the cell
 * renderer looks up each row's definition in that Vector to get the text to show. refreshData
 * swaps in a new Vector and resets the row count, so the count always matches the Vector the
 * renderer reads.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.connection.model.FBJPrivilegeDefinition;

import java.awt.Component;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJPrivilegeTable extends FBJReadOnlyTable {

    private ResultSet rs;
    private DefaultTableModel model;
    private String[] columnNames = new String[] {"Grantee", "Grantor", "Privilege Type", "Grantable"};
    private Vector data;
   
    public FBJPrivilegeTable(ResultSet rs) {
        
        super();
        model = (DefaultTableModel) this.getModel();
        model.setColumnIdentifiers(columnNames);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setDefaultRenderer(Object.class, new PrivilegeCellRenderer(this));
        this.rs = rs;
        
        data = FBJPrivilegeDefinition.getPrivileges(rs);
        
        // setRowCount creates rows whose cells are all null, and PrivilegeCellRenderer supplies
        // the visible text.
        model.setRowCount(data.size());
                 
        model.newDataAvailable(new TableModelEvent(model));
    }
    
    public FBJPrivilegeDefinition getPrivilegeAt(int i) {   
    	// Only the upper bound is checked.
    	if (i >= data.size()) return null;
        return (FBJPrivilegeDefinition) data.get(i);
    }
	
	public FBJPrivilegeDefinition getSelectedPrivilege() {
        int i = getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (i == -1) return null;
        return (FBJPrivilegeDefinition) data.get(i);
    }
    
    public void refreshData(ResultSet rs) {
    	data = FBJPrivilegeDefinition.getPrivileges(rs);
    	
    	model.setRowCount(data.size());
        model.newDataAvailable(new TableModelEvent(model));
    }
    
    public static class PrivilegeCellRenderer extends DefaultTableCellRenderer {

        private final FBJPrivilegeTable privilegeTable;

        public PrivilegeCellRenderer(FBJPrivilegeTable privilegeTable) {
            this.privilegeTable = privilegeTable;
        }

        // Shows the privilege's display value for the column
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {

            // hasFocus is passed as false, so the focused cell is drawn without the focus border.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, false,
                    rowIndex, vColIndex);

            // The view row index is used directly as an index into data, so rows must be shown in
            // data order.
            FBJPrivilegeDefinition mpd = (FBJPrivilegeDefinition) privilegeTable.data.get(rowIndex);

            // Converting to the model column keeps the right field in each column after the user
            // drags columns into a new order.
            setValue(mpd.getDisplayValueForColumn(table.convertColumnIndexToModel(vColIndex)));
 
            return c;
        }
    }

}
