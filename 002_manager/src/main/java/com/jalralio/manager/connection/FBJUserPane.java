/*
 * Shows the database's user accounts in a single-selection table and lets the connected user
 * create, drop or edit them through modal dialogs. getInfo reads each user's password, name and
 * default schema, and the resulting vector of FBJUserEntry rows (data) is shared by the cell
 * renderer, the selection listener and every action handler, all of which index it by table row.
 * The table model holds only a row count while UserRenderer pulls cell contents from data, so data
 * and the row count must always be replaced together, as refreshValues does. Button enablement
 * depends on whether the connected user is "_SYSTEM" and on the current selection. The two dialogs
 * build SQL text with quoteIdentifier, run it through the shared connection and call refreshValues
 * on success.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.jdbc.FBJPasswordDigest;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJUserEntry;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;

/**
 * Panel holding the user table and its button row; it is itself the listener for the three
 * buttons.
 */
public class FBJUserPane extends JPanel implements ActionListener, FBJConstants
{
	/**
	 * Model column indices used by both renderers; they match the order of columnNames.
	 */
	static final int USER_PASSWORD_COLUMN = 0;
	static final int USER_USER_NAME_COLUMN = 1;
	static final int USER_DEFAULT_SCHEMA_COLUMN = 2;
	
	/**
	 * The first header is blank because that column shows only a lock icon.
	 */
	private String[] columnNames = {" ", "Name", "Default Schema"};
	/**
	 * Rows from getInfo, indexed by table row; replaced whole on each refresh, never edited in
	 * place.
	 */
	private Vector data;
	private FBJReadOnlyTable table;
	private ImageIcon lockIcon = new ImageIcon(
            FBJImageLocator.class.getResource("lock.png"));
	private FBJSharedConnection connection;
	
	private JButton addButton;
	private JButton dropButton;
	private JButton editButton;
	/**
	 * Read from the connection metadata; if that read fails, these keep their previous values
	 * (null and false at construction).
	 */
	private String currentUser;
	/**
	 * True only for an exact, case-sensitive match of the user name to "_SYSTEM".
	 */
	private boolean isSystemUser;
	private DefaultTableModel model;
	private FBJConnectionFrame parent;
	
	public FBJUserPane(FBJConnectionFrame frame, FBJSharedConnection conn) 
	{
		super(new BorderLayout());
		connection = conn;
		parent = frame;
		
		table = new FBJReadOnlyTable();
		
		// The cast relies on FBJReadOnlyTable using a DefaultTableModel.
		model = (DefaultTableModel) table.getModel();
		model.setColumnIdentifiers(columnNames);
        // DefaultTableModel reports Object for every column, so this one renderer draws all three
        // columns.
        table.setDefaultRenderer(Object.class, new UserRenderer());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setDefaultRenderer(new UserHeaderRenderer());
		// The icon column is pinned to 17 pixels so it cannot be widened or squeezed.
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMinWidth(17);
		column.setMaxWidth(17);
		column.setResizable(false);
		
		data = getInfo();

		// setRowCount only adds empty cells; the visible text comes from data through
		// UserRenderer, so the count must match data.size().
		model.setRowCount(data.size());
		model.newDataAvailable(new TableModelEvent(model));

		// This must run before getButtonPane below, which reads isSystemUser to decide whether New
		// User is enabled.
		try
		{
			currentUser 
				= conn.getConnection().getMetaData().getUserName();
			isSystemUser 
				= (currentUser.equals("_SYSTEM"));
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.out.println(exception.getMessage());
		}

		//Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(table);
		// Keeps the area below the last row white instead of the default viewport color.
		scrollPane.getViewport().setBackground(Color.white);

		add(scrollPane, BorderLayout.CENTER);
		add(getButtonPane(), BorderLayout.SOUTH);
		table.getSelectionModel().addListSelectionListener(
        	new ListSelectionListener()
        	{
            	// A system user may edit or drop any selected row; any other user gets Edit only
            	// on the row whose name matches their own ignoring case, and Drop is never enabled
            	// for them here.
            	public void valueChanged(ListSelectionEvent e) 
				{
		
					//Ignore extra messages.
					if (e.getValueIsAdjusting()) return;
 
               		ListSelectionModel lsm
						= (ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty()) 
					{
						editButton.setEnabled(false);
						dropButton.setEnabled(false);
               		}
					else 
					{
						if (isSystemUser)
						{
							editButton.setEnabled(true);
							dropButton.setEnabled(true);
						}
						else
						{
							//Only the connected user may edit their own entry.
        					FBJUserEntry entry; 
							// The view row is used directly as the index into data.
							int selectedRow = table.getSelectedRow();
							entry = (FBJUserEntry)data.get(selectedRow);
							String userName = entry.userName();
							if (userName.toUpperCase().equals(
								currentUser.toUpperCase()))
							{
								editButton.setEnabled(true);
							}
							else
							{
								editButton.setEnabled(false);
							}
						}
               		}
				}
        	}
		);
	}
	
