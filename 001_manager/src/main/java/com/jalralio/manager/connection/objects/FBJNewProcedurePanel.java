/*
 * Modal dialog for writing a stored procedure in one schema, showing the schema name and a text
 * area prefilled with a CREATE PROCEDURE template. The constructor builds the dialog but does not
 * display it, so the caller must make it visible. Create runs the text as an update on the shared
 * connection, asks the schema objects pane to reload its procedure list and hides the dialog.
 * Cancel only hides it.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Dialog for creating stored procedures */
public class FBJNewProcedurePanel extends JDialog implements ActionListener, FBJConstants {

	private String schemaName;
	private FBJSchemaObjectsPane parent;
	private FBJConnectionFrame parentFrame;
	private FBJSharedConnection connection;
	private JTextArea definition;

	public FBJNewProcedurePanel(
		String schemaName,
		FBJSchemaObjectsPane parent,
		FBJConnectionFrame parentFrame,
		FBJSharedConnection connection)
	{
		// The dialog is modal over the connection frame, while its location is set relative to the
		// schema objects pane.
		super(parentFrame, true);
		
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.schemaName = schemaName;
		this.connection = connection;

		setSize(new Dimension(300, 400));
		setLocationRelativeTo(parent);
		String db = connection.getDatabaseName();
		setTitle(db + " on " + connection.getHostName() + " as " + connection.getUserName());

		getContentPane().add(createInputPanel(), BorderLayout.CENTER);
		getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

		// pack() sizes the dialog to its components' preferred sizes, so the 10-row text area and
		// the labels set the final size.
		pack();
		setResizable(false);
	}

	
	/** Create this dialog's top / content pane */
	private JComponent createInputPanel() {
		
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.weightx = 0d;

		inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		inputPanel.add(new JLabel("Schema Name: "), gbc);

		gbc.gridx = 1;
		inputPanel.add(new JLabel(schemaName), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		inputPanel.add(new JLabel("Definition: "), gbc);

		gbc.gridy = 2;
		gbc.gridwidth = 2;
		definition = new JTextArea();
		definition.setRows(10);
		// The template quotes the schema name: schema S gives CREATE PROCEDURE "S"."MY_PROCEDURE"
		// () with an empty BEGIN/END body for the user to fill in.
		definition.setText("CREATE PROCEDURE \"" + schemaName + "\".\"MY_PROCEDURE\" ()\nBEGIN\n\nEND");
		inputPanel.add(new JScrollPane(definition), gbc);
		
		return inputPanel;
	}

	/** Create a control panel with buttons for this dialog */
	private JComponent createControlPanel() {
		JPanel panel = new JPanel();

		FBJButton cancel = new FBJButton("Cancel", this);
		FBJButton create = new FBJButton("Create", this);
		panel.add(cancel);
		panel.add(create);
		
		return panel;
	}


	
	/*  ACTION INTERFACE */

	/** perform an action based on the button */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("Cancel")) {
			// Hides rather than disposes, so the same dialog object can be shown again with its
			// text kept.
			hide();
		}
		else if (actionCommand.equals("Create")) {
			String sql = definition.getText();
			try {
				// The whole text area is sent as one statement, exactly as typed.
				connection.executeUpdate(sql);
				// The list is refreshed only after the update succeeds, so a failed create leaves
				// it unchanged.
				parent.refreshObjectList(schemaName, "Procedures");
				hide();
			}
			catch (Exception ex) {
				// On failure the error dialog with code 9 is shown, and this dialog stays open so
				// the definition can be corrected and tried again.
				connection.showErrorDialog(this, ex, 9);
			}
		}
	}


}
