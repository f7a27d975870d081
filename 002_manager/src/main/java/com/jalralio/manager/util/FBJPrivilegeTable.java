/*
 * Shows privilege rows in a read-only table, loading them with
 * FBJPrivilegeDefinition.getPrivileges from a ResultSet into the data Vector. The table model
 * holds only the four column names and a row count, so its cells stay empty. The inner renderer
 * supplies each cell's text by reading the matching FBJPrivilegeDefinition from data. refreshData
 * swaps in a new Vector and resizes the model the same way the constructor does.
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

public class FBJPrivilegeTable extends FBJReadOnlyTable{
    private ResultSet rs;
    private DefaultTableModel model;
    private String[] columnNames = {"Grantee", "Grantor", "Privilege Type", "Grantable"};
    private Vector data;

    public FBJPrivilegeTable(ResultSet rs){
        super();
        model = (DefaultTableModel) super.getModel();
        model.setColumnIdentifiers(columnNames);
        // Multiple rows may be selected, but getSelectedPrivilege reports only the first selected
        // row.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultRenderer(Object.class, new PrivilegeCellRenderer());
        this.rs = rs;
        data = FBJPrivilegeDefinition.getPrivileges(rs);
        // Sizes the model to one empty row per privilege; the renderer fills in the visible text.
        model.setRowCount(data.size());
        // Tells the table the whole model changed, so it repaints with the new row count.
        model.newDataAvailable(new TableModelEvent(model));
    }

    public FBJPrivilegeDefinition getPrivilegeAt(int row){
        // A row at or beyond the end of data gives null instead of throwing.
        if (row >= data.size())
            return null;
        return (FBJPrivilegeDefinition) data.get(row);
    }

    public FBJPrivilegeDefinition getSelectedPrivilege(){
        // getSelectedRow returns -1 when nothing is selected, which becomes null here.
        int row = getSelectedRow();
        if (row == -1)
            return null;
        return(FBJPrivilegeDefinition) data.get(row);
    }

    public void refreshData(ResultSet rs){
        data = FBJPrivilegeDefinition.getPrivileges(rs);
        model.setRowCount(data.size());
        model.newDataAvailable(new TableModelEvent(model));
    }

    public class PrivilegeCellRenderer extends DefaultTableCellRenderer{

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column){

            Component c = super.getTableCellRendererComponent(table, value,
                                                              isSelected, false,row, column);
            FBJCommon.setTableCellColors(c, isSelected, table.isFocusOwner());
            // The view column is mapped back to a model column, so dragging columns into a new
            // order still shows the right field. The view row is used directly as the index into
            // data.
            setValue(((FBJPrivilegeDefinition)data.get(row)).getDisplayValueForColumn(table.convertColumnIndexToModel(column)));
            return c;
        }
    }

}//class
