package com.jalralio.manager.connection;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Selects the newline delimiter when the other row delimiter is left empty, then updates the row delimiter.
 *
 */
class FBJImportPanelClosure4 extends FocusAdapter {
    private final FBJImportPanel panel;

    FBJImportPanelClosure4(FBJImportPanel panel) {
        this.panel = panel;
    }
    
    public void focusLost (FocusEvent e)  {
        if (panel.rowOtherDelimiter.getText().length() == 0)
            panel.newlineType.setSelected(true);
        panel.updateRowDelimiter();
    }
}
