/*
 * Shows the look-see indexes of one table in a read-only grid, with Drop and Create buttons under
 * it. The grid's model only holds a row count, and CellRenderer fetches each cell's text from the
 * panel's indexes list by row. refresh therefore reloads the table definition and the index list
 * before it resizes the model, and it runs each time the panel is made visible. Selecting rows
 * enables Drop. Both actions first ask the parent for confirmation, then change the database and
 * call refresh again.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJLookSeeIndexDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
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

public class FBJShowLookSeeIndexPanel extends JPanel implements ActionListener, ListSelectionListener, FBJConstants
{
	//Index Table Columns
	private static final String [] columnNames = new String[] {"Index Name", "Column Name", "Type", "Options"};
	/**
	 * These are model column indexes, so they stay valid when the user drags columns into a new
	 * order.
	 */
	static final int LOOK_SEE_INDEX_NAME = 0;
	static final int LOOK_SEE_COLUMN_NAME = 1;
	static final int LOOK_SEE_INDEX_TYPE = 2;
	static final int LOOK_SEE_INDEX_OPTIONS = 3;
	
	private FBJTableDefinition tableDefinition;
	/**
	 * Index definitions from the last refresh; null until the panel is first shown, and read by
	 * row from both the renderer and dropIndexes.
	 */
	private Vector indexes = null;
	
	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;
	
  private FBJShowTablePanel parent;
  private FBJSharedConnection connection;

	private JButton create;
	private JButton drop;
	
	public FBJShowLookSeeIndexPanel(FBJShowTablePanel parent, FBJTableDefinition tableDefinition)
	{
		this.tableDefinition = tableDefinition;
		this.parent = parent;
		this.connection = tableDefinition.connection();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
    
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		// The 9.0 weight against the button row's 1.0 gives the table most of the extra vertical
		// space.
		c.weighty = 9.0;
    
    JComponent comp = getColumnInfoPane();
    gridbag.setConstraints(comp, c);
    add(comp);
    
		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		// The button box goes in the second grid row, aligned to the trailing edge.
		c.gridx = 3; c.gridy = 1;
		comp = getButtonPane();
		gridbag.setConstraints(comp, c);
	  add(comp);

	}

	public void setVisible(boolean visible)
	{
		// Reloading before the panel is shown means each display reflects the database's current
		// indexes.
		if(visible)
		{
			refresh();
    }
    super.setVisible(visible);
	}	
	
  //<Look & See>
	private JComponent getColumnInfoPane()
	{
		columnTable = new FBJReadOnlyTable();

		columnModel = (DefaultTableModel)columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);
		// Registering for Object covers every column. The Class is looked up once and cached in
		// the static objectClass.
		columnTable.setDefaultRenderer((objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass), new CellRenderer(this));
	
		JScrollPane sp = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS , JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    sp.getViewport().setBackground(Color.white);
    
		new FBJTableColumnAdjuster(columnTable);
		// The panel listens to the selection so valueChanged can switch Drop on and off.
		columnTable.getSelectionModel().addListSelectionListener(this);

		return sp;
	}

	/**
	 * Ignores the model's cell value, which is always empty, and renders fields of the owner's
	 * index definition at the given row instead.
	 */
	static class CellRenderer extends DefaultTableCellRenderer {
		private final FBJShowLookSeeIndexPanel owner;
	
		CellRenderer(FBJShowLookSeeIndexPanel owner) {
			this.owner = owner;
		}
		
		public Component getTableCellRendererComponent(
                                                   JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
			                                            
			// Passing false for hasFocus draws the focused cell like its neighbours, without a
			// focus border.
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			
			// Add some padding by having a little border.
			if(FBJManager.vers.indexOf("mac") == -1)
				((JLabel)this).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			
			// The column is converted to a model index; the row is used as-is to index
			// owner.indexes.
			switch(table.convertColumnIndexToModel(column)) {
			  
			  case LOOK_SEE_INDEX_NAME:
				  setValue(((FBJLookSeeIndexDefinition)owner.indexes.get(row)).name());
				  break;
        case LOOK_SEE_COLUMN_NAME:
				  setValue(((FBJLookSeeIndexDefinition)owner.indexes.get(row)).columnName());
          break;
        case LOOK_SEE_INDEX_TYPE:
				  setValue(((FBJLookSeeIndexDefinition)owner.indexes.get(row)).type());
				  break;
        case LOOK_SEE_INDEX_OPTIONS:
				  setValue(((FBJLookSeeIndexDefinition)owner.indexes.get(row)).options());
				  break;
				default:
				  setValue(null);
				  break;
			}
			return this;
		}
	}

	private JComponent getButtonPane()
	{
		Box box = Box.createHorizontalBox();
		
		drop = new FBJButton("Drop", this);
		this.create = new FBJButton("Create", this);

		box.add(drop);
		box.add(create);
		
		// Both buttons start disabled: refresh enables Create, and the selection listener enables
		// Drop.
		create.setEnabled(false);
		drop.setEnabled(false);
		
		return box;
	}
	
	private void refresh()
	{
		tableDefinition.refresh();
		indexes = tableDefinition.lookSeeIndexDefinitions();
		// Only the row count is set; the renderer supplies the text, so the count must equal the
		// list size.
		columnModel.setRowCount(indexes.size());
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
    // Create is enabled only when the table has char columns, and this method never disables it
    // again.
    if(tableDefinition.charColumnNames().size() > 0)
		  create.setEnabled(true);
	}
	
	private void dropIndexes()
	{
		// Issues one statement per selected row; a failed drop shows error dialog 22 or prints the
		// message, and the loop continues.
		int selRows[] = columnTable.getSelectedRows();
		for(int i=0; i<selRows.length; i++)
		{
			FBJLookSeeIndexDefinition indexDef = (FBJLookSeeIndexDefinition)indexes.get(selRows[i]);
			try
			{
			  connection.execute("alter table "+tableDefinition.qualifiedName()+" drop index \""+tableDefinition.schemaName()+"\".\""+indexDef.name()+"\";");
			}
      catch(SQLException e)
			{
			  connection.showErrorDialog(this, e, 22);
      }
			catch(Exception e)
			{
			  System.out.println("Exception: "+e.getMessage());
      }
    }
	}
  //</Look & See>
	
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events from a drag in progress are skipped, and only the final selection is
		// handled.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		if(columnTable.getSelectedRowCount() == 0)
		{
			drop.setEnabled(false);
		}
		else
		{
			drop.setEnabled(true);
		}
    }
    
	public void actionPerformed(ActionEvent ai)
	{
		String cmd = ai.getActionCommand();
		// Create asks the parent with prompt 13, and Drop with prompt 12. The action runs only
		// when the prompt returns true.
		if (cmd == "Create" && parent.promptForEdit(13))
		{
			  new FBJNewLookSeeIndexPanel(parent, tableDefinition);
			refresh();
		}
		else if(cmd == "Drop" && parent.promptForEdit(12))
		{
        String drop;
        // Prompt 22 is used for a single selected index and 23 for several.
        if(columnTable.getSelectedRowCount() == 1) drop = parent.promptForDrop(22);
        else drop = parent.promptForDrop(23);
          
        if(drop != "Cancel") {
          dropIndexes();
          refresh();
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
      // A missing class is rethrown as NoClassDefFoundError, so callers do not have to handle a
      // checked exception.
      throw (NoClassDefFoundError)(new NoClassDefFoundError(e.getMessage()));
    }

    return cls;
  }
  
}
