/*
 * Shows a JDBC ResultSet in a read-only Swing table and saves BLOB or CLOB values to files. The
 * constructor reads the metadata and column names, then calls setData, which copies rows into the
 * DefaultTableModel's data vector until the fetch limit. fetch pulls the next batch from the same
 * cursor, and refreshData swaps in a new ResultSet. Once the cursor is drained, it goes to the
 * shared connection's closeResultSet. The timer covers each batch, and CellRenderer uses the same
 * metadata to show LOB columns as download links with their size.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJResultSetTable extends JTable implements FBJConstants  {
	private ResultSet rs;
	private ResultSetMetaData rsmd;
	private int columnCount;
	private Vector columnNames;
	private DefaultTableModel model;
	private boolean moreRows = true;
	private FBJSharedConnection connection;
	private JFrame parent;
	private FBJTimer timer;
	
	public FBJResultSetTable(FBJSharedConnection connection,
										ResultSet rs,
										java.lang.Object[] columnNames,
										JFrame parent) {
		super();
		
		this.connection = connection;
		this.parent = parent;
		
		timer = new FBJTimer();

		setDefaultRenderer(Object.class, new CellRenderer());
		getTableHeader().setDefaultRenderer(new HeaderRenderer());
	
		setIntercellSpacing(new Dimension(0,1));
		setGridColor(Color.white);
		
		this.setDragEnabled(true);

		// JTable's no-argument constructor installs a DefaultTableModel, so this cast holds;
		// setData writes rows straight into this model's data vector.
		model = (DefaultTableModel)getModel();
	  try {
			this.rs = rs;
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			setColumnNames(columnNames);
			// True when the cursor may still hold rows beyond the first batch.
			moreRows = setData(false);
    } catch ( Exception e ) {
			e.printStackTrace();
    	System.out.println( e.getMessage() );
   	}
		if (!FBJCommon.ismac()) {
			// Repaints the selected row when focus changes, because setTableCellColors colours
			// selected cells by whether the table owns focus.
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent fe) {
					int selectedRow = getSelectedRow();
					if (selectedRow >= 0) {
						((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
					}
				}
				public void focusLost(FocusEvent fe) {
					int selectedRow = getSelectedRow();
					if (selectedRow >= 0) {
						((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
					}
				}
			});
		}
	}

	public boolean moreRows() {
		return moreRows;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Needs rsmd and columnCount set first when no names are passed; metadata columns are 1-based,
	 * hence i + 1.
	 */
	public void setColumnNames(java.lang.Object[] columnNames) throws Exception {
		this.columnNames = new Vector();
		if (columnNames != null) {
			for (int i = 0; i < columnNames.length; i++) {
				this.columnNames.add(columnNames[i]);
			}
		} else {
			for (int i = 0; i < columnCount; i++) {
				this.columnNames.add(rsmd.getColumnName(i + 1));
			}
		}
	}
	
	/**
	 * Only a Clob or Blob opens a file dialog; any other value leaves fileName and fos null, so
	 * nothing is read or written. Exceptions while opening or reading are swallowed, and the
	 * streams are still closed at the end.
	 */
	public static void doDownloadLOB(JFrame parent,
																	Object lob,
																	FBJLabel label,
																	JPanel cardPanel,
																	CardLayout cardLayout,
																	JProgressBar progressBar) {
		String fileName = null;
		FileDialog fileDialog = null;
		FileOutputStream fos = null;
		InputStream is = null;
		long lobLength=0;

		if (lob instanceof Clob) {
			fileDialog = new FileDialog(parent, "Download CLOB");
		} else if (lob instanceof Blob) {
			fileDialog = new FileDialog(parent, "Download BLOB");
		}
		if (fileDialog != null) {
			fileDialog.setDirectory(System.getProperty("user.dir"));
			// On macOS the dialog picks a directory; the path is built from it plus
			// lob.toString(), and FBJSaveAsFileDialog returns the final name. The property is
			// reset right after so later dialogs pick files again.
			if (FBJManager.vers.indexOf("mac") != -1) {
				System.setProperty("apple.awt.fileDialogForDirectories", "true");
				fileDialog.setVisible(true);
				System.setProperty("apple.awt.fileDialogForDirectories", "false");
				if (fileDialog.getFile() != null) {
					fileName = fileDialog.getDirectory()
										+ fileDialog.getFile()
										+ System.getProperty("file.separator")
										+ lob.toString();
					fileName = new FBJSaveAsFileDialog(parent, fileName).getFileName();
				}
			} else {
				fileDialog.setVisible(true);
				if (fileDialog.getFile() != null) {
					fileName = fileDialog.getDirectory() + fileDialog.getFile();
				}
			}
		}
		if (fileName != null) {
			try {
				fos = new FileOutputStream(fileName);
	    } catch ( Exception e ) {}
		}
		try {
			if (lob instanceof Clob) {
				is = ((Clob)lob).getAsciiStream();
				lobLength = ((Clob)lob).length();
				label.setText("Downloading CLOB:");
			} else if (lob instanceof Blob) {
				is = ((Blob)lob).getBinaryStream();
				lobLength = ((Blob)lob).length();
				label.setText("Downloading BLOB:");
			}
    } catch ( Exception e ) {}
		if (fos != null && is != null) {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int total = 0;
			byte parts[] = null;
			// Values over 262144 bytes are copied in 256 KB chunks while the progress card is
			// shown. A 1,000,000-byte BLOB takes three full chunks and then 213568 bytes, and the
			// bar ends at its maximum.
			if (lobLength > 256 * 1024) {
				cardLayout.show(cardPanel, "Progress");
				progressBar.setMaximum((int)lobLength);
				parts = new byte[256 * 1024];
				int readin = 0;
				try {
					readin = 0;
					do {
						readin = is.read(parts, 0, 256 * 1024);
						if (readin != -1) {
							fos.write(parts, 0, readin);
			        total += readin;
			      	progressBar.setValue(total);
						}
		      } while (readin != -1);
		   } catch ( Exception e ) {
		   }
	 		// Restores the button card and resets the bar for the next download.
	 		cardLayout.show(cardPanel, "Buttons");
	 		progressBar.setValue(0);
			} else {
    		// Smaller values are read into one buffer of exact length; the loop covers reads that
    		// return fewer bytes than asked for and stops at end of stream.
    		parts = new byte[(int)lobLength];
				try {
					int readin = 0;
					while (total < (int)lobLength
								&& (readin = is.read(parts, total, (int)lobLength - total)) != -1) {
						total += readin;
					}
					fos.write(parts, 0, total);
		   } catch ( Exception e ) {
		   }
			}
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		try { if (fos != null) fos.close(); } catch (Exception e) {}
		try { if (is != null) is.close(); } catch (Exception e) {}
	}

	/**
	 * Returns true only when the loop stopped at the fetch limit, so rows may remain. When
	 * rs.next() returns false the result set is closed. If the limit falls exactly on the last
	 * row, it still returns true, and the next call adds no rows and then closes.
	 */
	private boolean setData(boolean ignoreLimit) throws Exception {
		Vector elements = null;
		int row = 1;
		int fetchLimit = FBJManager.prefs.getFetchLimit();
		// The same preference is both the JDBC fetch-size hint and the batch size.
		rs.setFetchSize(fetchLimit);
		// With append on, new rows extend the rows already shown; otherwise the model gets a fresh
		// empty vector.
		if (FBJManager.prefs.getAppendResult()) {
			elements = model.getDataVector();
			model.setColumnIdentifiers(columnNames);
		}
		if (elements == null) {
			elements = new Vector();
			model.setDataVector(elements, columnNames);
		}
		int oldSize = elements.size();
		boolean newRows = false;
		// Row count at which this batch stops, e.g. 100 rows already shown and a limit of 50 gives
		// 150.
		int maxRow = fetchLimit + oldSize;
		timer.start();
		Vector newRow;
		while (newRows = rs.next()) {
 			newRow = new Vector();
			for (int i = 0; i < columnCount; i++) {
		  	int type = rsmd.getColumnType(i + 1);
		  	switch (type) {
		  		// BIT and binary columns are stored as hex text in angle brackets; other columns
		  		// keep the driver's object, so Blob and Clob values stay live for the renderer and
		  		// for downloads.
		  		case Types.BIT : 
		  		case Types.BINARY : 
		  		case Types.VARBINARY : 
		  			newRow.add(new String("<" + FBJCommon.bytesToHexString(rs.getBytes(i + 1)) + ">"));
		  			break;
		  		default : 
		  			newRow.add(rs.getObject(i + 1));
		  			break;
		  	}
			}
			elements.add(newRow);
			// Don't fetch more than limit if not specified to ignore limit
			if (!ignoreLimit && FBJManager.prefs.getFetchContinuation() == 0
														&& elements.size() == maxRow) {
				break;
			}
		}
		timer.stop();

		// Close the result set if no more rows
		if (!newRows) {
			connection.closeResultSet(rs);
		}
		
		// Rows went into the vector directly, so the table is scrolled to the first new row and
		// that row is selected before listeners hear of the change.
		if (elements.size() > oldSize) {
			scrollRectToVisible(getCellRect(oldSize, 0, true));
			clearSelection();
			setRowSelectionInterval(oldSize, oldSize);
			model.fireTableDataChanged();
		}
			
		return newRows;
	}
	
	/**
	 * Returns the model's own row vector, or null when nothing is selected.
	 */
	public Vector getSelectedElement() {
		int row = getSelectedRow();
		if (row == -1) { return null; }
		Vector rowData = model.getDataVector().get(row);
		return rowData;
	}

	public class CellRenderer extends DefaultTableCellRenderer {
	  public Component getTableCellRendererComponent(JTable table, Object value,
															 boolean isSelected, boolean hasFocus, int row, int column) {
			// hasFocus is passed as false, so cells get no focus border from the base renderer.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			// Metadata is indexed by model column, so the type stays right after the user reorders
			// columns.
			int modelColumn = convertColumnIndexToModel(column);

		  	int type = -1;
			long lobLength = 0;
			try {
				// If metadata fails, type stays -1 and the value shows as plain text.
				type = rsmd.getColumnType(modelColumn + 1);
		  } catch (Exception ex) {
		  	System.out.println("No = " + modelColumn + " Ex = " + ex.getMessage());
		  }
		  if (!isSelected) {
 					setForeground(Color.black);
			}
		  // SQL NULL shows as "Null" in gray, or in white on a selected row off macOS.
		  if (value == null) {
		  	setValue("Null");
				if (isSelected && FBJManager.vers.indexOf("mac") == -1) {
					setForeground(Color.white);
		 		} else {
					setForeground(Color.gray);
		 		}
		  } else {
		  	switch (type) {
		  		case Types.LONGVARBINARY : 
		  		case Types.BLOB : 
		  			try {
		  				// If the value isn't a Blob, the cast fails inside this try and the link
		  				// shows a length of 0.
		  				lobLength = ((Blob)value).length();
		  			} catch (Exception ex) {}
				
						if (isSelected && FBJManager.vers.indexOf("mac") == -1) {
							// White text keeps the link readable against the selection colour off
							// macOS; elsewhere it is blue.
							setValue("<html><u><font color=#ffffff>BLOB : Download ("
														+ FBJCommon.formatBytes(lobLength) 
														+ ")</font></u></html>");
			 			} else {
							setValue("<html><u><font color=#0000ff>BLOB : Download ("
														+ FBJCommon.formatBytes(lobLength) 
														+ ")</font></u></html>");
			 			}
					 	break;
		  		case Types.LONGVARCHAR : 
		  		case Types.CLOB : 
		  			try {
		  				lobLength = ((Clob)value).length();
		  			} catch (Exception ex) {}

			 			if (isSelected && FBJManager.vers.indexOf("mac") == -1) {
							setValue("<html><u><font color=#ffffff>CLOB : Download ("
														+ FBJCommon.formatBytes(lobLength) 
														+ ")</font></u></html>");
			 			} else {
							setValue("<html><u><font color=#0000ff>CLOB : Download ("
														+ FBJCommon.formatBytes(lobLength)
														+ ")</font></u></html>");
			 			}
			 			break;
		  		default : 
		  			break;
		  	}
			}

		 	if (FBJManager.vers.indexOf("mac") == -1) {
				((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		 	}
 			FBJCommon.setTableCellColors(c, isSelected, table.isFocusOwner());
	  	return c;
	  }
	}

	/**
	 * Header cells are left-aligned with the look-and-feel header border plus 1 px side padding;
	 * selection and focus are ignored.
	 */
	class HeaderRenderer extends FBJDefaultTableCellRenderer {
  	public HeaderRenderer() {
			setHorizontalAlignment(LEFT);
			setOpaque(true);
			
  		int leftInset = 1;
  		int rightInset = 1;
			setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
														BorderFactory.createEmptyBorder(0,leftInset,0,rightInset)));
 		}
  	
  	public Component getTableCellRendererComponent(JTable table, Object value,
														boolean isSelected, boolean hasFocus, int row, int column) {
  		setValue(value);
  		return this;
  	}
	}

	public boolean fetch(boolean ignoreLimit) {
		// Cleared first, so a failed fetch reports no more rows.
		moreRows = false;
    try {
			moreRows = setData(ignoreLimit);
    } catch ( Exception e ) {
			e.printStackTrace();
    	System.out.println( e.getMessage() );
    }
		if (moreRows) {
			repaint();
		}
		return moreRows;
	}
	
	public String getFetchTime() {
		return timer.toString();
	}

	/**
	 * Keeps the column names from construction; the new result set's names aren't read, only its
	 * column count.
	 */
	public void refreshData(ResultSet rs) {
	  try {
			this.rs = rs;
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			// Clearing first means setData appends to an empty vector even when append is on.
			model.setDataVector(new Vector(), columnNames);
			moreRows = setData(false);
    } catch ( Exception e ) {
			e.printStackTrace();
    	System.out.println( e.getMessage() );
   	}
		repaint();
	}
	
}
