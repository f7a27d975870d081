/*
 * Runs a modal dialog for choosing a database on a registered host: a host table on the left fills
 * a database list on the right, a text field registers new hosts, and OK reports the choice. Host
 * names are read from FBJManager.prefs into the hosts vector, whose order must match the table
 * rows because the table's renderer draws each name from it by row index. Depending on the
 * constructor, OK either adds the choice to a monitor table and records it in the preferences, or
 * writes it into the caller's StringBuffers. Both constructors hand off to draw, which builds the
 * components and wires the listeners.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJMonitorTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

public class FBJNewMonitorPane extends JDialog implements ActionListener, FBJConstants {

	/**
	 * Loaded on first use by whichever icon-loading site runs first, then shared by the dialog and
	 * the renderer to locate image resources.
	 */
	static Class imageLocatorClass;
	FBJHostTable hostTable;
	/**
	 * Host entries in the same order as the host table rows; the renderer and the OK handler both
	 * index into it by row.
	 */
	private Vector hosts;
	JList databaseList;
	JTextField textField;
	private FBJMonitorTable table;
	JButton ok;
	/**
	 * Output buffers used only by the second constructor; on OK the chosen names are inserted at
	 * their start.
	 */
	private StringBuffer host;
	private StringBuffer database;

	/**
	 * Monitor-table mode: OK appends the chosen database to table and records it in the
	 * preferences.
	 */
	public FBJNewMonitorPane(JFrame frame, FBJMonitorTable table) {

		super(frame, true);
		this.table = table;
		draw(frame);
	}

	/**
	 * Buffer mode: table stays null, so OK writes the choice into host and database instead.
	 */
	public FBJNewMonitorPane(JFrame frame, StringBuffer host, StringBuffer database) {

		super(frame, true);
		this.host = host;
		this.database = database;
		draw(frame);
	}

	/**
	 * Builds the host table before databaseList and ok exist; its listeners read those fields only
	 * when events arrive, by which point draw and getButtonPane have assigned them.
	 */
	public void draw(JFrame frame) {

		setSize(new Dimension(300, 280));
		setResizable(false);
		setLocationRelativeTo(frame);
		this.addWindowListener(
			new WindowAdapter() {
			public void windowOpened(WindowEvent event) {
				textField.requestFocus();
			}
		});
		hosts = new Vector();
		Vector hostNames = FBJManager.prefs.getRegisteredHostNames();
		for (int i = 0; i < hostNames.size(); i++)
			hosts.add(new FBJHostEntry((String) hostNames.get(i)));
		hostTable = new FBJHostTable(this, hosts.size());
		// Every host selection reloads the right-hand list with that host's databases, sorted
		// case-insensitively.
		hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				Vector temp = ((FBJHostEntry) hosts.get(hostTable.getSelectedRow())).getAvailableDatabases();
				Collections.sort(temp, FBJCommon.caseInsensitiveCompare);
				databaseList.setListData(temp);
			}
		});
		hostTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				switch (event.getKeyCode()) {
					// Right arrow moves into the database list with its first entry selected, so
					// OK can be pressed immediately.
					case KeyEvent.VK_RIGHT:
						if (databaseList != null) {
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
		databaseList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// OK is enabled exactly while a database is selected.
				if (databaseList.isSelectionEmpty()) {
					ok.setEnabled(false);
					ok.setSelected(false);
				} else {
					ok.setEnabled(true);
					ok.setSelected(true);
				}
			}
		});
		databaseList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				switch (event.getKeyCode()) {
					// Left arrow clears the selection, returns focus to the hosts and disables OK,
					// then continues into the Enter case and calls doClick as well.
					case KeyEvent.VK_LEFT:
						databaseList.clearSelection();
						hostTable.grabFocus();
						ok.setEnabled(false);
						// falls through
					case KeyEvent.VK_ENTER:
						ok.doClick();
				}
			}
		});
		databaseList.setCellRenderer(new FBJCellRenderer());
		JScrollPane hostScroller = new JScrollPane(hostTable);
		hostScroller.setPreferredSize(new Dimension(70, 150));
		hostScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		hostScroller.getViewport().setBackground(Color.white);
		JScrollPane databaseScroller = new JScrollPane(databaseList);
		databaseScroller.setPreferredSize(new Dimension(70, 150));
		databaseScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		databaseScroller.getViewport().setBackground(Color.white);
		JPanel hostPanel = new JPanel(new GridLayout(1, 2));
		hostPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
		hostPanel.add(hostScroller);
		hostPanel.add(databaseScroller);
		getContentPane().add(hostPanel, BorderLayout.NORTH);
		getContentPane().add(createInputPane(), BorderLayout.CENTER);
		getContentPane().add(getButtonPane(), BorderLayout.SOUTH);
	}

	private DefaultTableModel getHostTableModel() {

		// Builds a two-row, two-column model with host names in column 0.
		DefaultTableModel model = new DefaultTableModel(2, 2);
		model.setValueAt("localhost", 0, 0);
		model.setValueAt("host1.example", 1, 0);
		return model;
	}

	private DefaultListModel getDatabaseListModel(String one, String two) {

		DefaultListModel model = new DefaultListModel();
		model.addElement(one);
		model.addElement(two);
		return model;
	}

	private void addHost(String host) {

		// Stops if any existing entry matches, as decided by FBJHostEntry.equals with the name
		// string.
		for (int i = 0; i < hosts.size(); i++)
			if (((FBJHostEntry) hosts.get(i)).equals(host))
				return;
		// Growing the row count adds a row whose cell text the renderer takes from the new last
		// hosts entry.
		hosts.add(new FBJHostEntry(host));
		((DefaultTableModel) hostTable.getModel()).setRowCount(hosts.size());
	}

	private JComponent createInputPane() {

		JPanel panel = new JPanel();
		// The two icon lookups share the cached locator class; loadClass turns a missing class
		// into NoClassDefFoundError.
		ImageIcon addIcon = new ImageIcon(
			((imageLocatorClass != null)
				? imageLocatorClass
				: (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")))
					.getResource("add.png"));
		ImageIcon disableAddIcon = new ImageIcon(
			((imageLocatorClass != null)
				? imageLocatorClass
				: (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")))
					.getResource("addDisabled.png"));
		// The button shows only an icon, so its action command is set explicitly for
		// actionPerformed to match.
		JButton addButton = new FBJButton("", this);
		addButton.setEnabled(false);
		addButton.setActionCommand("Add");
		addButton.setIcon(addIcon);
		addButton.setDisabledIcon(disableAddIcon);
		addButton.setUI(new BasicButtonUI());
		addButton.setBorder(BorderFactory.createEmptyBorder());
		textField = new JTextField(15);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent event) {
				disableIfEmpty(event.getDocument());
			}
			public void insertUpdate(DocumentEvent event) {
				disableIfEmpty(event.getDocument());
			}
			public void removeUpdate(DocumentEvent event) {
				disableIfEmpty(event.getDocument());
			}
			// Keeps Add enabled only while the field holds text; clearing the field after an add
			// disables it again through removeUpdate.
			public void disableIfEmpty(Document document) {
				addButton.setEnabled((document.getLength() > 0) ? true : false);
			}
		});
		panel.add(new JLabel("Add Host:"));
		panel.add(textField);
		panel.add(addButton);
		return panel;
	}

	private JComponent getButtonPane() {

		JPanel panel = new JPanel();
		JButton cancel = new FBJButton("Cancel", this);
		cancel.setFocusPainted(true);
		ok = new FBJButton("OK", this);
		// Starts disabled until a database is selected in the list.
		ok.setEnabled(false);
		panel.add(cancel);
		panel.add(ok);
		return panel;
	}

	public void actionPerformed(ActionEvent event) {

		// Each command is checked in turn, so one event runs at most one branch.
		String command = event.getActionCommand();
		if (command.equals("Cancel"))
			hide();
		if (command.equals("OK")) {
			// The host comes from the selected table row and the database from the list's selected
			// index, both used to look up the entry.
			FBJHostEntry temp = (FBJHostEntry) hosts.elementAt(hostTable.getSelectedRow());
			if (table != null) {
				table.addElement(temp.getDabaseEntry(databaseList.getSelectedIndex()));
				FBJManager.prefs.addMonitoredDatabase((String) databaseList.getSelectedValue(),
					temp.getHost());
			} else if (host != null && database != null) {
				// Inserting at index 0 puts the chosen names ahead of any text already in the
				// caller's buffers.
				database.insert(0, (String) databaseList.getSelectedValue());
				host.insert(0, temp.getHost());
			}
			hide();
		}
		if (command.equals("Add") && textField.getText().length() > 0) {
			// This local host hides the StringBuffer field for the rest of the block.
			String host = textField.getText();
			addHost(host);
			textField.setText("");
			// Persists the name so later dialogs load it from getRegisteredHostNames.
			FBJManager.prefs.addRegisteredHostName(host);
		}
	}

	/**
	 * Non-editable, headerless table with a host-name column and an arrow column capped at 15
	 * pixels wide.
	 */
	static class FBJHostTable extends JTable {

		Color blue;
		private final FBJNewMonitorPane pane;

		public FBJHostTable(FBJNewMonitorPane paramFBJNewMonitorPane, int rowCount) {

			super(rowCount, 2);
			pane = paramFBJNewMonitorPane;
			setIntercellSpacing(new Dimension(0, 1));
			setTableHeader(null);
			getColumnModel().getColumn(1).setMaxWidth(15);
			// Uses the monitor table's selection colour when one was given, otherwise a fresh
			// JTable's default.
			if (paramFBJNewMonitorPane.table == null)
				blue = (new JTable()).getSelectionBackground();
			else
				blue = paramFBJNewMonitorPane.table.getSelectionBackground();
			setGridColor(Color.white);
			try {
				// Registering for Object makes this renderer draw every cell in both columns.
				setDefaultRenderer(Class.forName("java.lang.Object"),
					new FBJHostTable.FBJMonitorRenderer(this));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}


		public boolean isCellEditable(int rowIndex, int columnIndex) {

			return false;
		}

		/**
		 * Reads the model cell at the selected row, not the hosts vector the renderer draws from.
		 */
		public String getHostName() {

			return (String) getValueAt(getSelectedRow(), 0);
		}

		public static class FBJMonitorRenderer extends DefaultTableCellRenderer {
			private ImageIcon arrowIcons[] = new ImageIcon[2];
			private final FBJNewMonitorPane.FBJHostTable hostTable;

			public FBJMonitorRenderer(FBJNewMonitorPane.FBJHostTable table) {
				hostTable = table;
				try {
					arrowIcons[0] = new ImageIcon(((imageLocatorClass != null)
						? imageLocatorClass
						: (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")))
							.getResource("arrow.png"));
					arrowIcons[1] = new ImageIcon(((imageLocatorClass != null)
						? imageLocatorClass
						: (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")))
							.getResource("selectedarrow.png"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// Passing false for hasFocus keeps the focus border from being drawn on any cell.
				Component c = super.getTableCellRendererComponent(table, obj, isSelected, false, row, column);
				// Colours the whole selected row itself, so both columns share one highlight
				// regardless of isSelected.
				setBackground((hostTable.getSelectedRow() == row) ? hostTable.blue : Color.white);
				if (table.convertColumnIndexToModel(column) == 0)
					setValue(((FBJHostEntry) hostTable.pane.hosts.get(row)).getHost());
				if (table.convertColumnIndexToModel(column) == 1) {
					// The arrow icon is picked from the two loaded images by the cell's selected
					// state.
					if (isSelected)
						setIcon(arrowIcons[0]);
					else
						setIcon(arrowIcons[1]);
				} else
					setIcon(null);
				return c;
			}
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError so the icon-loading expressions need no
	 * checked-exception handling.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
