/*
 * Shows a JDBC ResultSet in a non-editable table and reads its rows in pages. The constructor and
 * refreshData read the metadata, set the column names and call setData(false) to load the first
 * page, and fetch(all) loads the next page or everything that is left. setData reads
 * FBJManager.prefs: the fetch limit sets both the JDBC fetch size and the page size, the append
 * flag keeps rows already in the model, and a non-zero fetch continuation turns paging off. When
 * the cursor runs out, the result set is closed through the shared connection, and moreRows
 * reports whether a further fetch can still return rows.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
* Table used to display result sets
*/
public class FBJResultSetTable extends JTable implements FBJConstants {

    private ResultSet rs;
    private ResultSetMetaData rsmd;
    private DefaultTableModel model;
    private Vector columnNames;
    private int columnCount;
    /**
     * Stays true until a read reaches the end of the cursor.
     */
    private boolean moreRows = true;
    private FBJSharedConnection connection;

	public FBJResultSetTable(FBJSharedConnection connection, ResultSet rs, 
							 Object [] columnNames) {
    
    	super();
    	    	
        this.connection = connection;
        
        this.setDefaultRenderer(Object.class, new CellRenderer(this));
        this.getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
        this.setIntercellSpacing(new Dimension(0, 1));
        this.setGridColor(Color.white);
        this.setDragEnabled(true);
        
        // init model
        model = (DefaultTableModel) this.getModel();
                
        // Exceptions are printed and swallowed, which can leave the table empty.
        try {
            
            this.rs = rs;

			// get meta data
            rsmd = rs.getMetaData();
            columnCount = rsmd.getColumnCount();

            setColumnNames(columnNames);
            moreRows = setData(false);
                       
        } catch (Exception ex) {
        	ex.printStackTrace();
            System.out.println(ex.getMessage());
            
        }
    } 
    
    public boolean moreRows() {
    	return (moreRows);
    }
    
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        return false;
    }
    
	public void setColumnNames(Object [] columnNames) throws Exception {
		// generate column name array   
		this.columnNames = new Vector<String>();     
		if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                this.columnNames.add(columnNames[i]);
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                // JDBC column indexes start at 1.
                this.columnNames.add(rsmd.getColumnName(i + 1));
            }
        }
	}

    /**
     * Returns true when the page limit stopped the loop while rows may remain, and false when
     * rs.next() ran out.
     */
    private boolean setData(boolean all) throws Exception {
        
        boolean moreRows = true;  
        int rowCount = 1;
        int fetchSize = FBJManager.prefs.getFetchLimit();
        rs.setFetchSize(fetchSize);
        
        // keep the existing rows when results are appended
        Vector newData = null;
        // With append on, the model's existing row vector is reused, and resetting the identifiers
        // keeps its rows.
        if (FBJManager.prefs.getAppendResult()) {
        	newData = model.getDataVector();
        	model.setColumnIdentifiers(columnNames);
        }
        // Otherwise a fresh vector replaces every row in the model.
        if (newData == null) {
        	newData = new Vector();
        	model.setDataVector(newData, columnNames);
        }
        int startFetch = newData.size();    
        // For example, with a limit of 50 and 120 rows already kept, reading stops after row 170.
        // A limit of 0 makes endFetch equal startFetch, the size never matches it again, and every
        // row is read.
        int endFetch = startFetch + fetchSize;  
        // check if there are rows
        while (moreRows = rs.next()) {

            // process row
            Vector rowData = new Vector();
            for (int i = 0; i < columnCount; i++) {
                
                rowData.add(rs.getObject(i + 1));
            }
            // Rows are added to the vector directly, which raises no model event;
            // fireTableDataChanged below announces them.
            newData.add(rowData);
            
            // check if we have fetched fetch size
            if (all == false &&  FBJManager.prefs.getFetchContinuation() == 0) {
            	// If a page ends exactly on the last row, moreRows stays true, and the next fetch
            	// reads nothing and then closes the set.
            	if (newData.size() == endFetch) {
            		break;
            	}
            }
        } // while
        
        if (moreRows == false) {
        	// close result set now that we have fetched it all and will never
        	// refer to it again
        	connection.closeResultSet(rs);
        }
        
        // now add new data 
        if (newData.size() > startFetch) {
        	// Scrolls to the first row added in this call and selects it.
        	this.scrollRectToVisible(this.getCellRect(startFetch, 0, true));
        	this.clearSelection();
        	this.setRowSelectionInterval(startFetch, startFetch);
        	model.fireTableDataChanged();
        }
                
        return moreRows;
    }
    
    public Vector getSelectedElement() {
    	
    	int row = getSelectedRow();
    	if (row == -1) return null;
    	// Returns the raw row vector, in the same column order as the metadata.
    	Vector data = (Vector) model.getDataVector();
    	
    	return (Vector) data.get(row);    	
    }
    
    public boolean fetch(boolean all) {
       
        // Starts at false so that a failed read reports no more rows.
        moreRows = false;
        try {
            moreRows = setData(all);
                  
        } catch (Exception ex) {
        	ex.printStackTrace();
            System.out.println(ex.getMessage());
            
        }
        if (moreRows) {
       		this.repaint();
       	}
       	return (moreRows);
    }
    
  
    /**
     * The new set gets the column names set at construction, and its rows always start empty, even
     * with append on, because the vector is replaced before setData runs.
     */
    public void refreshData(ResultSet rs) {
    	 try {
            
            this.rs = rs;

			// get meta data
            rsmd = rs.getMetaData();
            columnCount = rsmd.getColumnCount();
			
			model.setDataVector(new Vector(), columnNames);
            moreRows = setData(false);
                       
        } catch (Exception ex) {
        	ex.printStackTrace();
            System.out.println(ex.getMessage());
            
        }
        this.repaint();
    }
    
     public static class CellRenderer extends DefaultTableCellRenderer {

        private final FBJResultSetTable resultSetTable;

        public CellRenderer(FBJResultSetTable resultSetTable) {
            this.resultSetTable = resultSetTable;
        }

  
        public Component getTableCellRendererComponent(	JTable table, Object value,
                														boolean isSelected, 
                														boolean hasFocus, 
                														int rowIndex, 
                														int vColIndex) {

            Component c = super.getTableCellRendererComponent(table, value, isSelected, false,
                    rowIndex, vColIndex);

            // The renderer label is reused for every cell, so the colour must be reset after a
            // null cell has turned it gray.
            if (!isSelected) setForeground(Color.black);
            if (value == null) {
               // SQL NULL values are shown as the word Null in gray.
               setValue("Null");
               setForeground(Color.gray);
            }
            // Cells get 4 pixels of padding on each side unless FBJManager.vers contains "mac".
            if (FBJManager.vers.indexOf("mac") == -1) {
              ((JLabel) c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            }
            return c;
        }
    }
    
    static class HeaderRenderer extends DefaultTableCellRenderer {

        private final FBJResultSetTable resultSetTable;

        public HeaderRenderer(FBJResultSetTable resultSetTable) {
            this.resultSetTable = resultSetTable;
            setHorizontalAlignment(LEFT);
            setOpaque(true);
            
            // Adds 1 pixel of padding on each side inside the look-and-feel's header border.
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), 
            											 BorderFactory.createEmptyBorder(0, 1, 0, 1)));
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setValue(value);
            return this;
        }
    }
}
