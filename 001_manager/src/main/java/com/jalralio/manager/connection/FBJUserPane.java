/*
 * Shows the database's users in a read-only table and lets the session user add, drop or edit them
 * through modal dialogs that build SQL text and send it over the shared connection. Rows come from
 * a query joining information_schema.users to information_schema.schemata. The resulting entry
 * list is kept in the data field, and the cell renderer and the button handlers both read it by
 * row index. Button states follow the table selection and whether the session user is _SYSTEM.
 * After a successful statement each dialog calls refreshValues, which re-queries the list and
 * reads the session user again.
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
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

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
import javax.swing.JTextField;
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

public class FBJUserPane extends JPanel implements ActionListener, FBJConstants
{
	/**
	 * Model column indexes. The password column never shows text, only a lock icon when a password
	 * is set.
	 */
	static final int USER_PASSWORD_COLUMN		= 0;
	static final int USER_USER_NAME_COLUMN		= 1;
	static final int USER_DEFAULT_SCHEMA_COLUMN	= 2;

	private	String			[] columnNames	= {" ", "Name", "Default Schema"};
	private	ImageIcon		lockIcon		= new ImageIcon(FBJImageLocator.class.getResource("lock.png"));
	
	/**
	 * FBJUserEntry list returned by getInfo. Table row i is drawn from entry i, so the two must
	 * stay in the same order; the whole list is replaced on every refresh.
	 */
	private Vector					data;
	private FBJReadOnlyTable	table;
	private FBJSharedConnection	connection;
	private DefaultTableModel	model;
	private FBJConnectionFrame	parent;
	
	// Buttons for making changes to users.
	private JButton addButton;
	private JButton dropButton;
	private JButton editButton;
	
	/**
	 * True only when the metadata user name equals "_SYSTEM" exactly. It decides whether New User
	 * is enabled and whether any selected row may be dropped or edited.
	 */
	private boolean				isSystemUser;
	private String				currentUser; 
	
	public FBJUserPane(FBJConnectionFrame parent, FBJSharedConnection conn)
	{
		super(new BorderLayout());
		
		connection		= conn;
		this.parent		= parent;
		table			= new FBJReadOnlyTable();
		// The cast relies on FBJReadOnlyTable supplying a DefaultTableModel.
		model 			= (DefaultTableModel)table.getModel();
		model.setColumnIdentifiers(columnNames);
		// The model holds only empty rows, so every cell is of class Object and goes through this
		// renderer, which reads the real values from data.
		table.setDefaultRenderer(Object.class, new UserRenderer(this));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setDefaultRenderer(new UserHeaderRenderer(this));
		// Pins the lock column to one fixed width that the user cannot resize.
		TableColumn column = table.getColumnModel().getColumn(FBJUserPane.USER_PASSWORD_COLUMN);
		column.setMinWidth(17);
		column.setMaxWidth(17);
		column.setResizable(false);
		data = getInfo();
		// Only the row count is set. Cell values stay empty and the renderer fetches each row's
		// entry itself.
		model.setRowCount(data.size());
		model.newDataAvailable(new TableModelEvent(model));
		
		// If reading the metadata fails, currentUser stays null and isSystemUser stays false, so
		// New User is created disabled.
		try
		{
			currentUser		= conn.getConnection().getMetaData().getUserName();
			isSystemUser 	= currentUser.equals("_SYSTEM");
		}
		catch (Exception e)
		{	
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(Color.white);
		add(scroll, BorderLayout.CENTER);

		// Built after isSystemUser is known, because the add button's enabled state is taken from
		// it.
		add(getButtonPane(), BorderLayout.SOUTH);
		
		// Define and add the listeners for the table
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// Skips the intermediate events fired while a selection is still being dragged.
				if (event.getValueIsAdjusting()) { return; }
				ListSelectionModel lsm = (ListSelectionModel)event.getSource();
				if (lsm.isSelectionEmpty()) {
					editButton.setEnabled(false);
					dropButton.setEnabled(false);
				} else {
					// A non-system user may edit only their own row, compared ignoring case, so
					// "Bob" matches "BOB". Drop is left as it was.
					if (!(isSystemUser)) {
						// Other users may only edit themselves
						int selectedRow = table.getSelectedRow();
						FBJUserEntry selectedUser = (FBJUserEntry)data.get(selectedRow);

						if (selectedUser.userName().toUpperCase().equals(currentUser.toUpperCase()))
							editButton.setEnabled(true);
						else
							editButton.setEnabled(false);
					} else {
						editButton.setEnabled(true);
						dropButton.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Re-runs the same steps as the constructor: query, row count, column width and session user.
	 * An error is printed and the earlier user values are kept.
	 */
	public void refreshValues() {
		data = getInfo();
		model.setRowCount(data.size());
		model.newDataAvailable(new TableModelEvent(model));
		
		TableColumn column = table.getColumnModel().getColumn(FBJUserPane.USER_PASSWORD_COLUMN);
		column.setMinWidth(17);
		column.setMaxWidth(17);
		column.setResizable(false);
						
		try
		{
			currentUser		= connection.getConnection().getMetaData().getUserName();
			isSystemUser 	= currentUser.equals("_SYSTEM");
		}
		catch (Exception e)
		{	
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	/**
	 * The left join keeps users with no default schema; their schema comes back null and is shown
	 * as "None". On failure an error dialog is shown and an empty list is returned, so the table
	 * empties.
	 */
	private Vector getInfo()
	{
		StringBuffer buf	= new StringBuffer();
		buf.append("select password, user_name, \"schema_name\" from information_schema.users ");
		buf.append("left join information_schema.schemata on default_schema = schema_pk ");
		buf.append("order by user_name;");

		Vector data = new Vector();
		try
		{
			return FBJUserEntry.getUsers(connection.executeQuery(buf.toString()));
		}
		catch (Exception e)
		{
			connection.showErrorDialog(this, e, 42);
		}
		
		return data;
	}

	private JPanel getButtonPane()
	{
		// Create the buttons for adding, dropping and editing users
		addButton	= new JButton("New User");
		// Drop and Edit start disabled and are enabled only by the selection listener.
		addButton.setEnabled(isSystemUser);
		addButton.addActionListener(this);
		dropButton	= new JButton("Drop User");
		dropButton.setEnabled(false);
		dropButton.addActionListener(this);
		editButton	= new JButton("Edit User");
		editButton.setEnabled(false);
		editButton.addActionListener(this);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// Add these buttons
		panel.add(addButton);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(dropButton);
		panel.add(Box.createHorizontalGlue());
		panel.add(editButton);

		return panel;
	}

	/**
	 * Dispatches on the action command, which here is the button's label.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String e_String = event.getActionCommand();

		if (e_String.equals("Drop User"))
		{
			// Cascade is the default; restrict is used only when the confirmation dialog's value
			// is "Drop Restrict".
			String drop = "cascade";

			FBJMessageDialog m_dialog = new FBJMessageDialog(parent, 8, null);

			if (m_dialog.getValue().equals("Drop Restrict"))
				drop = "restrict";

			int selectedRow			= table.getSelectedRow();
			FBJUserEntry entry		= (FBJUserEntry)data.get(selectedRow);
			String userName			= entry.userName();

			StringBuffer buf = new StringBuffer();
			buf.append("drop user ");
			// The name is written as a delimited identifier with embedded quotes doubled, so a"b
			// becomes "a""b".
			buf.append("\"").append(userName.replace("\"", "\"\"")).append("\" ");
			buf.append(drop).append(";");

			try
			{
				connection.executeUpdate(buf.toString());
				// The table is refreshed only after the drop succeeds; on failure an error dialog
				// is shown and the old rows stay.
				refreshValues();
			}
			catch (Exception e)
			{
				connection.showErrorDialog(this, e, 43);
			}

			// The confirmation dialog is disposed whether or not the drop succeeded.
			m_dialog.dispose();
		}
		else if (e_String.equals("New User"))
		{
			FBJCreateUserPanel createPanel = new FBJCreateUserPanel(this, parent);
			createPanel.setVisible(true);
		}
		else if (e_String.equals("Edit User"))
		{
			int selectedRow = table.getSelectedRow();
			FBJUserEntry user = (FBJUserEntry)data.get(selectedRow);
			FBJEditUserPanel editPanel = new FBJEditUserPanel(this, parent, user);
			editPanel.setVisible(true);
		}
	}

	// User Table CellRenderer
	static class UserRenderer extends DefaultTableCellRenderer
	{
		private final FBJUserPane userPane;

		public UserRenderer(FBJUserPane pane)
		{
			userPane = pane;
			this.setOpaque(true);
		}

		public Component getTableCellRendererComponent
			( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
		{
			// Passing false for hasFocus keeps the focused cell from getting a focus border.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			int colIndex = table.convertColumnIndexToModel(column);
			// The view row is used directly as an index into the pane's data list.
			FBJUserEntry user = (FBJUserEntry)userPane.data.get(row);

			setHorizontalAlignment(SwingConstants.LEFT);

			switch (colIndex)
			{
				case FBJUserPane.USER_PASSWORD_COLUMN:
				{
					setHorizontalAlignment(SwingConstants.CENTER);
					String password = user.password();

					// The lock icon marks a non-empty password. The text is cleared in both
					// branches, so only the icon shows.
					if (password == null || password.equals(""))
					{
						setIcon(null);
						setValue("");
					}
					else
					{
						setIcon(userPane.lockIcon);
						setValue("");
					}
					break;
				}
				case FBJUserPane.USER_USER_NAME_COLUMN:
				{
					setIcon(null);
					setForeground(Color.black);
					setValue(user.userName());
					break;
				}
				default:
				{
					setIcon(null);
					setForeground(Color.black);
					String defaultSchema = user.defaultSchema();
					// A null schema from the left join is displayed as "None".
					if (defaultSchema == null)
						setValue("None");
					else
						setValue(defaultSchema);
				}
			}

			// Adds side padding to each cell when FBJManager.vers does not contain "mac".
			if (FBJManager.vers.indexOf("mac") == -1)
				((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

			return comp;
		}
	}

	/**
	 * Header renderer that aligns each column title the same way as the body cells: centred for
	 * the lock column, left for the others.
	 */
	static class UserHeaderRenderer extends DefaultTableCellRenderer
	{
		private final FBJUserPane userPane;

		public UserHeaderRenderer(FBJUserPane pane)
		{
			userPane = pane;
			this.setOpaque(true);
			setBorder(BorderFactory.createCompoundBorder
				(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		}

		public Component getTableCellRendererComponent
			(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			int colIndex = table.convertColumnIndexToModel(column);

			if (colIndex == FBJUserPane.USER_PASSWORD_COLUMN)
				setHorizontalAlignment(SwingConstants.CENTER);
			else
				setHorizontalAlignment(SwingConstants.LEFT);

			setValue(value);

			// The renderer returns itself, styled with the table-header cell border plus one pixel
			// of padding on each side.
			return this;
		}
	}

	/**
	 * Modal dialog that collects a name, a default-schema choice and a password, then runs one
	 * script that creates the user.
	 */
	public static class FBJCreateUserPanel extends JDialog implements ActionListener, FBJConstants
	{
		private final FBJUserPane userPane;

		// Password and Verify Document and User Name
		private Document		passwordDocument;
		private Document		verifyDocument;
		private Document		userNameDocument;

		private JPasswordField	password;
		private JPasswordField	verify;
		private JTextField		userName;

		private JComboBox				schemas;
		private FBJRadioButton			createSchema;
		private FBJRadioButton			useExistingSchema;
		private ItemListener			itemListener;

		private JButton			create;

		public FBJCreateUserPanel(FBJUserPane pane, JFrame f)
		{
			super(f, true);
			userPane = pane;
			setSize(new Dimension(300, 400));
			setLocationRelativeTo(f);
			setTitle("New User");
			// Created before createInputPanel, because the radio buttons built there take this
			// listener.
			itemListener = new FBJItemListener();
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
			pack();

			setResizable(false);
		}

		private JComponent createInputPanel()
		{
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 2, 2);
			constraints.weightx = 0.0;

			panel.setBorder(BorderFactory.createEmptyBorder(10,20,10,20));

			// User Name
			constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("User Name: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1; constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.WEST;
			userName = new JTextField(16);
			userNameDocument = userName.getDocument();
			userNameDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(userName, constraints);

			// Default Schema or Create Schema
			constraints.gridx = 0; constraints.gridy = 1; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Default Schema: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1; constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.WEST;
			// Starts selected, so the schema combo box starts disabled.
			createSchema = new FBJRadioButton("Create Default Schema", itemListener, true);
			panel.add(createSchema, constraints);

			constraints.gridx = 0; constraints.gridy = 2; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel(""), constraints);

			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			useExistingSchema = new FBJRadioButton("", itemListener, false);
			panel.add(useExistingSchema, constraints);
			ButtonGroup bg	= new ButtonGroup();
			bg.add(createSchema);
			bg.add(useExistingSchema);

			constraints.gridx = 2;
			// Combo box for schemas
			Vector data = new Vector();
			try
			{
				FBJDatabaseMetaData dbMetaData	= (FBJDatabaseMetaData)userPane.connection.getConnection().getMetaData();
				ResultSet rs					= dbMetaData.getSchemas();
				while (rs.next())
				{
					// INFORMATION_SCHEMA is left out of the choices. "None" is appended after the
					// real schemas and preselected.
					String schemaName = rs.getString("TABLE_SCHEM");
					if (!(schemaName.equals("INFORMATION_SCHEMA")))
						data.add(schemaName);
				}
				data.add("None");
			}
			catch (Exception e)
			{
				// Dont show an error
			}

			schemas = new JComboBox(data);

			schemas.setSelectedItem("None");
			schemas.setEnabled(false);
			schemas.setRenderer(new FBJComboBoxRenderer());

			panel.add(schemas, constraints);

			// Password
			constraints.gridx = 0; constraints.gridy = 3; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Password: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;  constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.WEST;
			password = new JPasswordField(16);
			passwordDocument = password.getDocument();
			passwordDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(password, constraints);

			// Verify
			constraints.gridx = 0; constraints.gridy = 4; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Verify: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;  constraints.gridwidth = 2;
			constraints.anchor = GridBagConstraints.WEST;
			verify = new JPasswordField(16);
			verifyDocument = verify.getDocument();
			verifyDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(verify, constraints);

			return panel;
		}

		private JComponent createControlPanel()
		{
			JPanel p = new JPanel();
			FBJButton cancel = new FBJButton("Cancel", this);
			create = new FBJButton("Create", this);
			// Stays disabled until the document listener finds a name and matching password
			// fields.
			create.setEnabled(false);

			p.add(cancel);
			p.add(create);
			return p;
		}

		public void actionPerformed(ActionEvent event)
		{
			String cmd = event.getActionCommand();
			if (cmd.equals("Cancel"))
				hide();
			else if (cmd.equals("Create"))
			{
				StringBuffer buf	= new StringBuffer();
				String userString	= userName.getText();
				// Name as a delimited identifier, with embedded quotes doubled
				String quotedUser	= userString.replace("\"", "\"\"");
				buf.append("create user ");
				buf.append("\"").append(quotedUser).append("\";\n");
				// Creates a schema named after the user, owned by the user, and makes it the
				// default. For bob the script is: create user "bob"; create schema "bob"
				// authorization "bob"; set default schema "bob" for user "bob";
				if (createSchema.isSelected())
				{
					// Create Schema check
					buf.append("create schema ");
					buf.append("\"").append(quotedUser).append("\" ");
					buf.append("authorization ");
					buf.append("\"").append(quotedUser).append("\";\n");

					// after we create the schema set it to the user default
					buf.append("set default schema ");
					buf.append("\"").append(quotedUser).append("\" ");
					buf.append("for user ");
					buf.append("\"").append(quotedUser).append("\";\n");
				}
				else
				{
					String selectedSchema = (String)schemas.getSelectedItem();
					// Choosing "None" adds no default-schema statement.
					if (!(selectedSchema.equals("None")))
					{	
						buf.append("set default schema ");
						buf.append("\"").append(selectedSchema.replace("\"", "\"\"")).append("\" ");
						buf.append("for user ");
						buf.append("\"").append(quotedUser).append("\";\n");

					}
				}

				String pword = new String(password.getPassword());

				if (pword != null)
				{
					if (!(pword.equals("")))
					{
						try
						{
							// The digest is keyed by the upper-cased raw name. If it throws, the
							// password statement is left out but the user is still created. An
							// empty password adds no statement at all.
							pword = FBJPasswordDigest.digest(userString.toUpperCase(), pword);
							buf.append("alter user ");
							buf.append("\"").append(quotedUser).append("\" ");
							buf.append("set passwd ");
							buf.append("\'").append(pword).append("\';");
						}
						catch (Exception e)
						{
							// dont try to change the password.
						}
					}
				}

				try
				{
					// The whole script goes in one executeUpdate call. On failure the error is
					// shown and the dialog stays open with its input.
					userPane.connection.executeUpdate(buf.toString());

					userPane.refreshValues();

					hide();
				}
				catch (Exception e)
				{
					userPane.connection.showErrorDialog(this, e, 45);
				}
			}
		}

		class FBJItemListener implements ItemListener
		{
			public void itemStateChanged(ItemEvent event)
			{
				String name = ((AbstractButton)
					event.getItemSelectable()).getText();

				// The combo box is disabled when the event's source button is labelled "Create
				// Default Schema" and enabled for any other source.
				if (name == "Create Default Schema")
					schemas.setEnabled(false);
				else
					schemas.setEnabled(true);
			}
		}

		class FBJDocumentListener implements DocumentListener
		{
			public void changedUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			public void insertUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			public void removeUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			/**
			 * Create is enabled when a name is present and the password fields are either both
			 * empty or both non-empty and equal. For example, name "bob" with password "x" and an
			 * empty verify field leaves it disabled.
			 */
			public void disableIfNotEqual()
			{
				int passwordLength	= passwordDocument.getLength();
				int verifyLength	= verifyDocument.getLength();

				int nameLength		= userNameDocument.getLength();

				try
				{
					create.setEnabled( ((nameLength > 0) && ((passwordLength == 0) && (verifyLength == 0))) ||
						((nameLength > 0) && ((passwordLength > 0) && (verifyLength > 0)) &&
							(passwordDocument.getText(0, passwordLength).equals(verifyDocument.getText(0, verifyLength)))));
				}
				catch (Exception e)
				{
					create.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Modal dialog that changes an existing user's default schema and password. The user name is
	 * shown but cannot be changed.
	 */
	public static class FBJEditUserPanel extends JDialog implements ActionListener, FBJConstants
	{
		private final FBJUserPane userPane;

		private JComboBox			schemas;
		private JPasswordField		password;
		private JPasswordField		verify;
		private FBJUserEntry		user;
		private Document			passwordDocument;
		private Document			verifyDocument;
		private JButton				update;
		private String				currentSchema;

		public FBJEditUserPanel(FBJUserPane pane, JFrame f, FBJUserEntry userEntry)
		{
			super(f, true);
			userPane = pane;
			setSize(new Dimension(300, 400));
			setLocationRelativeTo(f);
			setTitle("Edit User");
			user = userEntry;
			// A null default schema is represented as "None" so it can match a combo box entry.
			currentSchema = (user.defaultSchema() != null ? user.defaultSchema() : "None");
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
			pack();

			setResizable(false);
		}

		private JComponent createInputPanel()
		{
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 2, 2);
			constraints.weightx = 0.0;

			panel.setBorder(BorderFactory.createEmptyBorder(10,20,10,20));

			// User Name
			constraints.gridx = 0; constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("User Name: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			// user.userName cannot be changed
			panel.add(new JLabel(user.userName()), constraints);

			// Default Schema
			constraints.gridx = 0; constraints.gridy = 1;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Default Schema: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			
			// Combo box for schemas
			Vector data = new Vector();
			// "None" is offered only when the user has no default schema, so this dialog cannot
			// clear an existing default.
			if (currentSchema == "None")
				data.add("None");
			try
			{
				FBJDatabaseMetaData dbMetaData	= (FBJDatabaseMetaData)userPane.connection.getConnection().getMetaData();
				ResultSet rs					= dbMetaData.getSchemas();
				while (rs.next())
				{
					String schemaName = rs.getString("TABLE_SCHEM");
					if (!(schemaName.equals("INFORMATION_SCHEMA")))
						data.add(rs.getString("TABLE_SCHEM"));
				}
			}
			catch (Exception e)
			{
				// Dont show an error
			}

			schemas = new JComboBox(data);
			schemas.setSelectedItem(currentSchema);
			schemas.setRenderer(new FBJComboBoxRenderer());

			panel.add(schemas, constraints);

			// Password
			constraints.gridx = 0; constraints.gridy = 2;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Password: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			// Both fields start with the stored password value, so a field left unchanged compares
			// equal to it and produces no statement.
			password = new JPasswordField(user.password(), 16);
			passwordDocument = password.getDocument();
			passwordDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(password, constraints);

			// Verify
			constraints.gridx = 0; constraints.gridy = 3;
			constraints.anchor = GridBagConstraints.EAST;
			panel.add(new JLabel("Verify: ", SwingConstants.TRAILING), constraints);

			constraints.gridx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			verify = new JPasswordField(user.password(), 16);
			verifyDocument = verify.getDocument();
			verifyDocument.addDocumentListener(new FBJDocumentListener());
			panel.add(verify, constraints);

			return panel;
		}

		private JComponent createControlPanel()
		{
			JPanel p = new JPanel();
			FBJButton cancel = new FBJButton("Cancel", this);
			// Starts enabled, because the two prefilled fields already match.
			update = new FBJButton("Update", this);

			p.add(cancel);
			p.add(update);
			return p;
		}

		public void actionPerformed(ActionEvent event)
		{
			String cmd = event.getActionCommand();
			if (cmd.equals("Cancel"))
				hide();
			else if (cmd.equals("Update"))
			{
				boolean isChange	= false;
				StringBuffer buf	= new StringBuffer();
				String selectedSchema	= (String)schemas.getSelectedItem();
				// Name as a delimited identifier, with embedded quotes doubled
				String quotedUser	= user.userName().replace("\"", "\"\"");

				// Statements are added only for the parts that changed and are joined by ";". The
				// schema name is quoted like the user name.
				if (!(selectedSchema.equals(currentSchema)))
				{
					isChange = true;
					buf.append("set default schema ");
					buf.append("\"").append(selectedSchema.replace("\"", "\"\"")).append("\" ");
					buf.append("for user ");
					buf.append("\"").append(quotedUser).append("\";");
				}

				String pword = new String(password.getPassword());

				if (!(pword.equals(user.password())))
				{
					try
					{
						// As in the create dialog, the digest is keyed by the upper-cased user
						// name; if it throws, the password change is dropped.
						pword	= FBJPasswordDigest.digest(user.userName().toUpperCase(), pword);
						isChange = true;
						buf.append("alter user ");
						buf.append("\"").append(quotedUser).append("\" ");
						buf.append("set passwd ");
						buf.append("\'").append(pword).append("\';");
					}
					catch (Exception e)
					{
						// don't update the password.
					}
				}

				// When nothing changed no statement runs, and the dialog stays open.
				if (isChange)
				{
					try
					{
						userPane.connection.executeUpdate(buf.toString());

						userPane.refreshValues();

						hide();
					}
					catch (Exception e)
					{
						userPane.connection.showErrorDialog(this, e, 44);
					}
				}
			}
		}

		class FBJDocumentListener implements DocumentListener
		{
			public void changedUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			public void insertUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			public void removeUpdate(DocumentEvent event)
			{
				disableIfNotEqual();
			}

			/**
			 * Same matching rule as the create dialog, without the name check: both fields empty,
			 * or both non-empty and equal.
			 */
			public void disableIfNotEqual()
			{
				int passwordLength	= passwordDocument.getLength();
				int verifyLength	= verifyDocument.getLength();

				try
				{
					update.setEnabled(((passwordLength == 0) && (verifyLength == 0)) ||
						((passwordLength > 0) && (verifyLength > 0) &&
							(passwordDocument.getText(0, passwordLength).equals(verifyDocument.getText(0, verifyLength)))));
				}
				catch (Exception e)
				{
					update.setEnabled(false);
				}
			}
		}
	}
}
