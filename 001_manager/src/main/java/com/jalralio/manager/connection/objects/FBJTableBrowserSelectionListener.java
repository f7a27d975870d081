package com.jalralio.manager.connection.objects;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables Toggle Null while rows of the edited row's table are selected.
 *
 */
class FBJTableBrowserSelectionListener implements ListSelectionListener {
    private final FBJTableBrowser.FBJEditTableRow editRow;

    FBJTableBrowserSelectionListener(FBJTableBrowser.FBJEditTableRow editRow) {
        this.editRow = editRow;
    }

    public void valueChanged(ListSelectionEvent e) {
        //Ignore extra messages.
        if (e.getValueIsAdjusting()) return;

        // The event's source is the selection model. With no row selected there is nothing to set
        // to NULL, so the button is disabled.
        editRow.toggleNullButton.setEnabled(!((ListSelectionModel)e.getSource()).isSelectionEmpty());
    }
}
