/*
 * Modal dialog that grants privileges on a table or view to chosen users. Either constructor takes
 * the connection and the privilege query from the definition; init then builds a user list read
 * from information_schema, five privilege check boxes and a grant-option radio pair. Pressing
 * Grant turns these choices into one GRANT statement and runs it. It then reruns the privilege
 * query and passes the result to the privilege table before hiding. Failures go to the
 * connection's error dialog, with code 13 for loading users and 14 for granting.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FBJGrantPanel extends JDialog implements ActionListener, FBJConstants {
    
    private JRadioButton withoutGrant;
    private JRadioButton withGrant;
    
    private JCheckBox selectCheckBox;
    private JCheckBox insertCheckBox;
    private JCheckBox updateCheckBox;
    private JCheckBox deleteCheckBox;
    private JCheckBox referencesCheckBox;
    
    private JList users;
    
    private FBJButton grantButton;
    
    /**
     * Connection taken from the definition, used for the user list, the GRANT statement and the
     * privilege reload.
     */
    private FBJSharedConnection connection;
    
    /**
     * The table or view being granted on; only its qualified name is used, as the object of the
     * GRANT.
     */
    private FBJSchemaObject tableView;
    /**
     * Query rerun after a successful grant so the privilege table shows the new state.
     */
    private String privilegeSQL;
    private FBJPrivilegeTable privilegeTable;
    
    /**
     * Modal, so a caller that shows this dialog waits until it is hidden. The connection and
     * privilege query are set before init, which needs the connection to load the user list.
     */
    public FBJGrantPanel(JFrame parent,FBJTableDefinition tableDef,FBJPrivilegeTable privilegeTable) {
    
        super(parent,true);
        
        this.connection = tableDef.connection();
        this.privilegeSQL = tableDef.privilegeSQL();
        
        init(parent,tableDef,privilegeTable);
        
    }
    
    /**
     * Same as the table constructor, but for a view definition.
     */
    public FBJGrantPanel(JFrame parent,FBJViewDefinition tableDef,FBJPrivilegeTable privilegeTable) {
    
        super(parent,true);
        
        this.connection = tableDef.connection();
        this.privilegeSQL = tableDef.privilegeSQL();
        
        init(parent,tableDef,privilegeTable);
        
    }
    
    private void init(JFrame parent,FBJSchemaObject tableDef,FBJPrivilegeTable privilegeTable) {
    
        // setLocationRelativeTo computes the position from this 300 by 400 size; pack below then
        // replaces the size with the preferred one.
        setSize(new Dimension(300, 400));
        setLocationRelativeTo(parent);
        setTitle("Grant Privileges");  
        
        tableView = tableDef;
        
        this.privilegeTable = privilegeTable;
        
        // The input panel is built before the control panel. Its list listener uses grantButton,
        // which exists only after createControlPanel, and no selection event fires in between.
        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
        
        pack();
        setResizable(false);
     
    }
    
    /**
     * Returns user names sorted by name. On any failure it shows error 13 and returns the names
     * read so far, possibly none, so the dialog still opens.
     */
    private Vector getUserNames() {
        
        String sql = "select user_name from information_schema.users left join information_schema.schemata on default_schema = schema_pk order by user_name;";
        
        Vector names = new Vector();
        
        try {
            
            ResultSet rset = this.connection.executeQuery(sql);
            
            while (rset.next()) names.add(rset.getString(1));
            
        } catch (Exception e) {
            
            // This runs during construction, so the error appears before the grant dialog is
            // visible.
            this.connection.showErrorDialog(this,e,13);
            
        }
        
        return names;
        
    }
    
    private JComponent createInputPanel() {
        
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridBagLayout()); 
        
        GridBagConstraints constraints = new GridBagConstraints();
                
        constraints.insets = new Insets(0,0,2,2);
        constraints.weightx = 0;
        
        panel.setBorder(BorderFactory.createEmptyBorder(10,20,0,20));
        
        constraints.gridx = 0; constraints.gridy = 0;
        
        constraints.anchor = GridBagConstraints.WEST;
        
        panel.add(new JLabel("Users: "),constraints);
        
        // The list spans rows 1 and 2 of column 0, beside both the check boxes and the grant
        // options. The same constraints object is reused, so gridheight is reset to 1 before the
        // later cells.
        constraints.gridx = 0; constraints.gridy = 1; constraints.gridheight = 2;
    
        users = new JList(getUserNames());
        
        users.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Preselects the first user, which leaves Grant enabled at the start; with an empty list
        // the index is out of range and nothing is selected. This is set before the listener is
        // attached, so it runs no handler.
        users.setSelectedIndex(0);

        // Keeps Grant enabled only while at least one user is selected. Events that are still
        // adjusting, as during a drag, are ignored until the selection settles.
        users.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) return;
                    
                    if (users.isSelectionEmpty()) {
                        grantButton.setEnabled(false);
                    } else {
                        grantButton.setEnabled(true);
                    }
                }
            });
        
        JScrollPane listPane = new JScrollPane(users);
        listPane.setPreferredSize(new Dimension(150,200));
        
        panel.add(listPane,constraints);

        JPanel pnl = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
         
        gc.insets = new Insets(0,0,0,0);
        gc.weightx = 0;

        gc.gridx = 0; gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        selectCheckBox = new JCheckBox("Select");
        // Every privilege starts checked, so by default all five are granted.
        selectCheckBox.setSelected(true);
        pnl.add(selectCheckBox,gc);
        
        gc.gridy = 1;
        insertCheckBox = new JCheckBox("Insert");
        insertCheckBox.setSelected(true);
        pnl.add(insertCheckBox,gc);
        
        gc.gridy = 2;
        updateCheckBox = new JCheckBox("Update");
        updateCheckBox.setSelected(true);
        pnl.add(updateCheckBox,gc);
        
        gc.gridy = 3;
        deleteCheckBox = new JCheckBox("Delete");
        deleteCheckBox.setSelected(true);
        pnl.add(deleteCheckBox,gc);
        
        gc.gridy = 4;
        referencesCheckBox = new JCheckBox("References");
        referencesCheckBox.setSelected(true);
        pnl.add(referencesCheckBox,gc);
        
        // Column 1, row 1, anchored top-left: this places the check boxes at the top, beside the
        // list.
        constraints.gridx = 1; constraints.gridy = 1; constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        
        panel.add(pnl,constraints);
        
        JPanel pnl2 = new JPanel(new GridBagLayout());
        GridBagConstraints pc = new GridBagConstraints();
                
        pc.insets = new Insets(0,0,2,2);
        pc.weightx = 0;

        pc.gridx = 0; pc.gridy = 0;
        pc.anchor = GridBagConstraints.WEST;
        withoutGrant = new JRadioButton("Without Grant Option");
        // The two buttons are grouped below, so exactly one is selected; without grant option is
        // the default.
        withoutGrant.setSelected(true);
        pnl2.add(withoutGrant,pc);
        
        pc.gridy = 1;
        withGrant = new JRadioButton("With Grant Option");
        pnl2.add(withGrant,pc);
        
        ButtonGroup gr = new ButtonGroup();
        
        gr.add(withoutGrant); gr.add(withGrant);
        
        JPanel optPanel = new JPanel(new BorderLayout());
        // Placed at SOUTH of a BorderLayout panel so the radio buttons sit at the bottom of their
        // cell, level with the bottom of the user list.
        optPanel.add(pnl2,BorderLayout.SOUTH);
        
        constraints.gridx = 1; constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        
        panel.add(optPanel,constraints);
        
        return panel;
        
    }
    
    private JComponent createControlPanel() {
        
        JPanel panel = new JPanel();
        
        // The action handler tells the buttons apart by comparing the action command with these
        // labels, so renaming a label means changing that comparison too.
        FBJButton cancelButton = new FBJButton("Cancel",this);
        grantButton = new FBJButton("Grant",this);
        
        panel.add(cancelButton);
        panel.add(grantButton);
        
        return panel;
        
    }

    /**
     * Cancel only hides the dialog. Grant builds and runs the statement and hides the dialog only
     * on success, so a failed grant leaves it open for another try.
     */
    public void actionPerformed(ActionEvent e) {
        
        String command = e.getActionCommand();
        
        if (command.equals("Cancel")) {
            
            hide();
            
        } else if (command.equals("Grant")) {
            
            String grantOpt = "";
            
            if (withGrant.isSelected()) grantOpt = " with grant option";
             
            // Selected privileges are joined with ", ", and a comma is added only when something
            // precedes. With only insert and delete checked, the list is "insert, delete".
            StringBuffer privileges = new StringBuffer(); 
            
            if (selectCheckBox.isSelected()) privileges.append("select");
            if (insertCheckBox.isSelected()) {
                if (privileges.length() == 0) {
                    privileges.append("insert");
                } else {
                    privileges.append(", insert");
                }
            }
            if (updateCheckBox.isSelected()) {
                if (privileges.length() == 0) {
                    privileges.append("update");
                } else {
                    privileges.append(", update");
                }
            }
            if (deleteCheckBox.isSelected()) {
                if (privileges.length() == 0) {
                    privileges.append("delete");
                } else {
                    privileges.append(", delete");
                }
            }
            if (referencesCheckBox.isSelected()) {
                if (privileges.length() == 0) {
                    privileges.append("references");
                } else {
                    privileges.append(", references");
                }
            }
                
            // Each selected name becomes a delimited identifier. Selecting u1 and u2 with only
            // select checked and With Grant Option chosen gives: grant select on <qualified name>
            // to "u1", "u2" with grant option;
            Object[] grantees = users.getSelectedValues();
            
            StringBuffer pr = new StringBuffer();
            pr.append("grant "+privileges+" on "+tableView.qualifiedName()+" to ");
            for (int i = 0; i < grantees.length; i++) {
                // quotes inside a delimited identifier are doubled
                pr.append("\""+((String)grantees[i]).replace("\"", "\"\"")+"\"");
                // The separator goes only between names, so none is left before the grant option
                // or the semicolon.
                if (i < grantees.length-1) pr.append(", ");
            }
            pr.append(grantOpt+";");
            
            try {
                
                // The statement runs first; the privilege query is rerun only if the grant
                // succeeded.
                this.connection.executeUpdate(pr.toString());
                
                ResultSet rset = this.connection.executeQuery(this.privilegeSQL);
                
                // Reloading from a fresh query keeps the table in line with what the database
                // reports, not with what was requested.
                this.privilegeTable.refreshData(rset);
                
                hide();
                
            } catch (Exception ex) {
                
                // Shows error 14 for a failure in the grant, the reload or the refresh, and leaves
                // the dialog open.
                this.connection.showErrorDialog(this,ex,14);
                
            }
            
        }
        
    }
    
}