	/**
	 * Reloads the rows and re-reads the connected user after a create, drop or update; the column
	 * 0 width limits are set again after the reload.
	 */
	public void refreshValues()
	{
		data = getInfo();

		model.setRowCount(data.size());
		model.newDataAvailable(new TableModelEvent(model));
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMinWidth(17);
		column.setMaxWidth(17);
		column.setResizable(false);

		try
		{
			currentUser 
				= connection.getConnection().getMetaData().getUserName();
			isSystemUser 
				= (currentUser.equals("_SYSTEM"));
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.out.println(exception.getMessage());
		}
	}
	
	/**
	 * Returns the user rows, or an empty vector after showing an error dialog if the query fails,
	 * which leaves the table empty.
	 */
	private Vector getInfo()
	{
		// The left join keeps users with no default schema; their schema comes back null and is
		// shown as "None". Rows are ordered by user name.
		String query = "select password, user_name, \"schema_name\" from " +
			"information_schema.users left join " +
			"information_schema.schemata on default_schema = schema_pk " +
			"order by user_name;";
		Vector result = new Vector();

		try
		{
			result = 
				FBJUserEntry.getUsers(connection.executeQuery(query));
		}
		catch (Exception exception)
		{
			connection.showErrorDialog(this, exception, 42);
		}

		return result;
	}

