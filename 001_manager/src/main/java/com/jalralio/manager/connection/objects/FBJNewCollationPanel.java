/*
 * Modal dialog that creates a collation in a given schema from a file already on the server. Two
 * text fields feed a document listener that enables the Create button only while both fields are
 * non-empty. On Create it builds and runs a "create collation" statement, refreshes the schema's
 * "Collations" list in the parent pane when the statement succeeds, and hides itself. Cancel
 * simply hides the dialog.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJNewCollationPanel
	extends JDialog
	implements
		ActionListener,
		FBJConstants
{
	/**
	 * Starts disabled and is toggled by FBJDocumentListener as the two fields change.
	 */
	private JButton create;
	private Document collationNameDocument;
	private Document collationFilenameDocument; 
	private JTextField collationName;
	private JTextField collationFilename;
	/**
	 * Used to position the dialog and to refresh the collation list after a successful create.
	 */
	private FBJSchemaObjectsPane parent;
	private FBJConnectionFrame parentFrame;
	private FBJSharedConnection connection;
	private String schemaName;

	public
	FBJNewCollationPanel(String schema, FBJSchemaObjectsPane parent,
		FBJConnectionFrame frame, FBJSharedConnection connection)
	{
		// Passing true makes the dialog modal over the connection frame.
		super(frame, true);

		this.parent = parent;
		this.schemaName = schema;
		this.connection = connection;
		setSize(new Dimension(300, 400));

		setLocationRelativeTo(parent);

		// set title
		StringBuffer sb = new StringBuffer();
		sb.append(connection.getDatabaseName());
		sb.append(" on ");
		sb.append(connection.getHostName());
		sb.append(" as ");
		sb.append(connection.getUserName());
		setTitle(sb.toString());

		Container c = getContentPane();

		c.add(createInputPanel(), BorderLayout.CENTER);

		JComponent jc = createControlPanel();

		c.add(jc, BorderLayout.SOUTH);

		// pack resizes the dialog to its preferred layout size, overriding the 300x400 size set
		// above.
		pack();
		setResizable(false);
	}

	private JComponent
	createInputPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.weightx = 0;

		panel.setBorder(BorderFactory.
			createEmptyBorder(10, 20, 10, 20));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;

		panel.add(new JLabel("Collation Name: "), gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;

		collationName = new JTextField(24);
		// The documents are kept so the listener can read their lengths without going through the
		// text fields.
		collationNameDocument = collationName.getDocument();
		collationNameDocument.
			addDocumentListener(new FBJDocumentListener());
		panel.add(collationName, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;

		panel.add(new JLabel("Collation Filename: "), gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;

		collationFilename = new JTextField(24);
		collationFilenameDocument = collationFilename.getDocument();
		collationFilenameDocument.
			addDocumentListener(new FBJDocumentListener());
		panel.add(collationFilename, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		// The note spans both grid columns beneath the two label/field rows.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.EAST;

		panel.
			add(new JLabel("Collations must be already stored on the server."), gbc);

		return panel;
	}

	private JComponent
	createControlPanel()
	{
		JPanel panel = new JPanel();

		FBJButton cancel = new FBJButton("Cancel", this);
		create = new FBJButton("Create", this);
		// Disabled at start because both fields begin empty.
		create.setEnabled(false);

		panel.add(cancel);
		panel.add(create);

		return panel;
	}

	public void
	actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();

		// Commands match the labels given to the two FBJButtons, "Cancel" and "Create".
		if (command.equals("Cancel"))
		{
			hide();
		}

		else if (command.equals("Create"))
		{
			String cName = collationName.getText();
			String cFilename = collationFilename.getText();

			// quotes in the user input are doubled so they stay inside the identifier and literal
			String sql = "create collation \"" + schemaName + "\".\"" +
				cName.replace("\"", "\"\"") +
				"\" for \"information_schema\".\"sql_text\" from external('" +
				cFilename.replace("'", "''") + "');";

			try {
				connection.executeUpdate(sql);
				// The list is refreshed only when executeUpdate succeeds, and a failure shows an
				// error dialog instead. The dialog hides in both cases.
				parent.refreshObjectList(schemaName, "Collations");	
			} catch (Exception ex) {
				connection.showErrorDialog(this, ex, 6);	
			}
	
			hide();
		}
	}

	/**
	 * Any insert, removal or attribute change in either field re-evaluates whether Create may be
	 * enabled.
	 */
	class FBJDocumentListener
		implements DocumentListener
	{
		public void 
		changedUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		public void 
		insertUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		public void 
		removeUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		/**
		 * Create is enabled only when both lengths are above zero, so name "x" with an empty
		 * filename leaves it disabled, and any exception also disables it.
		 */
		public void
		disableIfNotEqual()
		{
			int cNameLength = collationNameDocument.getLength();
			int cFilenameLength = collationFilenameDocument.getLength();

			try
			{
				create.setEnabled((cNameLength > 0 &&
									   cFilenameLength > 0));
			}

			catch (Exception e)
			{
				create.setEnabled(false);
			}
		}
	}

}
