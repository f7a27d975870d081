/*
 * Shows the current session settings of a shared connection and lets the user change them in a
 * modal dialog. The pane reads a property list from the connection's transaction info once at
 * construction and fills seven label pairs from it. The Edit Settings button opens the inner
 * dialog, passing it the current values. On OK the dialog applies only the settings that differ
 * from those values, through SQL statements or direct connection calls. It then calls
 * refreshValues to rebuild the property list and update the labels.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class FBJSessionPane extends JPanel implements ActionListener, FBJConstants
{
    /**
     * Snapshot of the connection's transaction info, read by key (USER, SCHEMA, ISOLATION,
     * LOCKING, ACCESS, AUTO COMMIT); it is replaced, not updated, by refreshValues.
     */
    private FBJPList info;
    private FBJSharedConnection connection;
    private FBJLabel currentUser;
    private FBJLabel currentSchema;
    private FBJLabel isolationLevel;
    private FBJLabel lockingDiscipline;
    private FBJLabel updatability;
    private FBJLabel commitMode;
    private FBJLabel timeZone;
    private FBJConnectionFrame parent;

    public FBJSessionPane(FBJConnectionFrame parent, FBJSharedConnection connection)
    {
        super(new BorderLayout());
        this.connection = connection;
        this.parent = parent;
        // info must be set before getInfoPane runs, because that method reads it to create the
        // labels.
        this.info = new FBJPList(this.connection.getConnection().getTransactionInfo());
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        add(getInfoPane(), BorderLayout.NORTH);
        add(getButtonPane(), BorderLayout.SOUTH);
        
        // Clicking anywhere on the pane moves keyboard focus to it.
        addMouseListener(new MouseInputAdapter()
        { 
            public void mouseClicked(MouseEvent e)
            { 
                requestFocus(); 
            } 
        });
    }

    /**
     * Reads a fresh transaction info list and rewrites each label in place; it relies on
     * getInfoPane having created the labels, which the constructor guarantees.
     */
    public void refreshValues()
    {
        info = new FBJPList(connection.getConnection().getTransactionInfo());
            
        currentUser.setText(info.valueForKey("USER").toString());
        currentSchema.setText(info.valueForKey("SCHEMA").toString());
        isolationLevel.setText(FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
        lockingDiscipline.setText(FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
        updatability.setText(FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
        // The raw AUTO COMMIT value is shown as "Auto Commit" only when it is exactly "YES";
        // anything else reads "Discrete Commit".
        commitMode.setText(info.valueForKey("AUTO COMMIT").toString().equals("YES") ? "Auto Commit" : "Discrete Commit");
        timeZone.setText(getTimeZone());
    }

    /**
     * Seven rows of caption and value in a two-column grid; the value labels are kept in fields so
     * refreshValues can change their text later.
     */
    private JPanel getInfoPane()
    {
        GridLayout gl = new GridLayout(7,2);
        gl.setVgap(7);
        gl.setHgap(7);
        JPanel pane = new JPanel(gl);
        pane.setBorder(BorderFactory.createEmptyBorder(40, 10, 10, 10));
        pane.add(new FBJLabel("Current User: ", 11));
        currentUser = new FBJLabel(info.valueForKey("USER").toString());
        pane.add(currentUser);
        pane.add(new FBJLabel("Current Schema: ", 11));
        currentSchema = new FBJLabel(info.valueForKey("SCHEMA").toString());
        pane.add(currentSchema);
        pane.add(new FBJLabel("Isolation Level: ", 11));
        isolationLevel = new FBJLabel(FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
        pane.add(isolationLevel);
        pane.add(new FBJLabel("Locking Discipline: ", 11));
        lockingDiscipline = new FBJLabel(FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
        pane.add(lockingDiscipline);
        pane.add(new FBJLabel("Updatability: ", 11));
        updatability = new FBJLabel(FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
        pane.add(updatability);
        pane.add(new FBJLabel("Commit Mode: ", 11));
        commitMode = new FBJLabel(info.valueForKey("AUTO COMMIT").toString().equals("YES") ? "Auto Commit" : "Discrete Commit");
        pane.add(commitMode);
        pane.add(new FBJLabel("Time Zone: ", 11));
        timeZone = new FBJLabel(getTimeZone());
        pane.add(timeZone);
        return pane;
    }

    private JPanel getButtonPane()
    {
        FBJButton editSettingsButton = new FBJButton("Edit Settings", this);
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5,0,10,0));
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(Box.createHorizontalGlue());
        pane.add(editSettingsButton);
        pane.add(Box.createHorizontalGlue());
        return pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        
        if (command.equals("Edit Settings")) 
        {
            // The dialog gets the settings as they stand now; the isolation, locking and access
            // values go through the same capitalization as the labels, because the dialog selects
            // its combo entries by equality with these strings, while the commit mode is passed
            // raw.
            new FBJEditSessionPanel(
                parent,
                info.valueForKey("USER").toString(),
                info.valueForKey("SCHEMA").toString(),
                FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()),
                FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()),
                FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()),
                getTimeZone(), info.valueForKey("AUTO COMMIT").toString()).setVisible(true);
        }
    }

    /**
     * Returns the ID of the connection's session time zone, such as "UTC"; on any failure it
     * prints the trace and returns an empty string.
     */
    private String getTimeZone()
    {
        TimeZone timezone = null;

        try
        {
            timezone = connection.getConnection().getSessionTimeZone();
            return timezone.getID();
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Modal dialog that edits schema, isolation level, locking, updatability, time zone and auto
     * commit, and applies only what changed on OK.
     */
    public class FBJEditSessionPanel extends JDialog implements ActionListener, FBJConstants
    {
        private FBJReadOnlyComboBox schemaComboBox;
        private FBJReadOnlyComboBox isolationLevelComboBox;
        private FBJReadOnlyComboBox lockingDisciplineComboBox;
        private FBJReadOnlyComboBox updatabilityComboBox;
        private FBJReadOnlyComboBox timeZoneComboBox;
        private FBJCheckBox autoCommitCheckBox;
        /**
         * The values passed in at opening are the baseline that OK compares each selection against
         * to decide what to send.
         */
        private String currentIsolationLevel;
        private String currentLockingDiscipline;
        private String currentUpdatability;
        private String currentTimeZone;
        private String currentCommitMode;
        private String user;
        private String schema;
        /**
         * Auto commit state at opening, derived from the raw commit mode being "YES"; OK compares
         * the check box with it and also uses it to decide whether a schema change needs an
         * explicit commit.
         */
        private boolean isAutoCommit;
    
        public FBJEditSessionPanel(JFrame parent, String user, String schema, String currentIsolationLevel, String currentLockingDiscipline, String currentUpdatability, String currentTimeZone, String currentCommitMode)
        {
            super(parent, true);
            this.setSize(new Dimension(300, 400));
            this.setLocationRelativeTo(parent);
            this.setTitle("Edit Session Settings");
            this.user = user;
            this.schema = schema;
            this.currentIsolationLevel = currentIsolationLevel;
            this.currentLockingDiscipline = currentLockingDiscipline;
            this.currentUpdatability = currentUpdatability;
            this.currentTimeZone = currentTimeZone;
            this.currentCommitMode = currentCommitMode;
            isAutoCommit = currentCommitMode.equals("YES");
            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            pack();
            this.setResizable(false);
        }
    
        private JComponent createInputPanel()
        {
            JPanel pane = new JPanel();
            pane.setLayout(new GridBagLayout());
            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 0, 2, 2);
            gbc.weightx = 0;
    
            pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
    
            gbc.gridx = 0;
            gbc.gridy  = 0;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Current User: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            pane.add(new FBJLabel(user), gbc);
            gbc.gridx = 0;
            gbc.gridy  = 1;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Current Schema: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            Vector vec = new Vector();
            
            try
            {
                // Schema names come from the driver's metadata column TABLE_SCHEM; any failure,
                // including the cast, just leaves the list empty or partial.
                ResultSet schemas = ((FBJDatabaseMetaData)connection.getConnection().getMetaData()).getSchemas();
                
                while(schemas.next())
                    vec.addElement(schemas.getString("TABLE_SCHEM"));
            }
            
            catch(Exception ex)
            {
                // no error
            }
            
            schemaComboBox = new FBJReadOnlyComboBox(vec);
            // Preselects the current schema; OK sends set schema only when the selection differs
            // from this value.
            schemaComboBox.setSelectedItem(schema);
            schemaComboBox.setRenderer(new FBJComboBoxRenderer());
            pane.add(schemaComboBox, gbc);
            gbc.gridx = 0;
            gbc.gridy  = 2;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Isolation Level: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            isolationLevelComboBox = new FBJReadOnlyComboBox(new Object[] { "Serializable", "Repeatable Read", "Read Committed", "Versioned" });
            isolationLevelComboBox.setSelectedItem(currentIsolationLevel);
            isolationLevelComboBox.setRenderer(new FBJComboBoxRenderer());
            // The listener is added after the initial selection, so the preselection does not run
            // the handler; the initial disabling of updatability is done separately below.
            isolationLevelComboBox.addActionListener(this);
            pane.add(isolationLevelComboBox, gbc);
            gbc.gridx = 0;
            gbc.gridy  = 3;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Locking Discipline: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            lockingDisciplineComboBox = new FBJReadOnlyComboBox(new Object[] { "Pessimistic", "Optimistic", "Deferred" });
            lockingDisciplineComboBox.setSelectedItem(currentLockingDiscipline);
            lockingDisciplineComboBox.setRenderer(new FBJComboBoxRenderer());
            pane.add(lockingDisciplineComboBox, gbc);
            gbc.gridx = 0;
            gbc.gridy  = 4;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Updatability: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            updatabilityComboBox = new FBJReadOnlyComboBox(new Object[] { "Read Write", "Read Only" });
            updatabilityComboBox.setSelectedItem(currentUpdatability);
            updatabilityComboBox.setRenderer(new FBJComboBoxRenderer());
    
            // Same rule as the isolation handler: under Read Uncommitted or Versioned the
            // updatability box starts disabled.
            if(currentIsolationLevel.equals("Read Uncommitted") || currentIsolationLevel.equals("Versioned"))
                updatabilityComboBox.setEnabled(false);
                
            pane.add(updatabilityComboBox, gbc);
            gbc.gridx = 0;
            gbc.gridy  = 5;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Time Zone: ", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            // Offers every time zone ID known to the JVM and preselects the session's current
            // zone.
            timeZoneComboBox = new FBJReadOnlyComboBox(TimeZone.getAvailableIDs());
            timeZoneComboBox.setSelectedItem(currentTimeZone);
            timeZoneComboBox.setRenderer(new FBJComboBoxRenderer());
            pane.add(timeZoneComboBox, gbc);
            gbc.gridx = 0;
            gbc.gridy  = 6;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("", 11), gbc);
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            autoCommitCheckBox = new FBJCheckBox("Auto Commit Enabled");
            autoCommitCheckBox.setSelected(isAutoCommit);
            pane.add(autoCommitCheckBox, gbc);
            return pane;
        }
    
        private JComponent createControlPanel()
        {
            JPanel pane = new JPanel();
            FBJButton restoreDefaults = new FBJButton("Restore Defaults", this);
            FBJButton cancel = new FBJButton("Cancel", this);
            FBJButton update = new FBJButton("OK", this);
            pane.add(restoreDefaults);
            pane.add(cancel);
            pane.add(update);
            return pane;
        }
    
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            
            // JComboBox's default action command; only the isolation box has this dialog as
            // listener, so this branch reacts only to isolation changes.
            if (command.equals("comboBoxChanged"))
            {
                String isolationLevel = (String)isolationLevelComboBox.getSelectedItem();
                
                if (isolationLevel.equals("Read Uncommitted") || isolationLevel.equals("Versioned"))
                {
                    // Choosing Versioned forces Read Only and locks the box; choosing another
                    // level only re-enables it and leaves Read Only selected until the user
                    // changes it.
                    updatabilityComboBox.setSelectedItem("Read Only");
                    updatabilityComboBox.setEnabled(false);
                }
                
                else
                    updatabilityComboBox.setEnabled(true);
            }
            
            else if (command.equals("Cancel"))
                this.setVisible(false);
            else if (command.equals("OK"))
            {
                // One flag is first set when any of the three transaction settings differ, and
                // later also when schema, time zone or commit mode change, so it finally means
                // something was applied.
                boolean modifiedSessionSettings = false;
                
                try
                {
                    String isolationLevel = (String)isolationLevelComboBox.getSelectedItem();
                    if(!isolationLevel.equals(currentIsolationLevel))
                        modifiedSessionSettings = true;
                    String lockingDiscipline = (String)lockingDisciplineComboBox.getSelectedItem();
                    if(!lockingDiscipline.equals(currentLockingDiscipline))
                        modifiedSessionSettings = true;
                    String updatability = (String)updatabilityComboBox.getSelectedItem();
                    if(!updatability.equals(currentUpdatability))
                        modifiedSessionSettings = true;
    
                    if(modifiedSessionSettings)
                    {
                        // All three transaction settings go in one statement even if only one
                        // changed, e.g. set transaction isolation level Read Committed, locking
                        // Deferred, Read Write;.
                        String sql = "set transaction isolation level " + isolationLevel + ", locking " + lockingDiscipline + ", " + updatability + ";";
                        connection.executeUpdate(sql);
                    }
    
                    String newSchema = (String)schemaComboBox.getSelectedItem();
                    if(!newSchema.equals(schema))
                    {
                        // The schema name is quoted with inner double quotes doubled: my"s becomes
                        // set schema "my""s";.
                        String sql = "set schema \"" + newSchema.replace("\"", "\"\"") + "\";";
                        connection.executeUpdate(sql);
                        // The commit is decided by the mode at opening, because the auto commit
                        // change further down has not been applied yet.
                        if(!isAutoCommit)
                            connection.commit();
                        modifiedSessionSettings = true;
                    }
    
                    String timeZone = (String)timeZoneComboBox.getSelectedItem();
                    if(!timeZone.equals(currentTimeZone))
                    {
                        // Time zone is set on the connection object rather than through SQL, using
                        // the selected ID.
                        connection.getConnection().setSessionTimeZone(TimeZone.getTimeZone(timeZone));
                        modifiedSessionSettings = true;
                    }
    
                    boolean commitMode = autoCommitCheckBox.isSelected();
                    if(commitMode != isAutoCommit)
                    {
                        // Applied last, after the schema change and its possible commit.
                        connection.getConnection().setAutoCommit(commitMode);
                        modifiedSessionSettings = true;
                    }
    
                    // The labels are refreshed only when at least one setting was sent.
                    if(modifiedSessionSettings)
                        refreshValues();
                        
                    this.setVisible(false);
                }
                
                catch(Exception exception)
                {
                    // On any failure the error is shown and the dialog stays open; settings sent
                    // before the failing step have already been applied.
                    connection.showErrorDialog(this, exception, 39);
                }
            }
            
            else if (command.equals("Restore Defaults"))
            {
                // Only resets the controls; nothing is sent until OK. Selecting Repeatable Read
                // runs the isolation handler, which re-enables the updatability box before it is
                // set to Read Write. Schema and time zone keep their selections.
                isolationLevelComboBox.setSelectedItem("Repeatable Read");
                lockingDisciplineComboBox.setSelectedItem("Deferred");
                updatabilityComboBox.setSelectedItem("Read Write");
                autoCommitCheckBox.setSelected(true);
            }
        }
    }
}