	/**
	 * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b"; a null
	 * name throws NullPointerException.
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private JPanel getButtonPane()
	{
		// New User is enabled only if isSystemUser was already true when this pane was built.
		addButton = new FBJButton("New User");
		addButton.setEnabled(isSystemUser);
		addButton.addActionListener(this);

		dropButton = new FBJButton("Drop User");
		// Drop and Edit start disabled and are switched by the selection listener.
		dropButton.setEnabled(false);
		dropButton.addActionListener(this);

		editButton = new FBJButton("Edit User");
		editButton.setEnabled(false);
		editButton.addActionListener(this);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(
			BorderFactory.createEmptyBorder(5, 0, 0, 0));
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(addButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(dropButton);
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(editButton);

		return buttonPane;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Dispatch is by action command, which must match the button labels set in getButtonPane.
		String command = event.getActionCommand();
		if (command.equals("Drop User"))
		{
			FBJMessageDialog dialog = 
				new FBJMessageDialog(parent, 8, null);
			String behavior;
			// Only the two drop choices lead on; any other dialog result returns before any SQL is
			// sent.
			if (((String)dialog.getValue()).equals("Drop Restrict"))
				behavior = "restrict"; 
			else if (((String)dialog.getValue()).equals("Drop Cascade"))
				behavior = "cascade"; 
			else
				return;

			// Drop is enabled only while a row is selected, so selectedRow is a valid index here.
			int selectedRow = table.getSelectedRow();
			FBJUserEntry entry = (FBJUserEntry)data.get(selectedRow);
			String userName = entry.userName();
			try 
			{
				// For user bob and cascade this builds: drop user "bob" cascade;
				String request = 
					"drop user " + 
					quoteIdentifier(userName) + 
					" " + behavior + ";"; 

				connection.executeUpdate(request);
				// The table is reloaded only when the drop succeeds; on failure an error dialog is
				// shown instead.
				refreshValues();
			}
			catch (Exception exception)
			{
				connection.showErrorDialog(this, exception, 43);
			}

			dialog.dispose();
		}
		else if (command.equals("New User"))
		{
			FBJCreateUserPanel panel = new FBJCreateUserPanel(parent);
			// Both dialogs are modal, so setVisible blocks until they are hidden.
			panel.setVisible(true);
		}
		else if (command.equals("Edit User"))
		{
			int selectedRow = table.getSelectedRow();
			FBJUserEntry entry = (FBJUserEntry)data.get(selectedRow);
			FBJEditUserPanel panel = new FBJEditUserPanel(parent, entry);
			panel.setVisible(true);
		}
	}
	
	/**
	 * Modal dialog that changes a user's default schema and password; as an inner class it uses
	 * the pane's connection, table and refreshValues.
	 */
	public class FBJEditUserPanel extends JDialog 
		implements ActionListener, FBJConstants
	{
		private JComboBox schemas;
		private JPasswordField password;
		private JPasswordField verify;
		private FBJUserEntry user;
		private String currentSchema;
		private Document verifyDocument;
		private Document passwordDocument;
		private JButton update;
	
		public FBJEditUserPanel(JFrame frame, FBJUserEntry entry)
		{
			super(frame, true);

			setSize(new Dimension(300, 400));
			setLocationRelativeTo(frame);
			setTitle("Edit User");

			user = entry;
			// "None" stands for no default schema; this value both preselects the combo box and is
			// compared on Update to detect a change.
			currentSchema = 
				(user.defaultSchema() != null) ? 
				user.defaultSchema() : "None";

			JComponent inputPanel = createInputPanel();
			getContentPane().add(inputPanel, BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

			pack();
			setResizable(false);
		}
		
		private JComponent createInputPanel() 
		{
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 0, 2, 2);
			c.weightx = 0;
			panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("User Name: ", 11),
				c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new FBJLabel(user.userName()), c);

			c.gridx = 0;
			c.gridy = 1;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Default Schema: ", 11),
				c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			Vector schemaValues = new Vector();
			// "None" is offered only when the user currently has no default schema, so an assigned
			// schema cannot be cleared here.
			if (currentSchema == "None")
				schemaValues.add("None");

			try 
			{
				FBJDatabaseMetaData metaData =
				(FBJDatabaseMetaData) connection.getConnection().getMetaData();

				// This local name shadows the schemas field until the combo box is assigned below;
				// INFORMATION_SCHEMA is left out of the choices.
				ResultSet schemas = metaData.getSchemas();
	
				while (schemas.next())
				{
					String schema;
					if (!(schema = 
							schemas.getString("TABLE_SCHEM")).equals(
							"INFORMATION_SCHEMA"))
					{
						schemaValues.add(schema);
					}
				}
			}
			catch (Exception exception)
			{
			}
			
			// If reading schemas failed, the list holds at most "None".
			schemas = new FBJReadOnlyComboBox(schemaValues);
			schemas.setSelectedItem(currentSchema);
			schemas.setRenderer(new FBJComboBoxRenderer());
			panel.add(schemas, c);

			c.gridx = 0;
			c.gridy = 2;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Password: ", 11),
				c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			// Both fields start with the stored password value, so leaving them untouched means no
			// password statement is sent.
			password = new JPasswordField(user.password(), 16);
			passwordDocument = password.getDocument();
			passwordDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(password, c);
	
			c.gridx = 0;
			c.gridy = 3;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Verify: ", 11),
				c);
	
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			verify = new JPasswordField(user.password(), 16);
			verifyDocument = verify.getDocument();
			verifyDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(verify, c);
	
