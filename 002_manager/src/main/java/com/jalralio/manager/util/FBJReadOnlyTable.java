/*
 * Serves as a base JTable whose cells can never be edited, with its own header and cell renderers
 * and Tab handling that leaves the table instead of moving between cells. Cell colours depend on
 * whether the table owns focus, so on platforms other than mac a focus listener repaints the
 * selected row whenever focus changes. FBJPrivilegeTable extends this class and installs its own
 * Object renderer in place of CellRenderer.
 */
package com.jalralio.manager.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FBJReadOnlyTable extends JTable {
    private boolean disableTabEvent;

    public FBJReadOnlyTable() {
        super();
        getTableHeader().setDefaultRenderer(new HeaderRenderer());
        setDefaultRenderer(Object.class, new CellRenderer());
        // No horizontal gap and a 1-pixel vertical gap, so with the white grid colour the rows are
        // separated by thin white lines and the columns have none.
        setIntercellSpacing(new Dimension(0, 1));
        setRowHeight(16);
        setGridColor(Color.white);
        disableTabEvent = true; //tab moves focus out of the table
        // The renderer reads table.isFocusOwner(), so without this repaint the selected row would
        // keep its old focused or unfocused colours. fireTableRowsUpdated(index, index) repaints
        // only that row, and the cast requires the model to be an AbstractTableModel, such as the
        // DefaultTableModel JTable creates.
        if (!FBJCommon.ismac()) {
                this.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent focusEvent) {
                        int index = getSelectedRow();
                        if (index >= 0)
                            ((AbstractTableModel) getModel()).fireTableRowsUpdated(index, index);
                    }

                    public void focusLost(FocusEvent focusEvent) {
                        int index = getSelectedRow();
                        if (index >= 0)
                            ((AbstractTableModel) getModel()).fireTableRowsUpdated(index, index);
                    }
                });
            }
    }

    /**
     * Returning false for every cell means double-clicks and typing never start a cell editor.
     */
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }

    public void setDisableTabEvent(boolean disableTabEvent) {
        this.disableTabEvent = disableTabEvent;
    }

    public boolean getDisableTabEvent() {
        return disableTabEvent;
    }

    protected void processKeyEvent(KeyEvent event) {

        // Every Tab event is consumed, but only the KEY_TYPED one moves focus: backward with
        // Shift, otherwise forward. The press and release are still swallowed, so the table's own
        // Tab bindings never move the cell selection.
        if (disableTabEvent && event.getKeyChar() == '\t') {
            if (event.getID() == KeyEvent.KEY_TYPED) {
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                if (event.isShiftDown())
                    kfm.focusPreviousComponent();
                else kfm.focusNextComponent();
            }
            event.consume();
        } else
            super.processKeyEvent(event);
    }

    /**
     * Left-aligned and opaque header cells use the look and feel's header border; selection and
     * focus are ignored and only the value text is set.
     */
    class HeaderRenderer extends FBJDefaultTableCellRenderer {

        public HeaderRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.LEFT);
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       final int row, final int column) {
            setValue(value);
            return this;
        }
    }

    class CellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean selected,
                                                       boolean hasFocus, int row, int column) {
            // Passing false for hasFocus keeps the focused-cell border from being drawn.
            Component c = super.getTableCellRendererComponent(table, value, selected, false,
                                                              row,
                                                              column);
            FBJCommon.setTableCellColors(c, selected, table.isFocusOwner());
            // On Windows the border from super is replaced with 4 pixels of empty padding on the
            // left and right.
            if (FBJCommon.iswin()) {
                JLabel cr = (JLabel) c;
                cr.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            }
            return c;
        }
    }

}//class
