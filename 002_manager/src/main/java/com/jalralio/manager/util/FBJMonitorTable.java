/*
 * Lists monitored databases as table rows and keeps them current by observing each
 * FBJDatabaseEntry. The table registers itself as observer when entries arrive through the
 * constructor or addElement, and unregisters when rows are removed. On each change, update redraws
 * the entry's row and, if that entry is selected, notifies the parent pane through stateChanged.
 * The nested renderer draws each of the five columns from the row's entry rather than from the
 * cell value.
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Custom resources: non<br>
 * Custom localizations: non
 * 
 * @see Observer
 * @see FBJManager
 * @see FBJTable
 */
public class FBJMonitorTable extends FBJTable implements Observer {

	FBJMonitorDatabasePane parent;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent pane
	 * @param data
	 *            database entries
	 * @param columnNames
	 *            column titles
	 */
	public FBJMonitorTable(FBJMonitorDatabasePane parent, Vector data, Vector columnNames) {
		// data must hold only FBJDatabaseEntry objects and columnNames at least five titles, since
		// the cast loop below and initColumnSizes depend on both.
		super(data, columnNames);

		this.parent = parent;

		setGridColor(Color.white);
		setDefaultRenderer(Object.class, new CellRenderer());

		initColumnSizes();

		for (int i = 0; i < data.size(); i++) {
			((FBJDatabaseEntry) data.get(i)).addObserver(this);
		}
	}

	/**
	 * Remove selected entry from the table.
	 */
	public void removeSelectedRow() {
		int selRow = this.getSelectedRow();
		// Returns at once when nothing is selected (-1); otherwise the entry is unobserved first,
		// so later changes to it no longer reach update.
		if (selRow == -1) {
			return;
		}
		((FBJDatabaseEntry) data.get(selRow)).deleteObserver(this);

		super.removeSelectedRow();
		repaint();
	}

	/**
	 * Remove all selected entries from the table.
	 */
	public void removeSelectedRows() {
		int[] rows = this.getSelectedRows();
		// getSelectedRows gives indices in ascending order, so removing from the highest down
		// keeps the lower indices valid: for rows {1, 3}, index 3 goes first and index 1 still
		// names the same entry.
		for (int i = rows.length - 1; i >= 0; i--) {
			((FBJDatabaseEntry) data.remove(rows[i])).deleteObserver(this);
		}
		clearSelection();
		repaint();
	}

	/**
	 * Add database entry to this table
	 * 
	 * @param db
	 *            database
	 */
	public void addElement(FBJDatabaseEntry db) {
		String host = db.getHost();
		String dbName = db.getDatabase();
		FBJDatabaseEntry cur;

		// Skips duplicates: the host must match exactly but the database name ignores case, so
		// "Sales" on host a matches "sales" on a but not on "A".
		for (int i = 0; i < getRowCount(); i++) {
			cur = (FBJDatabaseEntry) getElementAt(i);
			if (cur.getHost().equals(host) && cur.getDatabase().compareToIgnoreCase(dbName) == 0) {
				return;
			}
		}

		// Preferences are updated only for entries that pass the duplicate check above.
		FBJManager.prefs.addRegisteredHostName(host);
		FBJManager.prefs.addMonitoredDatabase(dbName, host);

		super.addElement(db);
		db.addObserver(this);
	}

	/**
	 * Update an element when it changes state.
	 * 
	 * @param o
	 *            the database entry
	 */
	public void update(Observable o, Object arg) {
		FBJDatabaseEntry fo = (FBJDatabaseEntry) o;

		// Only the changed entry's row is redrawn, found by identity; an entry no longer in the
		// table fires no row event.
		for (int i = 0; i < getRowCount(); i++) {
			if (getElementAt(i) == fo) {
				((AbstractTableModel) getModel()).fireTableRowsUpdated(i, i);
				break;
			}
		}

		if (o == getSelectedDatabaseElement()) {
			parent.stateChanged();
		}
	}

	/**
	 * Get Selected database element
	 * 
	 * @return database value
	 */
	public FBJDatabaseEntry getSelectedDatabaseElement() {
		return (FBJDatabaseEntry) super.getSelectedElement();
	}

	/**
	 * Get status of selected database
	 * 
	 * @return status value
	 */
	public int getStatus() {
		return ((FBJDatabaseEntry) this.getSelectedElement()).getStatus();
	}

	/** Get selected host name */
	public String getHost() {
		return (((FBJDatabaseEntry) this.getSelectedElement()).getHost());
	}

	/** Get selected database name */
	public String getDatabase() {
		return (((FBJDatabaseEntry) this.getSelectedElement()).getDatabase());
	}

	/** Initialize the table column widths */
	private void initColumnSizes() {
		// Columns 0, 3 and 4 are fixed at 21, 50 and 65 pixels and cannot be resized; columns 1
		// and 2 only get preferred widths of 100 and 80.
		TableColumnModel tcm = this.getColumnModel();
		TableColumn colum = null;

		colum = tcm.getColumn(0);
		colum.setMinWidth(21);
		colum.setMaxWidth(21);
		colum.setResizable(false);

		colum = tcm.getColumn(1);
		colum.setPreferredWidth(100);

		colum = tcm.getColumn(2);
		colum.setPreferredWidth(80);

		colum = tcm.getColumn(3);
		colum.setMinWidth(50);
		colum.setMaxWidth(50);
		colum.setResizable(false);

		colum = tcm.getColumn(4);
		colum.setMinWidth(65);
		colum.setMaxWidth(65);
		colum.setResizable(false);
	}

	public class CellRenderer extends DefaultTableCellRenderer {
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 * java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// hasFocus is passed as false so the default focus border is never drawn around a
			// cell.
			Component thisObj = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

			if (data.size() > 0) {
				FBJDatabaseEntry cur = (FBJDatabaseEntry) data.get(row);

				// One renderer component paints every cell, so the foreground is reset to black
				// here; otherwise the gray set for an earlier status-0 port cell would carry over
				// to later cells.
				if (!isSelected) {
					setForeground(Color.black);
				}

				// The model index is used so that moving columns in the view does not change which
				// field of the entry a column shows.
				switch (table.convertColumnIndexToModel(column)) {
				case 0:
					setIcon(cur.getSmallIcon());
				break;
				case 1:
					setIcon(null);
					setValue(cur.getDatabase());
				break;
				case 2:
					setIcon(null);
					setValue(cur.getHost());
				break;
				case 3:
					setIcon(null);
					if (cur.getStatus() == 0) {
						setForeground(Color.gray);
					}
					setValue(cur.getPortString());
				break;
				case 4:
					setIcon(null);
					setValue(cur.getStatusString());
				break;
				}
			}
			FBJCommon.setTableCellColors(thisObj, isSelected, table.isFocusOwner());

			if (FBJManager.vers.indexOf("mac") == -1)
				((JLabel) thisObj).setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

			return thisObj;
		}
	}
}
