/*
 * A modal dialog that restores a database on a chosen host and then adds it to the monitoring
 * table passed in. Host rows come from the registered host names in preferences. Selecting a host
 * row fills the host field and loads that host's databases into the list. Selecting a database
 * fills the database field. Document and radio listeners enable Restore when host and database are
 * filled and either the latest backup is chosen or a backup location is typed; list selection and
 * arrow keys also toggle it. On Restore, restoreBackup runs the exec handler with built flags,
 * retries after a password prompt, and on success registers the host and database.
 */
package com.jalralio.manager.monitor;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJExecPasswordHandler;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJRadioButton;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

public class FBJRestorePanel extends JDialog implements ActionListener, FBJConstants {

	private Document hostDocument; //for monitoring the changes of the content of the host textfield
	private Document databaseDocument;//for monitoring the changes of the content of the database textfield
	private ItemListener itemListener = new FBJItemListener();	
	JTextField host;
	JTextField database;
	private JComboBox comboBox;

	private FBJTable table;

	private Document backupLocationDocument;//for monitoring the changes of the content of the backup location textfield
	private JTextField backupLocation;
	
	private FBJRadioButton latestBackup;
	private FBJRadioButton manualBackup;
	/**
	 * Starts false, but the constructor selects latestBackup, whose item event sets it true before
	 * the dialog is shown.
	 */
	private boolean useLatestBackup = false;
	private JCheckBox option;
	
	private JFrame parent;

	FBJRestorePanelTable hostTable;
	/**
	 * Holds FBJHostEntry objects, with row i of hostTable showing element i. The renderer reads
	 * host names from here rather than from the table model, so the table's row count must track
	 * this size.
	 */
	private Vector hosts;
	JList databaseList;
	JButton ok;

