/*
 * A read-only Swing table that shows license rows, each stored as an Object array in a Vector,
 * with column titles taken from a second Vector. Both constructors install the same cell and
 * header renderers. setData then wraps the current row Vector in a new table model that reads the
 * fields on every call. Cells whose value equals "Unlicensed" are drawn in red.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FBJLicenseTable extends JTable {

	Vector data;
	Vector columnNames;

	public FBJLicenseTable(Vector theColumnNames) {
		// The Object class is loaded by name once and cached in the static field. Because
		// AbstractTableModel reports Object for every column, this renderer is used for all cells.
		setDefaultRenderer(
			objectClass == null
				? objectClass = loadClass("java.lang.Object")
				: objectClass,
			new CellRenderer(this));
		setIntercellSpacing(new Dimension(0, 1));
		setRowHeight(18);
		getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
		setGridColor(java.awt.Color.white);
		// No model is built here, so no rows appear until setData is called.
		columnNames = theColumnNames;
	}

	public FBJLicenseTable(Vector theData, Vector theColumnNames) {
		setDefaultRenderer(
			objectClass == null
				? objectClass = loadClass("java.lang.Object")
				: objectClass,
			new CellRenderer(this));
		setIntercellSpacing(new Dimension(0, 1));
		setRowHeight(18);
		getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
		setGridColor(java.awt.Color.white);
		columnNames = theColumnNames;
		setData(theData);
	}

	public void setRowSelection(int theSelected) {
		setRowSelectionInterval(theSelected, theSelected);
	}

	public void setData(Vector theData) {
		data = theData;
		// The model reads data and columnNames live, but nothing here fires model events, so
		// changes made in place to the Vectors need setData or a repaint before they show.
		setModel(new AbstractTableModel() {
			public String getColumnName(int theColumn) {
				return columnNames.elementAt(theColumn).toString();
			}
			public int getRowCount() {
				return data.size();
			}
			public int getColumnCount() {
				return columnNames.size();
			}
			public Object getValueAt(int row, int col) {
				// Each row must be an Object[] with at least as many entries as there are column
				// names, or this cast or index fails.
				return ((Object[]) data.elementAt(row))[col];
			}
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		});
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static class CellRenderer extends DefaultTableCellRenderer {

		private final FBJLicenseTable table;

		CellRenderer(FBJLicenseTable theTable) {
			table = theTable;
		}

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

			// Cell values must be non-null because equals is called on them. The colour is set
			// before super runs, and the superclass may override it for selected rows.
			if (value.equals("Unlicensed")) {
				setForeground(Color.red);
			} else {
				setForeground(Color.black);
			}

			// hasFocus is forced to false, so no cell ever draws the focus border.
			Component component =
				super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					false,
					row,
					column);

			// Off Mac, where vers lacks "mac", 4-pixel left and right padding is added.
			if (FBJManager.vers.indexOf("mac") == -1) {
				((JLabel) component).setBorder(
					BorderFactory.createEmptyBorder(0, 4, 0, 4));
			}
			return component;
		}
	}

	static class HeaderRenderer extends DefaultTableCellRenderer {

		private final FBJLicenseTable table;

		public HeaderRenderer(FBJLicenseTable theTable) {
			table = theTable;
			setHorizontalAlignment(SwingConstants.LEFT);
			setOpaque(true);
			setBorder(
				BorderFactory.createCompoundBorder(
					UIManager.getBorder("TableHeader.cellBorder"),
					BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		}

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
			// One label instance is reused for every column; only its text changes.
			setValue(value);
			return this;
		}
	}

	static Class objectClass;
}
