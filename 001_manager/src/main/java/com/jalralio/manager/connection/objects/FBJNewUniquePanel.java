/*
 * Creates a unique constraint on a table by reusing the constraint dialog it extends. It retitles
 * the dialog with the table, database, host and user, and relabels the create button. That
 * button's command goes to doSQL with "unique"; every other command is passed to the parent's
 * handler.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class FBJNewUniquePanel 
    extends FBJNewConstraintPanel
    implements ActionListener, FBJConstants {

    private ResourceBundle		strings = FBJManager.resbundle ;

    public FBJNewUniquePanel(JFrame parentFrame, 
			     FBJTableDefinition tableDefinition) {
	super(parentFrame, tableDefinition) ;

	String		dbName = connection.getDatabaseName() ;
	setTitle(strings.getString("createUnique") + ": "
		 + tableDefinition.name() + " - "
		 + dbName + " " + strings.getString("on")
		 + " "
		 + connection.getHostName() + " " + strings.getString("as")
		 + " "
		 + connection.getUserName()) ;

	// This label is also the button's action command, because none is set explicitly, so
	// actionPerformed must test the same text.
	createButton.setText("Create Unique Constraint") ;
	createButton.addActionListener(this) ;

	getColumnsEntryPane() ;

	// Calling show() here means constructing the dialog also displays it, so callers only need to
	// construct it.
	show() ;
    }

    public void actionPerformed(ActionEvent e) {
	String		cmd = e.getActionCommand() ;

	if (cmd == "Create Unique Constraint") {
	    doSQL("unique") ;
	} else {
	    super.actionPerformed(e) ;
	}
	    
    }


}
