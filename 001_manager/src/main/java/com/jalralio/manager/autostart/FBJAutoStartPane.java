package com.jalralio.manager.autostart;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJStartupOptionsPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/** A pane to provide Auto Start configuration of databases	*/
public class FBJAutoStartPane extends JPanel implements TableModelListener, ActionListener, FBJConstants {

	// UI Components
	private JFrame 					parent; 				// the parent window
	private JComboBox 				hosts;					// the drop-down to select a host
	private JTable 					table;					// the table which presents the databases of the selected host
	JComponent						autoStartOptionsControlPane;// the container for the options displayer
	FBJStartupOptionsPane			options;				// the options displayer
	CardLayout						autoStartLayout;

	private String					currHost;				// the currently selected host
	String							currDB;					// the currently selected database

	private FBJAutoStartInfo		origHostInfo;			// the information given for this host
	FBJAutoStartInfo				newHostInfo;			// the information for this host
	int								currRow = 0;			// the currently selected row

	/** Constructs a database autostart manager	*/
	public FBJAutoStartPane(JFrame parent) {

		super();
		this.parent = parent;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		// create the top level constraints
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1,1,1,1);

		hosts = new JComboBox(FBJManager.prefs.getRegisteredHostNames());
		hosts.setEditable(true);
		hosts.setRenderer(new FBJComboBoxRenderer());
		gbl.setConstraints(hosts, gbc);
		add(hosts);
		hosts.addActionListener(this);

		JComponent comp1 = getDatabasePane();
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 9.0;
		gbl.setConstraints(comp1, gbc);
		add(comp1);

		autoStartOptionsControlPane = getAutoStartOptionsControlPane();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbl.setConstraints(autoStartOptionsControlPane, gbc);
		add(autoStartOptionsControlPane);

		FBJButton button = new FBJButton("Apply Changes", this);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbl.setConstraints(button, gbc);
		add(button);

