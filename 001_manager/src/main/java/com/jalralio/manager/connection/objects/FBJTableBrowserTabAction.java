package com.jalralio.manager.connection.objects;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

/** TAB (and ENTER) in the edited row's table: the table's own TAB action, repeated past the
 *  cells that cannot be edited, then editing starts in the value reached.
 */
class FBJTableBrowserTabAction extends AbstractAction {
    private final FBJTableBrowser.FBJEditTableRow editRow;
    private final Action origAction;

    FBJTableBrowserTabAction(FBJTableBrowser.FBJEditTableRow editRow, Action origAction) {
        this.editRow = editRow;
        this.origAction = origAction;
    }

    public void actionPerformed(ActionEvent e) {
        JTable table = editRow.table;

        // At most once round the table, in case no cell can be edited
        int cells = table.getRowCount() * table.getColumnCount();
        // With an empty table, cells is 0 and not even the table's own move is made.
        for (int i = 0; i < cells; i++) {
            origAction.actionPerformed(e);
            if (table.isEditing())
                // the value could not be stored, stay on it
                return;

            // The lead indices are where the original action moved. A -1 or an index past the end
            // means there is no cell to edit there.
            int row = table.getSelectionModel().getLeadSelectionIndex();
            int col = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            if (row != -1 && row < table.getRowCount() && col != -1 && col < table.getColumnCount()
                && table.isCellEditable(row, col)) {
                // editCellAt can still refuse. The selection stays on the cell either way and the
                // loop ends.
                if (table.editCellAt(row, col)) {
                    Component editor = table.getEditorComponent();
                    editor.requestFocusInWindow();
                }
                return;
            }
        }
    }
}
