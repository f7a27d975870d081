/*
 * Specialises the shared constraint dialog for primary keys. The constructor builds the title from
 * the table, relabels the inherited create button and routes its clicks here, adds the column
 * entry pane and then shows the dialog. actionPerformed catches the relabelled button and asks the
 * base class to build a "primary key" constraint; every other command goes to the base handler.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class FBJNewPrimaryKeyPanel extends FBJNewConstraintPanel implements ActionListener, FBJConstants
{
	private ResourceBundle strings = FBJManager.resbundle;

	public FBJNewPrimaryKeyPanel(JFrame frame, FBJTableDefinition table)
	{
		super(frame, table);

		// connection is set up by the superclass constructor, so it is already available here.
		String base = connection.getDatabaseName();
		String title = table.name();
		Object [] params = { title, base, connection.getHostName(), connection.getUserName() };

		this.setTitle(MessageFormat.format(strings.getString("createPrimaryKey"), params));
		this.setResizable(true);

		// actionPerformed compares the event's command with this same text, so both strings must
		// change together.
		createButton.setText("Create Primary Key Constraint");
		createButton.addActionListener(this);
		// Added before setVisible, because the column pane has to exist when the dialog is first
		// shown.
		this.getColumnsEntryPane();
		this.setVisible(true);
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Button Listener

	@Override
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		// Every other command, such as Cancel, falls through to the base class handler.
		if (command == "Create Primary Key Constraint")
			this.doSQL("primary key");
		else
			super.actionPerformed(event);
	}
}
