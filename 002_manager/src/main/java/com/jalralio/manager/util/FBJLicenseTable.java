/*
 * Read-only, single-selection table that shows rows of Object arrays under the given column names.
 * setData swaps the backing vector and notifies the model, and an anonymous AbstractTableModel
 * reads rows straight from that vector. Cell colors follow the selection and whether the table
 * owns focus. Cells equal to the unlicensed label are drawn in red. Tab can be made to leave the
 * table instead of moving between cells.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * FBJLicenseTable
 *
 * Table class for showing a vector of data belonging to license panes
 *
 */

@SuppressWarnings("unchecked")
public class FBJLicenseTable extends JTable {
  /**
   * Each element is an Object[] indexed by column and needs at least columnNames.size() entries.
   */
  private Vector data;
  private Vector columnNames;
  /**
   * Both constructors set this to true.
   */
  private boolean disableTabEvent;
  private ResourceBundle strings;
  
  public FBJLicenseTable(Vector columnNames) {
    strings = FBJManager.resbundle;
    setDefaultRenderer(Object.class, new CellRenderer());
    setIntercellSpacing(new Dimension(0, 1));
    setRowHeight(18);
    getTableHeader().setDefaultRenderer(new HeaderRenderer());
    setGridColor(Color.white);
    disableTabEvent = true;
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.columnNames = columnNames;
    // setData runs before setTableModel so that data is non-null when the new model is first
    // queried; until then getModel returns JTable's default model, which also extends
    // AbstractTableModel, so the cast holds.
    setData(new Vector(0));
    setTableModel();
  }

  public FBJLicenseTable(Vector data, Vector columnNames) {
    strings = FBJManager.resbundle;
    setDefaultRenderer(Object.class, new CellRenderer());
    setIntercellSpacing(new Dimension(0, 1));
    setRowHeight(18);
    getTableHeader().setDefaultRenderer(new HeaderRenderer());
    setGridColor(Color.white);
    disableTabEvent = true;
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.columnNames = columnNames;
    setData(data);
    setTableModel();
  }

  /**
   * Selects exactly one row; JTable rejects an index outside the table with
   * IllegalArgumentException.
   */
  public void setRowSelection(int row) {
    setRowSelectionInterval(row, row);
  }

  public void setData(Vector data) {
    this.data = data;
    ((AbstractTableModel)getModel()).fireTableDataChanged();
  }
  
  public void setDisableTabEvent(boolean tof) {
    disableTabEvent = tof;
  }
  
  public boolean getDisableTabEvent() {
    return disableTabEvent;
  }  
  
  private void setTableModel() {
    setModel(new AbstractTableModel() {
      public String getColumnName(int column) {
        return columnNames.elementAt(column).toString();
      }
      public int getRowCount() {
        return data.size();
      }
      public int getColumnCount() {
        return columnNames.size();
      }
      public Object getValueAt(int row, int column) {
        return ((Object[])data.elementAt(row))[column];
      }
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    });

    // Cell colors depend on table.isFocusOwner(), so the selected row is repainted whenever focus
    // enters or leaves the table; this is skipped on Mac.
    if (!FBJCommon.ismac()) {
      addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent event) {
          int row;
          if ((row = getSelectedRow()) >= 0) {
            ((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
          }
        }

        public void focusLost(FocusEvent event) {
          int row;
          if ((row = getSelectedRow()) >= 0) {
            ((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
          }
        }
      });
    }
  }

  /**
   * When enabled, every Tab key event is consumed, but only KEY_TYPED moves focus, so one key
   * press moves it once; Shift+Tab moves backwards.
   */
  protected void processKeyEvent(KeyEvent ke) {
    if (disableTabEvent && ke.getKeyChar() == '\t') {
      if (ke.getID() == KeyEvent.KEY_TYPED) {
        KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (ke.isShiftDown())
          mgr.focusPreviousComponent();
        else
          mgr.focusNextComponent();
      }
      ke.consume();
    }
    else
      super.processKeyEvent(ke);
  }  

  class HeaderRenderer extends FBJDefaultTableCellRenderer {
    
    public HeaderRenderer() {
      setHorizontalAlignment(SwingConstants.LEFT);
      setOpaque(true);
      setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),BorderFactory.createEmptyBorder(0, 1, 0, 1)));
    }
    
    /**
     * Header cells ignore selection and focus and show only the column name.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      setValue(value);
      return this;
    }
  }
  
  class CellRenderer extends DefaultTableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      
      // Passing false for hasFocus suppresses the focused-cell border.
      Component result = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

      FBJCommon.setTableCellColors(result, isSelected, table.isFocusOwner());
      
      // Red is set after the shared color setup, so it overrides the foreground chosen there.
      if (value.equals(strings.getString("licensePaneUnLicensedColumnLabel"))) {
        setForeground(Color.red);
      }
      // Padding is added only when the version string does not contain "mac".
      if (FBJManager.vers.indexOf("mac") == -1) {
        ((JLabel)result).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
      }
      return result;
    }
  }
}
