/*
 * A modal dialog that builds REVOKE statements for the rows selected in a privilege table, runs
 * them, and then reloads that table. Each constructor takes the connection and the privilege query
 * from a table or view definition, then calls init. init lays out two radio buttons, one to revoke
 * the whole privilege and one to revoke only the grant option, plus Cancel, Revoke Cascade and
 * Revoke Restrict buttons. actionPerformed combines the radio choice with the pressed button to
 * write one statement per selected row. It sends them all in one executeUpdate, re-runs
 * privilegeSQL and passes the new result set to the table.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJPrivilegeDefinition;
import com.jalralio.manager.connection.model.FBJSchemaObject;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FBJRevokePanel extends JDialog implements ActionListener, FBJConstants{

    
    private JRadioButton revokePrivilege;
    private JRadioButton revokeOption;
    private FBJSharedConnection connection;
    /**
     * Supplies the qualified name written after "on table" in every generated statement.
     */
    private FBJSchemaObject tableView;
    private FBJPrivilegeTable privilegeTable;
    /**
     * The query re-run after a successful revoke so that privilegeTable shows the new grants.
     */
    private String privilegeSQL;
    
    /**
     * The two constructors differ only in the definition type. Both store the connection and query
     * before init, so they are set before any button can fire.
     */
    public FBJRevokePanel(JFrame parent, FBJTableDefinition definition, FBJPrivilegeTable pt){
        super(parent, true);
        connection = definition.connection();
        privilegeSQL = definition.privilegeSQL();
        init(parent, definition, pt);
    }

    public FBJRevokePanel(JFrame parent, FBJViewDefinition definition, FBJPrivilegeTable pt){
        super(parent, true);
        connection = definition.connection();
        privilegeSQL = definition.privilegeSQL();
        init(parent, definition, pt);
    }
    
    /**
     * pack() runs after both panels are added, so the final size comes from the components and
     * replaces the 300x400 set first. The dialog is centred using that earlier size.
     */
    public void init(JFrame parent, FBJSchemaObject os, FBJPrivilegeTable pt){

        setSize(new Dimension(300,400));
        setLocationRelativeTo(parent);
        setTitle("Revoke Privileges");
        tableView = os;
        privilegeTable = pt;

        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    /**
     * Row 0 holds the question, spanning three columns. Row 1 puts a blank label in column 0 as an
     * indent, so the radio buttons in column 1 sit to its right.
     */
    private JComponent createInputPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0,0,2,2);
        gbc.weightx = 0;

        panel.setBorder(BorderFactory.createEmptyBorder(10,20,0,20));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.CENTER;
        panel.add(new JLabel("Are you sure that you want to revoke these privileges?"), gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        panel.add(new JLabel("          "), gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        revokePrivilege = new JRadioButton("Revoke Entire Privilege");
        // Selected by default, so unless the user changes it the whole privilege is revoked.
        revokePrivilege.setSelected(true);
        panel.add(revokePrivilege, gbc); 
        
        gbc.gridy = 2;
        revokeOption = new JRadioButton("Revoke Grant Option Only");
        panel.add(revokeOption, gbc);
       
        // The group makes the two choices exclusive, so exactly one prefix is used for every
        // generated statement.
        ButtonGroup group = new ButtonGroup();
        group.add(revokePrivilege);
        group.add(revokeOption);
        
        return panel;
    }
    
    /**
     * actionPerformed matches these exact label strings, so renaming a button also needs the
     * matching test changed.
     */
    private JComponent createControlPanel(){

        JPanel panel = new JPanel();
        FBJButton cancel = new FBJButton("Cancel", this);
        FBJButton revokeCascade = new FBJButton("Revoke Cascade", this);
        FBJButton revokeRestrict = new FBJButton("Revoke Restrict", this);
        panel.add(cancel);
        panel.add(revokeCascade);
        panel.add(revokeRestrict);

        return panel;
    }

    public void actionPerformed(ActionEvent ae){
        String s = ae.getActionCommand();
        if(s.equals("Cancel")){
            hide();
        }else if( s.equals("Revoke Cascade") || s.equals("Revoke Restrict")){
            String behavior;
            // The pressed button only decides the trailing keyword; the radio selection decides
            // the statement prefix.
            if(s.equals("Revoke Cascade"))
                behavior = "cascade";
            else
                behavior = "restrict";
            
            StringBuffer strBuffer = new StringBuffer();
            int[] selectedRows = privilegeTable.getSelectedRows();
            FBJPrivilegeDefinition priv = null;
            // Example: two selected rows with types SELECT and UPDATE for grantee U, with Revoke
            // Restrict and the whole privilege. This gives "revoke SELECT on table <name> from "U"
            // restrict;" and the matching UPDATE line, joined by a newline. With no rows selected
            // the buffer stays empty and an empty string is sent.
            for(int i=0; i < selectedRows.length; i++){
                int privRow = selectedRows[i];
                priv = privilegeTable.getPrivilegeAt(privRow);
                
                if(revokePrivilege.isSelected()){

                    strBuffer.append("revoke " + priv.privilegeType() 
                                    + " on table ");
                }else{
                    
                    strBuffer.append("revoke grant option for " 
                                    + priv.privilegeType() + " on table ");
                }
                
                strBuffer.append(tableView.qualifiedName());
                strBuffer.append(" from \"");
                strBuffer.append(priv.grantee());
                strBuffer.append("\" ");
                strBuffer.append(behavior);
                strBuffer.append(";");
                // Adds a newline only between statements, so the text never ends with one.
                if(i < (selectedRows.length-1))
                    strBuffer.append("\n");

            }
            
            // The table is refreshed and the dialog hidden only if the update and the reload query
            // both succeed. On any exception the dialog stays open. showErrorDialog only opens an
            // error dialog for SQLExceptions; other exceptions are just printed.
            try{                

                connection.executeUpdate(strBuffer.toString());
                ResultSet rs = connection.executeQuery(privilegeSQL);
                privilegeTable.refreshData(rs);
                hide();
            }catch(Exception e){
                connection.showErrorDialog(this, e, 0x0f);
            }
        }
    }
}
