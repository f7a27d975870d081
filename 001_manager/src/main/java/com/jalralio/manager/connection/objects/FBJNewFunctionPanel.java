/*
 * Shows a modal dialog where the user edits the SQL text that creates a function in one schema,
 * and runs that text on the shared connection. The constructor builds a read-only schema label, a
 * text area pre-filled with a template, and Cancel and Create buttons that report back to this
 * dialog. On success, Create asks the owning schema pane to reload its "Functions" list for the
 * same schema and then hides the dialog. On failure the dialog stays open so the text can be
 * corrected.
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

public class FBJNewFunctionPanel extends JDialog implements ActionListener, FBJConstants {
	private String schemaName;
	private FBJSchemaObjectsPane parent;
	private FBJConnectionFrame parentFrame;
	private FBJSharedConnection connection;
	private JTextArea definition;
	
	public FBJNewFunctionPanel(String schemaName, FBJSchemaObjectsPane parent, FBJConnectionFrame parentFrame, FBJSharedConnection connection) {
		// Passing true makes the dialog modal to the connection frame. pack() below then sizes it
		// to its contents, in place of the 300x400 set here.
		super(parentFrame, true);
		setSize(new Dimension(300, 400));
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.schemaName = schemaName;
		this.connection = connection;
		setLocationRelativeTo(parent);
		String database = connection.getDatabaseName();
		setTitle(database + " on " + connection.getHostName() + " as " + connection.getUserName());
		getContentPane().add(createInputPanel(), BorderLayout.CENTER);
		getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
		pack();
		setResizable(false);
	}

	/**
	 * Lays out two label rows above a text area that spans both grid columns. With schema "APP",
	 * the template reads CREATE FUNCTION "APP"."MY_FUNCTION" () RETURNS INT, followed by an empty
	 * BEGIN/END body.
	 */
	private JComponent createInputPanel()
	{
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);
		GridBagConstraints gridcons = new GridBagConstraints();
		gridcons.insets = new Insets(0, 0, 5, 5);
		gridcons.weightx = 0;

		panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		gridcons.gridx = 0;
		gridcons.gridy = 0;
		gridcons.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Schema Name: "), gridcons);
		gridcons.gridx = 1;
		panel.add(new JLabel(schemaName), gridcons);
		gridcons.gridx = 0;
		gridcons.gridy = 1;
		panel.add(new JLabel("Definition: "), gridcons);
		
		gridcons.gridy = 2;
		gridcons.gridwidth = 2;
		definition = new JTextArea();
		definition.setRows(10);
		definition.setText("CREATE FUNCTION \"" + schemaName + "\".\"MY_FUNCTION\" () RETURNS INT" +
						   "\nBEGIN\n\nEND");
		panel.add(new JScrollPane(definition), gridcons);
		return panel;
	}

	private JComponent createControlPanel() {
		JPanel panel = new JPanel();
		FBJButton cancelButton = new FBJButton("Cancel", this);
		FBJButton createButton = new FBJButton("Create", this);
		panel.add(cancelButton);
		panel.add(createButton);
		return panel;
	}

	/**
	 * Create sends the text area's content exactly as typed, so any SQL the user writes is run.
	 * The refresh and hide happen only when executeUpdate returns without throwing. Any exception
	 * instead goes to the connection's error dialog with the value 8, leaving the dialog open.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionString = e.getActionCommand();
		if (actionString.equals("Cancel")) {
			hide();
		} else if (actionString.equals("Create")) {
			String query = definition.getText();
			try {
				connection.executeUpdate(query);
				parent.refreshObjectList(schemaName, "Functions");
				hide();
			} catch (Exception ex) {
				connection.showErrorDialog(this, ex, 8);
			}
		}

	}
}
