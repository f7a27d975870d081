/*
 * Builds the dialog for adding a unique constraint to a table by reusing the inherited constraint
 * dialog and its column entry pane. The create button is relabelled, and its clicks go to doSQL
 * with "unique". Every other command falls through to the superclass handler.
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

public class FBJNewUniquePanel extends FBJNewConstraintPanel implements ActionListener, FBJConstants {

  private ResourceBundle strings = FBJManager.resbundle;

  public FBJNewUniquePanel(JFrame parent, FBJTableDefinition td) {
    super(parent, td);

    // Frame information
    String database = connection.getDatabaseName();
    // MessageFormat fills its {n} placeholders by array index, so the "createUnique" pattern gets
    // table name as {0}, database as {1}, host as {2} and user as {3}.
    Object[] args = {
      td.name(),
      database,
      connection.getHostName(),
      connection.getUserName()
      };
    setTitle(MessageFormat.format(strings.getString("createUnique"), args));

    // Set the action listener
    createButton.setText("Create Unique Constraint");
    createButton.addActionListener(this);

    // Display frame
    getColumnsEntryPane();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {

    if (e.getActionCommand() == "Create Unique Constraint")
      doSQL("unique");
    else
      super.actionPerformed(e);
  }
}
