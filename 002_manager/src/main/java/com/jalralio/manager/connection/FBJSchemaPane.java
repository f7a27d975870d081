/*
 * Lists the database's schemas with their owners in a single-selection table and lets the user
 * create or drop schemas through it. The constructor runs one query against the information schema
 * and hands its result to the table. A selection listener enables the drop button only for schemas
 * owned by the connected user. Creating goes through a modal inner dialog, and dropping goes
 * through a message dialog that picks restrict or cascade. Each successful change re-runs the same
 * query through refreshValues so the table matches the database again.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJResultSetTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public class FBJSchemaPane extends JPanel implements ActionListener, FBJConstants
{    
    /**
     * Column headers for the table, in the same order as the two columns the query returns; the
     * selection listener reads the owner at index 1 and the drop action reads the name at index 0.
     */
    private Object [] columnNames = { "Name", "Owner" };
    private FBJResultSetTable table;
    private FBJSharedConnection connection;
    private FBJConnectionFrame parent;
    private JButton dropButton;
    /**
     * User name taken from the connection metadata once, at construction; it decides which rows
     * may be dropped and is the owner preselected in the new-schema dialog.
     */
    private String currentUser;
    
    /**
     * Joins each schema row to its owning user row through schema_owner_pk = user_pk, so a schema
     * whose owner key matches no user row is not listed.
     */
    private String sql = "select t0.\"schema_name\" as \"name\", t1.\"user_name\" as \"owner\" from information_schema.schemata as t0, information_schema.users as t1 where t0.\"schema_owner_pk\" = t1.\"user_pk\"";

    public FBJSchemaPane(FBJConnectionFrame parent, FBJSharedConnection connection)
    {
        super(new BorderLayout());
        this.connection = connection;
        this.parent = parent;

        try
        {
            // If this throws, currentUser stays null, so the owner comparison below never matches
            // and the drop button stays disabled for every row.
            currentUser = connection.getConnection().getMetaData().getUserName();
        }

        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println(exception.getMessage());
        }

        ResultSet result = connection.executeQueryAndCatch(sql);

        // The table is built with the result, the same headers and the frame, and fetch(true)
        // loads the rows before the pane is shown.
        table = new FBJResultSetTable(connection, result, columnNames, parent);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.fetch(true);
        table.setPreferredScrollableViewportSize(new Dimension(500, 700));
        
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        add(scrollPane, BorderLayout.CENTER);
        // getButtonPane creates dropButton, so it must run before the selection listener below can
        // fire and use it.
        add(getButtonPane(), BorderLayout.SOUTH);
        
        // Ask to be notified of selection changes.
        ListSelectionModel rowSM = table.getSelectionModel();
        // Keeps the drop button enabled only while exactly one row is selected and that row's
        // owner equals the connected user.
        rowSM.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Ignore extra messages.
                if(e.getValueIsAdjusting())
                    return;
    
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(lsm.isSelectionEmpty())
                    dropButton.setEnabled(false);
                else
                {
                    // Index 1 is the owner column, matching columnNames and the query's second
                    // column.
                    String user = (String)table.getSelectedElement().get(1);
                    
                    // Exact, case-sensitive string comparison: an owner "ADMIN" does not match a
                    // current user "admin".
                    if(user.equals(currentUser))
                            dropButton.setEnabled(true);
                    else
                        dropButton.setEnabled(false);
                }
            }
        });
    }
    
    /**
     * Re-runs the listing query and swaps the new result into the existing table; both the drop
     * action and the inner create dialog call it after a successful change.
     */
    public void refreshValues()
    {
        ResultSet result = connection.executeQueryAndCatch(sql);
        table.refreshData(result);
        table.fetch(true);
    }
    
    /**
     * Builds the New Schema and Drop Schema row; the drop button starts disabled because no row is
     * selected yet.
     */
    private JPanel getButtonPane()
    {
        JButton newFolderButton = new FBJButton("New Schema", this);
        dropButton = new FBJButton("Drop Schema", this);
        dropButton.setEnabled(false);

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(newFolderButton);
        pane.add(Box.createHorizontalStrut(5));
        pane.add(dropButton);
        return pane;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        
        // The action commands are the button labels set in getButtonPane, so renaming a button
        // means changing these strings too.
        if (command.equals("New Schema")) 
        {
            // The dialog is an inner class, so it uses this pane's connection and calls this
            // pane's refreshValues after creating a schema.
            FBJENewSchemaPanel uzes = new FBJENewSchemaPanel(parent, currentUser);
            uzes.setVisible(true);
        }
        else if (command.equals("Drop Schema")) 
        {
            // The chosen value is compared with two option labels below; any other value drops
            // nothing, and the dialog is disposed in every case.
            FBJMessageDialog md = new FBJMessageDialog(parent, 9, null);
            
            if(md.getValue().equals("Drop Restrict"))
            {
                String schemaName = (String)table.getSelectedElement().get(0);
                
                try
                { 
                    // Embedded double quotes are doubled so the name stays one quoted identifier:
                    // a schema named my"s becomes drop schema "my""s" restrict;.
                    connection.executeUpdate("drop schema \"" + String.valueOf(schemaName).replace("\"", "\"\"") + "\" restrict;");
                    refreshValues();
                }
                
                catch(Exception exception)
                {
                    // On failure the table is not refreshed, so it still shows the schema.
                    connection.showErrorDialog(this, exception, 37);
                }
            }
            
            if(md.getValue().equals("Drop Cascade"))
            {
                String schemaName = (String)table.getSelectedElement().get(0);
                
                try
                {
                    // Same statement with cascade instead of restrict, quoted the same way.
                    connection.executeUpdate("drop schema \"" + String.valueOf(schemaName).replace("\"", "\"\"") + "\" cascade;");
                    refreshValues();
                }
                
                catch(Exception exception)
                {
                    connection.showErrorDialog(this, exception, 37);
                }
            }
            
            md.dispose();
        }
    }
    
    /**
     * Modal dialog that collects a schema name and an owner and issues create schema with
     * authorization for that owner.
     */
    public class FBJENewSchemaPanel extends JDialog implements ActionListener, FBJConstants
    {
        private JComboBox users;
        private FBJTextField schemaName;
        private JButton create;
        private Document schemaNameDocument;
        private String currentUserName;
    
        public FBJENewSchemaPanel(JFrame parent, String currentUserName)
        {
            super(parent, true);
            this.setSize(new Dimension(300, 400));
            this.setLocationRelativeTo(parent);
            this.setTitle("New Schema");
            this.currentUserName = currentUserName;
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
    
            pane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            
            gbc.gridx = 0;
            gbc.gridy  = 0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Name: ", 11), gbc);
            
            gbc.gridx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            schemaName = new FBJTextField(16);
            schemaNameDocument = schemaName.getDocument();
            // Every edit to the name field re-checks whether Create may be enabled.
            schemaNameDocument.addDocumentListener(new FBJDocumentListener());
            pane.add(schemaName, gbc);
    
            gbc.gridx = 0;
            gbc.gridy  = 1;
            gbc.gridwidth = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            pane.add(new FBJLabel("Owner: ", 11), gbc);
            
            gbc.gridx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            Vector vec = new Vector();
            
            try
            {
                // Fills the owner list with every user name, ordered by name.
                ResultSet rs = connection.executeQuery("select t0.\"user_name\" from information_schema.users as t0 order by user_name;");
                
                while(rs.next())
                    vec.addElement(rs.getString(1));
            }
            
            catch(Exception exception)
            {
                // On failure the error is shown and the owner list stays empty.
                connection.showErrorDialog(this, exception, 13);
            }
            
            users = new FBJReadOnlyComboBox(vec);
            // Preselects the connected user, so the new schema is owned by that user unless
            // another owner is picked.
            users.setSelectedItem(currentUserName);
            users.setRenderer(new FBJComboBoxRenderer());
            pane.add(users, gbc);

            return pane;
        }
    
        private JComponent createControlPanel()
        {
            JPanel pane = new JPanel();
            JButton cancel = new FBJButton("Cancel", this);
            create = new FBJButton("Create", this);
            // Create starts disabled and is enabled by the document listener once the name field
            // holds at least one character.
            create.setEnabled(false);
            pane.add(cancel);
            pane.add(create);
            return pane;
        }
    
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            
            // Cancel only hides the dialog; nothing is sent to the database.
            if (command.equals("Cancel"))
                this.setVisible(false);
            else if (command.equals("Create"))
            {
                String user = (String)users.getSelectedItem();
                // Both identifiers are quoted with inner quotes doubled: name sales and owner bob
                // give create schema "sales" authorization "bob";.
                String sql = "create schema \"" + schemaName.getText().replace("\"", "\"\"") + "\" authorization \"" + String.valueOf(user).replace("\"", "\"\"") + "\";";
                
                try
                {
                    connection.executeUpdate(sql);
                    // The outer table is refreshed and the dialog hidden only on success; on
                    // failure the dialog stays open with its input so the user can correct it.
                    refreshValues();
                    setVisible(false);
                }
                
                catch(Exception exception)
                {
                    connection.showErrorDialog(this, exception, 38);
                }
                
            }
        }
        
        /**
         * Routes all three kinds of document change to one check that sets the Create button's
         * state.
         */
        class FBJDocumentListener implements DocumentListener
        {
            public void changedUpdate(DocumentEvent e)
            {
                disableIfNotEqual();
            }
        
            public void insertUpdate(DocumentEvent e)
            {
                disableIfNotEqual();
            }
        
            public void removeUpdate(DocumentEvent e)
            {
                disableIfNotEqual();
            }
            
            public void disableIfNotEqual()
            {
                try
                {
                    // Create is enabled exactly when the name has a length above zero; any
                    // exception disables it instead.
                    create.setEnabled(schemaNameDocument.getLength() > 0);
                }
                
                catch(Exception e)
                {
                    create.setEnabled(false);
                }
            }
        }
    }
}
