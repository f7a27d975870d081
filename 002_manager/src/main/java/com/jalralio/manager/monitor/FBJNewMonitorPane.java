/*
 * Modal dialog that lets the user pick a registered host and one of its databases, either to add
 * to a monitor table or to hand back through two caller-supplied string buffers. Selecting a host
 * row fills the right-hand list with that host's available databases, sorted with
 * FBJCommon.caseInsensitiveCompare. OK then reports the chosen pair and hides the dialog. The text
 * field and the plus and minus buttons add or remove registered host names, updating both the
 * in-memory host vector and the stored preferences. The vector and the table's row count must stay
 * equal, because the table's renderer reads each row's host name from the vector.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJHostEntry;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

/**
 * Listeners installed in draw refer to minusButton, ok, databaseList and textField, which are only
 * assigned later in the same call, so nothing may fire those listeners before draw returns.
 */
public class FBJNewMonitorPane extends JDialog implements ActionListener, FBJConstants {
	private FBJHostTable hostTable;
	/**
	 * FBJHostEntry objects, one per host table row and in the same order; the table model itself
	 * holds no names.
	 */
	private Vector hosts;
	private JList databaseList;
	private FBJTextField textField;
	private FBJMonitorTable table;
	private JButton ok;
	private JButton minusButton;
	/**
	 * Caller-owned buffers that receive the chosen host and database on OK; they are set only by
	 * the second constructor, where table stays null.
	 */
	private StringBuffer host;
	private StringBuffer database;
	/**
	 * Each row holds a database name at index 0 and its host at index 1, read from preferences
	 * once when the dialog is built.
	 */
	private String[][] monitoredDBs;//[database][host]

    /**
     * Creates a <code>FBJNewMonitorPane</code> object.
     *
     * @param frame the <code>JFrame</code> object.
     * @param table the fbjMonitorTable object.
     */
	public FBJNewMonitorPane(JFrame frame, FBJMonitorTable table) {
		super(frame, true);
		this.table = table;
		draw(frame);
	}

    /**
     * Returns the choice through host and database instead of a monitor table; because table is
     * null here, databases that are already monitored are not filtered out of the list.
     */
    public FBJNewMonitorPane(JFrame frame, StringBuffer host, StringBuffer database) {
        super(frame, true);
        this.host = host;
        this.database = database;
        draw(frame);
    }

