/*
 * Turns a click in the edited row's table into a LOB upload, but only when the click lands in the
 * last column of a row whose column definition has a data type of category 6.
 */
package com.jalralio.manager.connection.objects;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJDataType;

/** A click on the value of a BLOB/CLOB column chooses the file to upload into it.
 *
 */
class FBJTableBrowserUploadListener extends MouseAdapter {
    private final FBJTableBrowser.FBJEditTableRow editRow;

    FBJTableBrowserUploadListener(FBJTableBrowser.FBJEditTableRow editRow) {
        this.editRow = editRow;
    }

    public void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();
        int row = editRow.table.rowAtPoint(p);
        int col = editRow.table.columnAtPoint(p);
        // The view column is converted to the model index first, so the check still holds after
        // the user drags columns; colCount - 1 is the last column.
        if (row != -1 && col != -1
            && editRow.table.convertColumnIndexToModel(col) == editRow.colCount - 1) {
            // Each row of this table stands for one column of the browsed table, so the row
            // indexes columnDefinitions directly.
            FBJDataType dt = ((FBJColumnDefinition)editRow.owner.columnDefinitions.get(row)).dataType();

            // Large objects (category 6)
            if (dt.category() == 6)
                editRow.doUploadLOB(row, dt);
        }
    }
}