		currHost = "";
		currDB = "";
	}

	/** Updates the host list, and forces the currently selected host to update the database list */
	public void update() {
	
		hosts.removeActionListener(this);
	
		// clear the hosts
		hosts.removeAllItems();
		
		Vector hostList = FBJManager.prefs.getRegisteredHostNames();
		
		int selectedRow = 0;
		// add in the contents for the host
		int numHosts = hostList.size();
		for (int i = 0; i < numHosts; i++) {
			hosts.addItem( hostList.get(i) );
			if (((String)hostList.get(i)).equals(currHost))
				selectedRow = i;
		}
		
		// select the correct host
		hosts.setSelectedIndex(selectedRow);
	
		// update the values
		updateValues( (String)hosts.getSelectedItem() );		
	
		hosts.addActionListener(this);
		table.getModel().addTableModelListener(this);
	}

	/** Prompt the user that changes have been made to the currently selected host */
	public void promptForChanges() {
	
		// update the newHostInfo
		if (table.getRowCount() > 0) {
			
			// update the newHostInfo
			if (((Boolean)table.getValueAt(currRow, 1)).booleanValue()) {
				String opts = options.toString();
				Object currDatabase = table.getValueAt(currRow, 0);
				newHostInfo.replaceOptions((String)currDatabase, opts);
			}
			
			// prompt the user that the changes were made
			if (optionsChanged()) {
				if ( ( new FBJMessageDialog(parent,
				3, new Object[]{currHost})).
				getValue().equals("OK") )
					updateFBExec();			
			}
		}
	}
	
	/**
	<code>ActionListener</code> interface. */
	public void actionPerformed(ActionEvent event) {
		
		String cmd = event.getActionCommand();
		
		if ( cmd.equals("comboBoxEdited") ) {
		
			// if there is text in the combo box, then add it to the list
			String hostname = (String)hosts.getSelectedItem();
			if (hostname.length() > 0)
				hosts.addItem(hostname);
		}
		else if ( (cmd == "Apply Changes") || cmd.equals("comboBoxChanged") ) {
		
			// update the newHostInfo
			if (table.getRowCount() > 0) {
				
				// update the newHostInfo
				if (((Boolean)table.getValueAt(currRow, 1)).booleanValue()) {
					String opts = options.toString();
					Object currDatabase = table.getValueAt(currRow, 0);
					newHostInfo.replaceOptions((String)currDatabase, opts);
				}
				
				// prompt the user that the changes were made
				if (optionsChanged()) {
					if (cmd == "Apply Changes")
						updateFBExec();
					else {
						if ( ( new FBJMessageDialog(parent,
						3, new Object[]{currHost})).
						getValue().equals("OK") )
							updateFBExec();			
					}
				}
			}
		
			if ( cmd.equals("comboBoxChanged") ) {
				Object sel = hosts.getSelectedItem();
				if ( ((String)sel).length() > 0 )
	  				updateValues( (String)sel );
			}
		}
	}

	/** <code>TableModelListener</code> interface. The autostart value of a database has changed */
	public void tableChanged(TableModelEvent event) {
		
		int row = event.getFirstRow();
		int column = event.getColumn();
		
		Object currVal = table.getValueAt(row, column);
		String currDatabase = (String) table.getValueAt(row, 0);

		if (!((Boolean)currVal).booleanValue() ) {
			autoStartLayout.show(autoStartOptionsControlPane, "NAPane");
			String database = (String) table.getValueAt(row, 0);
			newHostInfo.removeInfo(database);
		}
		else {
			String opts = "";
			try {
				FBJExecHandler fbExec = new FBJExecHandler(currHost);
				opts = fbExec.getOptionsForDatabaseNamed(currDatabase);
				fbExec.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				origHostInfo = new FBJAutoStartInfo();
			}
			if (row == currRow)
				options.setOptions(opts);
			newHostInfo.addInfo(currDatabase, "");
			autoStartLayout.show(autoStartOptionsControlPane, "Options");
		}
	}

	/** Updates the table values */
	private void updateValues(String host) {
	
		Vector vec = new Vector();
		boolean updateExisting = false;
		
		try {
			FBJExecHandler fbExec = new FBJExecHandler(host);
			vec = fbExec.availableDatabases();
			origHostInfo = fbExec.getAutoStartInfo();
			fbExec.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			origHostInfo = new FBJAutoStartInfo();
		}

		if (currHost == null)
			currHost = host;
		else if (host.equals(currHost)) {
			updateExisting = true;
		}
		else
			currHost = host;

		currRow = 0;

		newHostInfo = new FBJAutoStartInfo();
		FBJAutoStartInfo info = new FBJAutoStartInfo();
		
		Vector tdata = new Vector(vec.size());

		// create the data structures for the table
		for (int i = 0; i < vec.size(); i++) {
			Object[] row = new Object[2];
			row[0] = vec.get(i);
			
			String currRowValue = (String) row[0];
			if ((updateExisting) && (currDB.equals(currRowValue)))
				currRow = i;
			
			String tmp;
			if ((tmp = origHostInfo.getOptionsForDatabase(currRowValue)) != null) {
				newHostInfo.addInfo(currRowValue, tmp);
				info.addInfo(currRowValue, tmp);
			}
			row[1] = new Boolean(tmp != null);
			tdata.add(row);
		}
		
		origHostInfo = info;
		
		// setup the table
		((FBJDatabaseTable)table).setData(tdata);
		table.getModel().addTableModelListener(this);

		if (vec.size() > 0) {
			((FBJDatabaseTable)table).setRowSelection(currRow);
			String opts;
			if ((opts = origHostInfo.getOptionsForDatabase( (String)vec.get(currRow) )) != null)
				options.setOptions(opts);
		}
		else
			autoStartLayout.show(autoStartOptionsControlPane, "NoHostPane");
	}

	/** Checks to see if the options have changed for the current host */
	private boolean optionsChanged() {
		return !(newHostInfo.toString()).equals(origHostInfo.toString());
	}

	/** Sends the new autostart information to the FBExec of the current host */
	private void updateFBExec() {
		if (currHost == null)
			return;
		try {
			FBJExecHandler fbExec = new FBJExecHandler(currHost);
			fbExec.setAutoStartInfo(newHostInfo, currHost);
			fbExec.close();
			updateValues(currHost);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

//------------------------------------------------------
//	custom component
//------------------------------------------------------

	/** A table which can handle the user selecting different rows.
	*	It also contains its own header and cell renderers.	*/
	public static class FBJDatabaseTable extends JTable {

		Vector				data;					// the contents of the table
		Vector				columnNames;			// the columnNames
		final FBJAutoStartPane	pane;	// the autostartpane

		/** Creates a database table	*/
		public FBJDatabaseTable(FBJAutoStartPane pane, Vector columnNames) {
		
			super();
			this.pane = pane;
			setDefaultRenderer(Object.class, new CellRenderer(this));
			setIntercellSpacing(new Dimension(0, 1));
			setRowHeight(18);
			getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
			setGridColor(Color.white);

			this.columnNames  = columnNames;
		}

		/** Sets the selection to a certain row	*/
		public void setRowSelection(int row) {
			setRowSelectionInterval(row, row);
		}

		/** Sets the data for the table	*/
		public void setData(Vector data) {

			this.data = data;

			// create the data model
			setModel(new AbstractTableModel() {
			
				/** returns the name of a column	*/
				public String getColumnName(int columnIndex) {
					return columnNames.elementAt(columnIndex).toString();
				}

				/** returns the number of rows in the data	*/
				public int getRowCount() {
					return data.size();
				}
				
				/** returns the number of columns per row	*/
				public int getColumnCount() {
					return columnNames.size();
				}
				
				/** returns the value of the <tt>(rowIndex, columnIndex)</tt> cell	*/
				public Object getValueAt(int rowIndex, int columnIndex) {
					return ((Object[])data.elementAt(rowIndex))[columnIndex];
				}

				/** returns the class of the items of the specified column	*/
				public Class getColumnClass(int columnIndex) {
					return getValueAt(0, columnIndex).getClass();
				}
			
				/** shows that only the autostart column can be set	*/
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return  (columnIndex == 1) ? true : false;
				}
			
				/** sets the value in the cell	*/
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
					((Object[])data.elementAt(rowIndex))[columnIndex] = aValue;
					fireTableCellUpdated(rowIndex, columnIndex);
				}
			});

			// set the cell selection to single selection
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			// add a listener for when the selection changes
			getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
				/** interface <b>ListSelectionListener</b>, the selection has been changed */
				public void valueChanged(ListSelectionEvent e) {
					//Ignore extra messages.
					if (e.getValueIsAdjusting()) return;

					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty()) {
						//no rows are selected
					} else {
						// the selection has been changed

						// update the changes (since last shown options) for the previous selection
						String prevOptions;
						if ( ((Boolean)FBJDatabaseTable.this.getValueAt(pane.currRow, 1)).
						booleanValue() )
						{
							prevOptions = pane.options.toString();
							String currDatabase = (String) FBJDatabaseTable.this.getValueAt(pane.currRow, 0);
							pane.newHostInfo.replaceOptions(currDatabase, prevOptions);
						}

						// update the value of currRow
						int selectedRow = lsm.getMinSelectionIndex();
						pane.currRow = selectedRow;
						pane.currDB = (String) FBJDatabaseTable.this.getValueAt(pane.currRow, 0);

						// show the options if this autostarter is set to Autostart
						// else show the notAvailable pane
						if (( (Boolean)FBJDatabaseTable.this.getValueAt(pane.currRow, 1)).booleanValue() ) {
							pane.autoStartLayout.show(pane.autoStartOptionsControlPane, "Options");
							pane.options.setOptions( pane.newHostInfo.getOptionsForDatabase(pane.currDB) );
						}
						else
							pane.autoStartLayout.show(pane.autoStartOptionsControlPane, "NAPane");
					}
				}
			}
			);
		}
		
		/** A table header renderer with left aligned contents	*/
		static class HeaderRenderer extends DefaultTableCellRenderer {
			private final FBJDatabaseTable table;
			public HeaderRenderer(FBJDatabaseTable table) {
				this.table = table;
				setHorizontalAlignment(JLabel.LEFT);
				setOpaque(true);
				setBorder(BorderFactory.createCompoundBorder(UIManager.
				getBorder("TableHeader.cellBorder"),
				BorderFactory.createEmptyBorder(0, 1, 0, 1)));
			}

			public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				setValue(value);

				return this;
			}
		}

		static class CellRenderer extends DefaultTableCellRenderer {
			private final FBJDatabaseTable table;
			CellRenderer(FBJDatabaseTable table) {
				this.table = table;
			}
			public Component getTableCellRendererComponent(JTable table,
			Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

				Component c = super.getTableCellRendererComponent(table, obj, isSelected, false, row, column);

				if (FBJManager.vers.indexOf("mac") == -1)
					((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

				return c;
			}
		}
	}
	
	/** Gets a JComponent which is the database container.	*/
	private JComponent getDatabasePane() {
		Vector columnNames = new Vector(2);
		columnNames.add("Database");
		columnNames.add("Autostart");
		table = new FBJDatabaseTable(this, columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(200, 100));

		JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(Color.white);

		return scrollPane;
	}
	
	/** Gets a JComponent which contains the options panes	*/
	private JComponent getAutoStartOptionsControlPane() {

		autoStartLayout = new CardLayout(3, 3);
		autoStartOptionsControlPane = new JPanel();
		autoStartOptionsControlPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		autoStartOptionsControlPane.setLayout(autoStartLayout);

		// add the options pane
		options = new FBJStartupOptionsPane();
		autoStartOptionsControlPane.add(options, "Options");

		// add the NotAvailable Pane
		autoStartOptionsControlPane.add(getNotAvailablePane(), "NAPane");
		
		// add the NoDBs pane
		autoStartOptionsControlPane.add(getNoDatabasesPane(), "NoHostPane");

		return autoStartOptionsControlPane;
	}

	/** Gets a JComponent which shows that the options for a database are not available	*/
	private JComponent getNotAvailablePane() {

		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		container.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		container.add(new JLabel("Autostarting is not enabled for the selected database", JLabel.CENTER), BorderLayout.CENTER);

		return container;
	}
	
	/** Gets a JComponent which shows that there are no databases for a host.	*/
	private JComponent getNoDatabasesPane() {
	
		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		container.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		container.add(new JLabel("The host is unknown or there are no databases", JLabel.CENTER), BorderLayout.CENTER);

		return container;
	}
}
