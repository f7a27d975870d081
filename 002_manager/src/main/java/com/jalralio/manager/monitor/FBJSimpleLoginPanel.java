/*
 * Shows a modal login dialog for one database entry, asking for a user, a password and a DB
 * password. The user box offers the names saved for that database and host, with the last one used
 * preselected, and new names can be typed in. Open asks the connection pool for a shared
 * connection; only when that succeeds are the user name stored as known and last used, the dialog
 * hidden and a connection frame opened with the same credentials. A failure shows an error dialog
 * and leaves this dialog open to try again, while Cancel or Escape just hides it.
 */
package com.jalralio.manager.monitor;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJConnectionPool;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

public class FBJSimpleLoginPanel extends JDialog implements ActionListener, FBJConstants {
    private FBJConnection connection;
    private JButton       ok;
    private JButton       cancel;
    private FBJComboBox   users;
    private JPasswordField password;
    private JPasswordField dbPassword;
    private FBJDatabaseEntry databaseElement;

    public FBJSimpleLoginPanel(JFrame frame, FBJDatabaseEntry ent) {
        super(frame, true);
        databaseElement = ent;
        setSize(new Dimension(300, 400));
        setLocationRelativeTo(frame);
        // The title names the database and host taken from the entry, which must not be null.
        setTitle("Open " + ent.getDatabase() + " on " + ent.getHost());
        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
        pack();
        setResizable(false);
        // Enter runs Open, because Open is the default button and is always enabled.
        getRootPane().setDefaultButton(ok);
        FBJCommon.cancelDialogByEscapeKey(this, false);
    }

    private JComponent createInputPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel p = new JPanel(layout);
        p.setBorder(BorderFactory.createEmptyBorder(20, 40, 0, 40));
        // Choices are the user names saved for this database and host; since the box is editable,
        // the selected item may also be a name typed by the user.
        users = new FBJComboBox(FBJManager.prefs.getUserNames(databaseElement.getDatabase(), databaseElement.getHost()), true);
        users.setSelectedItem(FBJManager.prefs.getLastUserName(databaseElement.getDatabase(), databaseElement.getHost()));
        users.setEditable(true);
        users.setRenderer(new FBJComboBoxRenderer());
        password = new JPasswordField(15);
        dbPassword = new JPasswordField(15);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 10, 10);
        // Each label sits in a zero-weight column ending with RELATIVE and its field ends the row
        // with REMAINDER, so every pair starts a new grid row.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(new FBJLabel("User:", SwingConstants.TRAILING), constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(users, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(new FBJLabel("Password:", SwingConstants.TRAILING), constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(password, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0;
        p.add(new FBJLabel("DB Password:", SwingConstants.TRAILING), constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(dbPassword, constraints);
        return p;
    }

    private JComponent createControlPanel() {
        JPanel p = new JPanel();
        cancel = new FBJButton("Cancel", this);
        ok = new FBJButton("Open", this);
        ok.setEnabled(true);
        p.add(cancel);
        p.add(ok);
        return p;
    }

    private void connect() {
        try {
            // The pool call comes first, so if it throws, neither the preferences nor the dialog's
            // visibility change.
            FBJSharedConnection sharedConnection = FBJConnectionPool.getConnection(
                    databaseElement,
                    (String) users.getSelectedItem(),
                    new String(password.getPassword()),
                    new String(dbPassword.getPassword()));
            // The user name is saved as known and as last used only after a connection was
            // obtained, so failed logins are not remembered.
            FBJManager.prefs.addUserName(databaseElement.getDatabase(),
                    databaseElement.getHost(),
                    (String) users.getSelectedItem());
            FBJManager.prefs.setLastUserName(databaseElement.getDatabase(),
                    databaseElement.getHost(),
                    (String) users.getSelectedItem());
            setVisible(false);
            // The frame gets the password fields' char arrays, while the pool received String
            // copies of them.
            new FBJConnectionFrame(sharedConnection, databaseElement,
                    (String) users.getSelectedItem(),
                    password.getPassword(),
                    dbPassword.getPassword()).setVisible(true);
        } catch (Exception e) {
            // The error dialog is parented to this dialog, which stays visible so the input can be
            // corrected.
            new FBJErrorDialog(this, e.getMessage(), 46);
        }
    }

    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        // Commands are matched against the button captions "Cancel" and "Open".
        if (command.equals("Cancel"))
            setVisible(false);
        else if (command.equals("Open")) {
            connect();
        }
    }
}