	/**
	 * The order of steps matters. createInputPanel creates the radio buttons and
	 * createControlPanel creates ok, and both must exist before latestBackup is selected, because
	 * that fires the item listener, which calls ok.setEnabled. displaySelection runs last so that
	 * its row selection can drive the listeners already attached.
	 */
	public FBJRestorePanel(JFrame p, FBJTable t){
		super(p, true);
		parent = p;
		table = t;
		setSize( new Dimension(300, 400));
		setLocationRelativeTo(p); // center in parent
		addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e){
				// Puts the caret in the host field as soon as the dialog appears.
				host.requestFocus();
			}
		});

		Vector hostNames = FBJManager.prefs.getRegisteredHostNames();
		hosts = new Vector();
		for(int i = 0; i < hostNames.size(); i++){
			hosts.add(new FBJHostEntry((String)hostNames.get(i)));
		}
		hostTable = new FBJRestorePanelTable(this, hosts.size());	
		ListSelectionModel rowSelectionModel = hostTable.getSelectionModel();
		rowSelectionModel.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				int SelectedrowIndex = hostTable.getSelectedRow();
				
				// Clears the database field on every host change so that a database name is never
				// paired with a different host.
				database.setText("");
				if (SelectedrowIndex > -1){
					FBJHostEntry he = (FBJHostEntry)hosts.get(SelectedrowIndex);	
					host.setText(he.getHost());
					databaseList.setListData(he.getAvailableDatabases());
				}
				else {
					host.setText("");
					databaseList.setListData(new Vector());
				}
			}
		});
		hostTable.addKeyListener(new KeyAdapter(){
			  public void keyPressed(KeyEvent e ) {		
				switch (e.getKeyCode() ) {
					// Right arrow moves into the database list, preselecting its first entry and
					// enabling Restore.
					case KeyEvent.VK_RIGHT:
						if (databaseList != null){	
							databaseList.setSelectedIndex(0);
							databaseList.grabFocus();					
							ok.setEnabled(true);
							ok.setSelected(true);
						}					
						break;
					}
			}
		});
		
		databaseList = new JList();
		databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel listSelectionModel = databaseList.getSelectionModel();
		listSelectionModel.addListSelectionListener(
			new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					// Only the final event of a selection gesture is handled, so the field is not
					// rewritten while the user is still dragging.
					if ((e.getValueIsAdjusting())) 
						return;
					if (databaseList.isSelectionEmpty()){
						ok.setEnabled(false);
						ok.setSelected(false);
					}
					else {
						ok.setEnabled(true);
						ok.setSelected(true);
						// Looks up the entry at the same index within the selected host. The
						// list's order must therefore match the order of that host's database
						// entries.
						FBJHostEntry he = (FBJHostEntry)hosts.elementAt(hostTable.getSelectedRow());
						FBJDatabaseEntry dbe = he.getDabaseEntry(databaseList.getSelectedIndex());
						database.setText(dbe.getDatabase());
					}
				}
		});
			
		databaseList.addKeyListener(new KeyAdapter(){
			 public void keyPressed(KeyEvent e ) {		
				switch (e.getKeyCode() ) {
				// Left arrow undoes the list choice and returns focus to the host table, mirroring
				// the right-arrow key on that table.
				case KeyEvent.VK_LEFT:
					database.setText("");
					databaseList.clearSelection();
					hostTable.grabFocus();
					ok.setEnabled(false);
					break;
					
				case KeyEvent.VK_ENTER:
					ok.doClick();
					break;
							
				case KeyEvent.VK_RIGHT:
					ok.doClick();					
					break;
				}
			 }
		});
		databaseList.addMouseListener(new MouseAdapter() {
			 public void mouseClicked(MouseEvent e) {
				 if (e.getClickCount() == 2)
					ok.doClick();
			 }
		});

		FBJCellRenderer r = new FBJCellRenderer();
		databaseList.setCellRenderer(r);
		
		JScrollPane hostScroller = new JScrollPane(hostTable);
		hostScroller.setPreferredSize(new Dimension(150, 150));
		hostScroller.getViewport().setBackground(Color.white);
		JScrollPane databaseScroller = new JScrollPane(databaseList);
		databaseScroller.setPreferredSize(new Dimension(150, 150));
		databaseScroller.getViewport().setBackground(Color.white);

		hostScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		databaseScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		setTitle("Restore Database");
		JPanel listPanel = new JPanel(new GridLayout(1, 2));
		listPanel.setBorder ( BorderFactory.createEmptyBorder(20, 20, 10, 20) );
		listPanel.add(hostScroller);
		listPanel.add(databaseScroller);
		
		JPanel restlPanel = new JPanel(new BorderLayout());
		restlPanel.add(createInputPanel(), BorderLayout.CENTER);
		restlPanel.add(createControlPanel(), BorderLayout.SOUTH);

		// restore backup using the latest backup.
		latestBackup.setSelected(true);

		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(restlPanel, BorderLayout.SOUTH);
		pack();
		setResizable(false);
		displaySelection();
	}

	/**
	 * Preselects the row that is selected in the monitoring table. Setting the host row fires the
	 * host selection listener, which loads that host's database list. Only after that can
	 * setSelectedValue find the database, and the true argument scrolls it into view. If nothing
	 * is selected in the monitoring table, the dialog opens with no selection.
	 */
	private void displaySelection(){
		FBJDatabaseEntry selectedEntry = (FBJDatabaseEntry)table.getSelectedElement();
		
		if (selectedEntry != null) {
			String selectedHost = selectedEntry.getHost();
			for (int j = 0; j < hosts.size(); j++){
				if ( hosts.get(j).equals(selectedHost) ){
					hostTable.setRowSelection(j);
					break;
				}
			}
			databaseList.setSelectedValue(selectedEntry.getDatabase(), true);
		}
	}

	/**
	 * Builds a two-by-two model with a host name in column 0 of each row and column 1 left empty.
	 */
	private DefaultTableModel getHostTableModel(){
		DefaultTableModel model = new DefaultTableModel(2,2);
		model.setValueAt("localhost", 0, 0);
		model.setValueAt("testhost.example", 1, 0);
		return model;
	}

	/**
	 * Returns a list model with d1 then d2, in that order.
	 */
	private DefaultListModel getDatabaseListModel(String d1, String d2){
		DefaultListModel model = new DefaultListModel();
		model.addElement(d1);
		model.addElement(d2);
		return model;
	}

	/**
	 * Ignores a host that an existing entry equals. Otherwise it appends the host and grows the
	 * table model to the same size, so the renderer has a hosts element for every row.
	 */
	private void addHost(String h){
		for (int j = 0; j < hosts.size(); j++){
			FBJHostEntry he = (FBJHostEntry)hosts.get(j);
			if (he.equals(h)) 
				return;
		}
		hosts.add(new FBJHostEntry(h));
		((DefaultTableModel)hostTable.getModel()).setRowCount(hosts.size());
	}

	/**
	 * Lays out five GridBag rows: host, database, latest-backup radio, manual radio with the
	 * location field, and the rollforward checkbox. The three text documents share one listener,
	 * so any edit rechecks whether Restore can be enabled.
	 */
	private JComponent createInputPanel(){
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel inputPanel = new JPanel(gbl);
		inputPanel.setBorder ( BorderFactory.createEmptyBorder(0, 40, 0, 40) );

		host = new JTextField(15);
		database = new JTextField(15);
		backupLocation =  new JTextField(15);
		
		FBJDocumentListener fddl = new FBJDocumentListener();
		
		hostDocument = host.getDocument();
		hostDocument.addDocumentListener(fddl);
		
		databaseDocument = database.getDocument();
		databaseDocument.addDocumentListener(fddl);

		backupLocationDocument = backupLocation.getDocument();
		backupLocationDocument.addDocumentListener(fddl);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 10, 10);
		gbc.weightx = 0.0;
		inputPanel.add(new JLabel("Host:", JLabel.TRAILING), gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		inputPanel.add(host, gbc);

		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		inputPanel.add(new JLabel("Database:", JLabel.TRAILING), gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		inputPanel.add(database, gbc);

		// The ButtonGroup keeps exactly one of the two backup modes selected at a time.
		ButtonGroup bg = new ButtonGroup();
		latestBackup = new FBJRadioButton("", itemListener);
		manualBackup = new FBJRadioButton("", itemListener);
		bg.add(latestBackup);
		bg.add(manualBackup);
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		inputPanel.add(latestBackup , gbc);
		
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		
		inputPanel.add(new JLabel("Latest Backup"), gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		inputPanel.add(manualBackup, gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.gridx = 1;
		
		inputPanel.add(backupLocation, gbc);
		
		option = new JCheckBox();
		// Rollforward is on by default; restoreBackup adds a flag only when this box is cleared.
		option.setSelected(true);
		gbc.gridy = 4;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		inputPanel.add(option , gbc);
		
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		
		inputPanel.add(new JLabel("Rollforward Transactions"), gbc);
		return inputPanel;
	}

	private JComponent createControlPanel(){
		JPanel controlPanel = new JPanel();
		FBJButton cancel = new FBJButton("Cancel", this);
		ok = new FBJButton("Restore", this);
		ok.setEnabled(false);
		controlPanel.add(cancel);
		controlPanel.add(ok);
		return controlPanel;
	}
	
	/**
	 * Builds the flag string from the mode and the checkbox. For example, a manual location of
	 * /b/x.bak with the box cleared gives "-create -restore=/b/x.bak -rollforward=NO". With the
	 * latest backup and the box checked, it gives just "-create -restore". If the failure message
	 * mentions a missing password, the user is prompted and the whole restore is retried
	 * recursively for as long as the prompt returns true. Any other failure shows an error dialog.
	 * The method returns true only when the restore ran, after registering the database.
	 */
	private boolean restoreBackup(){
		try {
			FBJExecHandler	execHandler = new FBJExecHandler(host.getText().trim());
			String flags = "-create -restore";
			
			if (useLatestBackup == false)
				flags += "="+backupLocation.getText().trim();
			
			if (option.isSelected() == false)
				flags += " -rollforward=NO";
			
			execHandler.startDatabaseNamedWithOptions(database.getText().trim(), flags, FBJExecPasswordHandler.getPasswordForHost(host.getText().trim()));
			execHandler.close();
		}
		catch (Exception e){
			//catch the case that we need a password, ask for password and retry.
			if ( e.getMessage().indexOf("missing password") != -1){
				FBJExecPasswordHandler pwdHandler = new FBJExecPasswordHandler();
				boolean b = pwdHandler.promptForPassword(parent, host.getText().trim());
				//we want to rerun using password
				if (b)
					return restoreBackup();
			}
			else {
				new FBJErrorDialog(parent, e.getMessage(), 50);
			}
			return false;
		}
		addToMonitored();
		return true;
	}
	
	/**
	 * Returns early if a row already has the exact host and the database under a case-insensitive
	 * match, so repeated restores add no duplicate row. Otherwise the host and database are stored
	 * in preferences before the row is added to the table.
	 */
	private void addToMonitored(){
		String host = this.host.getText().trim();
		String database = this.database.getText().trim();
		for(int i = 0; i < table.getRowCount(); i++){
			FBJDatabaseEntry r = (FBJDatabaseEntry)table.getElementAt(i);
			if (r.getHost().equals(host) && r.getDatabase().compareToIgnoreCase(database) == 0) 
				return;
		}
		FBJDatabaseEntry r = new FBJDatabaseEntry(host, database, false);
		FBJManager.prefs.addRegisteredHostName(host);
		FBJManager.prefs.addMonitoredDatabase(database, host);		
		table.addElement(r);

	}
	/**
	 * The commands compare against the button labels. A failed restore leaves the dialog open so
	 * the user can correct the input and try again.
	 */
	public void actionPerformed(ActionEvent e){
		String command = e.getActionCommand();
		if (command.equals("Cancel"))
			hide();
		else if (command.equals("Restore")){
			if (restoreBackup() == true)
				hide();
		}
	}

	/**
	 * A read-only, header-less two-column table. Column 0 shows the host and the narrow column 1
	 * shows an arrow icon. Its selection color is copied from the monitoring table.
	 */
	static class FBJRestorePanelTable extends JTable {


		private final FBJRestorePanel restorePanel;
		Color blue;

		public FBJRestorePanelTable(FBJRestorePanel rp, int rows) {
			super(rows, 2);
			restorePanel = rp;
			setIntercellSpacing(new Dimension(0,1) );
			setTableHeader(null);
			// Caps the icon column at 15 pixels, leaving the rest of the width to the host name.
			getColumnModel().getColumn(1).setMaxWidth(15);
			setGridColor(Color.white);
			blue = rp.table.getSelectionBackground();
			try {
				// Registering the renderer for Object makes it apply to every cell, since the
				// default model reports Object for each column.
				setDefaultRenderer(Class.forName("java.lang.Object"), new FBJRestorePanelRenderer(this) );	
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		public void setRowSelection(int a){
			setRowSelectionInterval(a, a);
		}

		public boolean isCellEditable(int x, int y){
			return false;
		}

		/**
		 * Reads model column 0 of the selected row.
		 */
		public String getHostName(){
			String tempStr = (String)getValueAt(getSelectedRow(), 0);	 
			return tempStr;
		}
	
		/**
		 * Draws a cell's background by comparing the row with the table's selected row, rather
		 * than by using the isSelected argument.
		 */
		public static class FBJRestorePanelRenderer extends DefaultTableCellRenderer {
			private final FBJRestorePanelTable restoreTable;
			private ImageIcon[] img;

			public FBJRestorePanelRenderer(FBJRestorePanelTable rt) {
				super();
				restoreTable = rt;
				img = new ImageIcon[2];
				
				try {
					img[0] = new ImageIcon( classForName("com.jalralio.manager.images.FBJImageLocator").getResource("arrow.png"));
					img[1] = new ImageIcon( classForName("com.jalralio.manager.images.FBJImageLocator").getResource("selectedarrow.png"));
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
						
			public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Passing false for hasFocus suppresses the focus border on the clicked cell.
				Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				setBackground( (restoreTable).getSelectedRow() == row ? restoreTable.blue  : Color.white );
				
				// Takes the text from the panel's hosts list by row index, so the model's cell
				// values are never shown.
				if (table.convertColumnIndexToModel(column) == 0 ){//+++ TODO  ever need to change order? make this less brittle
					setValue(((FBJHostEntry)restoreTable.restorePanel.hosts.get(row)).getHost());
				}
				
				if (table.convertColumnIndexToModel(column) == 1 )
				{
					// One renderer instance paints every cell, so column 0 must reset the icon to
					// null or it would keep the arrow from the previous column-1 cell.
					if ( isSelected ) setIcon(img[0]);
					else setIcon(img[1]);
				}
				else setIcon(null);
				
				return c;
			}
		}
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an Error. The renderer's catch of Exception
	 * therefore does not intercept a missing class.
	 */
	static Class classForName(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	class FBJDocumentListener implements DocumentListener {
	
		public void changedUpdate(DocumentEvent e){
			disableIfNotEqual();
		}
	
		public void insertUpdate(DocumentEvent e){
			disableIfNotEqual();
		}
		
		public void removeUpdate(DocumentEvent e){
			disableIfNotEqual();
		}
		
		/**
		 * Any exception while reading the lengths leaves Restore disabled.
		 */
		public void disableIfNotEqual(){
			try {
				ok.setEnabled (	(hostDocument.getLength() > 0 ) && 
								(databaseDocument.getLength() > 0) && 
								(useLatestBackup || ( (useLatestBackup == false) && (backupLocationDocument.getLength() > 0))) );
			}
			catch (Exception err) {
				ok.setEnabled(false);
			}
		}
	}	
	
	class FBJItemListener implements ItemListener  {
		
		/**
		 * Item events fire for both selection and deselection, and each event sets the mode by its
		 * source. A ButtonGroup switch deselects the old button before it selects the new one. The
		 * last event therefore comes from the newly selected button, and the mode ends up matching
		 * it. Choosing manual enables the location field, and choosing latest disables it.
		 */
		public void itemStateChanged(ItemEvent e){
			if ((FBJRadioButton)e.getSource()== manualBackup){
				useLatestBackup = false;
				backupLocation.setEnabled(true );
			}
			else {
				useLatestBackup = true;
				backupLocation.setEnabled(false);
			}
				
			// Repeats the document listener's rule, so that switching modes updates Restore at
			// once. For example, choosing manual while the location is empty disables Restore.
			ok.setEnabled (	(hostDocument.getLength() > 0 ) && 
							(databaseDocument.getLength() > 0) && 
							(useLatestBackup || ( (useLatestBackup == false) && (backupLocationDocument.getLength() > 0))) );
		}
	}

}
