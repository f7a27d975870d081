package com.jalralio.manager.connection.objects;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.jalralio.manager.util.FBJMenuBar;

/** Lists the browser in the Window menu while it is open; on closing, closes its result set.
 *
 */
class FBJTableBrowserWindowListener extends WindowAdapter {
    private final FBJTableBrowser browser;

    FBJTableBrowserWindowListener(FBJTableBrowser browser) {
        this.browser = browser;
    }

    /**
     * The browser is listed only once its window has opened, and it is removed again on closing.
     */
    public void windowOpened(WindowEvent e) {
        FBJMenuBar.addFrame(browser);
    }

    public void windowClosing(WindowEvent e) {
        FBJMenuBar.removeFrame(browser);
        // A browser without a result set skips closing it.
        if (browser.rs != null)
            browser.connection.closeResultSet(browser.rs);
        browser.dispose();
    }
}
