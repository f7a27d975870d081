/*
 * Runs one backup operation for a confirm panel. It first hides Cancel, turns the main button into
 * a disabled OK button, disables the option control if there is one and shows a wait message, then
 * calls the panel method picked by the operation code.
 */
package com.jalralio.manager.backup;

class FBJBackupManagementPaneClosure4 extends Thread {

    private final FBJBackupManagementPane.ConfirmBackupPanel panel;

    FBJBackupManagementPaneClosure4(FBJBackupManagementPane.ConfirmBackupPanel panel) {
        this.panel = panel;
    }

    public void run() {
        panel.cancel.setVisible(false);
        panel.backupButton.setText("OK");
        panel.backupButton.setActionCommand("OK");
        panel.backupButton.setEnabled(false);
        if (panel.option != null) panel.option.setEnabled(false);
        panel.messageArea.setText("\nPlease wait.....");        

        // 0 = create, 1 = restore, 2 = delete, 3 = delete expired
        switch(panel.operation){
            case 0:
                panel.createBackup();
                break;
            case 1:
                panel.restoreBackup();
                break;
            case 2:
                panel.deleteBackups();
                break;
            case 3:
                panel.deleteExpired();
                break;
        }
        // Reached after the switch whatever the code, so a value outside 0 to 3 only re-enables OK
        // without running anything.
        panel.backupButton.setEnabled(true);
    }

}
