/*
 * Base JTable that refuses all edits and gives a flat look: there is no horizontal gap between
 * cells, a 1-pixel vertical gap, white grid lines, 16-pixel rows and plain left-aligned headers.
 */
package com.jalralio.manager.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
* class to release a noneditable table with more attractive formatting
*/
public class FBJReadOnlyTable extends JTable {

    public FBJReadOnlyTable() {
        
        // headers
        getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
        
        // format
        setIntercellSpacing(new Dimension(0, 1));
        setRowHeight(16);
        setGridColor(Color.white);
    }
    
    /**
     * Returns false for every cell, so no cell editor ever opens.
     */
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }
    
    static class HeaderRenderer extends DefaultTableCellRenderer {

        private final FBJReadOnlyTable readOnlyTable;

        public HeaderRenderer(FBJReadOnlyTable readOnlyTable) {
            this.readOnlyTable = readOnlyTable;
            setHorizontalAlignment(LEFT);
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The header shows only its value and ignores selection and focus, using the
            // look-and-feel's header border that the constructor sets.
            setValue(value);
            return this;
        }
    }
}
