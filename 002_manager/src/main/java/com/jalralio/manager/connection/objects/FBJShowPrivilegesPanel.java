/*
 * Shows the database privileges for one table definition in a scrollable table, with Revoke and
 * Grant buttons underneath. The constructor queries the definition's privilege SQL through its
 * shared connection to build the table, then adds the button row. Making the panel visible runs
 * the query again and reloads the same table. Selecting a row enables Revoke, and clearing the
 * selection disables it. Both buttons open a dialog that is given this panel's parent, the table
 * definition and the same privilege table.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJGrantPanel;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJRevokePanel;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FBJShowPrivilegesPanel extends JPanel implements ActionListener,FBJConstants {
	private FBJTableDefinition tableDefinition;
	// Table Stuff
	private FBJPrivilegeTable privilegeTable;
	private FBJSharedConnection connection;
	// Panel
	private FBJShowTablePanel parent;
	/**
	 * Assigned in getButtonPane and read by the selection listener created in getPrivilegesPane.
	 */
	JButton revokeButton; 

	public FBJShowPrivilegesPanel(FBJShowTablePanel parent,FBJTableDefinition tableDefinition){
		this.parent=parent;
		this.tableDefinition=tableDefinition;
		connection=tableDefinition.connection();
// Layout
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(layout);

// Column Info Panel
		gbc.anchor=gbc.LINE_START; //display at line start
		gbc.fill=gbc.BOTH;
		gbc.gridwidth=gbc.REMAINDER;
		gbc.weightx=1.0;
		// A vertical weight of 9 against the button row's 1 gives the table about 90% of any spare
		// height.
		gbc.weighty=9.0;
		JComponent columnPanel=getPrivilegesPane();
		layout.setConstraints(columnPanel,gbc);
		add(columnPanel);		

// Buttons
		gbc.anchor=gbc.LINE_END; // place at line end
		gbc.weighty=1.0;
		gbc.fill=gbc.NONE;
		gbc.gridwidth=1;
		// Grid row 1 sits below the table's row 0; with fill NONE and LINE_END, the buttons keep
		// their natural size at the right edge.
		gbc.gridx=3;
		gbc.gridy=1;
		JComponent buttonPane=getButtonPane();
		layout.setConstraints(buttonPane,gbc);
		add(buttonPane);
	}
	
	public void setVisible(boolean arg){
		// The data is reloaded before the panel appears, so it is current when shown; hiding the
		// panel runs no query.
		if (arg)refresh();
		super.setVisible(arg);
	}	
	
	
	public JScrollPane getPrivilegesPane(){
// Get the resultSet of the usernames/privileges
		ResultSet privilegeRS=null;
		try {
			privilegeRS=connection.executeQuery(tableDefinition.privilegeSQL());

		} catch (Exception e) {
			// If the query fails, privilegeRS stays null and the table is still built from it.
			connection.showErrorDialog(this,e,12);
		}
	// Create a new privilegeTable
		privilegeTable = new FBJPrivilegeTable(privilegeRS);
		// Set scrolling area
		privilegeTable.setPreferredScrollableViewportSize(new Dimension(400,700));
		JScrollPane scrollPane=new JScrollPane(privilegeTable);
		scrollPane.getViewport().setBackground(Color.white);
	// Set selectionlistener to revoke button's action
		privilegeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
	// Reacts to a change in the username selection
			public void valueChanged(ListSelectionEvent e) {
	// Ignore intermediate events while the selection is still changing
				if (e.getValueIsAdjusting()) return;
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				// The listener uses revokeButton, which exists only after the constructor calls
				// getButtonPane; no selection can happen before that.
				if (lsm.isSelectionEmpty())revokeButton.setEnabled(false);
				else revokeButton.setEnabled(true);
			}	
		});
		
		return scrollPane;
	}

	private JComponent getButtonPane(){
// Create buttons
		Box buttonPane=Box.createHorizontalBox();
		
		revokeButton=new FBJButton("Revoke",this);
		JButton grantButton=new FBJButton("Grant",this);
		
		buttonPane.add(revokeButton);
		buttonPane.add(grantButton);
		
		return buttonPane;
	}
	
// Implementation of ActionListener
	public void actionPerformed(ActionEvent e){
		String command=e.getActionCommand();
		// Commands other than "Revoke" and "Grant" are ignored.
		if (command.equals("Revoke")){
			privilegeTable.getSelectedPrivilege();
			new FBJRevokePanel(parent,tableDefinition,privilegeTable).setVisible(true);
		}
		else if (command.equals("Grant")) {
			new FBJGrantPanel(parent,tableDefinition,privilegeTable).setVisible(true);
		}
	}
	
// Refresh the data in the pane
	private void refresh(){
// Get the resultSet of the usernames/privileges
		ResultSet privilegeRS=null;
		try {
			privilegeRS=connection.executeQuery(tableDefinition.privilegeSQL());
			// The existing table is reloaded rather than replaced, so its scroll pane and
			// selection listener stay attached.
			privilegeTable.refreshData(privilegeRS);
		} catch (Exception e) {
			connection.showErrorDialog(this,e,12);
		}
	}
}
