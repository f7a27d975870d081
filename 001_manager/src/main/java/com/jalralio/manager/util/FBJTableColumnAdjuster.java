package com.jalralio.manager.util;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * This class handles managing the sizing of column width in a table. The
 * adjustColumns method widens or narrows the last column so the table fits
 * in the available space, without making it narrower than its original
 * preferred width.
 *
 */
public class FBJTableColumnAdjuster implements ComponentListener
{
	private JTable table;
	private int[] originalWidths;
   
	public FBJTableColumnAdjuster(JTable table)
	{
		if (table.getParent() == null)
		{
			throw new IllegalStateException("add table to JScrollPane before constructing TableColumnAdjuster");
		}

		table.getParent().getParent().addComponentListener(this);
		table.addComponentListener( this );

		this.table = table;
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
		resetColumnWidths();
		adjustColumns();
	}
   
	public void componentResized(ComponentEvent e) 
	{
		adjustColumns();
	}

	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

	//  Remember the current preferred width of every column
  
	private void resetColumnWidths() 
	{
		originalWidths = new int[table.getColumnCount()];
		for (int i = 0; i < table.getColumnCount(); i++)
			originalWidths[i] = table.getColumnModel().getColumn(i).getPreferredWidth();
	}
  
	private void adjustColumns()
	{
		int lastColumn = table.getColumnCount() - 1; 

		if (lastColumn < 0)
			return;
 	
		if (lastColumn >= originalWidths.length)
			resetColumnWidths();

		int last_width = table.getColumnModel().getTotalColumnWidth();
		int table_width = table.getParent().getWidth();
        
		TableColumn lc = table.getColumnModel().getColumn(lastColumn);
		int lcw = lc.getWidth();
       
		if (last_width < table_width)
		{
			lc.setPreferredWidth(lcw + table_width - last_width);
			lc.setWidth(lcw + table_width - last_width);
		}
		else if (last_width > table_width)
		{
			int posW = originalWidths[lastColumn];
			int adjWidth = table_width - (last_width - lcw);
			if (adjWidth < posW)
				adjWidth = posW;

			lc.setPreferredWidth(adjWidth);
			lc.setWidth(adjWidth);
		}
	}

	//  Called by the panes after the table's columns or contents change
	public void resetColumns()
	{
		resetColumnWidths();
	}

	public void doLayout()
	{
		adjustColumns();
	}
}
