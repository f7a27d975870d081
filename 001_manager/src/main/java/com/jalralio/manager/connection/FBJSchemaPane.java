/*
 * Lists every schema with its owner in a table filled from a join of information_schema.schemata
 * and information_schema.users, and lets the user create or drop schemas. The constructor reads
 * the login name from the connection metadata and loads the table. A selection listener enables
 * Drop only when the selected schema is owned by that login. Drop asks restrict or cascade through
 * a message dialog, runs the statement and reloads the table through refreshValues. The nested
 * modal dialog builds a create schema statement from a typed name and a chosen owner, then calls
 * back into the same pane's refreshValues.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJResultSetTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

//--------------------------------------------------------------------------
/**
 * Schema inspector panel for managing database schemas.
 * Displays schema name and owner, supporting creation and deletion
 * of schemas via buttons and dialogs.
 */
//--------------------------------------------------------------------------


public class FBJSchemaPane extends JPanel implements ActionListener, FBJConstants
{
    /**
     * Column order matches the query's select list, so index 0 of a table row is the schema name
     * and index 1 is the owner; the selection listener and the drop branches rely on these
     * indexes.
     */
    private Object [] columnNames = { "Name", "Owner" };
    private FBJResultSetTable table;
    private FBJSharedConnection connection;
    private FBJConnectionFrame parent;
    private JButton dropButton;
    /**
     * Stays null if the metadata lookup throws; String.equals(null) is false, so no row then
     * enables Drop.
     */
    private String currentUser;
    /**
     * The same query is run at construction and again by refreshValues after every successful
     * create or drop.
     */
    private String sql = 
        "select t0.\"schema_name\" as \"name\", " +
        "t1.\"user_name\" as \"owner\" from information_schema.schemata as t0, " + 
        "information_schema.users as t1 where t0.\"schema_owner_pk\" = t1.\"user_pk\"";

//--------------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------------

public FBJSchemaPane(FBJConnectionFrame parent, FBJSharedConnection connection)
{
	super(new BorderLayout());

	this.connection = connection;
	this.parent = parent;

	// A failure here is only logged, so the pane is still built and only the Drop enabling depends
	// on it.
	try {
		currentUser =
			connection.getConnection().getMetaData().getUserName();
	} catch (Exception e) {
		e.printStackTrace();
		System.out.println(e.getMessage());
	}

	table = new FBJResultSetTable(connection, connection.executeQueryAndCatch(sql), columnNames);
	table.fetch(true);
	table.setPreferredScrollableViewportSize(new Dimension(500, 700));

	//Create the scroll pane and add the table to it.
	JScrollPane scrollPane = new JScrollPane(table);
	scrollPane.getViewport().setBackground(Color.white);
	add(scrollPane, BorderLayout.CENTER);
	add(getButtonPane(), BorderLayout.SOUTH);

	table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	{
		public void valueChanged(ListSelectionEvent evt)
		{
			// Events fired while a selection is still being dragged are skipped; only the settled
			// selection sets the button state.
			if (evt.getValueIsAdjusting())
				return;

			// For example, a row ("SALES", "ADMIN") enables Drop when currentUser is "ADMIN" and
			// disables it when it is "GUEST"; an empty selection always disables it.
			if (((ListSelectionModel)evt.getSource()).isSelectionEmpty())
				dropButton.setEnabled(false);
			else if (((String)table.getSelectedElement().get(1)).equals(currentUser))
				dropButton.setEnabled(true);
			else dropButton.setEnabled(false);
		}
	});
}

//--------------------------------------------------------------------------
/**
 * Refreshes the table values.
 */
//--------------------------------------------------------------------------

public void refreshValues()
{
	// Re-runs the schema query and hands the new result to the existing table, so the columns and
	// the selection listener are kept.
	table.refreshData(connection.executeQueryAndCatch(sql));
	table.fetch(true);
}

//--------------------------------------------------------------------------
/**
 * Create the button panel.
 */
//--------------------------------------------------------------------------

private JPanel getButtonPane()
{
	FBJButton createButton = new FBJButton("New Schema", this);
	// Kept in a field so the selection listener can toggle it; it starts disabled because nothing
	// is selected yet.
	dropButton = new FBJButton("Drop Schema", this);
	dropButton.setEnabled(false);

	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

	buttonPane.add(createButton);
	buttonPane.add(Box.createHorizontalStrut(5));
	buttonPane.add(dropButton);

	return buttonPane;
}

//--------------------------------------------------------------------------
// Action Listener
//--------------------------------------------------------------------------

