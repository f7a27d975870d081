/*
 * Lists a table's look-see indexes in a read-only grid and lets the user drop the selected ones or
 * open a dialog to create one. The table model holds only a row count, sized to the `indexes`
 * vector. `CellRenderer` takes each cell's text straight from the matching
 * `FBJLookSeeIndexDefinition`, so `refresh` must fill `indexes` before rows can paint;
 * `setVisible(true)` does this. Selection changes switch Drop on or off. Create and Drop first ask
 * the parent panel, then run SQL through the shared connection and refresh again.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJLookSeeIndexDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJShowLookSeeIndexPanel extends JPanel implements ActionListener, ListSelectionListener, FBJConstants {

	/**
	 * Index definitions from the last refresh; row i of the grid shows element i. It stays null
	 * until the first refresh.
	 */
	private Vector indexes=null;
	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;
	private FBJShowTablePanel parent;
	private FBJSharedConnection connection;
	private FBJTableDefinition tableDefinition;
	
	private JButton create;
	private JButton drop;
	
// Column Names
	private static final String columnNames[]={"Index Name","Column Name","Type","Options"};
	
	/**
	 * Model column numbers matched in `CellRenderer`; they follow the order of `columnNames`.
	 */
	final static int LOOK_SEE_INDEX_NAME=0,LOOK_SEE_COLUMN_NAME=1,LOOK_SEE_INDEX_TYPE=2,LOOK_SEE_INDEX_OPTIONS=3;

	public FBJShowLookSeeIndexPanel(FBJShowTablePanel parent,FBJTableDefinition tableDefinition){
		this.tableDefinition=tableDefinition;
		this.parent=parent;
		connection=tableDefinition.connection();
// Layout
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(layout);

// Column Info Panel
		gbc.anchor=gbc.LINE_START; //display at line start
		gbc.fill=gbc.BOTH;
		gbc.gridwidth=gbc.REMAINDER;
		gbc.weightx=1.0;
		// A weight of 9.0 against the buttons' 1.0 gives the table about nine tenths of any spare
		// height.
		gbc.weighty=9.0;
		JComponent columnInfoPanel=getColumnInfoPane();
		layout.setConstraints(columnInfoPanel,gbc);
		add(columnInfoPanel);

// Buttons
		gbc.anchor=gbc.LINE_END; // place at line end
		gbc.weighty=1.0;
		gbc.fill=gbc.NONE;
		gbc.gridwidth=1;
		// Row 1 sits below the table, which spans all of row 0 through `REMAINDER`; `LINE_END`
		// pushes the buttons to the right.
		gbc.gridx=3;
		gbc.gridy=1;
		JComponent buttonPane=getButtonPane();
		layout.setConstraints(buttonPane,gbc);
		add(buttonPane);
	}
		
	/**
	 * Reloads from the database before every show, so the grid is current each time it appears;
	 * hiding does not reload.
	 */
	public void setVisible(boolean arg){
		if (arg)refresh();
		super.setVisible(arg);
	}		
			
	private JComponent getColumnInfoPane() {
	
	// Table
		columnTable=new FBJReadOnlyTable();
		columnModel=(DefaultTableModel)columnTable.getModel();
// Set column names
	    columnModel.setColumnIdentifiers(columnNames);
	// Set cell renderers
		columnTable.setDefaultRenderer(Object.class,new CellRenderer());

		JScrollPane scrollPane=new JScrollPane(columnTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
																	JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(Color.white);
// Column Width
		new FBJTableColumnAdjuster(columnTable);
		columnTable.getSelectionModel().addListSelectionListener(this);
		
		return scrollPane;
	}
	
	private JComponent getButtonPane() {
		Box buttonPane=Box.createHorizontalBox();
		
		drop=new FBJButton("Drop",this);
		create=new FBJButton("Create",this);
		
		buttonPane.add(drop);
		buttonPane.add(create);
// disable buttons by default
		create.setEnabled(false);
		drop.setEnabled(false);

		return buttonPane;
	}
	
// refresh the data in the pane
	private void refresh(){
		tableDefinition.refresh();
		indexes=tableDefinition.lookSeeIndexDefinitions();
		// Cells stay empty and only the row count changes; the renderer supplies the text, and
		// `newDataAvailable` makes the table repaint at the new size.
		columnModel.setRowCount(indexes.size());
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
// enable the create button if the table has char/varchar columns
		if(tableDefinition.charColumnNames().size()>0)create.setEnabled(true);
	}
	
// private method for dropping an index
	private void dropIndexes(){
		// Each selected row number indexes straight into `indexes`, the same mapping the renderer
		// uses.
		int rows[]=columnTable.getSelectedRows();
		for (int i=0;i<rows.length;i++){
			FBJLookSeeIndexDefinition indexDefinition=(FBJLookSeeIndexDefinition)indexes.get(rows[i]);
			try {
				// Builds, for example, `alter table <qualified name> drop index "S"."IDX";`, one
				// statement per selected row. A failure on one row is reported and the loop goes
				// on to the next row.
				connection.execute("alter table "+tableDefinition.qualifiedName()+" drop index "+"\""+
															tableDefinition.schemaName()+"\".\""+indexDefinition.name()+"\";");
		// Handle error
			} catch (SQLException se){
				connection.showErrorDialog (this,se,22);
			} catch (Exception e) {
				System.out.println("Exception: "+e.getMessage());
			}
		}
		return;
	}

// Implementation of ListSelectionListener -- Reacts to a change in the row selection
	public void valueChanged(ListSelectionEvent e) {
	// Ignore intermediate events while the selection is still changing
	    if (e.getValueIsAdjusting()) return;
		if(columnTable.getSelectedRowCount()==0)drop.setEnabled(false);
		else drop.setEnabled(true);
	}

// Implementation of ActionListener -- Reacts to a button press
	public void actionPerformed(ActionEvent e) {
		String command=e.getActionCommand();
		
		// Both buttons go through `parent.promptForEdit` first and act only when it returns true;
		// afterwards `refresh` reloads the list.
		if(command=="Create"){
			if (parent.promptForEdit(13)){
				new FBJNewLookSeeIndexPanel(parent,tableDefinition);
				refresh();
			}
		}
		else if(command=="Drop"){
			if(parent.promptForEdit(12)){
				String confirm;
				// A single selection and a multiple selection get different drop prompts. Any
				// answer but Cancel drops every selected row.
				if (columnTable.getSelectedRowCount()==1){
					confirm=parent.promptForDrop(22);
				}
				else {
					confirm=parent.promptForDrop(23);
				}
				if (confirm!="Cancel"){
					dropIndexes();
					refresh();
				}
			}			
		}
	}

	class CellRenderer extends DefaultTableCellRenderer{
		
		public Component getTableCellRendererComponent(JTable table,Object value,boolean selected,
																										boolean focused,int row,int column){
			// Passing false for focus keeps the focus border off single cells.
			Component cell=super.getTableCellRendererComponent(table,value,selected,false,row,column);
		// Set the background/foreground/fonts
			FBJCommon.setTableCellColors(cell,selected,table.isFocusOwner());
			// Unless the `vers` string contains "mac", the label gets 4 pixels of padding on the
			// left and right.
			if (FBJManager.vers.indexOf("mac")==-1)
				((JLabel)cell).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
		
			// The `value` argument is empty and ignored. `convertColumnIndexToModel` keeps the
			// right field in each column even after the user drags columns into a new order.
			FBJLookSeeIndexDefinition indexDefinition=(FBJLookSeeIndexDefinition)indexes.get(row);
			switch (table.convertColumnIndexToModel(column)){
				case LOOK_SEE_INDEX_NAME: 
					setValue(indexDefinition.name());
					break;
				case LOOK_SEE_COLUMN_NAME: 
					setValue(indexDefinition.columnName());
					break;
				case LOOK_SEE_INDEX_TYPE: 
					setValue(indexDefinition.type());
					break;
				case LOOK_SEE_INDEX_OPTIONS: 
					setValue(indexDefinition.options());
					break;
				default:setValue(null);
			}
			return cell;
		}
	}
}
