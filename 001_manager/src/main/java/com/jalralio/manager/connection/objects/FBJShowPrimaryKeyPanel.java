/*
 * Shows a table's primary key: its constraint name, whether it is deferrable, its check time, and
 * its columns. refresh loads the key from the table definition each time the panel is shown. If a
 * key exists, it fills the labels, sizes the column grid, and enables only Drop. Otherwise it
 * clears everything and enables only Create. CellRenderer reads each column name directly from the
 * loaded key by row. Both actions confirm through the parent panel; Drop hands the removal to the
 * parent's dropConstraint.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJPrimaryKeyDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJShowPrimaryKeyPanel extends JPanel implements ActionListener, FBJConstants
{
	private FBJTableDefinition tableDefinition;
	private JLabel constraint;
	private JLabel deferrable;
	private JLabel checkTime;

	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;
	private FBJPrimaryKeyDefinition pKeyDefinition;
  private FBJShowTablePanel parent;

	private JButton create;
	private JButton drop;
	
	public FBJShowPrimaryKeyPanel(FBJShowTablePanel parent, FBJTableDefinition tableDefinition)
	{
		this.parent = parent;
		this.tableDefinition = tableDefinition;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);

		// <Constraint Name>
		c.anchor = GridBagConstraints.EAST;
		// Rows 0 to 2 each pair a right-aligned caption in column 0 with a value label that fills
		// the rest of the row.
		add(new JLabel("Constraint Name: ", JLabel.TRAILING), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;

		constraint = new JLabel();
		add(constraint, c);
		
		// </Constraint Name>
		// <Deferrable>
		c.gridx = 0; c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;

		add(new JLabel("Deferrable: ", JLabel.TRAILING), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;

		deferrable = new JLabel();
		add(deferrable, c);
		// </Deferrable>
		// <Check Time>
		c.gridx = 0; c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;

		JLabel jL = new JLabel("Check Time: ", JLabel.TRAILING);
		// The 5-pixel bottom border on both check-time labels separates the last caption row from
		// the table below.
		jL.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		add(jL, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;

		checkTime = new JLabel();
		add(checkTime, c);
		checkTime.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		c.weightx = 1.0;
		// The table's weight of 8 against the button row's 1 lets the table take most of the extra
		// height.
		c.weighty = 8.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0; c.gridy = 3;
    
		JComponent comp = getColumnInfoPane();
		add(comp, c);
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		// The buttons sit in row 4, aligned east below the table.
		c.gridx = 3; c.gridy = 4;
		comp = getButtonPane();
		add(comp, c);
	}

	public void setVisible(boolean visible)
	{
		if(visible)
		{
			refresh();
    }
    super.setVisible(visible);
	}	
	
	private JComponent getColumnInfoPane()
	{
		String [] columnNames = new String[] {"Primary Key Columns"};
		
		columnTable = new FBJReadOnlyTable();
		columnModel = (DefaultTableModel)columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);

		// The renderer is registered for Object, so it draws the single column. The Class is
		// cached in the static objectClass.
		columnTable.setDefaultRenderer((objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass), new CellRenderer(this));
	
		JScrollPane sp = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS , JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.getViewport().setBackground(Color.white);

		return sp;
	}

	static class CellRenderer extends DefaultTableCellRenderer {
	  private final FBJShowPrimaryKeyPanel owner;
	  
	  public CellRenderer(FBJShowPrimaryKeyPanel owner) {
	    this.owner = owner;
	    // Opaque, so the renderer paints its own background for each cell.
	    setOpaque(true);
	  }
		
		public Component getTableCellRendererComponent(
                                                   JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
			                                            
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			// The model's value is ignored; the text comes from the key's column list at this row.
			// This depends on refresh having set the row count from that same list.
			setValue(owner.pKeyDefinition.columnNames().get(row));

			return this;
		}
  }  

	private JComponent getButtonPane()
	{
		Box box = Box.createHorizontalBox();
		
		drop = new FBJButton("Drop", this);
		create = new FBJButton("Create", this);

		box.add(drop);
		box.add(create);
		
		return box;
	}
	
	private void refresh()
	{
    tableDefinition.refresh();
		// The result can be null, and the else branch treats null as a table with no primary key.
		pKeyDefinition = tableDefinition.pKeyDefinition();
	  
		if( pKeyDefinition != null )
		{
			create.setEnabled(false);
			drop.setEnabled(true);

			constraint.setText(pKeyDefinition.name());
			
			// The boolean is shown as "Yes" or "No".
			if(pKeyDefinition.deferrable())
				deferrable.setText("Yes");
			else
			  deferrable.setText("No");
			
			checkTime.setText(pKeyDefinition.checkTime());
		
			// One row per key column; the renderer fills in the names.
			columnModel.setRowCount(pKeyDefinition.columnNames().size());
		
		}
		else
		{
			create.setEnabled(true);
			drop.setEnabled(false);
			
			constraint.setText("");
			deferrable.setText("");
			checkTime.setText("");

			columnModel.setRowCount(0);
		}
	
		// Runs in both branches so the grid repaints with the new row count.
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
  }

	public void actionPerformed(ActionEvent ai)
	{
		String cmd = ai.getActionCommand();
		if (cmd.equals("Create"))
		{
      // Create uses prompt 2, and Drop uses prompt 3 followed by drop prompt 20.
      if(parent.promptForEdit(2))
      {
			  new FBJNewPrimaryKeyPanel(parent, tableDefinition);
			  refresh();
      }
		}
		if(cmd.equals("Drop"))
		{
      if(parent.promptForEdit(3))
      {
        String drop = parent.promptForDrop(20);
		
        if(drop != "Cancel") {
          // Cascade is requested only when the user picked "Drop Cascade"; any other answer except
          // "Cancel" drops without it.
          parent.dropConstraint(pKeyDefinition.name(), drop == "Drop Cascade");
          refresh();
        }
	    }
    }  
	}
  
  static Class objectClass;
  static Class classForName(String name)
  {
    Class cls = null;

    try {
      cls = Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError(e.getMessage()));
    }

    return cls;
  }
  
}
