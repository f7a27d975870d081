/*
 * Shows one database view in its own window: a header with the view and schema names, a Definition
 * tab holding a column table above the styled view SQL, and a Privileges tab that is built only
 * when first selected. The FBJViewDefinition loaded in the constructor is the shared state that
 * every pane, the cell renderer and the dialogs read, so it must exist before any panel is built.
 * Button clicks all arrive at actionPerformed, which opens the grant, revoke or rename dialogs.
 * The rename dialog sends an "alter column name" command over the shared connection and then calls
 * refreshColumns to redraw the column table.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJGrantPanel;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJRevokePanel;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.StyledDocument;

/**
 * The frame is its own ChangeListener for the tab pane and its own ActionListener for the Grant,
 * Revoke and Rename View Column buttons.
 */
public class FBJShowViewPanel extends JFrame implements FBJConstants, ChangeListener, ActionListener {
	// MenuBar
	private FBJMenuBar menuBar = null;

	/**
	 * Used for the window title, the privilege queries, the rename update and every error dialog
	 * in this window, including the inner rename dialog's.
	 */
	private FBJSharedConnection connection;

	// View Information
	private JTabbedPane tabbedPane;
	/**
	 * privilegesPane stays null until the Privileges tab is first selected; stateChanged tests
	 * that null to build the pane only once.
	 */
	private JPanel definitionPane, privilegesPane;
	/**
	 * Created in getPrivilegesPane; refreshPrivileges is only reached after that method has run,
	 * so it never sees this as null.
	 */
	private FBJPrivilegeTable privilegeTable;

	private FBJReadOnlyTable columnTable;
	/**
	 * renameButton is created in getColumnPane, but revokeButton only exists once the Privileges
	 * pane has been built by getButtonPane.
	 */
	private JButton revokeButton, renameButton;
	private Vector columnData;

	/**
	 * Supplies the names, the definition text, the column list, the privilege SQL and the
	 * qualified name, and is handed to the grant and revoke panels.
	 */
	private FBJViewDefinition viewDefinition;

	/**
	 * The model holds only the headers and a row count; its cells stay empty, and ColumnRenderer
	 * draws the real values from viewDefinition.
	 */
	private DefaultTableModel columnModel;

	/** Creates new form FBJShowViewPanel */
	public FBJShowViewPanel(JFrame parent, String schemaName, String tableName, FBJSharedConnection connection) {
		this.connection = connection;

		// This size is only used by setLocationRelativeTo on the next line; pack() later replaces
		// it with the children's preferred sizes.
		setSize(new Dimension(300, 400));
		setLocationRelativeTo(parent);
		String databaseName = connection.getDatabaseName();
		setTitle(tableName + " - " + databaseName + " on " + connection.getHostName() + " as " + connection.getUserName());

		// Load the view definition
		viewDefinition = new FBJViewDefinition(schemaName, tableName, connection);

		// Both panels read viewDefinition while they are built, so they have to be added after it
		// has loaded.
		getContentPane().add(getInfoPanel(), BorderLayout.NORTH);
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);

		pack();

		// The menu bar is attached after pack(), so the packed size was computed without it.
		setJMenuBar(menuBar = new FBJMenuBar(this));

