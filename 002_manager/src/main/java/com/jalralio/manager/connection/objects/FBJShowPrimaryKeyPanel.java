/*
 * Shows a table's primary key: its constraint name, deferrable flag and check time in labels,
 * above a one-column grid of the key's columns, with Create and Drop buttons. `refresh` runs on
 * each `setVisible(true)` and after each action. It reloads the table definition and fills the
 * labels, or clears everything when there is no key, and it enables exactly one of the two
 * buttons. As in the index panel, the grid model holds only a row count, and the renderer reads
 * the column names from `pKeyDefinition` by row. Drop is handed to `parent.dropConstraint` with a
 * cascade flag.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJPrimaryKeyDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJReadOnlyTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJShowPrimaryKeyPanel extends JPanel implements ActionListener, FBJConstants {

	private FBJLabel constraint;
	private FBJLabel deferrable;
	private FBJLabel checkTime;
	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;

	/**
	 * The key found by the last refresh, or null when the table has none; both the renderer and
	 * Drop read it.
	 */
	private FBJPrimaryKeyDefinition pKeyDefinition;
	private FBJShowTablePanel parent;
	private FBJTableDefinition tableDefinition;
	
	private JButton create;
	private JButton drop;

	public FBJShowPrimaryKeyPanel(FBJShowTablePanel parent,FBJTableDefinition tableDefinition){
		this.parent=parent;
		this.tableDefinition=tableDefinition;
// Layout
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(layout);

// Info panel
		gbc.anchor=gbc.EAST;
		// Rows 0 to 2 each pair a right-aligned caption in column 0 with a value label that fills
		// the rest of the row.
		add(new FBJLabel("Constraint Name: ",SwingConstants.TRAILING),gbc);
		gbc.gridx=1;gbc.anchor=gbc.WEST;
		gbc.fill=gbc.HORIZONTAL;
		gbc.gridwidth=gbc.REMAINDER;
		constraint=new FBJLabel();
		add(constraint,gbc);
		
		gbc.gridx=0;gbc.gridy=1;
		gbc.anchor=gbc.EAST;
		gbc.fill=gbc.NONE;
		gbc.gridwidth=1;
		add(new FBJLabel("Deferrable: ",SwingConstants.TRAILING),gbc);
		gbc.gridx=1;gbc.anchor=gbc.WEST;
		gbc.fill=gbc.HORIZONTAL;
		gbc.gridwidth=gbc.REMAINDER;
		deferrable=new FBJLabel();
		add(deferrable,gbc);
		
		gbc.gridx=0;gbc.gridy=2;
		gbc.anchor=gbc.EAST;
		gbc.fill=gbc.NONE;
		gbc.gridwidth=1;
		FBJLabel check=new FBJLabel("Check Time: ",SwingConstants.TRAILING);
		// The 5-pixel bottom border on both check-time cells leaves a gap above the column grid.
		check.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
		add(check,gbc);
		gbc.gridx=1;gbc.anchor=gbc.WEST;
		gbc.fill=gbc.HORIZONTAL;
		gbc.gridwidth=gbc.REMAINDER;
		checkTime=new FBJLabel();
		add(checkTime,gbc);
		checkTime.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));

// Columns
		gbc.weightx=1.0;
		// A weight of 8.0 against the button row's 1.0 gives the column grid most of the spare
		// height.
		gbc.weighty=8.0;
		gbc.fill=gbc.BOTH;
		gbc.gridwidth=gbc.REMAINDER;
		gbc.gridx=0;gbc.gridy=3;
		JComponent columnPane=getColumnInfoPane();
		add(columnPane,gbc);

// Buttons
		gbc.anchor=gbc.EAST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.fill=gbc.NONE;
		gbc.gridwidth=1;
		gbc.gridx=3;gbc.gridy=4;
		JComponent buttonPane=getButtonPane();
		add(buttonPane,gbc);
	}
	
// Gets refreshed every time panel is set visibile
	public void setVisible(boolean arg){
		if (arg)refresh();
		super.setVisible(arg);
	}
	
// Column Name Columns
	private JComponent getColumnInfoPane() {
	
		String columnNames[]={"Primary Key Columns"};
		
	// Table model
		columnTable=new FBJReadOnlyTable();
		columnModel=(DefaultTableModel)columnTable.getModel();
// Set column names
	    columnModel.setColumnIdentifiers(columnNames);
	// Set cell renderers
		columnTable.setDefaultRenderer(Object.class,new CellRenderer());

		JScrollPane scrollPane=new JScrollPane(columnTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
																	JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setBackground(Color.white);
		
		return scrollPane;
	}
	
	private JComponent getButtonPane() {
		Box buttonPane=Box.createHorizontalBox();
		
		drop=new FBJButton("Drop",this);
		create=new FBJButton("Create",this);
		
		buttonPane.add(drop);
		buttonPane.add(create);
		
		return buttonPane;
	}
	
	/**
	 * With a key, Drop is on and Create is off; without one, the reverse. This stops a second key
	 * being created, or a missing one being dropped.
	 */
	private void refresh(){
		tableDefinition.refresh();
		pKeyDefinition=tableDefinition.pKeyDefinition();
		if (pKeyDefinition!=null){
			create.setEnabled(false);
			drop.setEnabled(true);
			constraint.setText(pKeyDefinition.name());
			if (pKeyDefinition.deferrable())deferrable.setText("Yes");
			else deferrable.setText("No");
			checkTime.setText(pKeyDefinition.checkTime());
		// Update table
			columnModel.setRowCount(pKeyDefinition.columnNames().size());
		}
		else {
			create.setEnabled(true);
			drop.setEnabled(false);
			constraint.setText("");
			deferrable.setText("");
			checkTime.setText("");
			// Zero rows keeps the renderer from reading the null `pKeyDefinition`.
			columnModel.setRowCount(0);
		}
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
	}

// Implementation of ActionListener -- Reacts to a button press
	public void actionPerformed(ActionEvent e) {
		String command=e.getActionCommand();
		
		if(command.equals("Create")){
			if (parent.promptForEdit(2)){
				new FBJNewPrimaryKeyPanel(parent,tableDefinition);
				refresh();
			}
		}
		else if(command.equals("Drop")){
			if(parent.promptForEdit(3)){
				String confirm=parent.promptForDrop(20);
				if (confirm!="Cancel"){
					// Cascade is true only for the "Drop Cascade" answer; any other answer but
					// Cancel drops without cascade.
					parent.dropConstraint(pKeyDefinition.name(),(confirm=="Drop Cascade"));
					refresh();
				}
			}
		}
	}

	class CellRenderer extends DefaultTableCellRenderer{
		/**
		 * Opaque so that the background colour set by `setTableCellColors` is painted.
		 */
		public CellRenderer(){
			setOpaque(true);
		}
		
		public Component getTableCellRendererComponent(JTable table,Object value,boolean selected,
																										boolean focused,int row,int column){
			Component cell=super.getTableCellRendererComponent(table,value,selected,false,row,column);
		// Set the background/foreground/fonts
			FBJCommon.setTableCellColors(cell,selected,table.isFocusOwner());
		
			// Ignores `value` and reads the column name for this row from the key. Rows exist only
			// while `pKeyDefinition` is non-null.
			setValue(pKeyDefinition.columnNames().get(row));
			return cell;
		}
	}
}
