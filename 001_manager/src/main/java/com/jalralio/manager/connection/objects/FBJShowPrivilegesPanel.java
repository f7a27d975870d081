/*
 * Lists the privileges granted on one table in an FBJPrivilegeTable, with Revoke and Grant
 * buttons. The table is built once from the result of tableDefinition.privilegeSQL(). After that,
 * refresh re-runs the query and passes the new result to refreshData each time the panel becomes
 * visible. A selection listener enables Revoke only while rows are selected. Both buttons open a
 * dialog that receives the parent panel, the table definition and the privilege table.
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

public class FBJShowPrivilegesPanel extends JPanel implements ActionListener, FBJConstants
{
	private FBJTableDefinition tableDefinition;
	private FBJPrivilegeTable privilegeTable;

	private FBJSharedConnection connection;
	private FBJShowTablePanel parent;
	
	/**
	 * Created in getButtonPane, after the listener in getPrivilegesPane refers to it. This is
	 * harmless because the listener reads the field only when a selection event fires.
	 */
	JButton revokeButton;
	
	public FBJShowPrivilegesPanel(FBJShowTablePanel parent, FBJTableDefinition tableDefinition)
	{
		this.parent = parent;
		this.tableDefinition = tableDefinition;
		this.connection = tableDefinition.connection();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
    
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 9.0;

  	JComponent comp = getPrivilegesPane();
		gridbag.setConstraints(comp, c);
		this.add(comp);

		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridx = 3; c.gridy = 1;
		comp = getButtonPane();
		gridbag.setConstraints(comp, c);
	  this.add(comp);
	}

	public void setVisible(boolean visible)
	{
		if(visible)
		{
			refresh();
    }
    super.setVisible(visible);
	}	
	
	public JScrollPane getPrivilegesPane()
	{
		ResultSet privileges = null;
		try
    {    
		  // If the query fails, error dialog 12 is shown and the table is built from a null result
		  // set.
		  privileges = connection.executeQuery(tableDefinition.privilegeSQL());
    }
    catch(Exception e)
    {
      connection.showErrorDialog(this, e, 12);
    }
		  
		privilegeTable = new FBJPrivilegeTable(privileges);
    // Sets a preferred viewport of 400 by 700 pixels for the scroll pane.
    privilegeTable.setPreferredScrollableViewportSize(new Dimension(400, 700));
		
		JScrollPane sp = new JScrollPane(privilegeTable);
    sp.getViewport().setBackground(Color.white);

		privilegeTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // Intermediate drag events are skipped, and the button follows the final selection only.
          if (e.getValueIsAdjusting()) return;
          if(((ListSelectionModel)e.getSource()).isSelectionEmpty())
          {

            revokeButton.setEnabled(false);
          }
          else
          {
  
            revokeButton.setEnabled(true);
          }
        }
      }
    );
		return sp;
	}
	
	private JComponent getButtonPane()
	{
		Box box = Box.createHorizontalBox();
		
		this.revokeButton = new FBJButton("Revoke", this);
		JButton grantButton = new FBJButton("Grant", this);

		box.add(revokeButton);
		box.add(grantButton);

		return box;
	}
	
	public void actionPerformed(ActionEvent ai)
	{
		String cmd = ai.getActionCommand();
		if (cmd.equals("Revoke"))
		{
		  privilegeTable.getSelectedPrivilege();
		  // The dialog gets the privilege table itself, so it can read the current selection from
		  // it.
		  FBJRevokePanel grantPanel = new FBJRevokePanel(parent, tableDefinition, privilegeTable);
      grantPanel.setVisible(true);
		}
		if (cmd.equals("Grant"))
		{
		  FBJGrantPanel grantPanel = new FBJGrantPanel(parent, tableDefinition, privilegeTable);
      grantPanel.setVisible(true);
    }
  }  
  
  private void refresh()
  {
	  try
    {
      // Each refresh runs a new query instead of rebuilding the table, so the existing selection
      // listener stays attached.
      ResultSet data = connection.executeQuery(tableDefinition.privilegeSQL());
      privilegeTable.refreshData(data);
    }
    catch(Exception e)
    {
      connection.showErrorDialog(this, e, 12);
    }
  }
  
	
}
