package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * A dialog for adding a CHECK constraint to a table.
 *
 */

public class FBJNewChecksPanel
    extends FBJNewConstraintPanel
    implements
 ActionListener,
    FBJConstants
{
// The instance variable strings contains the ResourceBundle object for use
// in the instance
//*****************************************************************
    private ResourceBundle strings = FBJManager.resbundle;


// Constructor -- return a new FBJNewChecksPanel object for action on a FrontBase database.
//*****************************************************************
    public FBJNewChecksPanel(JFrame parent, FBJTableDefinition td)
    {
	super(parent, td);
	String dbName = connection.getDatabaseName();
	Object[] dbArgs =
	{
	    td.name(),
	    dbName,
	    connection.getHostName(),
	    connection.getUserName()
	};
	setTitle(MessageFormat.format(strings.getString("createCheck"), dbArgs));
	createButton.setText("Create Check Constraint");
	createButton.addActionListener(this);
	getConstraintEntryPane();
	setVisible(true);
    }

// Callback for Create command buttons, below the main panel
//*****************************************************************
    @Override
    public void actionPerformed(ActionEvent e)
    {
	if(e.getActionCommand()=="Create Check Constraint")
	    doSQL("check");
	else super.actionPerformed(e);
    }
}
