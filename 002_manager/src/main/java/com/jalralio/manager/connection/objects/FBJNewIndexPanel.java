/*
 * Shows a modal dialog for building a CREATE INDEX statement on one table from its column
 * definitions. The left table lists the table's columns, the arrow buttons copy selected names
 * into the right-hand index table or remove them, and the Create Index button is enabled only
 * while the index table holds at least one column. doSQL joins the optional index name, the
 * table's qualified name and the chosen columns in their listed order, runs the statement on the
 * table's connection and closes the dialog. The constructor calls setVisible(true) itself, so for
 * this modal dialog it returns only after the dialog has been closed.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 Create index gui
*/
public class FBJNewIndexPanel extends JDialog implements ActionListener, FBJConstants {
	private FBJTextField			name;
	private FBJTableDefinition 		tableDefinition;
	private FBJSharedConnection		connection;
	private FBJReadOnlyTable		columnTable;
	private FBJIndexColumnTable 		indexColumnTable;
	/**
	 * Title strings come from the manager's shared resource bundle.
	 */
	private ResourceBundle 			strings = FBJManager.resbundle;
	
	private JButton 			createButton;
	
	/**
	 * Column definitions of the table; row i of the source column table, its renderer and the Add
	 * handler all read element i, so they rely on the table rows staying in this order.
	 */
	Vector 			columnDefinitions;
	
public FBJNewIndexPanel(JFrame frame, FBJTableDefinition tableDefinition) {
	super(frame, true); // true -> modal
	
	this.tableDefinition = tableDefinition;
	columnDefinitions = tableDefinition.columnDefinitions();
	
	// connection
	connection = tableDefinition.connection();
	
	setSize(new Dimension(500, 400));
	setLocationRelativeTo(frame);
	setResizable(false);
		
	String databaseName = connection.getDatabaseName();
	
	// Fills placeholders {0} to {3} of the createIndex title pattern with the table name,
	// database, host and user.
	Object args[] = {tableDefinition.name(), databaseName, connection.getHostName(), connection.getUserName()};
	String title = strings.getString("createIndex");
	
	setTitle(MessageFormat.format(title, args));
	
	GridBagLayout lay = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	
	JPanel pane = new JPanel(lay);
	pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 6.0;
	c.weighty = 1.0;
	
	// Row 0 holds the name field across the full width.
	pane.add(getIndexNamePane(), c);
	
	c.gridx = 0;
	c.gridy =1;
	
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = 1;
	
	c.weightx = 2;
	c.weighty = 10.0;
	c.anchor = GridBagConstraints.WEST;
	
	// Row 1 has three cells: the source list at x 0, the arrow buttons at x 1 kept at preferred
	// size, and the index list at x 2; both lists have weight 2 and so share extra width equally.
	pane.add(getSourceColumnsPane(), c);
	
	c.gridx = 1;
	
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = 1;
	c.weighty = 0;
	c.weightx = 0;
	c.anchor = GridBagConstraints.CENTER;
	
	pane.add(getSelectorPane(), c);
	
	c.fill = GridBagConstraints.BOTH;
	c.gridx = 2;
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	
	c.weightx = 2.0;
	c.weighty = 10.0;
	c.anchor = GridBagConstraints.EAST;
	
	pane.add(getIndexColumnsPane(), c);
	
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridx = 0;
	c.gridy = 2;
	c.weightx = 4;
	c.weighty = 1;
	c.gridwidth = GridBagConstraints.REMAINDER;
	
	c.anchor = GridBagConstraints.CENTER;
	
	// Row 2 holds the Cancel and Create buttons across all columns.
	pane.add(getButtonPane(), c);
	
	getContentPane().add(pane);
	
	setVisible(true);
}
private JComponent getIndexNamePane() {
	Box pane = Box.createHorizontalBox();
	
	FBJLabel label = new FBJLabel("Optional Index Name: ", SwingConstants.TRAILING);
	name = new FBJTextField();
	
	pane.add(label);
	pane.add(name);
	
	return pane;
}
private JComponent getSourceColumnsPane() {
	String[] columnNames = {"Columns"};
	columnTable = new FBJReadOnlyTable();
	DefaultTableModel model = (DefaultTableModel)columnTable.getModel();
	
	model.setColumnIdentifiers(columnNames);
	// Only the row count is set; the cells stay empty and CellRenderer draws each name from
	// columnDefinitions by row index.
	model.setRowCount(columnDefinitions.size());
	model.newDataAvailable(new TableModelEvent((model)));
	
	columnTable.setDefaultRenderer(Object.class, new CellRenderer());
	columnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	JScrollPane scrollArea = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scrollArea.getViewport().setBackground(Color.white);
	
	return scrollArea;
}
private JComponent getIndexColumnsPane() {
	indexColumnTable = new FBJIndexColumnTable();
	indexColumnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	JScrollPane scrollArea = new JScrollPane(indexColumnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scrollArea.getViewport().setBackground(Color.white);
	
	return scrollArea;
}
private JComponent getSelectorPane() {
	Box selectors = Box.createVerticalBox();
	ImageIcon icon;
	JButton b;
	
	// Icons load relative to the FBJImageLocator class; the buttons have no text, so only the
	// action command tells Add from Delete.
	icon = new ImageIcon(FBJImageLocator.class.getResource("select_box.png"));
	b = new FBJButton("", this);
	b.setActionCommand("Add");
	// A basic UI with a 5-pixel empty border leaves just the icon visible.
	b.setUI(new BasicButtonUI());
	b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	b.setIcon(icon);
	selectors.add(b);
	
	icon = new ImageIcon(FBJImageLocator.class.getResource("deselect_box.png"));
	b = new FBJButton("", this);
	b.setActionCommand("Delete");
	b.setUI(new BasicButtonUI());
	b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	b.setIcon(icon);
	selectors.add(b);
	
	return selectors;
}
private JComponent getButtonPane() {
	JPanel panel = new JPanel(new GridLayout(1, 2));
	
	FBJButton cancelButton = new FBJButton("Cancel", this);
	createButton = new FBJButton("Create Index", this);
	
	panel.add(cancelButton);
	panel.add(createButton);
	
	// Starts disabled because the index table begins empty.
	createButton.setEnabled(false);
	
	return panel;
}

/** Listen for action events on button pushes
 */
public void actionPerformed(ActionEvent event) {
	String cmd = event.getActionCommand();
	
	if(cmd == "Delete") {
		indexColumnTable.getColumnDataModel().deleteRows();
		
		// The Create button follows whether any index column remains after removal.
		if(indexColumnTable.getRowCount() > 0) {
			createButton.setEnabled(true);
		} else {
			createButton.setEnabled(false);
		}
	} else if(cmd == "Add") {
		// add selected rows from column table to index column table if they are not already added
		int[] selectedRows = columnTable.getSelectedRows();
		
		for(int i=0;i<selectedRows.length;i++) {
			int row = selectedRows[i];
			// Selected row numbers index directly into columnDefinitions; for example selecting
			// rows 0 and 2 adds the first and third column names, and addRow skips names already
			// listed.
			FBJColumnDefinition columnDefinition = (FBJColumnDefinition)columnDefinitions.get(row);
			
			indexColumnTable.getColumnDataModel().addRow(columnDefinition.name());
		}
		
		if(indexColumnTable.getRowCount() > 0) {
			createButton.setEnabled(true);
		} else {
			createButton.setEnabled(false);
		}
	} else if(cmd == "Create Index") {
		doSQL();
	} else if(cmd == "Cancel") {
		dispose();
	}
}
private void doSQL() {
	String sqlCmd = "create index ";
	String indexName = name.getText().trim();
	
	// A blank or whitespace-only name leaves the index name out of the statement.
	if(indexName.length() > 0) {
		sqlCmd += "\""+indexName+"\" ";
	}
	
	sqlCmd += "on "+tableDefinition.qualifiedName()+" (";
	
	int rowCount = indexColumnTable.getRowCount();
	for(int i=0;i<rowCount;i++) {
		// Each column name is double-quoted and comma-separated; with no name and columns A and B
		// the result is create index on <qualified name> ("A","B");
		sqlCmd += "\""+indexColumnTable.getValueAt(i, 0)+"\"";
		if(i < rowCount -1) {
			sqlCmd += ",";
		}
	}
	sqlCmd += ");";
	
	// create the index
	try {
		tableDefinition.connection().execute(sqlCmd);
	} catch(SQLException e) {
		// On an SQL error the dialog is disposed before the error dialog is shown with it as
		// owner; other exceptions are only printed, and in every case the dispose() below runs
		// too.
		dispose();
		connection.showErrorDialog(this, e, 26);
	} catch (Exception e) {
		System.out.println("Exception: "+e.getMessage());
	}
	
	dispose();
	
}

/**
 Table for showing column names as they are selected
*/
private class FBJIndexColumnTable extends FBJReadOnlyTable {
	public FBJIndexColumnTable() {
		super();
		setModel(new ColumnDataModel());
	}
	public ColumnDataModel getColumnDataModel() {
		return (ColumnDataModel)getModel();
	}
	class ColumnDataModel extends AbstractTableModel{
		/**
		 * Chosen column names in display order, which is also the column order of the generated
		 * statement.
		 */
		private Vector data = new Vector();
	
		public ColumnDataModel() {
			super();
		}
		public String getColumnName(int col) {
			return "Columns";
		}
		public int getRowCount() { 
			return data.size();
		}
		public int getColumnCount() { 
			return 1;
		}
		public Object getValueAt(int row, int col) {
			return data.elementAt(row);
		}
		public boolean isCellEditable(int row, int col){
			return false;
		} 
		public void addRow(String columnName) {
			// A name already present is ignored, so each column appears at most once.
			if(data.contains(columnName)) {
				return;
			} else {
				int row = data.size();
				data.add(columnName);
				fireTableRowsInserted(row, row);
			}
		}
		public void deleteRows() {
			// getSelectedRows resolves to the enclosing FBJIndexColumnTable's selection, returned
			// in ascending order.
			int[] rows = getSelectedRows();
			
			// Removing from the highest index down keeps the lower indices valid; for example
			// selected rows 1 and 3 remove row 3 first, then row 1.
			for(int i=rows.length-1;i>=0;i--) {
				int row = rows[i];
				data.remove(row);
				fireTableRowsDeleted(row, row);
			}
		}
	}
}
/**
 Cell rendering
*/
class CellRenderer extends DefaultTableCellRenderer {
	public CellRenderer() {
		super();
		// Opaque so the background colours set in the renderer are actually painted.
		setOpaque(true);
	}
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,boolean hasFocus,int row,int column) {
		// Passing false for hasFocus suppresses the focused-cell border; colours depend instead on
		// whether the whole table owns focus.
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		
		FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner());
		
		// The model cells are empty, so the displayed text is replaced with the name of the column
		// definition at the same row.
		FBJColumnDefinition columnDefinition = (FBJColumnDefinition)columnDefinitions.get(row);
		setValue(columnDefinition.name());
		
		return comp;
	}
}
}
