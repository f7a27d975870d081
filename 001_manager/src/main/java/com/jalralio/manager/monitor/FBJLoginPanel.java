/*
 * Builds a modal dialog for picking a host and database, then opening a connection to that
 * database. Host names registered in the preferences fill a host table. Selecting a row loads that
 * host's databases into a list, and picking a database fills the database field and reloads the
 * user combo box from the stored user names. A shared document listener enables Open only while
 * both the host and database fields hold text, and the list selection also switches Open on or
 * off. On Open, actionPerformed asks the connection pool for a connection, stores the user as last
 * used, hides the dialog and shows a connection frame.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJConnectionPool;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTable;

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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

public class FBJLoginPanel extends JDialog implements ActionListener, FBJConstants
{
	/**
	 * Row i of this table stands for element i of hosts, and its renderer reads the host name from
	 * that vector.
	 */
	FBJLoginPanelTable hostTable;
	/**
	 * Holds one FBJHostEntry per registered host name; the host table's row count must equal its
	 * size, because the renderer indexes it by row.
	 */
	private Vector hosts;
	JList databaseList;
	JTextField host;
	JTextField database;
	private JComboBox users;
	private JComboBox aBox;
	private Document hostDocument;
	private Document databaseDocument;
	private JPasswordField password;
	private JPasswordField dbPassword;

	private FBJTable table;
	JButton ok;

	/**
	 * Seeds the user combo box before any database is chosen; updateUsers replaces these items
	 * later.
	 */
	String[] userNames = new String[] {"_SYSTEM"};
	
	/**
	 * The dialog is modal on parent. The table's current selection sets the initial host and
	 * database, and for the Stop action the same table is treated as a monitor table.
	 */
	public FBJLoginPanel(JFrame parent, FBJTable table)
	{
		super(parent, true);
		
		this.table = table;
		
		setSize(new Dimension(300, 400));
		setLocationRelativeTo(parent);

		// Puts keyboard focus in the host field when the window first opens.
		this.addWindowListener(new WindowAdapter() {
				public void windowOpened( WindowEvent e ) 
				{ 
					host.requestFocus();
				}
			});

		Vector hostNames = FBJManager.prefs.getRegisteredHostNames();
		
		hosts = new Vector();
		
		for (int i = 0; i < hostNames.size(); i++)
		{
			hosts.add(new FBJHostEntry((String)hostNames.get(i)));
		}
		
		// Sizes the table to one row per host entry.
		hostTable = new FBJLoginPanelTable(this, hosts.size());
		hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e)
				{
					int row = hostTable.getSelectedRow();
					
					// Clearing the database field on every host change drops any old database
					// name, so the document listener turns Open off until a database is chosen
					// again.
					database.setText("");
					
					// A row of -1 means nothing is selected, so the host field and the database
					// list are both emptied.
					if (row > -1)
					{
						FBJHostEntry entry = (FBJHostEntry)hosts.get(row);
						
						host.setText(entry.getHost());
						databaseList.setListData(entry.getAvailableDatabases());
					}
					else
					{
						host.setText("");
						databaseList.setListData(new Vector());
					}
				}
			});
		// The Right arrow moves from the host table into the database list and selects its first
		// entry. databaseList is only read when a key is pressed, and by then it has been created.
		hostTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode())
				{
					case KeyEvent.VK_RIGHT:
						if (databaseList != null)
						{
							databaseList.setSelectedIndex(0);
							databaseList.grabFocus();
											
							ok.setEnabled(true);
							ok.setSelected(true);
						}																		
				}
			}
		});

		// The list is created after the host table listeners are registered; those listeners read
		// it only when they fire.
		databaseList = new JList();
		databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		databaseList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e)
				{
					// Skips events while the selection is still changing, so users are reloaded
					// once for each final selection.
					if (e.getValueIsAdjusting())
					{
						return;
					}
					
					if (databaseList.isSelectionEmpty())
					{
						ok.setEnabled(false);
						ok.setSelected(false);		
						
						// With no database selected, the user box falls back to the single default
						// user.
						updateUsers(null, null);		
					}
					else
					{
						ok.setEnabled(true);
						ok.setSelected(true);
						
						// The list was filled from the selected host row, so the list index also
						// finds that host's database entry.
						FBJDatabaseEntry connectionEntry = ((FBJHostEntry)hosts.elementAt(hostTable.getSelectedRow())).getDabaseEntry(databaseList.getSelectedIndex());					
						database.setText(connectionEntry.getDatabase());
						
						updateUsers(connectionEntry.getDatabase(), connectionEntry.getHost());
					}
				}
			});
		// The Left arrow clears the database and returns focus to the host table; Enter and Right
		// trigger Open as if the button were clicked.
		databaseList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode())
				{
					case KeyEvent.VK_LEFT:
						database.setText("");
						databaseList.clearSelection();
						hostTable.grabFocus();
						
						ok.setEnabled(false);
					case KeyEvent.VK_ENTER:
					case KeyEvent.VK_RIGHT:
						ok.doClick();									
						break;
				}
			}
		});		
		// A double click on a database acts like pressing Open.
		databaseList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if ( e.getClickCount() == 2 )
				{
					ok.doClick();
				}
			}
		});

		FBJCellRenderer renderer = new FBJCellRenderer();
		databaseList.setCellRenderer(renderer);
		    
		JScrollPane scp1 = new JScrollPane(hostTable);
		scp1.setPreferredSize(new Dimension(150, 150));
		scp1.getViewport().setBackground(Color.white);

		JScrollPane scp2 = new JScrollPane(databaseList);
		scp2.setPreferredSize(new Dimension(150, 150));
		scp2.getViewport().setBackground(Color.white);		

		// Both scroll panes always show a vertical bar, so the two lists keep the same width
		// whatever their length.
		scp1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
		scp2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		setTitle("Open Database");

		JPanel listPanel = new JPanel(new GridLayout(1, 2));
		listPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		listPanel.add(scp1);
		listPanel.add(scp2);
		
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(createInputPanel(), BorderLayout.CENTER);
		panel2.add(createControlPanel(), BorderLayout.SOUTH);
		
		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(panel2, BorderLayout.SOUTH);	
		
		// pack sizes the dialog to the preferred sizes of its panels, which replaces the earlier
		// setSize.
		pack();
		setResizable(false);
		
		// Runs last because selecting a host row and a database fires listeners that use host,
		// database, users and ok, which only exist once the panels are built.
		displaySelection();
	}
	
    /**
     * Refills the user combo box for db on host. The dialog's own action listener is detached
     * while the box is refilled, so removing items, adding items and setting the final selection
     * do not reach actionPerformed; it is attached again at the end.
     */
    public void updateUsers(String db, String host)
    {
        users.removeActionListener(this);
        users.removeAllItems();
        
        // A null host means no database is chosen, so only the default user is offered.
        if(host==null)
        {
                   		users.addItem("_SYSTEM");
        }
        else
        {
             Vector theUserNames = FBJManager.prefs.getUserNames(db, host);
		for(int i=0; i<theUserNames.size(); i++)
		{
			users.addItem(theUserNames.get(i));
		}
		
    }
        // The combo box is editable, so a stored last user name can become the selection even when
        // it is not among the listed items.
        users.setSelectedItem(FBJManager.prefs.getLastUserName(db, host));
        users.addActionListener(this);
    }
	
	/**
	 * Preselects the host row and the database that match the entry selected in the table, and
	 * does nothing when that table has no selection. Selecting the row fires the host listener,
	 * which loads the database list, so the database can then be selected by value and scrolled
	 * into view.
	 */
	private void displaySelection()
	{
		FBJDatabaseEntry entry = (FBJDatabaseEntry)table.getSelectedElement();
		
		if (entry == null)
		{
			return;
		}
		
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

	private DefaultTableModel getHostTableModel()
	{
		DefaultTableModel m = new DefaultTableModel(2, 2);
		
		m.setValueAt("localhost", 0, 0);
		m.setValueAt("dbhost.example", 1, 0);
		
		return m;		
	}
	
	private DefaultListModel getDatabaseListModel(String da, String db)
	{
		DefaultListModel m = new DefaultListModel();
		
		m.addElement(da);
		m.addElement(db);
		
		return m;
	}

	/**
	 * Adds a host unless an equal entry exists, then grows the table to hosts.size() rows so the
	 * renderer finds an element for every row.
	 */
	private void addHost(String host)
	{

		for (int i = 0; i < hosts.size(); i++)
		{
			if (((FBJHostEntry)hosts.get(i)).equals(host))
			{
				return;
			}
		}
		
		hosts.add(new FBJHostEntry(host));

		((DefaultTableModel)hostTable.getModel()).setRowCount(hosts.size());
	}
	
	/**
	 * Lays out each label and field as one row of a grid bag. Every field uses REMAINDER so that
	 * it ends its row, and the labels that follow the first one use RELATIVE. One listener watches
	 * both documents, so an edit in either field re-checks Open.
	 */
	private JComponent createInputPanel()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel p = new JPanel(gbl);
		p.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));		
		
		host = new JTextField(15);
		database = new JTextField(15);
		
		FBJDocumentListener listener = new FBJDocumentListener();
		
		hostDocument = host.getDocument();
		hostDocument.addDocumentListener(listener);
		
		databaseDocument = database.getDocument();
		databaseDocument.addDocumentListener(listener);
		
		// Committing typed text in this editable box sends the comboBoxEdited command, which
		// actionPerformed uses to store a new user name.
		users = new JComboBox(userNames);
		users.setSelectedIndex(0);
		users.setEditable(true);
		users.setRenderer(new FBJComboBoxRenderer());
		users.addActionListener(this);

		password = new JPasswordField(15);
		dbPassword = new JPasswordField(15);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 10, 10);
		gbc.weightx = 0.0;
		p.add(new JLabel("Host:", SwingConstants.TRAILING), gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		p.add(host, gbc);
	    		
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		p.add(new JLabel("Use:", SwingConstants.TRAILING), gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		
		// Only the selected index of this box is read: on Open, index 1 passes true as the third
		// FBJDatabaseEntry argument, and index 0 passes false.
		aBox = new JComboBox(new Object[] {"Database Name", "Database Port"});
		aBox.setRenderer(new FBJComboBoxRenderer());
		
		p.add(aBox, gbc);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		p.add(new JLabel("Database:", SwingConstants.TRAILING), gbc);		
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		p.add(database, gbc);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		p.add(new JLabel("User:", SwingConstants.TRAILING), gbc);		
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		p.add(users, gbc);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		p.add(new JLabel("Password:", SwingConstants.TRAILING), gbc);		
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;		
        
		p.add(password, gbc);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		p.add(new JLabel("DB Password:", SwingConstants.TRAILING), gbc);		
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;		
        
		p.add(dbPassword, gbc);
		
		return p;
	}
	
	private JComponent createControlPanel()
	{
		JPanel p = new JPanel();
		JButton cancel = new FBJButton("Cancel", this);
		// Open starts disabled; actionPerformed dispatches on the strings Cancel and Open, which
		// are these buttons' labels.
		ok = new FBJButton("Open", this);
		ok.setEnabled(false);

		p.add(cancel);
		p.add(ok);
		
		return p;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		
		if (action.equals("Cancel"))
		{
			this.hide();
		}
		else if (action.equals("Open"))
		{
			String h = host.getText();
			String d = database.getText();			
			
			// Both fields must be non-empty before a connection is attempted; otherwise an error
			// dialog says so.
			if (h != null && !h.equals("") && d != null && !d.equals(""))
			{
				try
				{
					FBJDatabaseEntry entry = new FBJDatabaseEntry(h, d, aBox.getSelectedIndex()==1);
					
					// The last user name is stored only after getConnection returns, so a failed
					// attempt leaves the preferences unchanged.
					FBJSharedConnection connection = FBJConnectionPool.getConnection(entry, (String)users.getSelectedItem(), new String(password.getPassword()), new String(dbPassword.getPassword()));
					
					FBJManager.prefs.setLastUserName(d, h, (String)users.getSelectedItem());
					
					// The password fields are read again here as char arrays and handed to the new
					// connection frame together with the connection.
					this.hide();
					new FBJConnectionFrame(connection, entry, (String)users.getSelectedItem(), password.getPassword(), dbPassword.getPassword()).setVisible(true);
				}
				catch (Exception exe)
				{
System.out.println("Get connection exception: "+exe.getMessage());
					// The exception message is printed to the console and also shown in an error
					// dialog, and the dialog stays open for another try.
					new FBJErrorDialog(this, exe.getMessage(), 46);
				}
			}
			else
			{
				new FBJErrorDialog(this, "Both host and database must be specified", 46);
			}
		}
		else if (action.equals("Stop"))
		{
			// The cast requires the table passed to the constructor to be an FBJMonitorTable.
			FBJMonitorTable connectionTable = (FBJMonitorTable)table;

			// Acts only when a row is selected and the table's status is non-zero; the dialog
			// hides only if stopDatabase returns without throwing.
			if (connectionTable.getSelectedRow() > -1 && connectionTable.getStatus() != 0)
			{
				try
				{
					connectionTable.getSelectedDatabaseElement().stopDatabase(password.getPassword(), dbPassword.getPassword());					
					this.hide();
				}
				catch (Exception exe)
				{
				}				
			}			
		}
		else if (action.equals("comboBoxEdited"))
		{
		  String theSelectedItem = (String)users.getSelectedItem();
 
		  //Get the entry at the current index.
		  if (hostTable.getSelectedRow() > -1)
		  {
		  // Uses the selected host row and the database list index to find the entry whose
		  // database and host key the stored user name.
		  FBJDatabaseEntry connectionEntry = ((FBJHostEntry)hosts.elementAt(hostTable.getSelectedRow())).getDabaseEntry(databaseList.getSelectedIndex());					
		  FBJManager.prefs.addUserName(connectionEntry.getDatabase(), connectionEntry.getHost(), theSelectedItem);
		  }
		}
	}
	
	/**
	 * A read-only table with two columns and no header: column 0 shows a host name and column 1 a
	 * narrow arrow icon. The text it shows comes from the renderer reading the panel's hosts
	 * vector, not from the table model.
	 */
	static class FBJLoginPanelTable extends JTable
	{
		Color blue;
		private final FBJLoginPanel loginPanel;
		
		public FBJLoginPanelTable(FBJLoginPanel aPanel, int numberOfEntries)
		{
			super(numberOfEntries, 2);
			loginPanel = aPanel;
			this.setIntercellSpacing(new Dimension(0, 1));
			this.setTableHeader(null);
			
			TableColumnModel columnModel = this.getColumnModel();
			TableColumn tColumn = columnModel.getColumn(1);
			tColumn.setMaxWidth(15);
			
			this.setGridColor(Color.white);
			// Copies the selection colour of the dialog's table, so the panel's table field must
			// already be set when this table is built.
			blue = aPanel.table.getSelectionBackground();
			try
			{
				// Registering the renderer for Object covers every column, because the default
				// model reports Object as each column's class.
				setDefaultRenderer(Class.forName("java.lang.Object"), new FBJLoginPanelRenderer(this));
			}
			catch(Exception e)
			{
System.out.println(e.getMessage());
			}
		}
		
		/**
		 * Selects exactly one row, which fires the panel's host selection listener.
		 */
		public void setRowSelection(int row)
		{
			this.setRowSelectionInterval(row, row);
		}

		public boolean isCellEditable(int rowIndex, int colIndex)
		{
			return false;
		}
		
		public String getHostName()
		{
			return (String)this.getValueAt(getSelectedRow(), 0);
		}
		
		/**
		 * Draws the selected row with the copied colour and every other row in white, fills in the
		 * host names, and puts the arrow icons in column 1.
		 */
		public static class FBJLoginPanelRenderer extends DefaultTableCellRenderer
		{
			private ImageIcon img[];
			private final FBJLoginPanelTable hostTable;

			
			public FBJLoginPanelRenderer(FBJLoginPanelTable aTable)
			{
				super();
				hostTable = aTable;
				img = new ImageIcon[2];
				try
				{
					// The locator class is loaded once and cached in a static field. getResource
					// then resolves the image names relative to that class's package.
					img[0] = new ImageIcon((imageLocatorClass == null ? imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator") : imageLocatorClass) //$NON-NLS-1$
	                        .getResource("arrow.png")); //$NON-NLS-1$
					img[1] = new ImageIcon((imageLocatorClass == null ? imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator") : imageLocatorClass) //$NON-NLS-1$
	                        .getResource("selectedarrow.png")); //$NON-NLS-1$
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Passing false for hasFocus keeps the focus border off every cell.
				Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				// The background follows the table's selected row rather than isSelected, so the
				// whole row, icon cell included, is highlighted the same way.
				setBackground(hostTable.getSelectedRow() == row ? hostTable.blue : Color.white);
				
				if (table.convertColumnIndexToModel(column) == 0)
				{
					// Replaces the model value with the host name of the matching entry, so the
					// empty model cells still show text.
					setValue(((FBJHostEntry)hostTable.loginPanel.hosts.get(row)).getHost());
				}

				// The renderer component is reused for every cell, so non-icon columns must clear
				// the icon explicitly or they would keep the last arrow drawn.
				if (table.convertColumnIndexToModel(column) == 1)
				{
					if (isSelected)
					{
						setIcon(img[0]);
					}
					else
					{
						setIcon(img[1]);
					}
				}
				else
				{
					setIcon(null);
				}

				return c;
			}
		}
	}
	
	/*
	 Cached image locator class, used to look up the arrow images
	 */
	static Class imageLocatorClass = null;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, which the renderer's catch
	 * of Exception does not intercept.
	 */
	static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }	

	/**
	 * All three document events route to one check, so typing, deleting or changing an attribute
	 * in either field re-evaluates Open.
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
				// Open is enabled only when both documents hold at least one character; for
				// example, a 9-character host with an empty database gives false.
				ok.setEnabled(hostDocument.getLength() > 0 && databaseDocument.getLength() > 0);
			}
			catch(Exception e)
			{
				// If reading a document length throws, Open falls back to disabled.
				ok.setEnabled(false);
			}
		}
	}
}
