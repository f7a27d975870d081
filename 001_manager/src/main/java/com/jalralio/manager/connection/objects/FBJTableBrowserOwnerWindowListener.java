/*
 * When the frame it listens to starts closing, this listener removes the browser from FBJMenuBar's
 * frames and disposes it, so the browser never outlives that frame.
 */
package com.jalralio.manager.connection.objects;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.jalralio.manager.util.FBJMenuBar;

/** Closes the browser together with the frame that opened it.
 *
 */
class FBJTableBrowserOwnerWindowListener extends WindowAdapter {
    private final FBJTableBrowser browser;

    FBJTableBrowserOwnerWindowListener(FBJTableBrowser browser) {
        this.browser = browser;
    }

    public void windowClosing(WindowEvent e) {
        FBJMenuBar.removeFrame(browser);
        browser.dispose();
    }
}
