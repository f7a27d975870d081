/*
 * A two-column, single-selection table without a header that shows the items of a Vector. Column 0
 * shows the item for each row and column 1 shows a narrow arrow icon. The constructor sizes a
 * default model to the vector but puts no values in it; the inner renderer reads the vector
 * directly, so the vector and the model's row count are kept in step through refresh. When
 * FBJCommon.ismac() is false, focus changes repaint the selected row so its colours follow the
 * table's focus.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.images.FBJImageLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJBrowser extends JTable {

	private Vector data;
	
	public FBJBrowser(Vector data) {
		// The model created here has empty cells and is a DefaultTableModel, which refresh relies
		// on when it casts.
		super(data.size(), 2);
		this.data = data;
		setIntercellSpacing(new Dimension(0, 1));
	  setRowHeight(16);
	  setTableHeader(null);
	  getColumnModel().getColumn(1).setMaxWidth(15);
	  setGridColor(Color.white);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		try {
	    setDefaultRenderer(Class.forName("java.lang.Object"), new FBJSchemaNameBrowserRenderer());
		} catch (Exception e) {
		  System.out.println(e.getMessage());
		}
		if (! FBJCommon.ismac()) {
			// Firing a row update makes the renderer run again, so setTableCellColors gets the new
			// value of isFocusOwner.
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {	
					int row = getSelectedRow();
					if (row>=0) {
						((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
					}
				}	
				public void focusLost(FocusEvent e) {
					int row = getSelectedRow();
					if (row>=0) {
						((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
					}
				}
			});
		}

  	
	}

	public Object getValue() {
		// With nothing selected, getSelectedRow is -1 and Vector.get throws.
		return data.get(getSelectedRow());		
	}
	
	
	public Object getValueAt(int row) {
		// A row past the end gives null, for example row 4 of a 3-item vector.
		return row<data.size() ? data.get(row) : null;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;	
	}

  public void refresh(Vector data) {
    DefaultTableModel model = (DefaultTableModel)getModel();
    this.data = data;
    // This grows or trims the model to the new vector's size; for example, going from 5 rows to 3
    // drops rows 3 and 4.
    model.setRowCount(data.size());
    model.newDataAvailable(new TableModelEvent(model));
    repaint();
  }


  public void setRowSelection(int rowIndex) {
      setRowSelectionInterval( rowIndex, rowIndex );
  }  
  
  public class FBJSchemaNameBrowserRenderer extends DefaultTableCellRenderer {
    private ImageIcon[] img = new ImageIcon[2];
    
    public FBJSchemaNameBrowserRenderer() {
      super();
      try {
        img[0] = new ImageIcon( FBJImageLocator.class.getResource( "arrow.png" ));
        img[1] = new ImageIcon( FBJImageLocator.class.getResource( "selectedarrow.png" ));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passing false for hasFocus means the renderer never draws the focused-cell border.
			Component cell = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			// The cell's own value is empty, so the text comes from the vector at the view row.
			if (table.convertColumnIndexToModel(column)==0) {
				setValue(data.get(row));
			}		
      if (table.convertColumnIndexToModel(column)==1) {
        if (isSelected) {
          setIcon(img[0]);	
        } else {
          setIcon(img[1]);
        }
      } else {
        setIcon(null);
      }
      // Colours depend on both the selection and whether the table owns focus.
      FBJCommon.setTableCellColors(cell, isSelected, table.isFocusOwner());
			return cell;
		}
  }

}
