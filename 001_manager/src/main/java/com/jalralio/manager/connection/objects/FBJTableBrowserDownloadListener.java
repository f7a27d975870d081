package com.jalralio.manager.connection.objects;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import com.jalralio.manager.connection.model.FBJColumnDefinition;

/** A click on a BLOB/CLOB cell of the content table downloads the large object to a file.
 *
 */
class FBJTableBrowserDownloadListener extends MouseAdapter {
    private final FBJTableBrowser browser;

    FBJTableBrowserDownloadListener(FBJTableBrowser browser) {
        this.browser = browser;
    }

    public void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();
        int row = browser.contentTable.rowAtPoint(p);
        int col = browser.contentTable.columnAtPoint(p);
        if (row != -1 && col != -1) {
            // The view may have reordered the columns, and contentRows and columnDefinitions are
            // in model order, so the model index is used.
            col = browser.contentTable.convertColumnIndexToModel(col);

            // Large objects (category 6); the row's first element is its index
            Object lob = ((Vector)browser.contentRows.get(row)).get(col + 1);
            // Only large-object columns react to the click, and a NULL value gives nothing to
            // download.
            if (((FBJColumnDefinition)browser.columnDefinitions.get(col)).dataType().category() == 6
                && lob != null)
                browser.doDownloadLOB(lob);
        }
    }
}
