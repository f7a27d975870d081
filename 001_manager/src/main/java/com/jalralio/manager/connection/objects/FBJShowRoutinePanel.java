package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJPrivilegeDefinition;
import com.jalralio.manager.connection.model.FBJRoutineDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.StyledDocument;

/**
 * Panel for viewing the definition of a function or procedure. Definitions are
 * syntax highlighted, and the privileges on the routine can be granted and revoked.
 */
public class FBJShowRoutinePanel
	extends JFrame
	implements FBJConstants, ChangeListener, ActionListener
{
	private FBJMenuBar menuBar = null;
	private FBJSharedConnection connection;

	private JTabbedPane tabbedPane;
	private JPanel definitionPane;
	private JPanel privilegesPane;
	private FBJPrivilegeTable privilegeTable;
	private JButton revokeButton;

	private boolean isProcedure;
	
	private FBJRoutineDefinition routineDefinition;
	
	public FBJShowRoutinePanel(JFrame parent, String schemaName, String routineName, boolean isProcedure, FBJSharedConnection cnx)
	{
		// remember the connection
		connection = cnx;
		
		// remember if this is a procedure or function
		this.isProcedure = isProcedure;

		// set the size of the panel
		setSize(new Dimension(300, 400));

		// center the panel over the parent
		setLocationRelativeTo(parent);

		String databaseName = cnx.getDatabaseName();
		
		// set the title
		setTitle(routineName + " - " + databaseName + " on " + cnx.getHostName() + " as " + cnx.getUserName() );

		// get the definition of the routine
		routineDefinition = new FBJRoutineDefinition(schemaName, routineName, isProcedure, cnx);
		
		getContentPane().add(getInfoPanel(), BorderLayout.NORTH);
		
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		
		pack();

		setJMenuBar(menuBar = new FBJMenuBar(this));
		menuBar.setToolsFromManager();

		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent windowEvent)
				{
					FBJMenuBar.removeFrame(FBJShowRoutinePanel.this);
				}
				public void windowOpened(WindowEvent windowEvent)
				{
					FBJMenuBar.addFrame(FBJShowRoutinePanel.this);
				}
			});

		parent.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent windowEvent)
				{
					FBJMenuBar.removeFrame(FBJShowRoutinePanel.this);
					FBJShowRoutinePanel.this.dispose();
				}
			});
	}

	/**
	 * return the panel which is displayed in the top part of the window. Displays information about the routine.
	 */
	public JPanel getInfoPanel()
	{
		JPanel infoPanel = new JPanel();

		infoPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.weightx = 0.0;

		infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		if ( isProcedure )
			infoPanel.add(new JLabel("Procedure Name: "), gbc);
			else
			infoPanel.add(new JLabel("Function Name: "), gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		infoPanel.add(new JLabel(routineDefinition.fullName()), gbc);
		
		gbc.gridx = 0; gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		infoPanel.add(new JLabel("Specific Name: "), gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		infoPanel.add(new JLabel(routineDefinition.specificName()), gbc);
		
		gbc.gridx = 0; gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.EAST;
		infoPanel.add(new JLabel("Schema Name: "), gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		infoPanel.add(new JLabel(routineDefinition.schemaName()), gbc);

		return infoPanel;
	}


	/**
	 * returns the panel which is displayed in the center of the window
	 */
	private JTabbedPane getTabbedPane()
	{
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// put the routine definition into the first tab
		definitionPane = getDefinitionPane();
		tabbedPane.add("Definition", definitionPane);

		// defer the loading of the privileges until the tab is opened
		tabbedPane.addTab("Privileges", null);
		tabbedPane.addChangeListener(this);
		
		return tabbedPane;
	}

	/**
	 * Builds the privileges pane the first time the user clicks to that tab,
	 * and refreshes the privileges each time the tab is selected.
	 */
	public void stateChanged(ChangeEvent e)
	{
		JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
		int index = sourceTabbedPane.getSelectedIndex();
		if (index == 1)
		{
			if ( privilegesPane == null )
			{
				privilegesPane = getPrivilegesPane();
				tabbedPane.setComponentAt(1, privilegesPane);
			}
			refreshPrivileges();
		}
	}

	/**
	 * returns the pane of the definition tab
	 */
	public JPanel getDefinitionPane()
	{
		JPanel definitionPane = new JPanel( new GridBagLayout() );

		GridBagConstraints c = new GridBagConstraints();
		JTextPane definitionTextArea = new JTextPane();
		definitionTextArea.setEditable(false);
		
		StyledDocument xDoc = definitionTextArea.getStyledDocument();
		FBJCommon.applyCodeStyles( xDoc, FBJCommon.unescapeQuote(routineDefinition.getDefinition()) );
		
		JScrollPane scrollPane = new JScrollPane(definitionTextArea);
		scrollPane.setVerticalScrollBarPolicy(
											  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(400, 300));
		scrollPane.setMinimumSize(new Dimension(10, 10));

		c.weighty = 1.0;
		c.weightx = 1.0;									// request any extra horizontal space
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		definitionPane.add(scrollPane, c);

		return definitionPane;
	}

	/**
	 * returns the pane of the privileges tab
	 */
	public JPanel getPrivilegesPane()
	{
		// fetch the privileges
		ResultSet privileges = null;
		try
		{
			// ask for the privilege of this routine
			privileges = connection.executeQuery( routineDefinition.getPrivilegeSQL() );
		}
		catch (Exception e)
		{
			connection.showErrorDialog(this, e, 12);
		}
		privilegeTable = new FBJPrivilegeTable(privileges);
		privilegeTable.setPreferredScrollableViewportSize(new Dimension(400, 700));
		JScrollPane scrollPane = new JScrollPane(privilegeTable);

		privilegeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					//Ignore extra messages.
					if ( e.getValueIsAdjusting() )
						return;

					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if ( lsm.isSelectionEmpty() )
						revokeButton.setEnabled(false);
					else
						revokeButton.setEnabled(true);
				}
			});

		
		JPanel privilegesPane = new JPanel(new BorderLayout());
		
		privilegesPane.add(scrollPane, BorderLayout.CENTER);
		privilegesPane.add(getButtonPane(), BorderLayout.SOUTH);
		
		return privilegesPane;
	}

	/**
	 * refresh the list of privileges
	 */
	private void refreshPrivileges()
	{
		try
		{
			// fetch the privileges
			ResultSet privileges = connection.executeQuery( routineDefinition.getPrivilegeSQL() );
			privilegeTable.refreshData(privileges);
		}
		catch ( Exception e )
		{
			connection.showErrorDialog(this, e, 12);
		}
	}

	/**
	 * creates the button panel at the bottom
	 */
	private JComponent getButtonPane()
	{
		revokeButton = new FBJButton("Revoke", this);
		revokeButton.setEnabled(false);
		FBJButton grantButton = new FBJButton("Grant", this);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(revokeButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(grantButton);

		return buttonPane;
	}

	/**
	 * event handler for button clicks
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		if ( action.equals("Revoke") )
		{
			FBJPrivilegeDefinition privilegeDefinition = privilegeTable.getSelectedPrivilege();
			FBJRevokePanel rPanel = new FBJRevokePanel(this, this, privilegeDefinition);
			rPanel.setVisible(true);
			
		}
		else if ( action.equals("Grant") )
		{
			FBJGrantPanel gPanel = new FBJGrantPanel(this, this);
			gPanel.setVisible(true);
			
		}
	}
	
	/**
	 * window which lets you grant privileges on the routine to selected users.
	 */
	static public class FBJGrantPanel extends JDialog implements ActionListener, FBJConstants
	{
		private JRadioButton withoutGrant;
		private JRadioButton withGrant;
		JList users;
		FBJButton grantButton;

		private final FBJShowRoutinePanel owner;

		public FBJGrantPanel(FBJShowRoutinePanel inOwner, JFrame parent)
		{
			super(parent, true);
			owner = inOwner;

			// set the size of the panel
			setSize(new Dimension(300, 400));

			// center the dialog over the parent
			setLocationRelativeTo(parent);
			setTitle("Grant Privileges");
			
			// get the panel with the list of users and the grant options
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);

			// get the panel with the Cancel and Grant buttons
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

			pack();
			setResizable(false);
		}

		/**
		 * get a list of users on this system.
		 */
		private Vector getUserNames()
		{
			String queryString = "select user_name from information_schema.users left join information_schema.schemata on default_schema = schema_pk order by user_name;";
			Vector userSet = new Vector();
			
			try
			{
				ResultSet userRS = owner.connection.executeQuery(queryString);
				while ( userRS.next() )
				{
					userSet.add( userRS.getString(1) );
				}
			}
			catch (Exception e)
			{
				owner.connection.showErrorDialog(this, e, 13);
			}
			return userSet;
		}
		
		/**
		 * Creates the JPanel which sits in the center of the dialog and allows the user to choose which users will get this privilege.
		 *
		 * @return JComponent
		 */
		private JComponent createInputPanel()
		{
			JPanel inputPanel = new JPanel();

			inputPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(0, 0, 2, 2);
			gbc.weightx = 0.0;

			// Create a panel with an empty border to provide space around the edges.
			inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
			
			gbc.gridx = 0; gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.WEST;
			inputPanel.add(new JLabel("Users: "), gbc);
			
			gbc.gridx = 0; gbc.gridy = 1;
			gbc.gridheight = 2;
			
			// get the panel with the list of users
			users = new JList( getUserNames() );
			users.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			users.setSelectedIndex(0);

			users.getSelectionModel().addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						//Ignore extra messages.
						if ( e.getValueIsAdjusting() )
							return;

						if ( users.isSelectionEmpty() )
							grantButton.setEnabled(false);
						else
							grantButton.setEnabled(true);
					}
				});

			JScrollPane scrollPane = new JScrollPane(users);
			scrollPane.setPreferredSize(new Dimension(150, 200));
			inputPanel.add(scrollPane, gbc);
			
			gbc.gridx = 1; gbc.gridy = 1;
			gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			JCheckBox executeBox = new JCheckBox("Execute");
			executeBox.setSelected(true);
			executeBox.setEnabled(false);
			inputPanel.add(executeBox, gbc);

			JPanel grantOptionPane = new JPanel( new GridBagLayout() );
			GridBagConstraints ogbc = new GridBagConstraints();
			ogbc.insets = new Insets(0, 0, 2, 2);
			ogbc.weightx = 0.0;
			
			ogbc.gridx = 0; ogbc.gridy = 0;
			ogbc.anchor = GridBagConstraints.WEST;

			withoutGrant = new JRadioButton("Without Grant Option", true);
			grantOptionPane.add(withoutGrant, ogbc);
			
			ogbc.gridy = 1;
			withGrant = new JRadioButton("With Grant Option");
			grantOptionPane.add(withGrant, ogbc);

			// Group the radio buttons
			ButtonGroup group = new ButtonGroup();
			group.add(withoutGrant);
			group.add(withGrant);

			JPanel grantOptionPane2 = new JPanel( new BorderLayout() );
			grantOptionPane2.add(grantOptionPane, BorderLayout.SOUTH);
			
			gbc.gridx = 1; gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			inputPanel.add(grantOptionPane2, gbc);
			
			return inputPanel;
		}


		/**
		 * Creates the Button control panel which sits at the bottom of the dialog.
		 *
		 * @return JComponent
		 */
		private JComponent createControlPanel()
		{
			JPanel controlPanel = new JPanel();

			FBJButton cancelButton = new FBJButton("Cancel", this);
			grantButton = new FBJButton("Grant", this);

			controlPanel.add(cancelButton);
			controlPanel.add(grantButton);

			return controlPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			String action = e.getActionCommand();

			if ( action.equals("Cancel") )
				this.hide();
				else if ( action.equals("Grant") )
				{
					// add grant option
					String grantOption = "";
					if ( withGrant.isSelected() )
						grantOption = " with grant option";
					
					// get the users
					Object[] selectedUsers = users.getSelectedValues();

					// build the execute sql
					StringBuffer grantString = new StringBuffer();
					grantString.append( "grant execute on " + (owner.isProcedure?"procedure ":"function ") + owner.routineDefinition.qualifiedName() + " to " );
					for (int i = 0; i < selectedUsers.length; i++)
					{
						// double any embedded quotes of the delimited identifier
						grantString.append( "\"" + String.valueOf((String) selectedUsers[i]).replace("\"", "\"\"") + "\"" );
						if (i < selectedUsers.length - 1)
							grantString.append( ", " );
					}
					grantString.append( grantOption + ";" );
					
					try
					{
						owner.connection.executeUpdate(grantString.toString());
						// refresh the list of privileges
						ResultSet privileges = owner.connection.executeQuery( owner.routineDefinition.getPrivilegeSQL() );
						owner.privilegeTable.refreshData(privileges);
						this.hide();
					}
					catch (Exception ex)
					{
						owner.connection.showErrorDialog(this, ex, 14);
					}
				}
		}
	}	
	

	/**
	 * Window which lets you revoke a particular privilege.
	 */
	static public class FBJRevokePanel extends JDialog implements ActionListener, FBJConstants
	{
		private JRadioButton revokePrivilege;
		private JRadioButton revokeOption;

		private FBJPrivilegeDefinition privilegeDefinition;

		private final FBJShowRoutinePanel owner;

		public FBJRevokePanel(FBJShowRoutinePanel inOwner, JFrame parent, FBJPrivilegeDefinition inDefinition)
		{
			super(parent, true);
			owner = inOwner;

			privilegeDefinition = inDefinition;
			
			// set the size of the panel
			setSize(new Dimension(300, 400));

			// center the dialog over the parent
			setLocationRelativeTo(parent);
			setTitle("Revoke Privileges");
			
			// get the panel with the revoke options
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);

			// get the panel with the Cancel and Revoke buttons
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

			pack();
			setResizable(false);
		}

		/**
		 * Creates the JPanel which sits in the center of the dialog
		 *
		 * @return JComponent
		 */
		private JComponent createInputPanel()
		{
			JPanel inputPanel = new JPanel();

			inputPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(0, 0, 2, 2);
			gbc.weightx = 0.0;

			// Create a panel with an empty border to provide space around the edges.
			inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
			
			gbc.gridx = 0; gbc.gridy = 0;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.CENTER;
			inputPanel.add(new JLabel("Are you sure that you want to revoke these privileges?"), gbc);
			
			gbc.gridx = 0; gbc.gridy = 1;
			gbc.gridwidth = 1;
			inputPanel.add(new JLabel("          "), gbc);

			gbc.gridx = 1; gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.WEST;
			
			revokePrivilege = new JRadioButton("Revoke Entire Privilege");
			revokePrivilege.setSelected(true);
			inputPanel.add(revokePrivilege, gbc);

			gbc.gridy = 2;
			revokeOption = new JRadioButton("Revoke Grant Option Only");
			inputPanel.add(revokeOption, gbc);

			// Group the radio buttons
			ButtonGroup group = new ButtonGroup();
			group.add(revokePrivilege);
			group.add(revokeOption);

			return inputPanel;
		}


		/**
		 * Creates the Button control panel which sits at the bottom of the dialog.
		 *
		 * @return JComponent
		 */
		private JComponent createControlPanel()
		{
			JPanel controlPanel = new JPanel();

			FBJButton cancelButton = new FBJButton("Cancel", this);
			FBJButton revokeCascadeButton = new FBJButton("Revoke Cascade", this);
			FBJButton revokeButton = new FBJButton("Revoke Restrict", this);

			controlPanel.add(cancelButton);
			controlPanel.add(revokeCascadeButton);
			controlPanel.add(revokeButton);

			return controlPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			String action = e.getActionCommand();

			if ( action.equals("Cancel") )
				this.hide();
				else if ( action.equals("Revoke Cascade") ||
						  action.equals("Revoke Restrict") )
				{
					String behaviorOption;

					if ( action.equals("Revoke Cascade") )
						behaviorOption = "cascade";
						else
						behaviorOption = "restrict";

					
					// build the REVOKE sql
					StringBuffer revokeString = new StringBuffer();

					if ( revokePrivilege.isSelected() )
						revokeString.append( "revoke execute on " );
						else
						revokeString.append( "revoke grant option for execute on " );
						
					revokeString.append( (owner.isProcedure?"procedure ":"function ") + owner.routineDefinition.qualifiedName() + " from " );
					// double any embedded quotes of the delimited identifier
					revokeString.append( "\"" + String.valueOf(privilegeDefinition.grantee()).replace("\"", "\"\"") + "\" " );
					revokeString.append( behaviorOption + ";" );
					
					try
					{
						owner.connection.executeUpdate(revokeString.toString());
						// refresh the list of privileges
						ResultSet privileges = owner.connection.executeQuery( owner.routineDefinition.getPrivilegeSQL() );
						owner.privilegeTable.refreshData(privileges);
						this.hide();
					}
					catch ( Exception ex)
					{
						owner.connection.showErrorDialog(this, ex, 15);
					}
				}
		}
	}	
}
