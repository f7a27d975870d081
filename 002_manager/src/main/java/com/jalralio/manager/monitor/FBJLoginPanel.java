/*
 * A modal dialog for choosing a host and a database, entering credentials and opening a connection
 * window. The host names come from the preferences, and each is wrapped in an FBJHostEntry held in
 * the hosts vector. Row i of the two-column host table draws its name from hosts.get(i). Selecting
 * a host fills the database list and the host field; selecting a database fills the database field
 * and reloads the user names stored for that pair. The Open button is enabled only once a database
 * is chosen or both text fields hold text. actionPerformed then opens the connection, or stops the
 * selected database when the command is "Stop".
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJConnectionPool;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTable;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

public class FBJLoginPanel extends JDialog
	implements ActionListener, FBJConstants
{
	/**
	 * Rows of this table are drawn from hosts by index, so its row count must stay equal to
	 * hosts.size().
	 */
	private FBJLoginPanelTable	hostTable;

	/**
	 * FBJHostEntry objects in the same order as the host table rows; the listeners and the
	 * renderer index it by row.
	 */
	private Vector							hosts;

	private JList								databaseList;

	private FBJTextField				host;

	private FBJTextField				database;

	private FBJComboBox					users;

	private JComboBox						useTypeBox;

	private Document						hostDocument;

	private Document						databaseDocument;

	private Document						userDocument;

	private JPasswordField			password;

	private JPasswordField			dbPassword;

	private FBJTable          table;

	private JButton							ok;

	/**
	 * Initial combo box items, replaced by updateUsers once a database is chosen.
	 */
	String[]										userNames = { "_SYSTEM" };

	private ResourceBundle		  strings = FBJManager.resbundle;

	public FBJLoginPanel(JFrame frame, FBJTable table)
	{
		super(frame, true);
    this.table = table;
		this.setSize(new Dimension(300, 400));
		this.setLocationRelativeTo(frame);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				host.requestFocus();
			}
		});
		// One FBJHostEntry per registered host name, in the order the preferences return them, so
		// hosts index i matches table row i.
		Vector hs = FBJManager.prefs.getRegisteredHostNames();
		hosts = new Vector();
		for (int i = 0; i < hs.size(); i++)
			hosts.add(new FBJHostEntry((String) hs.get(i)));
		hostTable = new FBJLoginPanelTable(hosts.size());
		hostTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// The database field is cleared first so it never keeps a name that belongs to
					// the previously selected host.
					int row = hostTable.getSelectedRow();
					database.setText("");
					if (row > -1)
					{
						FBJHostEntry eh = (FBJHostEntry) hosts.get(row);
						host.setText(eh.getHost());
						databaseList.setListData(eh.getAvailableDatabases());
					}
					else
					{
						host.setText("");
						databaseList.setListData(new Vector());
					}
				}
			});
		hostTable.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent event)
				{
					switch (event.getKeyCode())
					{
						case KeyEvent.VK_RIGHT :
						{
							if (databaseList != null)
							{
								// Right arrow jumps to the first database of the current host and
								// enables Open right away, without waiting for the list selection
								// event.
								databaseList.setSelectedIndex(0);
								databaseList.grabFocus();
								ok.setEnabled(true);
							}
							break;
						}
						default :
							break;
					}
				}
			});
		databaseList = new JList();
		databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		databaseList.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Only the final event of a selection gesture is handled, so the users combo
					// is reloaded once per change rather than on every drag step.
					if (e.getValueIsAdjusting())
						return;
					if (databaseList.isSelectionEmpty())
					{
						ok.setEnabled(false);
						updateUsers(null, null);
					}
					else
					{
						ok.setEnabled(true);
						// The list index is mapped back through the selected host's entry, so this
						// assumes a host row is still selected whenever the list has a selection.
						FBJDatabaseEntry entry =
							((FBJHostEntry) hosts.elementAt(hostTable.getSelectedRow()))
								.getDabaseEntry(databaseList.getSelectedIndex());
						database.setText(entry.getDatabase());
						updateUsers(
							entry.getDatabase(),
							entry.getHost());
					}
				}
			});
		databaseList.addKeyListener(
			new KeyAdapter()
			{
				public void keyPressed(KeyEvent event)
				{
					switch (event.getKeyCode())
					{
						// Left arrow undoes the database choice and returns focus to the host
						// table; clearing the selection also makes the listener above disable Open
						// and reset the users.
						case KeyEvent.VK_LEFT :
						{
							database.setText("");
							databaseList.clearSelection();
							hostTable.grabFocus();
							ok.setEnabled(false);
							break;
						}
						default :
							break;
					}
				}
			});
		databaseList.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent event)
				{
					// A double click acts like pressing Open, including all of its validation.
					if (event.getClickCount() == 2)
						ok.doClick();
				}
			});
		databaseList.setCellRenderer(new FBJCellRenderer());
		JScrollPane hPane = new JScrollPane(hostTable);
		hPane.setPreferredSize(new Dimension(150, 150));
		hPane.getViewport().setBackground(Color.white);
		JScrollPane dPane = new JScrollPane(databaseList);
		dPane.setPreferredSize(new Dimension(150, 150));
		dPane.getViewport().setBackground(Color.white);
		hPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		dPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.setTitle(
			strings.getString("loginPanelTitle"));
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		panel.add(hPane);
		panel.add(dPane);
		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.add(createInputPanel(), BorderLayout.CENTER);
		infoPanel.add(createControlPanel(), BorderLayout.SOUTH);
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(infoPanel, BorderLayout.SOUTH);
		this.pack();
		this.setResizable(false);
		// Preselection is done after pack and after both panels exist, because selecting rows
		// fires listeners that touch ok, host and database.
		displaySelection();
		this.getRootPane().setDefaultButton(ok);
	}

	/**
	 * This instance is removed as the combo's action listener while the items are rebuilt, so
	 * clearing and refilling the combo sends no events to actionPerformed. With a null host the
	 * only choice is "_SYSTEM". Otherwise the stored names for the database and host pair are
	 * listed, and the last name used for that pair is selected.
	 */
	public void updateUsers(String database, String host)
	{
		users.removeActionListener(this);
		users.removeAllItems();
		if (host == null)
			users.addItem("_SYSTEM");
		else
		{
			Vector usernames = FBJManager.prefs.getUserNames(database, host);
      for (int i = 0; i < usernames.size(); i++)
				users.addItem(usernames.get(i));
		}
		users.setSelectedItem(FBJManager.prefs.getLastUserName(database, host));
		users.addActionListener(this);
	}

	/**
	 * Mirrors the row selected in the caller's table: the matching host row is selected first,
	 * which fills databaseList through the host listener. Only then can setSelectedValue find the
	 * database name and scroll it into view. If no host row matches, the database list is not
	 * refilled by this call.
	 */
	private void displaySelection()
	{
		FBJDatabaseEntry entry = (FBJDatabaseEntry) table.getSelectedElement();
		if (entry != null)
		{
      String host = entry.getHost();
			for (int i = 0; i < hosts.size(); i++)
			{
				if (hosts.get(i).equals(host))
				{
					hostTable.setRowSelection(i);
					break;
				}
			}
			databaseList.setSelectedValue(entry.getDatabase(), true);
		}
	}

	/**
	 * Builds a fixed 2x2 model with two host names in column 0 and leaves column 1 empty.
	 */
	private DefaultTableModel getHostTableModel()
	{
		DefaultTableModel model = new DefaultTableModel(2, 2);
		model.setValueAt("localhost", 0, 0);
		model.setValueAt("dbserver.example", 1, 0);
		return model;
	}

	/**
	 * Returns a list model holding a then b, in that order.
	 */
	private DefaultListModel getDatabaseListModel(String a, String b)
	{
		DefaultListModel model = new DefaultListModel();
		model.addElement(a);
		model.addElement(b);
		return model;
	}

	private void addHost(String h)
	{
		// A host already present, as judged by FBJHostEntry.equals against the string, is ignored.
		// A new one is appended and the table grows by one row, keeping row count and hosts size
		// equal.
		for (int i = 0; i < hosts.size(); i++)
			if (((FBJHostEntry) hosts.get(i)).equals(h))
				return;
		hosts.add(new FBJHostEntry(h));
		((DefaultTableModel) hostTable.getModel()).setRowCount(hosts.size());
	}

	/**
	 * Listens to the host and database field documents so that typing alone can enable Open.
	 */
	class FBJDocumentListener implements DocumentListener
	{
		public void changedUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		public void insertUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		public void removeUpdate(DocumentEvent e)
		{
			disableIfNotEqual();
		}

		public void disableIfNotEqual()
		{
			try
			{
				// For example, host "localhost" with an empty database field gives false, so Open
				// stays disabled until both lengths are above zero.
				ok.setEnabled(
					(hostDocument.getLength() > 0)
						&& (databaseDocument.getLength() > 0));
			}
			catch (Exception e)
			{
				// If the check throws for any reason, Open is disabled.
				ok.setEnabled(false);
			}
		}
	}

	private JComponent createInputPanel()
	{
		// Each row of the form is a right-aligned label that does not stretch, followed by a field
		// that takes gridwidth REMAINDER to end the row and weightx 1.0 to absorb the extra width.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel infoPanel = new JPanel(gridbag);
		infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));
		host = new FBJTextField(15);
		database = new FBJTextField(15);
		// One shared listener serves both documents, because the enable rule looks at both lengths
		// whatever field changed.
		FBJDocumentListener listener = new FBJDocumentListener();
		hostDocument = host.getDocument();
		hostDocument.addDocumentListener(listener);
		databaseDocument = database.getDocument();
		databaseDocument.addDocumentListener(listener);
		users = new FBJComboBox(userNames);
		users.handleDefaultButton();
		users.setSelectedIndex(0);
		// The combo is editable so a user name not yet stored can be typed in; actionPerformed
		// reads the typed text.
		users.setEditable(true);
		users.setRenderer(new FBJComboBoxRenderer());
		users.addActionListener(this);
		password = new JPasswordField(15);
		dbPassword = new JPasswordField(15);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 10);
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelHostLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		infoPanel.add(host, c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelUseLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		// Index 0 means the database field holds a database name, and index 1 means it holds a
		// port; actionPerformed passes this choice to FBJDatabaseEntry.
		useTypeBox =
			new FBJComboBox(
				new Object[] {
					strings.getString("loginPanelUseTypeDatabaseName"),
					strings.getString("loginPanelUseTypeDatabasePort")});
		useTypeBox.setRenderer(new FBJComboBoxRenderer());
		infoPanel.add(useTypeBox, c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelDatabaseLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		infoPanel.add(database, c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelUserLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		infoPanel.add(users, c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelUserPasswordLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		infoPanel.add(password, c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.0;
		infoPanel.add(
			new FBJLabel(strings.getString("loginPanelDBPasswordLabel"), SwingConstants.TRAILING),
			c);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		infoPanel.add(dbPassword, c);
		return infoPanel;
	}

	private JComponent createControlPanel()
	{
		JPanel panel = new JPanel();
		FBJButton cancel = new FBJButton("Cancel", this);
		// actionPerformed dispatches on the texts "Cancel" and "Open". Open starts disabled until
		// a database is selected or both text fields are filled.
		ok = new FBJButton("Open", this);
		ok.setEnabled(false);
		panel.add(cancel);
		panel.add(ok);
		return panel;
	}


  public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		if (cmd.equals("Cancel"))
			this.setVisible(false);
		else if (cmd.equals("Open"))
		{
      String host = this.host.getText();
			String dbase = database.getText();
			// An empty user name selects "_SYSTEM" in the combo for the connection call, while the
			// empty text itself is still what gets stored in the preferences below.
			String userName = users.getText();
      if (userName != null && !userName.equals(""))
      {
        users.setSelectedItem(userName);
      }
      else
      {
        users.setSelectedItem("_SYSTEM");
      }
			// The preferences are written, the dialog hidden and the connection frame shown only
			// after getConnection returns without throwing. On any failure the dialog stays open
			// with its inputs, and an error dialog shows the message.
			try
			{
				// the second entry of the type box means a port is given instead of a database name
				FBJDatabaseEntry entry = new FBJDatabaseEntry(host, dbase, 1 == useTypeBox.getSelectedIndex());
				FBJSharedConnection connection = FBJConnectionPool.getConnection(entry, (String) users.getSelectedItem(), new String(password.getPassword()), new String(dbPassword.getPassword()));
        FBJManager.prefs.addUserName(dbase, host, userName);
        FBJManager.prefs.setLastUserName(dbase, host, userName);
        this.setVisible(false);
        (new FBJConnectionFrame(connection, entry, userName, password.getPassword(), dbPassword.getPassword())).setVisible(true);
			}
			catch (Exception e)
			{
        System.out.println("Get connection exception: " + e.getMessage());
        new FBJErrorDialog(this, e.getMessage(), 46);
			}
		}
		else if (cmd.equals("Stop"))
		{
      // Stop assumes the caller passed an FBJMonitorTable and acts only when a row is selected and
      // its status is not 0; otherwise the click does nothing.
      FBJMonitorTable table = (FBJMonitorTable)this.table;
      if (table.getSelectedRow() > -1 && table.getStatus() != 0)
			{
				try
				{
          table.getSelectedDatabaseElement().stopDatabase(password.getPassword(), dbPassword.getPassword());
					// The dialog is hidden only if stopDatabase succeeds; on failure the error
					// dialog appears and the inputs stay in place.
					this.setVisible(false);
				}
				catch (Exception e)
				{
          new FBJErrorDialog(this, e.getMessage(), 48);
				}
			}
		}
	}


	/**
	 * Host list shown as a headerless, read-only table: column 0 holds the host name and column 1
	 * is a 15-pixel column holding an arrow icon.
	 */
	class FBJLoginPanelTable extends JTable
	{
		public FBJLoginPanelTable(int size)
		{
			super(size, 2);
			this.setIntercellSpacing(new Dimension(0, 1));
			this.setTableHeader(null);
			this.getColumnModel().getColumn(1).setMaxWidth(15);
			this.setGridColor(Color.white);
			try
			{
				// Registering for Object makes this renderer draw both columns, since the model's
				// column class is Object.
				setDefaultRenderer(
					Class.forName("java.lang.Object"),
					new FBJLoginPanelRenderer());
			}
			catch (Exception e)
			{
        System.out.println(e.getMessage());
			}
		}

		public void setRowSelection(int cell)
		{
			// Selects exactly one row, which makes the host selection listener fill the database
			// list.
			this.setRowSelectionInterval(cell, cell);
		}

		public boolean isCellEditable(int i, int j)
		{
			return false;
		}

		public String getHostName()
		{
			// Reads the model value in column 0 of the selected row, not the hosts vector the
			// renderer draws from.
			return (String) getValueAt(getSelectedRow(), 0);
		}

		public class FBJLoginPanelRenderer extends DefaultTableCellRenderer
		{
			/**
			 * Index 0 is the arrow shown on the selected row and index 1 the arrow shown on all
			 * other rows.
			 */
			private ImageIcon[] icons = new ImageIcon[2];

			public FBJLoginPanelRenderer()
			{
				super();
				try
				{
					icons[0] =
						new ImageIcon(
							FBJImageLocator.class.getResource("arrow.png"));
					icons[1] =
						new ImageIcon(
							FBJImageLocator.class.getResource("selectedarrow.png"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			public Component getTableCellRendererComponent(
				JTable table,
				Object obj,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
			{
				// Passing false for hasFocus keeps the focused-cell border off, and colors are
				// then set from the selection and whether the table owns focus.
				Component comp = super.getTableCellRendererComponent(table, obj, isSelected,
					false, row, column);
        FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner());
				if (table.convertColumnIndexToModel(column) == 0)
					setValue(((FBJHostEntry) hosts.get(row)).getHost());
				if (table.convertColumnIndexToModel(column) == 1)
				{
					if (isSelected)
						setIcon(icons[0]);
					else
						setIcon(icons[1]);
				}
				else
					setIcon(null);
				return comp;
			}

		}
	}

}
