/*
 * Adapts the shared menu bar for a connection window. File, Edit and Database menus are disabled,
 * Import is routed to the frame, and the SQL pane is attached or detached as the frame switches to
 * or from it.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.util.FBJMenuBar;

public class FBJConnectionMenuBar extends FBJMenuBar {

    public FBJConnectionMenuBar(FBJConnectionFrame connectionFrame) {
        super(connectionFrame);
        disableFileMenu();
        disableEditMenu();
        disableDatabaseMenu();
        miImport.addActionListener(connectionFrame);
        enableImport();
    }

    public void enableSQLPane(FBJSQLPane sqlPane) {
        databaseMenu.addMenuListener (sqlPane);
        miExecuteSQL.addActionListener(sqlPane);
    }

    /**
     * Removes the listeners and disables Execute SQL, so the menu item does nothing while another
     * pane is shown.
     */
    public void disableSQLPane(FBJSQLPane sqlPane) {
        databaseMenu.removeMenuListener(sqlPane);
        miExecuteSQL.removeActionListener(sqlPane);
        disableExecuteSQL();
    }

    public void enableExecuteSQL() {
        miExecuteSQL.setEnabled(true);
    }

    public void disableExecuteSQL() {
        miExecuteSQL.setEnabled(false);
    }

    public void enableImport() {
        miImport.setEnabled(true);
    }

    public void disableImport() {
        miImport.setEnabled(false);
    }
}
