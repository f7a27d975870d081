package com.jalralio.manager.connection;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Selects the tab delimiter when the other column delimiter is left empty, then updates the column delimiter.
 *
 */
class FBJImportPanelClosure3 extends FocusAdapter {
    private final FBJImportPanel panel;

    FBJImportPanelClosure3(FBJImportPanel panel) {
        this.panel = panel;
    }
    
    public void focusLost (FocusEvent e)  {
        if (panel.colOtherDelimiter.getText().length() == 0)
            panel.tabType.setSelected(true);
        panel.updateColDelimiter();
    }
}