    public void draw(JFrame frame) {
		monitoredDBs = FBJManager.prefs.getMonitoredDatabases();

		setSize( new Dimension(300, 280));
		setResizable(false);
		setLocationRelativeTo(frame);
		
		// Puts the caret in the host field as soon as the dialog appears.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				textField.requestFocus();
			}
		});

		hosts = new Vector();
		Vector v = FBJManager.prefs.getRegisteredHostNames();
		for (int i = 0; i < v.size(); i++) 
			hosts.add(new FBJHostEntry((String) v.get(i)));

		hostTable = new FBJHostTable(hosts.size());
		hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events during a drag, so the database list is rebuilt once
				// per settled selection.
				if (e.getValueIsAdjusting()) {
					return;
				}

				// Clearing the selection, as Delete does, also disables removal.
				if (hostTable.getSelectedRowCount() == 0) {
	                minusButton.setEnabled(false);
	                return;
	            }

				FBJHostEntry h = ((FBJHostEntry) hosts.get(hostTable.getSelectedRow()));
				Vector v = h.getAvailableDatabases();
				// In table mode, databases already monitored on this host are dropped so the same
				// pair cannot be added twice.
				if (table != null) removeMonitored(h.getHost(), v);
				Collections.sort(v, FBJCommon.caseInsensitiveCompare);
				databaseList.setListData(v);
				// localhost can never be removed; the comparison ignores case.
				if (h.getHost().equalsIgnoreCase("localhost")) {
					minusButton.setEnabled(false);
				}
				else
					minusButton.setEnabled(true);
			}
		});

		databaseList = new JList();
		databaseList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				// OK is enabled only while a database is selected.
				if (databaseList.isSelectionEmpty()) {
					ok.setEnabled(false);
					ok.setSelected(false);
				}
				else { 
					ok.setEnabled(true);
					ok.setSelected(true);
				}
			}
		});
		databaseList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Left returns focus to the host table, Enter confirms as if OK were clicked, and
				// Escape hides the dialog.
				switch (e.getKeyCode()) {
					case KeyEvent.VK_LEFT:
						hostTable.grabFocus();
						break;
					case KeyEvent.VK_ENTER:
						ok.doClick();
						break;
	                case KeyEvent.VK_ESCAPE:
                        setVisible(false);
	                default:
						break;
				}
			}
		});
		databaseList.setCellRenderer(new FBJCellRenderer());

		JScrollPane sc = new JScrollPane(hostTable);
		sc.setPreferredSize(new Dimension(70, 150));
		sc.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sc.getViewport().setBackground(Color.white);

		JScrollPane sp = new JScrollPane(databaseList);
		sp.setPreferredSize(new Dimension(70, 150));
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.getViewport().setBackground(Color.white);

		// Host table and database list sit side by side in two equal columns.
		JPanel topPanel = new JPanel(new GridLayout(1, 2));
		topPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
		
		topPanel.add(sc);
		topPanel.add(sp);

		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(createInputPane(), BorderLayout.CENTER);
		getContentPane().add(getButtonPane(), BorderLayout.SOUTH);

        FBJCommon.cancelDialogByEscapeKey(this, false);
    }
	
	/**
	 * Removes from v, in place, every database that monitoredDBs records for host. For example,
	 * with rows {A,h1} and {B,h2} and host h1, only A is removed. Host names are compared
	 * case-sensitively here.
	 */
	private void removeMonitored(String host, Vector v) {
		for (int i = 0; i < monitoredDBs.length; i++) {
			if (monitoredDBs[i][1].equals(host))
				v.remove(monitoredDBs[i][0]);
		}
	}
	private DefaultTableModel getHostTableModel() {
		DefaultTableModel tableModel = new DefaultTableModel(2, 2);
		tableModel.setValueAt("localhost", 0, 0);
		tableModel.setValueAt("dbhost.example", 1, 0);
		return tableModel;
	}
	private DefaultListModel getDatabaseListModel(String database1, String database2) {
		DefaultListModel listModel = new DefaultListModel();
		listModel.addElement(database1);
		listModel.addElement(database2);
		return listModel;
	}

	/**
	 * Does nothing if an existing entry equals the name; otherwise it appends an entry and grows
	 * the table model to match, so the renderer has a row to draw it in.
	 */
	private void addHost(String host) {
		for (int i = 0; i < hosts.size(); i++)
			if (((FBJHostEntry) hosts.get(i)).equals(host))
				return;
		hosts.add(new FBJHostEntry(host));
		((DefaultTableModel) hostTable.getModel()).setRowCount(hosts.size());
	}
    /**
     * Removes the selected row's entry; the hs argument is not used. Resetting the row count keeps
     * the table in step with hosts, and emptying the list leaves no database for OK to refer to.
     */
    private void removeCurrentHost(String hs) {
		int row = hostTable.getSelectedRow();
		hosts.remove(row);
		((DefaultTableModel) hostTable.getModel()).setRowCount(hosts.size());
		hostTable.clearSelection();
		databaseList.setListData(new Vector());
	}

	private JComponent createInputPane() {
	    JPanel p = new JPanel();
	    
	    ImageIcon iconAdd = new ImageIcon(FBJImageLocator.class.getResource("add.png"));
	    ImageIcon iconDisabledAdd = new ImageIcon(FBJImageLocator.class.getResource("addDisabled.png"));
		JButton add = new FBJButton("", this);
		add.setEnabled(false);
		add.setActionCommand("Add");
		add.setIcon(iconAdd);
		add.setDisabledIcon(iconDisabledAdd);
		add.setUI(new BasicButtonUI());
		add.setBorder(BorderFactory.createEmptyBorder());

        textField = new FBJTextField(15);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				disableIfEmpty(e.getDocument());
			}
			public void insertUpdate(DocumentEvent e) {
				disableIfEmpty(e.getDocument());
			}
			public void removeUpdate(DocumentEvent e) {
				disableIfEmpty(e.getDocument());
			}
			public void disableIfEmpty(Document doc) { 		
				// Add is usable only while the field has text, so clearing the field after an add
				// disables it again.
				add.setEnabled(doc.getLength() > 0);
			}
		});
	        
		p.add(new FBJLabel("Add Host:"));
		p.add(textField);
		p.add(add);
	    
	    ImageIcon iconMinus = new ImageIcon(FBJImageLocator.class.getResource("minus.png"));
	    ImageIcon iconDisabledMinus = new ImageIcon(FBJImageLocator.class.getResource("minusDisabled.png"));
		minusButton = new FBJButton("", this);
		minusButton.setEnabled(false);
		minusButton.setActionCommand("Delete");
		minusButton.setIcon(iconMinus);
		minusButton.setDisabledIcon(iconDisabledMinus);
		minusButton.setUI(new BasicButtonUI());
		minusButton.setBorder(BorderFactory.createEmptyBorder());
		p.add(minusButton);
	    
	    return p;   
    }
		
	private JComponent getButtonPane() {
		JPanel jp = new JPanel();
		JButton cancel = new FBJButton("Cancel", this);
		cancel.setFocusPainted(true);
		ok = new FBJButton("OK", this);
		ok.setEnabled(false);
		
		jp.add(cancel);
		jp.add(ok);
		 
		return jp;
	}
	
	/**
	 * Each button sends one of Cancel, OK, Add or Delete, and the commands are tested one after
	 * another.
	 */
	public void actionPerformed(ActionEvent e) { 
		String s = e.getActionCommand();
		if (s.equals("Cancel"))
			setVisible(false);
		if (s.equals("OK")) {				
            // In table mode the entry is appended and recorded in preferences, so the pair is
            // filtered out the next time the dialog is built. The list index is passed to
            // getDabaseEntry as it is.
            FBJHostEntry h = (FBJHostEntry) hosts.elementAt(hostTable.getSelectedRow());
            if (table != null) {
    			table.addElement(h.getDabaseEntry(databaseList.getSelectedIndex()));
	    		FBJManager.prefs.addMonitoredDatabase((String) databaseList.getSelectedValue(), h.getHost());
            }
            else if (host != null && database != null) {
                // insert at 0 prepends, so buffers passed in empty end up holding just the chosen
                // names.
                database.insert(0, (String) databaseList.getSelectedValue());
                host.insert(0, h.getHost());
            }
   			setVisible(false);
		}
		if (s.equals("Add") && textField.getText().length() > 0) {
			String str = textField.getText();
            addHost(str);
			textField.setText("");
    		// The host appears in the table before it is saved to preferences.
    		FBJManager.prefs.addRegisteredHostName(str);
		}
		if (s.equals("Delete")) {
			String hs = hostTable.getHostName();
			// The preference entry is deleted first, then the row and its database list are
			// cleared.
			FBJManager.prefs.deleteRegisteredHostName(hs);
			removeCurrentHost(hs);
		}
	}
		
	/**
	 * Column 0 shows the host name taken from hosts, and column 1, capped at 15 pixels wide, shows
	 * an arrow icon. Cells cannot be edited and only one row can be selected.
	 */
	class FBJHostTable extends JTable {
		public FBJHostTable(int rows) {
			super(rows, 2);

			setIntercellSpacing(new Dimension(0, 1));
			setTableHeader(null);
			getColumnModel().getColumn(1).setMaxWidth(15);
			setGridColor(Color.white);
			// Class.forName declares a checked exception, hence the try; if it failed, the table
			// would keep JTable's default renderer.
			try {
				setDefaultRenderer(Class.forName("java.lang.Object"), new FBJMonitorRenderer());
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
			}
			addFocusListener(new FocusAdapter() {
				// Gaining focus drops any database selection, so OK stays off until a database is
				// picked again. When FBJCommon.ismac() is false, the selected row is repainted
				// because the renderer colours cells by whether the table owns focus.
				public void focusGained(FocusEvent fe) {
					databaseList.clearSelection();
					ok.setEnabled(false);
					if (!FBJCommon.ismac()) {
						int row = getSelectedRow();
						if (row >= 0)
							((AbstractTableModel) getModel()).fireTableRowsUpdated(row, row);
					}
				}
				public void focusLost(FocusEvent fe) {
					if (!FBJCommon.ismac()) {
						int row = getSelectedRow();
						if (row >= 0)
							((AbstractTableModel) getModel()).fireTableRowsUpdated(row, row);
					}
				}
			});

			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		public boolean isCellEditable(int row, int col) {
			return false;
		};
		public String getHostName() {
			return ((FBJHostEntry) hosts.get(getSelectedRow())).getHost();
		}
		/**
		 * Handles Escape, Right and Tab itself and passes every other key to JTable. Tab moves
		 * focus out of the table rather than between cells; it acts only on key presses but
		 * consumes every Tab event.
		 */
		protected void processKeyEvent(KeyEvent ke) {
			int key = ke.getKeyCode();
			KeyboardFocusManager m = null;
			switch (key) {
				case KeyEvent.VK_ESCAPE:
					FBJNewMonitorPane.this.setVisible(false);
					break;
				case KeyEvent.VK_RIGHT:
					// Right selects the first database of the current host, moves focus to the
					// list and enables OK directly.
					if (databaseList != null && getSelectedRow() >= 0) {
						databaseList.setSelectedIndex(0); 
						databaseList.grabFocus();
						ok.setEnabled(true);
						ok.setSelected(true);
					}
					break;
		        case KeyEvent.VK_TAB:
		            if (ke.getID() == KeyEvent.KEY_PRESSED) {
			        	m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		                if(ke.isShiftDown())
		                	m.focusPreviousComponent();
		                else
		                	m.focusNextComponent();
		            }
			        ke.consume();
		            break;
				default:
					super.processKeyEvent(ke);
			}
		}
		public class FBJMonitorRenderer extends DefaultTableCellRenderer {
			private ImageIcon[] img;
			public FBJMonitorRenderer() {
				img = new ImageIcon[2];

				try {
	 				img[0] = new ImageIcon(FBJImageLocator.class.getResource("arrow.png"));
	 				img[1] = new ImageIcon(FBJImageLocator.class.getResource("selectedarrow.png"));
				}
				catch (Exception e) {
					e.printStackTrace();
				} 
			}
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
					
				// Passing false for hasFocus keeps the default focus border off individual cells.
				Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				FBJCommon.setTableCellColors(c, isSelected, table.isFocusOwner());
				// row is used directly as an index into hosts, so the table's row order must match
				// the vector.
				if (table.convertColumnIndexToModel(column) == 0)
					setValue(((FBJHostEntry) hosts.get(row)).getHost());
				// Column 1 shows img[0] on the selected row and img[1] on the others. Other
				// columns get no icon, which clears any icon left on this reused renderer by an
				// earlier cell.
				if (table.convertColumnIndexToModel(column) == 1) {
					if (isSelected)
						setIcon(img[0]);
					else
						setIcon(img[1]);
				}
				else
					setIcon(null);

				return c;
			}
		}
	}
}
