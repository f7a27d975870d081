/*
 * A read-only Swing table whose model takes its row count and column headers from the two Vectors
 * given to the constructor, so the caller's row Vector stays the live backing store. setData
 * refills that same Vector and fires a data-changed event, while addElement and removeSelectedRow
 * edit it directly. The constructor sets spacing and row height, installs a left-aligned header
 * renderer, then sizes each column to its header.
 */
package com.jalralio.manager.util;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FBJTable extends JTable
{
	// Variables
	protected Vector data;
	protected Vector columnNames;

	// Constructors
	public FBJTable(Vector data, Vector columnNames)
	{
		// Create the Table model
		super(new AbstractTableModel()
		{
			public String getColumnName(int col)
			{
				return columnNames.elementAt(col).toString();
			}
			// Counts read the captured constructor arguments on every call, so edits to those
			// Vectors show once a model event fires.
			public int getRowCount()
			{
				return data.size();
			}
			public int getColumnCount()
			{
				return columnNames.size();
			}
			public Object getValueAt(int row, int col)
			{
				return null;
			}
			public boolean isCellEditable(int row, int col)
			{
				return false;
			} 
		});

		// The fields hold the same Vector instances the model captured, which is what lets the row
		// methods change what the model reports.
		this.data = data;
		this.columnNames = columnNames;
		setIntercellSpacing(new Dimension(0, 1));
		setRowHeight(18);
		// Must come before initColumnSizes, which measures with the header's default renderer;
		// swapped, columns would be sized with the stock renderer.
		getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
		initColumnSizes(columnNames);
	}

	//--------------------------------------------------------------//
	// Methods			
	//--------------------------------------------------------------//

	public boolean isCellEditable(int row,int col)
	{
		// Un-editable
		return false;
	}

	public void setData(Vector new_data)
	{
		// The table model reads the vector given at construction
		if (data != new_data)
		{
			// Clearing and refilling keeps the Vector the model reads; if new_data is that same
			// Vector, only the event fires.
			data.clear();
			data.addAll(new_data);
		}
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public void setRowSelection(int index)
	{
		setRowSelectionInterval( index, index);
	}

	public void removeSelectedRow()
	{
		int sel = getSelectedRow();
		if (sel == -1)
			return;

		data.removeElementAt(sel);
		clearSelection();
	}

	public void addElement(Object o)
	{
		data.add(o);
	}

	public Object getSelectedElement()
	{
		int sel=getSelectedRow();
		if (sel == -1)
			return null;

		return data.get(sel);
	}

	public Object getElementAt(int index)
	{
		if (index >= 0 && index < data.size())
		{
			return data.get(index);
		}
		return null;
	}

	public void  setValueAt(Object obj, int row, int col)
	{
		// col is taken as a model index and turned into a view index, since super maps the view
		// column back: with model column 2 dragged to view position 0, super gets 0 and writes
		// model column 2.
		super.setValueAt(obj, row, convertColumnIndexToView(col));
	}

	//--------------------------------------------------------------//
	// Layout Methods			
	//--------------------------------------------------------------//

	private void initColumnSizes(Vector columnNames)
	{
		TableModel model = getModel();
		TableColumnModel columnModel = getColumnModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;

		TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();

		for (int i = 0; i < columnNames.size(); i++)
		{
			column = columnModel.getColumn(i);

			comp = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			// The width is the larger of the header's preferred width and the name drawn by the
			// default cell renderer.
			comp = getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(this, columnNames.get(i), false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;	

			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
	}

	//--------------------------------------------------------------//
	// HeaderRenderer			
	//--------------------------------------------------------------//
	static class HeaderRenderer extends DefaultTableCellRenderer
	{
		private final FBJTable table;

		public HeaderRenderer(FBJTable table)
		{
			this.table = table;	
			setHorizontalAlignment(SwingConstants.LEFT);
			setOpaque(true);
			setBorder(BorderFactory.createCompoundBorder(
			UIManager.getBorder("TableHeader.cellBorder"),
			BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		}

		public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
		{ 
			setValue(value);
			return this;
		}
	}


}