			return panel;
		}
		
		private JComponent createControlPanel() 
		{
			JPanel panel = new JPanel();
			JButton cancel = new FBJButton("Cancel", this);
	
			update = new FBJButton("Update", this);
			panel.add(cancel);
			panel.add(update);
			return panel;
		}
	
		public void actionPerformed(ActionEvent event) 
		{
			String command = event.getActionCommand();
			if (command.equals("Cancel")) 
			{
				setVisible(false);
				table.requestFocus();
			} 
			else if (command.equals("Update")) 
			{
				// This local flag shadows the update button field inside this method.
				boolean update = false;
				String request = "";

				String schema = (String)schemas.getSelectedItem();
				// Only a changed schema selection adds a statement.
				if (!schema.equals(currentSchema))
				{
					request = "set default schema " +
						quoteIdentifier(schema) +
						" for user " +
						quoteIdentifier(user.userName()) + ";";
					update = true;
				}
				
				String newPassword = new String(password.getPassword());
				if (!(newPassword.equals(user.password())))
				{
					try
					{
						// The digest is computed from the upper-cased user name and the new
						// password, then embedded as a quoted literal.
						String encryptedPassword = FBJPasswordDigest.digest(
							user.userName().toUpperCase(), newPassword);
						// Appended with no separator after any schema statement, so one request
						// may carry two statements, e.g. set default schema "s" for user "u";alter
						// user "u" set passwd '...';
						request += ("alter user " +
							quoteIdentifier(user.userName()) +
							" set passwd " +
							"'" + encryptedPassword + "'" + 
							";");
						update = true;
					}
					catch (Exception exception)
					{
					}
				}

				// When nothing changed, no request is sent and the dialog stays open.
				if (update == true)
				{
					try
					{
						connection.executeUpdate(request);
						refreshValues();
						setVisible(false);
					}
					catch (Exception exception)
					{
						connection.showErrorDialog(this, exception, 
							44);
					}
				}
			}
		}

		/**
		 * Keeps Update enabled only when both password fields are empty or both hold the same
		 * text; "abc" against "ab" disables it.
		 */
		class FBJDocumentListener implements DocumentListener {
			//Handle the three kinds of events.
			public void changedUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
			public void insertUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
			public void removeUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
	
			public void disableIfNotEqual() {
				int pl = passwordDocument.getLength();
				int vl = verifyDocument.getLength();

				try
				{
					update.setEnabled((pl == 0 && vl == 0) || 
						pl > 0 && vl > 0 &&
						(passwordDocument.getText(0, pl).equals(
						verifyDocument.getText(0, vl))));
				}
				catch (Exception exception)
				{
					update.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Modal dialog that creates a user, optionally with a schema of the same name or an existing
	 * default schema, and an optional password.
	 */
	public class FBJCreateUserPanel extends JDialog 
		implements ActionListener, FBJConstants
	{
		private JComboBox schemas;
		private JPasswordField password;
		private JPasswordField verify;
		private FBJTextField userName;
		private FBJRadioButton createSchema;
		private FBJRadioButton useExistingSchema;
		private ItemListener itemListener;
		private JButton create;
		private Document userNameDocument;
		private Document verifyDocument;
		private Document passwordDocument;

		public FBJCreateUserPanel(JFrame frame)
		{
			super(frame, true);

			setSize(new Dimension(300, 400));
			setLocationRelativeTo(frame);
			setTitle("New User");

			// Created before createInputPanel because the radio buttons receive it while they are
			// built there.
			itemListener = new FBJItemListener();
			JComponent inputPanel = createInputPanel();
			getContentPane().add(inputPanel, BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

			pack();
			setResizable(false);
		}
		
		private JComponent createInputPanel() 
		{
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(0, 0, 2, 2);
			c.weightx = 0;
			panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("User Name: ", 11),
				c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			userName = new FBJTextField(16);
			userNameDocument = userName.getDocument();
			userNameDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(userName, c);

			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Default Schema: ", 11),
				c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			// Starts selected, so the existing-schema combo box starts disabled.
			createSchema = new FBJRadioButton("Create Default Schema",
				itemListener, true);
			panel.add(createSchema, c);

			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel(""),
				c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			// This radio button has no text; the combo box placed beside it in column 2 serves as
			// its label.
			useExistingSchema = new FBJRadioButton("",
				itemListener, false);
			panel.add(useExistingSchema, c);

			ButtonGroup buttons = new ButtonGroup();
			buttons.add(createSchema);
			buttons.add(useExistingSchema);

			c.gridx = 2;
			Vector schemaValues = new Vector();

			try 
			{
				FBJDatabaseMetaData metaData =
				(FBJDatabaseMetaData) connection.getConnection().getMetaData();

				ResultSet schemas = metaData.getSchemas();
	
				String schema;
				while (schemas.next())
				{
					if (!(schema = 
							schemas.getString("TABLE_SCHEM")).equals(
							"INFORMATION_SCHEMA"))
					{
						schemaValues.add(schema);
					}
				}
				// "None" is appended last, and only when the schema read succeeded.
				schemaValues.add("None");
			}
			catch (Exception exception)
			{
			}
			
			schemas = new FBJReadOnlyComboBox(schemaValues);
			schemas.setSelectedItem("None");
			schemas.setEnabled(false);
			schemas.setRenderer(new FBJComboBoxRenderer());
			panel.add(schemas, c);

			c.gridx = 0;
			c.gridy = 3;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Password: ", 11),
				c);

			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			password = new JPasswordField(16);
			passwordDocument = password.getDocument();
			passwordDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(password, c);
	
			c.gridx = 0;
			c.gridy = 4;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			panel.add(
				new FBJLabel("Verify: ", 11),
				c);
	
			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			verify = new JPasswordField(16);
			verifyDocument = verify.getDocument();
			verifyDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(verify, c);
	
			return panel;
		}
		
		private JComponent createControlPanel() 
		{
			JPanel panel = new JPanel();
			JButton cancel = new FBJButton("Cancel", this);
	
			create = new FBJButton("Create", this);
			// Create stays disabled until FBJDocumentListener sees a non-empty user name.
			create.setEnabled(false);
			panel.add(cancel);
			panel.add(create);
			return panel;
		}
	
		public void actionPerformed(ActionEvent event) 
		{
			String command = event.getActionCommand();
			if (command.equals("Cancel")) 
			{
				setVisible(false);
			} 
			else if (command.equals("Create")) 
			{
				// For name alice with Create Default Schema selected the request is: create user
				// "alice"; create schema "alice" authorization "alice"; set default schema "alice"
				// for user "alice"; each ending in a newline.
				String user = userName.getText();
				String request = "create user " +
					quoteIdentifier(user) + ";" + "\n";

				if (createSchema.isSelected())
				{
					String schema = user;
					request += "create schema " +
						quoteIdentifier(schema) +
						" authorization " +
						quoteIdentifier(user) + ";" +
						"\n";

					request += "set default schema " +
						quoteIdentifier(schema) +
						" for user " +
						quoteIdentifier(user) + ";" + "\n";
				}
				else
				{
					// With "None" chosen, no default schema statement is added.
					String schema = (String)schemas.getSelectedItem();
					if (!schema.equals("None"))
					{
						request += "set default schema " +
							quoteIdentifier(schema) +
							" for user " +
							quoteIdentifier(user) + ";" + "\n";
					}
				}
				
				String newPassword = new String(password.getPassword());
				// new String never yields null, so only the empty check matters; an empty password
				// sends no alter statement.
				if (newPassword != null && !newPassword.equals(""))
				{
					try
					{
						String encryptedPassword = FBJPasswordDigest.digest(
							user.toUpperCase(), newPassword);
						request += ("alter user " +
							quoteIdentifier(user) +
							" set passwd " +
							"'" + encryptedPassword + "'" + 
							";");
					}
					catch (Exception exception)
					{
					}
				}

				try
				{
					connection.executeUpdate(request);
					// All statements go in one executeUpdate call; on failure an error dialog is
					// shown and the dialog stays open.
					refreshValues();
					setVisible(false);
				}
				catch (Exception exception)
				{
					connection.showErrorDialog(this, exception, 
						45);
				}
			}
		}

		/**
		 * Events come for both selection and deselection; any event from Create Default Schema
		 * disables the combo box, any from the other radio button enables it.
		 */
		class FBJItemListener implements ItemListener {
			public void itemStateChanged(ItemEvent event) {
				AbstractButton b = (AbstractButton)event.getItemSelectable();
				if (b.getText() == "Create Default Schema")
					schemas.setEnabled(false);
				else
					schemas.setEnabled(true);
			}
		}

		/**
		 * Keeps Create enabled only when a user name is present and the passwords are both empty
		 * or identical.
		 */
		class FBJDocumentListener implements DocumentListener {
			//Handle the three kinds of events.
			public void changedUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
			public void insertUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
			public void removeUpdate(DocumentEvent e) {
				disableIfNotEqual();
			}
	
			public void disableIfNotEqual() {
				int pl = passwordDocument.getLength();
				int vl = verifyDocument.getLength();
				int ul = userNameDocument.getLength();

				try
				{
					create.setEnabled((ul > 0 && pl == 0 && vl == 0) || 
						ul > 0 && pl > 0 && vl > 0 &&
						(passwordDocument.getText(0, pl).equals(
						verifyDocument.getText(0, vl))));
				}
				catch (Exception exception)
				{
					create.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Header renderer that centers the icon column's header and left-aligns the others.
	 */
	class UserHeaderRenderer extends FBJDefaultTableCellRenderer 
	{

		public UserHeaderRenderer() 
		{
			super();

			setOpaque(true);
			setBorder(BorderFactory.createCompoundBorder(
				UIManager.getBorder("TableHeader.cellBorder"),
				BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		}

		public Component getTableCellRendererComponent(JTable table, 
			Object value, boolean isSelected, boolean hasFocus, int row, 
			int column) 
		{

			int col = table.convertColumnIndexToModel(column);

			if (col == USER_PASSWORD_COLUMN)
				setHorizontalAlignment(SwingConstants.CENTER);
			else
				setHorizontalAlignment(SwingConstants.LEFT);

			setValue(value);

			return this;
		}
	}

	/**
	 * Ignores the cell value and draws each cell from the FBJUserEntry at that row in data.
	 */
	class UserRenderer extends DefaultTableCellRenderer {

		public UserRenderer() 
		{
			super();

			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) 
		{

			// hasFocus is passed as false, so the focused cell gets no focus border.
			Component c 
				= super.getTableCellRendererComponent
				(table, value, isSelected, false, row, column);

			int col = table.convertColumnIndexToModel(column);

			FBJUserEntry entry = (FBJUserEntry) data.get(row);
			
			setHorizontalAlignment(SwingConstants.LEFT);

			switch (col)
			{
			case USER_PASSWORD_COLUMN:
				setHorizontalAlignment(SwingConstants.CENTER);
				String password = entry.password();
				// A null or empty password shows an empty cell; any other value shows only the
				// lock icon, never the text.
				if (password == null || password.equals(""))
				{
					setIcon(null);
					setValue("");
				}
				else
				{
					setIcon(lockIcon);
					setValue("");
				}
				break;
			case USER_USER_NAME_COLUMN:
				setIcon(null);
				setForeground(Color.black);
				setValue(entry.userName());
				break;
			default:
				setIcon(null);
				setForeground(Color.black);
				String schema = entry.defaultSchema();
				if (schema == null)
					setValue("None");
				else
					setValue(schema);
				break;
			}

			// Adds 4 pixels of side padding when FBJManager.vers does not contain "mac".
			if (FBJManager.vers.indexOf("mac") == -1)
			{
				JLabel l = (JLabel) c;
	
				l.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));	
			}

			// Final colors come from FBJCommon, based on selection and whether the table owns the
			// focus.
			FBJCommon.setTableCellColors(c, isSelected, table.isFocusOwner());

			return c;
		}
	}
}