		// Keeps FBJMenuBar's frame list in step with this window: it is added when first opened
		// and removed when closing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				FBJMenuBar.removeFrame(FBJShowViewPanel.this);
			}

			public void windowOpened(WindowEvent e) {
				FBJMenuBar.addFrame(FBJShowViewPanel.this);
			}
		});

		// When the parent closes, this window is taken off the list and disposed as well. The
		// parent is dereferenced here, so it must not be null.
		parent.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				FBJMenuBar.removeFrame(FBJShowViewPanel.this);
				dispose();
			}
		});
	}

	/**
	 * Builds a two-row grid: right-aligned captions in column 0 and left-aligned values in column
	 * 1.
	 */
	public JPanel getInfoPanel() {
		JPanel pane = new JPanel();
		pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(0, 0, 5, 5);
		gc.weightx = 0.0;

		pane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		// Create headings
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.EAST;
		pane.add(new FBJLabel("View Name: "), gc);
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		pane.add(new FBJLabel(viewDefinition.name()), gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.anchor = GridBagConstraints.EAST;
		pane.add(new FBJLabel("Schema Name: "), gc);
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		pane.add(new FBJLabel(viewDefinition.schemaName()), gc);

		return pane;
	}

	private JTabbedPane getTabbedPane() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		definitionPane = getDefinitionPane();
		tabbedPane.add("Definition", definitionPane);
		// The Privileges tab starts with no component. stateChanged fills it in on first
		// selection, so the privilege query does not run until it is needed.
		tabbedPane.addTab("Privileges", null);

		tabbedPane.addChangeListener(this);
		return tabbedPane;
	}

	/**
	 * Index 1 is the Privileges tab. On the first visit the pane is built, which runs the
	 * privilege query, and then refreshPrivileges runs it again. Each later visit runs only the
	 * refresh.
	 */
	public void stateChanged(ChangeEvent evt) {
		int tab = ((JTabbedPane) evt.getSource()).getSelectedIndex();
		if (tab == 1) {
			if (privilegesPane == null) {
				privilegesPane = getPrivilegesPane();
				tabbedPane.setComponentAt(1, privilegesPane);
			}
			refreshPrivileges();
		}
	}

	public JPanel getDefinitionPane() {
		JPanel pane = new JPanel(new BorderLayout());
		
		// Get the definition
		FBJTextPane textPane = new FBJTextPane();
		textPane.setEditable(false);
		
		StyledDocument doc = textPane.getStyledDocument();
		String definition = viewDefinition.definition();
		// The stored definition text is unescaped before applyCodeStyles writes it into the
		// document with code styling.
		String realQuotes = FBJCommon.unescapeQuote(definition);
		FBJCommon.applyCodeStyles(doc, realQuotes);
		
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		scrollPane.setPreferredSize(new Dimension(400, 200));
		scrollPane.setMinimumSize(new Dimension(10, 10));
		
		// Put them in the a split pane
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getColumnPane(), scrollPane);
		// A weight of 0.5 gives the column table and the definition text equal shares of any extra
		// height.
		splitPane.setResizeWeight(0.5);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        
        // Create the status panel
        JPanel statusPane = new JPanel();
        statusPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        statusPane.setLayout(new BoxLayout(statusPane, BoxLayout.X_AXIS));
        statusPane.add(new FBJLabel("Check Option: " + FBJCommon.capitalizeString(viewDefinition.checkOption())));
        statusPane.add(Box.createHorizontalGlue());
        statusPane.add(new FBJLabel("Updatable: " + (viewDefinition.isUpdatable() ? "Yes" : "No")));
		
        pane.add(splitPane, BorderLayout.CENTER);
        pane.add(statusPane, BorderLayout.SOUTH);
		return pane;
	}

	/**
	 * Reloads the column definitions and fires a whole-table change so that the renderer reads
	 * each row again. The model's row count, set once in getColumnPane, is not changed here.
	 */
	public void refreshColumns() {
		viewDefinition.refreshColumns();
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
	}

	public JPanel getColumnPane() {
		JPanel pane = new JPanel(new BorderLayout());

		// Create the data
		String[] columnNames = { "Column Name", "Data Type" };

		columnTable = new FBJReadOnlyTable();
		// This cast depends on FBJReadOnlyTable being backed by a DefaultTableModel.
		columnModel = (DefaultTableModel) columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);
		// Only the row count is set, so a view with 3 columns gets 3 empty rows, whose text comes
		// from ColumnRenderer.
		columnModel.setRowCount(viewDefinition.columnDefinitions().size());
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
		// Registered for Object.class so that it covers the null cells in every column.
		columnTable.setDefaultRenderer(Object.class, new ColumnRenderer());

		
		// With single selection, getSelectedRow in actionPerformed always names exactly one column
		// to rename.
		columnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		columnTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				//Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;

				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// Rename is enabled only while a row is selected, so actionPerformed never
				// receives a row of -1.
				if (lsm.isSelectionEmpty()) {
					renameButton.setEnabled(false);
				} else {
					renameButton.setEnabled(true);
				}
			}
		});
		


		JScrollPane scrollPane = new JScrollPane(columnTable);
		// Paints the empty viewport area below the last row white.
		scrollPane.getViewport().setBackground(Color.white);

		// Make the button pane
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

		// Create the button for this pane
		buttonPane.add(Box.createHorizontalGlue());
		renameButton = new FBJButton("Rename View Column", this);
		renameButton.setEnabled(false);
		buttonPane.add(renameButton);

		pane.add(scrollPane, BorderLayout.CENTER);
		pane.add(buttonPane, BorderLayout.SOUTH);
		pane.setPreferredSize(new Dimension(400, 200));
		return pane;
	}

	public JPanel getPrivilegesPane() {
		// Get the privilege data
		ResultSet set = null;
		try {
			// If the query fails, error dialog code 12 is shown, and the table below is still
			// built, with a null result set.
			set = connection.executeQuery(viewDefinition.privilegeSQL());
		} catch (Exception e) {
			connection.showErrorDialog(this, e, 12);
		}

		privilegeTable = new FBJPrivilegeTable(set);
		privilegeTable.setPreferredScrollableViewportSize(new Dimension(400, 700));

		JScrollPane scrollPane = new JScrollPane(privilegeTable);
		scrollPane.getViewport().setBackground(Color.white);

		// revokeButton is assigned by getButtonPane further down in this method. That happens
		// before the pane is shown, so it exists by the time a user selection fires this listener.
		privilegeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				//Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;

				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (lsm.isSelectionEmpty()) {
					revokeButton.setEnabled(false);
				} else {
					revokeButton.setEnabled(true);
				}
			}
		});

		JPanel mainPane = new JPanel(new BorderLayout());
		mainPane.add(scrollPane, BorderLayout.CENTER);
		mainPane.add(getButtonPane(), BorderLayout.SOUTH);
		return mainPane;
	}

	/**
	 * Runs the privilege SQL again and loads the result into the existing table. Failures are
	 * reported with code 12 instead of being thrown.
	 */
	private void refreshPrivileges() {
		try {
			ResultSet set = connection.executeQuery(viewDefinition.privilegeSQL());
			privilegeTable.refreshData(set);

		} catch (Exception ex) {
			connection.showErrorDialog(this, ex, 12);
		}
	}

	private JComponent getButtonPane() {
		// Create the buttons
		revokeButton = new FBJButton("Revoke", this);
		// Revoke stays disabled until a privilege row is selected. Grant is always enabled.
		revokeButton.setEnabled(false);
		FBJButton grantButton = new FBJButton("Grant", this);

		// Create the pane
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
	 * The action command is compared with the button labels. The grant and revoke panels receive
	 * privilegeTable together with the view definition.
	 */
	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();

		if (action.equals("Revoke")) {
			// Show the revoke panel
			new FBJRevokePanel(this, viewDefinition, privilegeTable).setVisible(true);
		} else if (action.equals("Grant")) {
			// Show the grant panel
			new FBJGrantPanel(this, viewDefinition, privilegeTable).setVisible(true);
		} else if (action.equals("Rename View Column")) {
			// Get the column associated with the row selected
			int row = columnTable.getSelectedRow();
			
			// Get the column definition
			FBJColumnDefinition definition = (FBJColumnDefinition) viewDefinition.columnDefinitions().get(row);
			
			// Show the name change dialog
			new FBJRenameColumn(this, definition).setVisible(true);
			
		}
	}
	
	/**
	 * Ignores the cell value. It fetches the column definition at the table row and asks it for
	 * the value of the model column, so the right field still shows if the columns are reordered.
	 * hasFocus is passed as false, so no focus border is drawn.
	 */
	class ColumnRenderer extends javax.swing.table.DefaultTableCellRenderer {
	    
	    public ColumnRenderer()
	    {
	        super();
	        // Opaque, so the selection and background colours set by the superclass are painted.
	        setOpaque(true);
	        
	 
	    }
	
	    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
	    	Component c = super.getTableCellRendererComponent(table, object, isSelected, false, row, column);
	    	
	    	FBJColumnDefinition definition = (FBJColumnDefinition) viewDefinition.columnDefinitions().get(row);
	    	object = definition.getDisplayValueForColumn(table.convertColumnIndexToModel(column));
	    	// Replaces the text that super set from the empty cell. The returned component c is
	    	// the one whose value was just set.
	    	setValue(object);
	    	return c;
	    }
	}
	
	/**
	 * Modal dialog declared as an inner class, so it uses the outer viewDefinition, connection and
	 * refreshColumns directly.
	 */
	public class FBJRenameColumn extends JDialog implements ActionListener, FBJConstants {
		private FBJTextField newColumnName;
		private FBJColumnDefinition column;
		
		public FBJRenameColumn(JFrame parent, FBJColumnDefinition column) {
			// Modal: setVisible(true) in the outer actionPerformed does not return until this
			// dialog is hidden.
			super(parent, true);
			this.column = column;
			
			setSize(new Dimension(300,400));
			setLocationRelativeTo(parent);
			setTitle("Change Column Name");
			
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
			
			pack();
			setResizable(false);
		}
		
		private JComponent createInputPanel() {
			// Create inputPanel panel
			JPanel inputPanel = new JPanel();
			inputPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(0, 0, 2, 2);
			gc.weightx = 0.0;
			
			inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));

			// Create headings
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.EAST;
			inputPanel.add(new FBJLabel("Old Column Name: "), gc);
			gc.gridx = 1;
			gc.anchor = GridBagConstraints.WEST;
			inputPanel.add(new FBJLabel(column.name()), gc);
			
			gc.gridx = 0;
			gc.gridy = 1;
			gc.anchor = GridBagConstraints.EAST;
			inputPanel.add(new FBJLabel("New Column Name: "), gc);
			gc.gridx = 1;
			newColumnName = new FBJTextField(16);
			inputPanel.add(newColumnName, gc);
			
			return inputPanel;
		}
		
		private JComponent createControlPanel() {
			// Create button area
			JPanel controls = new JPanel();

			FBJButton cancel = new FBJButton("Cancel", this);
			FBJButton rename = new FBJButton("Rename", this);

			controls.add(cancel);
			controls.add(rename);

			return controls;
		}
		
		/**
		 * Any command other than Cancel is treated as Rename. With qualified name Q, old column
		 * NAME and typed text NEW, the command is: alter column name Q."NAME" to NEW; Only the old
		 * name is quoted, and the new name is inserted exactly as typed.
		 */
		public void actionPerformed(ActionEvent evt) {
			String action = evt.getActionCommand();

			if (action.equals("Cancel")) {
				setVisible(false);
			} else {
				// Try to perform command
				StringBuffer command = new StringBuffer();
				command.append("alter column name " + viewDefinition.qualifiedName() + ".\"" + column.name() + "\" to " + newColumnName.getText() + ";");

				try {
					// On success the column table is refreshed and the dialog is hidden. On
					// failure, error code 17 is shown and the dialog stays open so the name can be
					// edited and tried again.
					connection.executeUpdate(command.toString());
					refreshColumns();
					setVisible(false);
				} catch (Exception ex) {
					connection.showErrorDialog(this, ex, 17);
				}
			}
		}

		
	}
}