public void actionPerformed(ActionEvent e)
{
	String command = e.getActionCommand();

	if (command.equals("New Schema")) {
		// The dialog is modal, so setVisible blocks until it is hidden by Cancel or by a
		// successful create.
		final FBJENewSchemaPanel dialog = new FBJENewSchemaPanel(this, parent, currentUser);
		dialog.setVisible(true);
	}
	else if (command.equals("Drop Schema")) {
		// The dialog's value is read right after construction; only "Drop Restrict" or "Drop
		// Cascade" sends a statement, and any other value drops nothing.
		FBJMessageDialog dialog = new FBJMessageDialog(parent, 9, null);

		if (dialog.getValue().equals("Drop Restrict")) {
			// Embedded double quotes are doubled so the name stays one quoted identifier, e.g. a"b
			// becomes "a""b".
			String schemaName = (String)table.getSelectedElement().get(0);
			try {
				connection.executeUpdate("drop schema \"" + schemaName.replace("\"", "\"\"") + "\" restrict;");
				refreshValues();
			} catch (Exception ex) {
				connection.showErrorDialog(this, ex, 37);
			}
		}
		// The two values are distinct, so at most one of these branches runs per click.
		if (dialog.getValue().equals("Drop Cascade")) {
			String schemaName = (String)table.getSelectedElement().get(0);
			try {
				connection.executeUpdate("drop schema \"" + schemaName.replace("\"", "\"\"") + "\" cascade;");
				refreshValues();
			} catch (Exception ex) {
				connection.showErrorDialog(this, ex, 37);
			}
		}
		dialog.dispose();
	}
}


/**
 * Dialog for creating a new schema with input for name and owner.
 */
public static class FBJENewSchemaPanel extends JDialog implements ActionListener, FBJConstants
{
	private JComboBox users;
	private JTextField schemaName;
	private JButton create;
	private Document schemaNameDocument;
	private String currentUserName;
	/**
	 * Gives the dialog the outer pane's connection and its refreshValues callback.
	 */
	private final FBJSchemaPane schemaPane;

	public FBJENewSchemaPanel(
		FBJSchemaPane schemaPane, JFrame parent, String currentUserName)
	{
		super(parent, true);
		this.schemaPane = schemaPane;

		setSize(new Dimension(300, 400));
		setLocationRelativeTo(parent);
		setTitle("New Schema");
		this.currentUserName = currentUserName;

		getContentPane().add(createInputPanel(), BorderLayout.CENTER);
		getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

		pack();
		setResizable(false);
	}

	private JComponent createInputPanel()
	{
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		Insets spaceInsets = new Insets(0, 0, 2, 2);
		constraints.insets = spaceInsets;
		constraints.weightx = 0;

		panel1.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Name: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		schemaName = new JTextField(16);
		// Kept so the listener below can read the current text length without going through the
		// field.
		schemaNameDocument = schemaName.getDocument();
		schemaNameDocument.addDocumentListener(new FBJDocumentListener());
		panel1.add(schemaName, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Owner: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		Vector userNames = new Vector();
		ResultSet userRows = null;
		try {
			// If the user query fails, an error dialog is shown and the owner box is left empty.
			userRows = schemaPane.connection.executeQuery(
				"select t0.\"user_name\" from information_schema.users as t0 order by user_name;");
			while(userRows.next()) userNames.add(userRows.getString(1));
		} catch (Exception exc) {
			schemaPane.connection.showErrorDialog(this, exc, 13);
		}

		users = new JComboBox(userNames);
		// Preselects the login name so the new schema defaults to the current user as owner.
		users.setSelectedItem(currentUserName);
		users.setRenderer(new FBJComboBoxRenderer());
		panel1.add(users, constraints);

		return panel1;
	}

	private JComponent createControlPanel()
	{
		JPanel panel1 = new JPanel();
		FBJButton cancel = new FBJButton("Cancel", this);
		create = new FBJButton("Create", this);
		// Stays disabled until the document listener sees at least one character in the name
		// field.
		create.setEnabled(false);
		panel1.add(cancel);
		panel1.add(create);
		return panel1;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String action = ev.getActionCommand();

		// Cancel only hides the dialog; it is not disposed here.
		if (action.equals("Cancel")) hide();
		else if (action.equals("Create")) {
			String userName = (String)users.getSelectedItem();
			// The schema name is quoted with embedded quotes doubled; the owner comes from the
			// combo box selection.
			String sql = "create schema \"" + schemaName.getText().replace("\"", "\"\"") + 
				"\" authorization \"" + userName +"\";";
			try {
				// The dialog hides only after the statement and the refresh succeed; on an
				// exception it stays open with an error so the input can be changed.
				schemaPane.connection.executeUpdate(sql);
				schemaPane.refreshValues();
				hide();
			} catch (Exception e) {
				schemaPane.connection.showErrorDialog(this, e, 38);
			}
		}
	}

	class FBJDocumentListener implements DocumentListener
	{
		public void changedUpdate(DocumentEvent e) { disableIfNotEqual(); }
		public void insertUpdate(DocumentEvent e) { disableIfNotEqual(); }
		public void removeUpdate(DocumentEvent e) { disableIfNotEqual(); }

		public void disableIfNotEqual()
		{
			try {
				// Any text counts, so a lone space enables Create; the catch disables it if the
				// length cannot be read.
				create.setEnabled(schemaNameDocument.getLength() > 0);
			} catch (Exception e) {
				create.setEnabled(false);
			}
		}
	}
}
}
