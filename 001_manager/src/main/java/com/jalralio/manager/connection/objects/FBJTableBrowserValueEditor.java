package com.jalralio.manager.connection.objects;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** Edits a value of the row being inserted or updated as text.
 *  An edit that changes nothing leaves the value as it was (a NULL stays NULL), and ENTER
 *  is left to the table, which moves on to the next value as TAB does.
 */
class FBJTableBrowserValueEditor extends DefaultCellEditor {
    private Object original;

    FBJTableBrowserValueEditor(FBJTableBrowser.FBJEditTableRow editRow, JTextField field) {
        super(field);
        // The field's own ENTER would stop editing. Binding it to "none" lets the key fall through
        // to the table's binding.
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // This is kept to compare with when editing stops. A NULL is compared as an empty string.
        original = value;
        JTextField field = (JTextField)super.getTableCellEditorComponent(table, value,
                                                                         isSelected, row, column);
        // typing replaces the value
        field.selectAll();
        return field;
    }

    public boolean stopCellEditing() {
        // Unchanged text cancels instead of storing, so the value object, or the NULL, stays as it
        // was. Returning true tells the table editing is over.
        if (getCellEditorValue().equals(original == null ? "" : original.toString())) {
            cancelCellEditing();
            return true;
        }
        return super.stopCellEditing();
    }
}
