/*
 * Displays monitored database entries in a table and keeps it current by observing each entry. The
 * constructor and addElement register the table as an observer of every row's FBJDatabaseEntry,
 * and removeSelectedRow unregisters before removing the row. Each notification repaints the table,
 * and a change in the selected entry is also passed to the parent pane through stateChanged. The
 * nested renderer reads cell text and icons directly from the entries rather than from the cell
 * values.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;
import com.jalralio.manager.monitor.FBJMonitorDatabasePane;

import java.awt.Color;
import java.awt.Component;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FBJMonitorTable extends FBJTable
	implements Observer
{

	/**
	 * Receives stateChanged calls from update.
	 */
	FBJMonitorDatabasePane parent;
	
	

	/**
	 * Reads each cell from the FBJDatabaseEntry at the row index and uses the model column index
	 * to decide which field to show.
	 */
	public static class CellRenderer extends DefaultTableCellRenderer	
	{
		
		private final FBJMonitorTable monitorTable;
		
		public CellRenderer(FBJMonitorTable mt)
		{
			super();
			monitorTable = mt;
		}
		
		
		public Component getTableCellRendererComponent
		(
			JTable  			table, 
			Object 				value,
			boolean 			isSelected, 
			boolean 			isFocused, 
			int 				row, 
			int 				column
		)
		{

			// The focus flag is passed as false, so focused cells draw like the others. The
			// returned component is this renderer itself, so icon and colour settings carry over
			// between cells unless they are reset.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			
			
	
			if(monitorTable.data.size() >0)
			{
			FBJDatabaseEntry entry = (FBJDatabaseEntry)monitorTable.data.get(row);

			// Resets to black because a grey set for an earlier port cell would otherwise remain
			// on the shared component.
			if(!isSelected)
			{
				comp.setForeground(Color.black);
			}

				// columns: 0 icon, 1 database, 2 host, 3 port, 4 status
				switch(table.convertColumnIndexToModel(column))
				{
					case 0:
						setIcon(entry.getSmallIcon());

						break;
						
					// Non-icon columns clear the icon that column 0 left on the shared label.
					case 1:
						((JLabel)comp).setIcon(null);
						setValue(entry.getDatabase());

						break;
						
					case 2:
						((JLabel)comp).setIcon(null);
						setValue(entry.getHost());

						break;
						
					case 3:
						((JLabel)comp).setIcon(null);
						// A status of 0 greys the port text; other statuses keep the default
						// colour.
						if(entry.getStatus() == 0)
						{
							comp.setForeground(Color.gray);
							
						}
						setValue(entry.getPortString());

						break;
						
					case 4:
						((JLabel)comp).setIcon(null);
						setValue(entry.getStatusString());

						break;

				}


			
			}

			
			// When vers does not contain "mac", adds 3 pixels of padding on the left and right.
			if(FBJManager.vers.indexOf("mac") == -1)
				((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
					
			return comp;

		}

		


	}



	
	public FBJMonitorTable(FBJMonitorDatabasePane p, Vector data, Vector header)
	{
		super(data, header);

		parent = p;

		setGridColor(Color.white);
		// Registered for Object, the fallback class, so it renders every column whose class has no
		// more specific renderer.
		setDefaultRenderer(((objectClass==null) ? (objectClass=loadClass("java.lang.Object")):objectClass), new CellRenderer(this));
		
		// Must follow setDefaultRenderer, since the column widths are measured with that renderer.
		initColumnSizes();
		
		for(int i=0;i<data.size();i++)
		{
			FBJDatabaseEntry dbEntry = (FBJDatabaseEntry)data.get(i);
			dbEntry.addObserver(this);
		}
		

	}



	public void removeSelectedRow()
	{

		int sr = getSelectedRow();

		if(sr == -1)
			return;

		// Unregisters before the row is removed, so the entry no longer triggers repaints or
		// stateChanged calls for this table.
		FBJDatabaseEntry dbEntry = (FBJDatabaseEntry)data.get(sr);

		dbEntry.deleteObserver(this);
		
		
		super.removeSelectedRow();
		
		
		this.repaint();

	}


	
	public void addElement(Object o)
	{
		super.addElement(o);

		FBJDatabaseEntry dbEntry = (FBJDatabaseEntry)o;
		
		dbEntry.addObserver(this);

	}


	public void update(java.util.Observable o, Object arg)
	{

		this.repaint();

		//only when selcted dateabase changes its state 
		//notify parent panel (FBJMonitorDatabasePane);
		if(((FBJDatabaseEntry)o) == getSelectedDatabaseElement())
		{
			// Only changes to the selected entry reach the parent; changes to other entries cause
			// just the repaint above.
			parent.stateChanged();

		}
 
		

	}


	public FBJDatabaseEntry getSelectedDatabaseElement()
	{
		return (FBJDatabaseEntry)super.getSelectedElement();
	}

	

	/**
	 * This and the next two accessors cast the selected element, so they expect a row to be
	 * selected.
	 */
	public int getStatus()
	{
		return ((FBJDatabaseEntry)getSelectedElement()).getStatus();
	}



	public String getHost()
	{
		return ((FBJDatabaseEntry)getSelectedElement()).getHost();
	}


	public String getDatabase()
	{
		return ((FBJDatabaseEntry)getSelectedElement()).getDatabase();
	}


	private void initColumnSizes()
	{
		TableModel            tm          = getModel();
		TableCellRenderer     headerRend  = null;
		TableCellRenderer     defaultRend = null;

		TableColumn           tc          = null;

		Component             comp        = null;

		int               cellWidth       = 0;
		int               headerWidth     = 0;
		int               columns         = 0;
		int               column          = 0;

		// One sample string per column, used only to measure width, so the table is expected to
		// have five columns. The first is empty because column 0 gets a fixed width.
		Object[]          longValues      =
		{
			"",
			"aaaaaaaaaaaaaaaaa",
			"aaaaaaaaaaaaaaaaa",
			"aaaaa",
			"aaaaaaa"
		};

		defaultRend = (TableCellRenderer)getTableHeader().getDefaultRenderer();
		headerRend  = (TableCellRenderer)new HeaderRenderer(this);
		columns     = getColumnCount();

		for (column = 0; column < columns; column++)
		{

			tc          = getColumnModel().getColumn(column);
			tc.setHeaderRenderer(headerRend);
			comp        = defaultRend.getTableCellRendererComponent(this, 
				tc.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;
			comp        = getDefaultRenderer(tm.getColumnClass(column)).getTableCellRendererComponent(this,
				longValues[column], false, false, 0, column);
			// Each other column's preferred width is the wider of its header and its sample text.
			cellWidth   = comp.getPreferredSize().width;

			// icon column has a fixed width
			if(column == 0)
			{

				// The icon column is pinned to 21 pixels and cannot be resized.
				tc.setMinWidth(21);
				tc.setMaxWidth(21);
				tc.setResizable(false);

			}
			else
				tc.setPreferredWidth(Math.max(headerWidth, cellWidth));

		}

	}

		    
	/**
	 * Loads a class by name and turns a ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class loadClass(String className)
	{
			try
			{
				return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	}



    static Class objectClass;

}
