/*
 * Primary key variant of the shared constraint dialog, whose superclass supplies the connection,
 * createButton and the column entry pane. This class sets a localized title, relabels the create
 * button, listens to it itself and then shows the dialog. Its actionPerformed sends the create
 * command to doSQL with "primary key" and passes every other command to the superclass.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/** Dialog for creating primary key constraints */
public class FBJNewPrimaryKeyPanel extends FBJNewConstraintPanel implements ActionListener, FBJConstants {

	private ResourceBundle strings = FBJManager.resbundle;

		
	/** Constructor */
	public FBJNewPrimaryKeyPanel(JFrame parent, FBJTableDefinition tableDefinition) {
		super(parent, tableDefinition);
			
		String db = connection.getDatabaseName();
		setTitle(strings.getString("createPrimaryKey") + ": " + tableDefinition.name() + " - " + db + " " + strings.getString("on") + " " + connection.getHostName() + " " + strings.getString("as") + " " + connection.getUserName());

		setResizable(true);

		createButton.setText("Create Primary Key Constraint");
		createButton.addActionListener(this);
		
		getColumnsEntryPane();
		show();
	}


	
	/* ACTION INTERFACE */

	/** perform the action defined by the string of the actioncommand */
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

		// Matches the button text set in the constructor.
		if (s == "Create Primary Key Constraint") {
			doSQL("primary key");
		} else {
			super.actionPerformed(e);
		}
	}
}
