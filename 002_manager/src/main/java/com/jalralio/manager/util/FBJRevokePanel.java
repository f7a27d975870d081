/*
 * Modal dialog that revokes the privileges selected in a privilege table, on a table or a view.
 * Each constructor takes the shared connection and the privilege query from the definition, then
 * init builds the radio choice and the buttons. Nothing here shows the dialog, so the caller makes
 * it visible. When a Revoke button fires, actionPerformed builds one revoke statement per selected
 * row and runs them all in a single update. It then re-runs the privilege query to refresh the
 * same table and hides the dialog.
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
import javax.swing.JPanel;

public class FBJRevokePanel extends JDialog implements ActionListener, FBJConstants {
	private FBJRadioButton revokePrivilege;
	private FBJRadioButton revokeOption;
	private FBJSharedConnection connection;
	/**
	 * Supplies the qualified name written after "on table" in every statement, for views as well
	 * as tables.
	 */
	private FBJSchemaObject tableView;
	private FBJPrivilegeTable privilegeTable;
	/**
	 * Query re-run after a successful revoke so that privilegeTable shows the current grants.
	 */
	private String privilegeSQL;

	public FBJRevokePanel(JFrame parent, FBJTableDefinition tableDefinition,
														FBJPrivilegeTable privilegeTable) {
    super(parent, true);
		this.connection = tableDefinition.connection();
		this.privilegeSQL = tableDefinition.privilegeSQL();
		init(parent, tableDefinition, privilegeTable);
	}

	public FBJRevokePanel(JFrame parent, FBJViewDefinition viewDefinition,
														FBJPrivilegeTable privilegeTable) {
    super(parent, true);
		this.connection = viewDefinition.connection();
		this.privilegeSQL = viewDefinition.privilegeSQL();
		init(parent, viewDefinition, privilegeTable);
	}
  
	/**
	 * Shared by both constructors once connection and privilegeSQL are set; pack() at the end
	 * replaces the 300x400 size with the panels' preferred size.
	 */
	public void init(JFrame parent, FBJSchemaObject object, FBJPrivilegeTable privilegeTable) {
		setSize(new Dimension(300,400));
		setLocationRelativeTo(parent);
    this.setTitle("Revoke Privileges");

		this.tableView = object;
		this.privilegeTable = privilegeTable;
		
		getContentPane().add(createInputPanel(), BorderLayout.CENTER);
		getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
		
	  pack();
    setResizable(false);
	}
  
	private JComponent createInputPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(0,0,2,2);
		c.weightx = 0.0;

		panel.setBorder(BorderFactory.createEmptyBorder(10,20,0,20));

		int y = 0;
		
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 3;
    c.anchor = GridBagConstraints.CENTER;
		panel.add(new FBJLabel("Are you sure that you want to revoke these privileges?"), c);
		c.gridx = 0;
		c.gridy = ++y;
		c.gridwidth = 1;
		// A blank label fills column 0 so the radio buttons sit indented under the heading.
		panel.add(new FBJLabel("          "), c);
		c.gridx = 1;
		c.gridy = y;
		c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
		revokePrivilege = new FBJRadioButton("Revoke Entire Privilege");
		revokePrivilege.setSelected(true);
		panel.add(revokePrivilege, c);
		c.gridy = ++y;
		revokeOption = new FBJRadioButton("Revoke Grant Option Only");
		panel.add(revokeOption, c);
		// With the group and the default selection, exactly one of the two choices is selected, so
		// actionPerformed always knows which statement form to write.
		ButtonGroup group = new ButtonGroup();
		group.add(revokePrivilege);
		group.add(revokeOption);

		return panel;
	}
	
	private JComponent createControlPanel() {
		JPanel panel = new JPanel();
		// actionPerformed compares its command strings with these same labels, so renaming a
		// button needs the same change there.
		FBJButton cancelButton = new FBJButton("Cancel", this);
		FBJButton revokeButton1 = new FBJButton("Revoke Cascade", this);
		FBJButton revokeButton2 = new FBJButton("Revoke Restrict", this);
		panel.add(cancelButton);
		panel.add(revokeButton1);
		panel.add(revokeButton2);
		return panel;
	}

	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command.equals("Cancel")) {
			setVisible(false);
		} else if (command.equals("Revoke Cascade") || command.equals("Revoke Restrict")) {
			String behavior;
			if (command.equals("Revoke Cascade")) {
				behavior = "cascade";
			} else {
				behavior = "restrict";
			}
			// For example, a SELECT privilege held by grantee a"b with Revoke Cascade gives:
			// revoke SELECT on table T from "a""b" cascade; where T is the qualified name.
			StringBuffer str = new StringBuffer();
			// With no rows selected the string stays empty and is still passed to executeUpdate.
			int selectedRows[] = privilegeTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				int selectedRow = selectedRows[i];
				FBJPrivilegeDefinition privilege = privilegeTable.getPrivilegeAt(selectedRow);
				if (revokePrivilege.isSelected()) {
					str.append("revoke " + privilege.privilegeType() + " on table ");
				} else {
					str.append("revoke grant option for " + privilege.privilegeType() + " on table ");
				}
				// Double quotes inside the delimited grantee identifier are escaped
				str.append(tableView.qualifiedName()
												+ " from \""
												+ String.valueOf(privilege.grantee()).replace("\"", "\"\"")
												+ "\" " + behavior + ";");
				// The newline goes only between statements, so the batch has no trailing line
				// break.
				if (i < selectedRows.length - 1) {
					str.append("\n");
				}
			}
			try {
			  // All statements go in one call; the table is refreshed and the dialog hidden only
			  // if both the update and the query succeed.
			  connection.executeUpdate(str.toString());
			  ResultSet rs = connection.executeQuery(privilegeSQL);
			  privilegeTable.refreshData(rs);
			  setVisible(false);
			} catch (Exception ex) {
			  // On failure the dialog stays open and the table keeps its old data.
			  connection.showErrorDialog(this, ex, 15);
			}
		}
	}
}
