/*
 * Check-constraint variant of the new-constraint dialog. The superclass constructor must run first
 * because it provides the connection, the create button and the entry pane used here. The dialog
 * then sets a localized title, wires the create button to itself, builds the entry pane and shows
 * itself. Pressing create sends "check" to doSQL, and every other action goes to the superclass.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class FBJNewChecksPanel
	extends FBJNewConstraintPanel
	implements
		ActionListener,
		FBJConstants
{
	// instance variables
	private ResourceBundle strings;

	public
	FBJNewChecksPanel(JFrame f, FBJTableDefinition td)
	{
		/////////////////////////////////////////////////////////////////////////////
		//
		// call super with frame and table definition
		//
		/////////////////////////////////////////////////////////////////////////////
		super(f, td);


		/////////////////////////////////////////////////////////////////////////////
		//
		// set resource bundle
		//
		/////////////////////////////////////////////////////////////////////////////
		strings = FBJManager.resbundle;

		/////////////////////////////////////////////////////////////////////////////
		//
		// set title
		//
		/////////////////////////////////////////////////////////////////////////////
		String database = connection.getDatabaseName();

		// Builds a title such as "<createCheck>: orders - sales <on> localhost <as> admin", where
		// the bracketed words come from the resource bundle and the others from the table
		// definition and connection.
		StringBuffer sb;

		sb = new StringBuffer();
		sb.append(strings.getString("createCheck"));
		sb.append(": ");
		sb.append(td.name());
		sb.append(" - ");
		sb.append(database);
		sb.append(" ");
		sb.append(strings.getString("on"));
		sb.append(" ");
		sb.append(connection.getHostName());
		sb.append(" ");
		sb.append(strings.getString("as"));
		sb.append(" ");
		sb.append(connection.getUserName());

		setTitle(sb.toString());

		/////////////////////////////////////////////////////////////////////////////
		//
		// set up the create button
		//
		/////////////////////////////////////////////////////////////////////////////
		createButton.setText("Create Check Constraint");
		// Registers this panel as listener, so the create command reaches actionPerformed below
		// alongside the superclass's own handling.
		createButton.addActionListener(this);

		/////////////////////////////////////////////////////////////////////////////
		//
		// build the content pane
		//
		/////////////////////////////////////////////////////////////////////////////
		getConstraintEntryPane();

		// Makes the dialog visible from inside the constructor, so callers only need to construct
		// it.
		show();
	}

	public void
	actionPerformed(ActionEvent ae)
	{
		// The create button's label "Create Check Constraint" selects the check path, and any
		// other command falls through to the superclass handler.
		if (ae.getActionCommand() == "Create Check Constraint")
		{
			// do the sql
			doSQL("check");
		}

		else
		{
			// default handling
			super.actionPerformed(ae);
		}
	}

}
