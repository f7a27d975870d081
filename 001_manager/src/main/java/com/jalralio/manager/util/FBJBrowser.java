/*
 * Shows a Vector of values as a two-column, read-only, headerless table: column 0 shows each
 * element and column 1 shows an arrow icon. The nested renderer reads the elements straight from
 * the browser's data field by row, so the table model only supplies the row count. refresh swaps
 * the vector and resizes the model. The renderer locates its icons through a class that is loaded
 * once and cached in the static imageLocatorClass field.
 */
package com.jalralio.manager.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJBrowser extends JTable {

    private Vector data;
    static Class imageLocatorClass;

    public FBJBrowser(Vector browserData) {
        // The superclass builds a DefaultTableModel with one empty row per element and two
        // columns, which refresh later casts back to.
        super(browserData.size(), 2);
        data = browserData;
        // No horizontal gap between cells, and a 1-pixel vertical gap between rows.
        setIntercellSpacing(new Dimension(0, 1));
        setRowHeight(16);
        setTableHeader(null);
        // Column 1 only holds the arrow icon, so it is capped at 15 pixels.
        getColumnModel().getColumn(1).setMaxWidth(15);
        setGridColor(Color.white);
        try {
            // Every model column reports Object as its class, so this renderer draws both columns.
            setDefaultRenderer(Class.forName("java.lang.Object"), new FBJSchemaNameBrowserRenderer(this));
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }
    }

    /**
     * Needs a selected row, because the result of getSelectedRow is used directly as the vector
     * index.
     */
    public Object getValue() {
        return data.get(getSelectedRow());
    }

    /**
     * Overloads the one-argument form and returns null for indexes at or past the end of the data.
     */
    public Object getValueAt(int index) {
        if (index < data.size()) {
            return data.get(index);
        } else {
            return null;
        }
    }

    public void refresh(Vector newData) {
        DefaultTableModel model = (DefaultTableModel) getModel();
        // The data is assigned before setRowCount fires its events, so any repaint they cause
        // reads the new vector.
        data = newData;
        model.setRowCount(data.size());
        model.newDataAvailable(new TableModelEvent(model));
        repaint();
    }

    public void setRowSelection(int index) {
        setRowSelectionInterval(index, index);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public static class FBJSchemaNameBrowserRenderer extends DefaultTableCellRenderer {

        private ImageIcon img[];
        private final FBJBrowser browser;

        public FBJSchemaNameBrowserRenderer(FBJBrowser browser) {
            this.browser = browser;
            img = new ImageIcon[2];
            try {
                img[0] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = FBJBrowser.classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("arrow.png"));
                img[1] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = FBJBrowser.classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("selectedarrow.png"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        /**
         * This is implemented to do the highlighting of a table row.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passing false for hasFocus suppresses the focus border on the cell.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            if (table.convertColumnIndexToModel(column) == 0) {
                // The model cells are empty, so the text comes from the data element at this row.
                setValue(browser.data.get(row));
            }
            if (table.convertColumnIndexToModel(column) == 1) {
                if (isSelected) {
                    // Selected rows get img[0] and all other rows get img[1]; column 0 gets no
                    // icon.
                    setIcon(img[0]);
                } else {
                    setIcon(img[1]);
                }
            } else {
                setIcon(null);
            }
            return c;
        }

    }

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError, an Error, which the catch
     * (Exception) in the renderer constructor does not catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
