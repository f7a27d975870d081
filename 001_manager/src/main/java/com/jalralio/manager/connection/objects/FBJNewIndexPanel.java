/*
 * Shows a modal dialog for building a CREATE INDEX statement on one table. Its left table lists
 * the table's columns, and its right table holds the columns chosen for the index. The Add and
 * Delete icon buttons move names between the two lists. Create Index stays disabled while the
 * right list is empty. The statement is assembled from the optional index name, the table's
 * qualified name and the chosen columns in list order, then run on the table's connection. The
 * dialog is disposed after every attempt, whether it succeeded or not.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class FBJNewIndexPanel extends JDialog implements ActionListener, FBJConstants
{
       private JTextField name;
       /**
        * Its model has one row for each column definition but holds no cell values; CellRenderer
        * supplies the shown text from columnDefinitions by row.
        */
       private FBJReadOnlyTable columnTable;
       private FBJIndexColumnTable indexColumnTable;
       private FBJSharedConnection connection;
       private FBJTableDefinition tableDefinition;
       private JButton createButton;
       private ResourceBundle strings = FBJManager.resbundle;
       /**
        * Its order matches the rows of columnTable, so a selected row index picks the matching
        * column definition.
        */
       Vector columnDefinitions;

       /**
        * These two fields cache the Class objects returned by loadClass, so each class is looked
        * up only on first use.
        */
       static Class imageLocatorClass;
       static Class objectClass;

       public FBJNewIndexPanel(JFrame parent, FBJTableDefinition table)
       {
	      // The dialog is modal, and show() runs last, so the constructor does not return until
	      // the dialog is closed. Every pane must be added before that call.
	      super(parent, true);
	      GridBagLayout gridbag = new GridBagLayout();
	      GridBagConstraints c = new GridBagConstraints();

	      tableDefinition = table;
	      columnDefinitions = table.columnDefinitions();
	      connection = table.connection();
	      setSize(new Dimension(500, 400));
	      setLocationRelativeTo(parent);
	      setResizable(false);
	      String database = connection.getDatabaseName();
			String title = strings.getString("createIndex") + ": " + table.name() + " - " +
							database + " " + strings.getString("on") + " " +
						   connection.getHostName() + " " + strings.getString("as") + " "
						   + connection.getUserName();
	      setTitle(title);


	      JPanel pane = new JPanel(gridbag);
	      pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

	      c.anchor = GridBagConstraints.WEST;
	      // The name row spans the full width. Row 1 holds the source list, the selector buttons
	      // and the index list in grid columns 0 to 2. Row 2 holds the buttons across the full
	      // width.
	      c.gridwidth = GridBagConstraints.REMAINDER;
	      c.fill = GridBagConstraints.HORIZONTAL;
	      c.weightx = 6.0; c.weighty = 1.0;
	      pane.add(getIndexNamePane(), c);
	      c.gridx = 0; c.gridy = 1;
	      c.fill = GridBagConstraints.BOTH;
	      c.gridwidth = 1;
	      c.weightx = 2.0; c.weighty = 10.0; c.anchor = GridBagConstraints.WEST;
	      pane.add(getSourceColumnsPane(), c);
	      c.gridx = 1;
	      c.fill = GridBagConstraints.NONE;
	      c.gridwidth = 1;
	      c.weightx = 0.0; c.weighty = 0.0; c.anchor = GridBagConstraints.CENTER;
	      pane.add(getSelectorPane(), c);
	      c.gridx = 2;
	      c.fill = GridBagConstraints.BOTH;
	      c.gridwidth = GridBagConstraints.REMAINDER;
	      c.weightx = 2.0; c.weighty = 10.0; c.anchor = GridBagConstraints.EAST;
	      pane.add(getIndexColumnsPane(), c);
	      c.fill = GridBagConstraints.HORIZONTAL;
	      c.gridx = 0; c.gridy = 2;
	      c.weightx = 4.0; c.weighty = 1.0;
	      c.gridwidth = GridBagConstraints.REMAINDER; c.anchor = GridBagConstraints.CENTER;
	      pane.add(getButtonPane(), c);
	      getContentPane().add(pane);
	      show();
       }
       private JComponent getIndexNamePane()
       {
	      Box box = Box.createHorizontalBox();
	      JLabel label = new JLabel("Optional Index Name: ", SwingConstants.TRAILING);
	      name = new JTextField();
	      box.add(label);
	      box.add(name);
	      return box;
       }
       private JComponent getSourceColumnsPane()
       {
	      String[] columnNames = { "Columns" };
	      columnTable = new FBJReadOnlyTable();
	      DefaultTableModel model = (DefaultTableModel)columnTable.getModel();
	      model.setColumnIdentifiers(columnNames);
	      // Only the row count is set, so every cell value is null. Without the custom renderer
	      // the list would show blank rows.
	      model.setRowCount(columnDefinitions.size());
	      model.newDataAvailable(new TableModelEvent(model));

	      Class thisObject =
		     objectClass == null ?
		     (objectClass = loadClass("java.lang.Object")) : objectClass;
	      // The renderer is registered for Object, so it draws every cell of this table.
	      columnTable.setDefaultRenderer(thisObject, new CellRenderer(this));
	      columnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	      JScrollPane scrollPane = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	      scrollPane.getViewport().setBackground(Color.white);
	      return scrollPane;
       }
       private JComponent getIndexColumnsPane()
       {
	      indexColumnTable = new FBJIndexColumnTable(this);

	      indexColumnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	      JScrollPane scrollPane = new JScrollPane(indexColumnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	      scrollPane.getViewport().setBackground(Color.white);
	      return scrollPane;
       }
       /**
        * The two icon buttons have empty labels, so their action commands are set explicitly to
        * "Add" and "Delete" for actionPerformed to match. The icons are loaded relative to the
        * image-locator class.
        */
       private JComponent getSelectorPane()
       {
                      Box box = Box.createVerticalBox();

                      Class imageLocator = imageLocatorClass == null ? (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass;

                      ImageIcon icon = new ImageIcon(imageLocator.getResource("select_box.png"));
                      JButton addButton = new FBJButton("", this);
		      addButton.setActionCommand("Add");
                      addButton.setUI(new BasicButtonUI());
                      addButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                      addButton.setIcon(icon);
                      box.add(addButton);

                      icon = new ImageIcon(imageLocator.getResource("deselect_box.png"));
                      JButton deleteButton = new FBJButton("", this);
		      deleteButton.setActionCommand("Delete");
                      deleteButton.setUI(new BasicButtonUI());
                      deleteButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                      deleteButton.setIcon(icon);
                      box.add(deleteButton);
		      return box;
       }
       private JComponent getButtonPane()
       {
	      JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	      FBJButton cancelButton = new FBJButton("Cancel", this);
	      createButton = new FBJButton("Create Index", this);
	      buttonPanel.add(cancelButton);
	      buttonPanel.add(createButton);
	      // It starts disabled because the index list starts empty. actionPerformed enables it
	      // again after any Add or Delete leaves at least one row.
	      createButton.setEnabled(false);
	      return buttonPanel;
       }
       public void actionPerformed(ActionEvent e)
       {
	      String actionCommand = e.getActionCommand();
	      if (actionCommand == "Delete")
	      {
		     indexColumnTable.getColumnDataModel().deleteRows();
		     if (indexColumnTable.getRowCount() > 0)
			    createButton.setEnabled(true);
		     else
			    createButton.setEnabled(false);
	      }
	      else
	      if (actionCommand == "Add")
	      {
		     // Each selected source row is mapped to its column definition by the same index.
		     // addRow ignores names already present, so adding column A twice still leaves one
		     // row.
		     int[] selectedRows = columnTable.getSelectedRows();
		     for (int i = 0; i < selectedRows.length; i++)
		     {
			    int row = selectedRows[i];
			    FBJColumnDefinition column = (FBJColumnDefinition)columnDefinitions.get(row);
			    indexColumnTable.getColumnDataModel().addRow(column.name());
		     }
		     if (indexColumnTable.getRowCount() > 0)
			    createButton.setEnabled(true);
		     else
			    createButton.setEnabled(false);
	      }
	      else
	      if (actionCommand == "Create Index")
		     doSQL();
	      else
	      if (actionCommand == "Cancel")
		     dispose();
       }

       /**
        * For name IDX_A and chosen columns A then B, the statement is: create index "IDX_A" on
        * <qualifiedName> ("A","B");. With a blank name, the quoted name is left out and the text
        * goes straight from "create index " to "on". Names are quoted but not otherwise escaped.
        */
       private void doSQL()
       {
	     String sql = "create index ";
	     String indexName = name.getText().trim();
	     if (indexName.length() > 0)
		sql += "\"" + indexName + "\" ";
	     sql += "on " + tableDefinition.qualifiedName() + " (";
	     int rowCount = indexColumnTable.getRowCount();
	     for (int i = 0; i < rowCount; i++)
	     {
		 sql += "\"" + (String)indexColumnTable.getValueAt(i, 0) + "\"";
		 if (i < rowCount - 1)
		    sql += ",";
	     }
	     sql += ");";
	     try
	     {
		 tableDefinition.connection().execute(sql);
	     }
	     catch (SQLException e)
	     {
		    dispose();
		    connection.showErrorDialog(this, e, 26);
	     }
	     catch (Exception e)
	     {
		    System.out.println("Exception: " + e.getMessage());
	     }
	     dispose();
       }
       /**
        * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
        * need no try block.
        */
       static Class loadClass(String name)
       {
	      try
	      {
		     return Class.forName(name);
	      }
	      catch (java.lang.ClassNotFoundException e)
	      {
		     throw new NoClassDefFoundError(e.getMessage());
	      }
       }
       /**
        * Ignores the cell value and shows the name of the column definition at the same row index,
        * taken from the owning dialog. Passing false as hasFocus keeps the focused cell from being
        * drawn differently.
        */
       static class CellRenderer extends DefaultTableCellRenderer
       {
	       private final FBJNewIndexPanel owner;
	       public CellRenderer(FBJNewIndexPanel owner)
	       {
		      this.owner = owner;
		      setOpaque(true);
	       }
	       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	       {
		      Component cellRenderer = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		      FBJColumnDefinition columnDefinition = (FBJColumnDefinition)owner.columnDefinitions.get(row);
		      setValue(columnDefinition.name());
		      return cellRenderer;
	       }
       }
       /**
        * A read-only table backed by ColumnDataModel. deleteRows reads this table's row selection
        * to know which rows to remove.
        */
       private static class FBJIndexColumnTable extends FBJReadOnlyTable
       {
	       private final FBJNewIndexPanel owner;
	       public FBJIndexColumnTable(FBJNewIndexPanel owner)
	       {
		      super();
		      this.owner = owner;
		      setModel(new ColumnDataModel(this));
	       }
	       public ColumnDataModel getColumnDataModel()
	       {
		      return (ColumnDataModel)getModel();
	       }
	       /**
	        * It holds the chosen column names as a single "Columns" column, in the order they were
	        * added. That order becomes the column order in the CREATE INDEX statement.
	        */
	       static class ColumnDataModel extends AbstractTableModel {
		   private Vector data;
		   private final FBJIndexColumnTable table;
		   public ColumnDataModel(FBJIndexColumnTable owner) {
			  table = owner;
			  data = new Vector();
		   }

		   public String getColumnName(int column) {
			  return "Columns";
		   }
		   public int getRowCount() {
			  return data.size();
		   }
		   public int getColumnCount() {
			  return 1;
		   }
		   public Object getValueAt(int rowIndex, int columnIndex) {
			  return data.elementAt(rowIndex);
		   }
		   public boolean isCellEditable(int row, int column)
		   {
			  return false;
		   }
		   /**
		    * Returns early for a name already in the list, so the list never holds duplicates. It
		    * fires an insert event only for the appended row.
		    */
		   public void addRow(String name)
		   {
			  if (data.contains(name))
				 return;
			  int index = data.size();
			  data.add(name);
			  fireTableRowsInserted(index, index);
		   }
		   /**
		    * Removes the selected rows from the highest index down, which keeps the lower indexes
		    * valid. With rows 1 and 3 selected, row 3 goes first, then row 1. Removing row 1 first
		    * would shift the old row 3 to index 2. An empty selection removes nothing.
		    */
		   public void deleteRows()
		   {
			  int[] selectedRows = table.getSelectedRows();
			  for (int i = selectedRows.length - 1; i >= 0; i--)
			  {
				 int row = selectedRows[i];
				 data.remove(row);
				 fireTableRowsDeleted(row, row);
			  }
		   }
	       }
       }
}
