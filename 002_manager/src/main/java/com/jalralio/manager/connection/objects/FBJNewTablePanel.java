/*
 * Runs a modal dialog where the user names a new table, edits its column definitions in a grid,
 * and watches a CREATE TABLE statement being rebuilt piece by piece in a styled text pane; Create
 * sends that text to the shared connection. The SQL is never regenerated whole: tableSQL keeps one
 * FBJRowSQL per fragment, sorted by index (0 for the header, a column's stable id plus one, 99998
 * for the primary key clause, 99999 for the closing text). Each fragment records a document
 * Position at its last character plus its length. Edits in the column model call the updateSQL
 * methods, which remove a fragment's old text through removeColSQL and write new text at the same
 * offset, or at the offset getRowInsertOffset finds after the nearest earlier fragment. The line
 * before a newly last line or key clause then has its comma added or removed, and the constructor
 * writes the header before the termination so later inserts find their place.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.connection.model.FBJSizeProvider;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextCellEditor;
import com.jalralio.manager.util.FBJTextField;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Acts as the action listener for all four buttons and as the selection listener for the column
 * grid, whose selection gates the Delete button.
 */
public class FBJNewTablePanel extends JDialog implements ActionListener, ListSelectionListener, FBJConstants {
   static final int COLUMN_COLUMN_NAME = 0;
   static final int COLUMN_DATA_TYPE = 1;
   /**
    * Positions in each row's Object array; the array has TABLE_COLUMN_COUNT (12) slots, but the
    * model reports one column fewer, so TABLE_COLUMN_INDEX is stored but never shown in the grid.
    */
   static final int TABLE_COLUMN_PKEY = 0;
   static final int TABLE_COLUMN_NULL = 1;
   static final int TABLE_COLUMN_NAME = 2;
   static final int TABLE_COLUMN_DATA_TYPE = 3;
   static final int TABLE_COLUMN_DOMAIN = 4;
   static final int TABLE_COLUMN_WIDTH = 5;
   static final int TABLE_COLUMN_PRECISION = 6;
   static final int TABLE_COLUMN_SCALE = 7;
   static final int TABLE_COLUMN_DEFAULT = 8;
   static final int TABLE_COLUMN_NORMALIZED = 9;
   static final int TABLE_COLUMN_COLLATION = 10;
   static final int TABLE_COLUMN_INDEX = 11;
   static final int TABLE_COLUMN_COUNT = 12;

   /**
    * Each FBJRowSQL has SQL_POS_TABLE_COLUMN_COUNT fragment slots, which is one, so a row's whole
    * text lives in slot SQL_POS_TABLE_COLUMN_ADDED.
    */
   static final int SQL_POS_TABLE_COLUMN_ADDED = 0;
   static final int SQL_POS_TABLE_ALTER_PKEYS = 0;
   static final int SQL_POS_TABLE_COLUMN_COUNT = 1;

   /**
    * Sort keys in tableSQL: the header takes 0, a column takes its stable id plus one, and the two
    * large values keep the key clause and the termination after the column entries as long as
    * fewer than 99997 rows have been added.
    */
   static final int SQL_ROW_INDEX_CREATE = 0;
   static final int SQL_ROW_INDEX_PKEYS = 99998;
   static final int SQL_ROW_INDEX_END = 99999;

   /**
    * Asked to reload its table list for schemaName after a successful create.
    */
   private FBJSchemaObjectsPane parent;
   private FBJConnectionFrame parentFrame;
   private FBJSharedConnection connection;
   private String schemaName;
   private ResourceBundle strings = FBJManager.resbundle;

   private FBJColumnTable columnTable;
   /**
    * Ordered record of where each generated SQL fragment sits in doc; every updateSQL method reads
    * and updates it together with the document.
    */
   private FBJTableSQL tableSQL;
   private JButton deleteButton, createButton;
   /**
    * Held so the Create button rule can test the name's length without going through the text
    * field.
    */
   private Document tableNameDocument;
   /**
    * The preview pane's document and the only text the updateSQL methods edit; Create executes its
    * content.
    */
   private StyledDocument doc;
   /**
    * Keywords are inserted with blue, names, sizes and punctuation with def.
    */
   private Style def, blue;
   int[] oKeyIndexArray;
   private boolean pKeyColumnDropped = false;

   private FBJTextField tableName;

   /**
    * Builds the dialog top to bottom: the name row, a vertical split with the column grid over the
    * SQL preview, then the add and delete icons with Cancel and Create on the same grid row to
    * their right.
    */
   public FBJNewTablePanel(String schemaName, FBJSchemaObjectsPane parent, FBJConnectionFrame parentFrame, FBJSharedConnection connection) {
      super(parentFrame, true);
      this.parent = parent;
      this.parentFrame = parentFrame;
      this.schemaName = schemaName;
      this.connection = connection;

      setSize(new Dimension(600, 500));
      setLocationRelativeTo(parent);

      // Formulate the title string
      String databaseName = connection.getDatabaseName();
      Object args[] = {databaseName, connection.getHostName(), connection.getUserName()};
      // The localized createTable pattern receives database name, host name and user name as its
      // first, second and third arguments.
      setTitle(MessageFormat.format(strings.getString("createTable"), args));

      // Must exist before getTablePane and before the first fragment is written, since both paths
      // reach tableSQL.
      tableSQL = new FBJTableSQL();

      JComponent comp, comp1, comp2;
      JPanel p;
      GridBagLayout g;
      GridBagConstraints c;
      g = new GridBagLayout();
      c = new GridBagConstraints();
      p = new JPanel(g);

      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      c.weighty = 1.0;
      // Table name pane
      comp = getTableNamePane();
      g.setConstraints(comp, c);
      p.add(comp);
      // Table Panel
      comp = getTablePane();
      comp1 = getSQLPane();
      // The grid and the preview share the split; a resize weight of 0.5 gives each half of any
      // extra height.
      JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, comp, comp1);
      sp.setResizeWeight(0.5);
      sp.setOneTouchExpandable(true);
      sp.setContinuousLayout(true);
      sp.setDividerLocation(200);
      c.gridy = 1;
      c.fill = GridBagConstraints.BOTH;
      // A weighty of 9.0 against 1.0 and 0.5 on the other rows hands almost all spare height to
      // the split pane.
      c.weighty = 9.0;
      g.setConstraints(sp, c);
      p.add(sp);

      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      c.gridy = 2;
      comp2 = getAddDeletePane();
      g.setConstraints(comp2, c);
      p.add(comp2);

      c.anchor = GridBagConstraints.EAST;
      c.weighty = 0.5;
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      // Places the Cancel and Create box in column 3 of the same row as the add and delete icons,
      // anchored to the right.
      c.gridx = 3;
      comp1 = getButtonPane();
      g.setConstraints(comp1, c);
      p.add(comp1);

      p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      getContentPane().add(p);

      // Registered only here because columnTable is created inside getTablePane.
      columnTable.getSelectionModel().addListSelectionListener(this);
      // The header must come before the termination: addSQLTermination finds its offset after the
      // last fragment that has an end position, which at this point is the header.
      updateSQLForCreateTable();
      addSQLTermination();
   }

   /**
    * Each edit of the name field regenerates the header fragment through FBJDocumentListener, so
    * the preview follows typing.
    */
   private JComponent getTableNamePane() {
      Box b = Box.createHorizontalBox();

      b.add(new FBJLabel(strings.getString("tableName") + ": ", SwingConstants.TRAILING));
      tableName = new FBJTextField();
      tableNameDocument = tableName.getDocument();
      tableNameDocument.addDocumentListener(new FBJDocumentListener());
      b.add(tableName);
      
      return b;
   }

   /**
    * Creating the grid also builds its editors, which query the connection for schemas, domains
    * and collations.
    */
   private JComponent getTablePane() {
      JScrollPane sp;
      columnTable = new FBJColumnTable();
      sp = new JScrollPane(columnTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp.getViewport().setBackground(Color.white);
      new FBJTableColumnAdjuster(columnTable);
      return sp;
   }

   /**
    * The preview's styled document becomes doc; blue derives from the default style and only
    * changes the foreground color.
    */
   private JComponent getSQLPane() {
      FBJTextPane tp;
      tp = new FBJTextPane();
      doc = tp.getStyledDocument();

      def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
      blue = doc.addStyle("blue", def);
      StyleConstants.setForeground(blue, Color.blue);

      JScrollPane sp = new JScrollPane(tp, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      return sp;
   }

   /**
    * Both icon buttons dispatch through actionPerformed by action command; the delete icon swaps
    * to its disabled image while no rows are selected.
    */
   private JComponent getAddDeletePane() {
      Box b = Box.createHorizontalBox();

      ImageIcon addIcon = new ImageIcon(FBJImageLocator.class.getResource("add.png"));
      // create the add button
      JButton button = new FBJButton("", this);
      button.setEnabled(true);
      button.setActionCommand("Add");
      button.setUI(new BasicButtonUI());
      button.setBorder(BorderFactory.createEmptyBorder());
      button.setIcon(addIcon);
      b.add(button);

      ImageIcon minusIcon = new ImageIcon(FBJImageLocator.class.getResource("minus.png"));
      ImageIcon minusDisabledIcon = new ImageIcon(FBJImageLocator.class.getResource("minusDisabled.png"));

      // create the delete button
      deleteButton = new FBJButton("", this);
      // Starts disabled because the grid starts with no selection; valueChanged switches it
      // afterwards.
      deleteButton.setEnabled(false);
      deleteButton.setActionCommand("Delete");
      deleteButton.setUI(new BasicButtonUI());
      deleteButton.setBorder(BorderFactory.createEmptyBorder());
      deleteButton.setIcon(minusIcon);
      deleteButton.setDisabledIcon(minusDisabledIcon);
      b.add(deleteButton);

      return b;
   }

   /**
    * Create starts disabled and is enabled by toggleCreateButton or the name field listener once
    * the table has a name and at least one column.
    */
   private JComponent getButtonPane() {
      Box b = Box.createHorizontalBox();

      // create the cancel button
      FBJButton button = new FBJButton("Cancel", this);
      // create the create button
      createButton = new FBJButton("Create", this);
      createButton.setEnabled(false);

      b.add(button);
      b.add(createButton);

      return b;
   }

   /**
    * Create is enabled only when the name field holds text and the grid has at least one row; row
    * additions, deletions, cell edits and key toggles call this.
    */
   private void toggleCreateButton() {
      if(tableNameDocument.getLength() > 0 && columnTable.getRowCount() > 0) {
         createButton.setEnabled(true);
      } else {
         createButton.setEnabled(false);
      }
   }

   // Enables the delete button while rows are selected
   public void valueChanged(ListSelectionEvent e) {
      // Events flagged as still adjusting are ignored, so the button state changes once per
      // finished selection change.
      if(e.getValueIsAdjusting()) {
         return;
      }
      if(columnTable.getSelectedRowCount() == 0) {
         deleteButton.setEnabled(false);
      } else {
         deleteButton.setEnabled(true);
      }
   }

   public void actionPerformed(ActionEvent e) {
      String action = e.getActionCommand();

      // Delete and Add act on the grid model, which also rewrites the SQL preview; Cancel only
      // hides the dialog and runs no SQL.
      if(action == "Delete") {
         columnTable.getColumnDataModel().deleteRow();
      } else if(action == "Add") {
         columnTable.getColumnDataModel().addRow();
      } else if(action == "Cancel") {
         setVisible(false);
      } else if(action == "Create") {
         executeSQLUpdates();
      }
   }

   /**
    * Executes the preview text as one statement through the shared connection.
    */
   private void executeSQLUpdates() {
      int len = doc.getLength();
      try {
         String string;
         // Reads all but the final character, leaving out the ';' written by addSQLTermination,
         // which stays at the end of the document because its index sorts last.
         string = doc.getText(0, len - 1);
         connection.execute(string);
      } catch(SQLException e) {
         // A database error is shown to the user and the dialog stays open with its SQL intact, so
         // the definition can be corrected and tried again.
         connection.showErrorDialog(this, e, 10);
         return;
      }catch(Exception e) {
         System.out.println("Exception: " + e.getMessage());
         return;
      }
      // Reached only after a successful execute: the parent reloads the Tables list of this
      // schema, then the dialog hides.
      parent.refreshObjectList(schemaName, "Tables");
      setVisible(false);
   }

   /*
    * Populate tableSQL with SQL fragments
    * which match the row number in the tableSQL vector
    * starting with row number 0.
    *
    * Positions created with createPosition
    * track their offset as the document
    * changes, so each fragment can be found
    * and replaced later.
    */
   private void updateSQLForCreateTable() {
      int rowIndex = SQL_ROW_INDEX_CREATE;
      // On later calls addRow returns the existing header entry, so typing in the name field
      // rewrites one fragment instead of adding more.
      FBJRowSQL fbjRowSQL = tableSQL.addRow(rowIndex);

      FBJColumnSQL fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
      int insertOffset = -1;
      // First call: no fragment yet, so the text goes after the nearest earlier fragment, which
      // for index 0 is offset 0. Later calls remove the old header and reuse its start offset.
      if(fbjColSQL == null) {
         fbjColSQL = new FBJColumnSQL();
         fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = fbjColSQL;
         insertOffset = getRowInsertOffset(rowIndex);
      } else {
         insertOffset = removeColSQL(fbjRowSQL, SQL_POS_TABLE_COLUMN_ADDED);
      }
      try {
         // General table creation text
         int offset = insertOffset;
         String toInsert = "create table ";
         doc.insertString(offset, toInsert, blue);
         offset += toInsert.length();
         // Schema and table name are each wrapped in double quotes; with schema S and name T the
         // fragment is create table "S"."T", a newline, an open parenthesis and another newline.
         toInsert = "\"" + schemaName + "\".\"" + tableName.getText() + "\"\n(\n";
         doc.insertString(offset, toInsert, def);
         offset += toInsert.length();

         // The end position sits on the fragment's last character, the final newline, so text
         // later inserted right after the header does not move it. Example: schema S and name T
         // inserted at 0 give 13 plus 10 characters, so len 23 and end at offset 22.
         fbjRowSQL.end = fbjColSQL.end = doc.createPosition(offset - 1);
         fbjColSQL.len = offset - insertOffset;
         // Added rather than assigned because removeColSQL has already subtracted the old
         // fragment's length from the row.
         fbjRowSQL.len += fbjColSQL.len;
      } catch(Exception e) {
         System.out.println("Exception: " + e.getMessage());
      }
   }

   /**
    * Writes the closing ');' as the entry with the highest index; the constructor calls it once,
    * after the header.
    */
   private void addSQLTermination() {
      int rowIndex = SQL_ROW_INDEX_END;
      FBJRowSQL fbjRowSQL = tableSQL.addRow(rowIndex);

      FBJColumnSQL fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
      int insertOffset = -1;
      if(fbjColSQL == null) {
         fbjColSQL = new FBJColumnSQL();
         fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = fbjColSQL;
         // For the end index, getRowInsertOffset walks back from the last entry to the first other
         // fragment that has an end position and returns the offset right after it.
         insertOffset = getRowInsertOffset(rowIndex);
      } else {
         insertOffset = removeColSQL(fbjRowSQL, SQL_POS_TABLE_COLUMN_ADDED);
      }
      try {
         // Closing text of the statement
         int offset = insertOffset;

         doc.insertString(offset, ");", def);
         // The end position lands on ';', the character executeSQLUpdates leaves out of the
         // executed text.
         offset += 2;

         fbjRowSQL.end = fbjColSQL.end = doc.createPosition(offset - 1);
         fbjColSQL.len = offset - insertOffset;
         fbjRowSQL.len += fbjColSQL.len;
      } catch(Exception e) {
         System.out.println("Exception: " + e.getMessage());
      }
   }

   /**
    * Maps an edited grid cell to the SQL it affects: the key column also rebuilds the key clause,
    * the listed definition columns rewrite the column's line, and the normalized and index columns
    * change no text.
    */
   private void updateSQLForColumnEdit(int row, int col) {
      // The SQL index is the row's stable id plus one, keeping 0 for the header; addRow makes sure
      // the entry exists before any rewrite.
      int setRowIndex = columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
      tableSQL.addRow(setRowIndex);
      switch(col) {
         case TABLE_COLUMN_PKEY:
            updateSQLForAddedRow(row);
            updateSQLForPKeyColumns();
            break;
         case TABLE_COLUMN_NAME:
         case TABLE_COLUMN_DATA_TYPE:
         case TABLE_COLUMN_WIDTH:
         case TABLE_COLUMN_PRECISION:
         case TABLE_COLUMN_SCALE:
         case TABLE_COLUMN_DEFAULT:
         case TABLE_COLUMN_DOMAIN:
         case TABLE_COLUMN_COLLATION:
         case TABLE_COLUMN_NULL:
            updateSQLForAddedRow(row);
            break;
         default:
            break;
      }
   }

   /**
    * Updates the SQL for addition
    * or modification of a row.
    * Deletion of a row is handled
    * by updateSQLForDeletedRow.
    */
   private void updateSQLForAddedRow(int row) {
      // Example: the third row ever added has id 2 and therefore SQL index 3, whatever its current
      // position in the grid.
      int setRowIndex = columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
      FBJRowSQL fbjRowSQL = tableSQL.addRow(setRowIndex);

      FBJColumnSQL fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
      int insertOffset = -1;
      boolean foundInPKeys = false;
      Vector pKeyIndexes = columnTable.getPKeyIndexes();

      // A new entry has no text yet, so its line goes after the nearest earlier column line or the
      // header, before any key clause; an existing line is removed and rewritten at its old start.
      if(fbjColSQL == null) {
         fbjColSQL = new FBJColumnSQL();
         fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = fbjColSQL;
         insertOffset = getRowInsertOffset(setRowIndex);
      } else {
         // For a key column the key clause is rebuilt first, and foundInPKeys then keeps ' not
         // null' off this column's line.
         if(pKeyIndexes != null && pKeyIndexes.indexOf(new Integer(row)) != -1) {
            updateSQLForPKeyColumns();
            foundInPKeys = true;
         }
         insertOffset = removeColSQL(fbjRowSQL, SQL_POS_TABLE_COLUMN_ADDED);
      }
      try {
         int offset = insertOffset;
         // Each column line is indented eight spaces and starts with the quoted column name
         // followed by a space.
         String toInsert = "        \"" + (String)columnTable.getValueAt(row, TABLE_COLUMN_NAME) + "\" ";
         doc.insertString(offset, toInsert, def);
         offset += toInsert.length();

         // Without a domain the line carries the data type with its size and an optional default;
         // with one, only the domain name is written, since choosing a domain clears those cells
         // in setValueAt.
         String dom = (String)columnTable.getValueAt(row, TABLE_COLUMN_DOMAIN);
         if(dom == null) {
            // The type name is written in blue and the parenthesized size, when present, in the
            // default style; a type string such as varchar(20) splits into varchar and (20).
            String[] dataTypeSize = getDataTypeStringWithSize(row);
            doc.insertString(offset, dataTypeSize[0], blue);
            offset += dataTypeSize[0].length();
            if(dataTypeSize.length > 1) {
               doc.insertString(offset, dataTypeSize[1], def);
               offset += dataTypeSize[1].length();
            }
            String dflt = (String)columnTable.getValueAt(row, TABLE_COLUMN_DEFAULT);
            // An empty default adds nothing; valToColObjType has already turned an empty entry
            // into null.
            if(dflt != null && dflt.length() > 0) {
               toInsert = " default ";
               doc.insertString(offset, toInsert, blue);
               offset += toInsert.length();
               doc.insertString(offset, dflt, def);
               offset += dflt.length();
            }
         } else {
            // A qualified entry from the domain list, written as schema.name, is quoted part by
            // part; an unqualified one is quoted whole. Example: S.D becomes "S"."D", while D
            // becomes "D".
            String nameArray[] = dom.split("\\.");
            toInsert = null;
            if(nameArray.length > 1) {
               toInsert = "\"" + nameArray[0] + "\".\"" + nameArray[1] + "\"";
            } else {
               toInsert = "\"" + dom + "\"";
            }
            doc.insertString(offset, toInsert, def);
            offset += toInsert.length();
         }
         // The null cell is true for nullable columns, so ' not null' is written only when it is
         // false and the column was not handled as a key above.
         if(!foundInPKeys && !((Boolean)columnTable.getValueAt(row, TABLE_COLUMN_NULL)).booleanValue()) {
            toInsert = " not null";
            doc.insertString(offset, toInsert, blue);
            offset += toInsert.length();
         }

         String collation = (String)columnTable.getValueAt(row, TABLE_COLUMN_COLLATION);
         // Collation names take the same quoting as domains: S.C becomes "S"."C" after the blue
         // collate keyword.
         if(collation != null) {
            toInsert = " collate ";
            doc.insertString(offset, toInsert, blue);
            offset += toInsert.length();
            String nameArray[] = collation.split("\\.");
            toInsert = null;
            if(nameArray.length > 1) {
               toInsert = "\"" + nameArray[0] + "\".\"" + nameArray[1] + "\"";
            } else {
               toInsert = "\"" + collation + "\"";
            }
            doc.insertString(offset, toInsert, def);
            offset += toInsert.length();
         }

         int rowCount = columnTable.getRowCount();
         // Only the last line with no key clause after it ends without a comma. Example: with two
         // columns and no keys, the first line ends with ',\n' and the second with '\n'.
         if(row == rowCount - 1 && (pKeyIndexes == null || pKeyIndexes.size() == 0)) {
            toInsert = "\n";
            doc.insertString(offset, toInsert, def);
            offset += toInsert.length();
         } else {
            toInsert = ",\n";
            doc.insertString(offset, toInsert, def);
            offset += toInsert.length();
         }
         // The end position sits on the trailing newline, so the character just before it is the
         // comma when one exists; the comma fix-ups here, in the delete method and in the key
         // method all rely on this.
         fbjRowSQL.end = fbjColSQL.end = doc.createPosition(offset - 1);
         fbjColSQL.len = offset - insertOffset;
         fbjRowSQL.len += fbjColSQL.len;

         // Fix for previous column needed
         if(row > 0 && row == rowCount - 1) {
            int prevSetRowIndex = columnTable.getColumnDataModel().mapTableToDataRow(row - 1) + 1;
            FBJRowSQL prevRowSQL = tableSQL.getRow(prevSetRowIndex);
            FBJColumnSQL prevColSQL = prevRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
            offset = prevColSQL.end.getOffset();
            String text = doc.getText(offset - 1, 1); 
            if(! text.equals(","))  {
               toInsert = ",";
               doc.insertString(offset, toInsert, def);
               offset += 1;
               prevColSQL.len += 1;
               prevRowSQL.len += 1;
            }
         }
      } catch(Exception e) {
         System.out.println("Exception: " + e.getMessage());
      }
   }

   /**
    * Removes a deleted grid row's SQL line and its key entry; deleteRow calls it before removing
    * the row from the model, so the row count and cells here still include the deleted row.
    */
   private void updateSQLForDeletedRow(int row) {
      int deletedRowIndex = columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
      FBJRowSQL fbjRowSQL = tableSQL.addRow(deletedRowIndex);
      int startOffset = -1;

      if(fbjRowSQL.len > 0) {
         // The line spans end - len + 1 through end; example: end 60 and len 30 remove offsets 31
         // to 60.
         startOffset = fbjRowSQL.end.getOffset() - fbjRowSQL.len + 1;
         try {
            doc.remove(startOffset, fbjRowSQL.len);
         } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
         }
         // Resets the slots of the entry that removeRow drops from tableSQL just below.
         fbjRowSQL.colSQL = new FBJColumnSQL[1];
      }

      tableSQL.removeRow(deletedRowIndex);
      // The key clause is rebuilt while the deleted row is still in the model and before the
      // stored key rows are shifted, so each stored row number still points at the right name.
      if(columnTable.getValueAt(row, TABLE_COLUMN_PKEY) != null) {
         columnTable.removePKey(row);
         updateSQLForPKeyColumns();
      }
      // Only after the clause is rebuilt are key rows below the deleted one moved up by one.
      columnTable.updatePKeyAfterRowDeleted(row);
      Vector pKeyIndexes = columnTable.getPKeyIndexes();

      // Fix for previous column needed
      int rowCount = columnTable.getRowCount();
      // Deleting the last row leaves the row above as last, so its trailing comma is removed
      // unless a key clause still follows it.
      if(row > 0 && row == rowCount - 1) {
         if(pKeyIndexes == null || pKeyIndexes.size() == 0) {
            int prevSetRowIndex = columnTable.getColumnDataModel().mapTableToDataRow(row - 1) + 1;
            fbjRowSQL = tableSQL.getRow(prevSetRowIndex);
            FBJColumnSQL prevColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
            int offset = prevColSQL.end.getOffset();
            try {
               String text = doc.getText(offset - 1, 1); 
               if(text.equals(","))  {
                  doc.remove(offset - 1, 1);
                  prevColSQL.len--;
                  fbjRowSQL.len--;
               }
            } catch(Exception e) {
               System.out.println("Exception: " + e.getMessage());
            }
         }
      }
   }

   /**
    * Rebuilds the primary key clause from pKeyIndexes, in the order keys were marked, then adds or
    * removes the comma on the last column line to match whether a clause exists.
    */
   private void updateSQLForPKeyColumns() {
      Vector pKeyIndexes = columnTable.getPKeyIndexes();
      // Creates the clause entry on first use, placed just before the termination entry, so from
      // then on the last two entries are the clause and the termination.
      FBJRowSQL fbjRowSQL  = tableSQL.addRow(SQL_ROW_INDEX_PKEYS);
      FBJColumnSQL fbjColSQL; 
      int insertOffset = 0;
      int oldEnd = -1;

      // Removes the old clause text; the returned start offset is -1 when there was none.
      insertOffset = removeColSQL(fbjRowSQL, SQL_POS_TABLE_COLUMN_ADDED);

      if(pKeyIndexes == null || pKeyIndexes.size() == 0) {

         // The row before the primary key and end rows holds the last column
         fbjRowSQL = (FBJRowSQL)tableSQL.get(tableSQL.size() - 3);
         fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
         // The end position is that line's newline, so offset - 1 is where a trailing comma would
         // be.
         int offset = fbjColSQL.end.getOffset();
         try {
            String text = doc.getText(offset - 1, 1); 
            if(text.equals(","))  {
               doc.remove(offset - 1, 1);
               fbjColSQL.len--;
               fbjRowSQL.len--;
            }

         } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
         }

      } else {
         // An entry left empty takes its offset from the preceding fragment; otherwise the removed
         // clause's start is reused, or computed from the entry when removal returned -1.
         if(fbjRowSQL.len == 0) {
            insertOffset = getRowInsertOffset(SQL_ROW_INDEX_PKEYS);
         } else if(insertOffset == -1) {
            insertOffset = getColumnInsertOffset(fbjRowSQL, SQL_POS_TABLE_COLUMN_ADDED);
         }
         if(insertOffset == -1) {
            return;
         }
         try {
            int offset = insertOffset;
            String toInsert;

            if(fbjRowSQL.end != null) {
               oldEnd = fbjRowSQL.end.getOffset();
            }
            // Example: keys marked on columns named B and then A give '        primary key
            // ("B","A")' followed by a newline.
            toInsert = "        primary key ";
            doc.insertString(offset, toInsert, blue);
            offset += toInsert.length();
            doc.insertString(offset, "(", def);
            offset++;
            for(int i = 0; i < pKeyIndexes.size(); i++) {
               int row = ((Integer)pKeyIndexes.get(i)).intValue();
               toInsert = "\"" + (String)columnTable.getValueAt(row, TABLE_COLUMN_NAME) + "\"";
               if(i < pKeyIndexes.size() - 1) {
                  toInsert += ",";
               }
               doc.insertString(offset, toInsert, def);
               offset += toInsert.length();
            }
            toInsert = ")\n";
            doc.insertString(offset, toInsert, def);
            // Two characters: the closing parenthesis and the newline.
            offset += 2;
            fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
            if(fbjColSQL == null) {
               fbjColSQL = new FBJColumnSQL();
               fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = fbjColSQL;
            }
            fbjColSQL.end = doc.createPosition(offset - 1);
            fbjColSQL.len = offset - insertOffset;
            if(fbjRowSQL.end == null || fbjRowSQL.end.getOffset() == oldEnd) {
               fbjRowSQL.end = fbjColSQL.end;
            }
            fbjRowSQL.len += fbjColSQL.len;

            // Fix for previous column needed

            fbjRowSQL = (FBJRowSQL)tableSQL.get(tableSQL.size() - 3);
            fbjColSQL = fbjRowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
            offset = fbjColSQL.end.getOffset();

            String text = doc.getText(offset - 1, 1); 
            if(! text.equals(","))  {
               toInsert = ",";
               doc.insertString(offset, toInsert, def);

               offset += 1;

               fbjColSQL.len += 1;
               fbjRowSQL.len += 1;
            }
         } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
         }
      }
   }

   // Returns the document offset right after the SQL of the preceding row
   private int getRowInsertOffset(int rowIndex) {
      FBJRowSQL rowSQL;
      int offset = 0;

      // The clause and termination entries are at the end of tableSQL, so the search starts at
      // their own positions, second to last or last, and walks back to the first other entry with
      // an end position.
      if(rowIndex >= SQL_ROW_INDEX_PKEYS) {
         int start;
         if(rowIndex == SQL_ROW_INDEX_PKEYS) {
            start = tableSQL.size() - 2;
         } else {
            start = tableSQL.size() - 1;
         }
         for(int i = start; i >= 0; i--) {
            rowSQL = (FBJRowSQL)tableSQL.get(i);
            if(rowSQL == null) {
               continue;
            }
            if(rowSQL.index != rowIndex) {
               if(rowSQL.end != null) {
                  offset = rowSQL.end.getOffset() + 1;
                  break;
               }
            }
         }
         return offset;
      } else {
         // Header and column rows search by index rather than position, trying getRow for each
         // lower index. Example: inserting index 4 while entries 1 and 3 hold text finds 3 and
         // returns the offset after its last character.
         for(int i = rowIndex - 1; i >= 0 ; --i) {
            rowSQL = tableSQL.getRow(i);
            if(rowSQL != null) {
               if(rowSQL.len == 0) {
                  continue;
               }
               if(rowSQL.end != null) {
                  offset = rowSQL.end.getOffset() + 1;
                  break;
               }
            }
         }
      }
      // 0 when no earlier fragment has text, which puts the header at the start of the document.
      return offset;
   }

   // Finds the offset right after the last column SQL
   // preceding the given column within the row.
   private int getColumnInsertOffset(FBJRowSQL rowSQL, int colIndex) {
      FBJColumnSQL columnSQL;
      // Starts from the row's first character, end - len + 1, so the row must already have text;
      // with one slot per row the loop does nothing for slot 0 and that start is returned.
      int offset = rowSQL.end.getOffset() - rowSQL.len + 1;

      for(int i = colIndex - 1; i >= 0; --i) {
         columnSQL = rowSQL.colSQL[i];
         if(columnSQL != null) {
            if(columnSQL.end != null) {
               offset = columnSQL.end.getOffset() + 1;
               break;
            }
         }
      }
      return offset;
   }

   /**
    * Deletes one fragment's text and returns the offset where it began, so the caller can write
    * the replacement in the same place; returns -1 when the row or fragment is missing or the
    * fragment has no end.
    */
   private int removeColSQL(FBJRowSQL fbjRowSQL, int colPos) {
      FBJColumnSQL fbjColSQL;
      int selStart = -1;

      if(fbjRowSQL == null) {
         return selStart;
      }
      fbjColSQL = fbjRowSQL.colSQL[colPos];
      if(fbjColSQL == null) {
         return selStart;
      }

      if(fbjColSQL.end != null) {
         selStart = fbjColSQL.end.getOffset() - fbjColSQL.len + 1;
         try {
            // The row's end is read before the removal, so the new end is computed from the old
            // numbers: a row ending at 50 that loses a 10-character fragment ends at 40.
            int offset = fbjRowSQL.end.getOffset();
            doc.remove(selStart, fbjColSQL.len);
            fbjRowSQL.len -= fbjColSQL.len;
            fbjColSQL.end = null;
            //--We need to move the fbjRowSQL.end backward
            if(fbjRowSQL.len == 0) { 
               fbjRowSQL.end = null;
            } else {
               fbjRowSQL.end = doc.createPosition(offset - fbjColSQL.len);
            }
         } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
         }
      }
      return selStart;
   }

   //-- Builds the data type string from the row's
   //-- width, precision and scale, split into the
   //-- type name and the parenthesized size part.
   private String[] getDataTypeStringWithSize(int row) {
      // A width, precision or scale cell holding null is passed to the size provider as 0.
      int precision = 0;
      int scale = 0;
      int width = 0;
      Integer i;

      // Get the precision
      i = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_PRECISION);
      if(i != null) {
         precision = i.intValue();
      }
      // Get the scale
      i = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_SCALE);
      if(i != null) {
         scale = i.intValue();
      }
      // Get the width
      i = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_WIDTH);
      if(i != null) {
         width = i.intValue();
      }

      // Get the original data type string
      // and return it broken into
      // its component parts
      FBJDataType dataType = (FBJDataType)columnTable.getValueAt(row, TABLE_COLUMN_DATA_TYPE);
      // Splits at '(' and puts it back on the second part; a type string with no '(' comes back as
      // a single element.
      String[] parts = dataType.aggregateDataTypeStringForSizeProvider(new FBJEditColumnSizeProvider(width, precision, scale)).split("\\(");
      if(parts.length > 1) {
         parts[1] = "(" + parts[1];
      }
      return parts;
   }

   /**
    * Null-safe equality: true when both are null or equal by equals, false otherwise; setValueAt
    * uses it to skip writes that change nothing.
    */
   private static boolean compareObjects(Object o1, Object o2) {
      if((o1 == null && o2 != null)
            || (o1 != null && o2 == null)
            || (o1 != null && o2 != null && !o1.equals(o2))) {
         return false;
      } else {
         return true;
      }
   }

   /*
    * Class to represent the
    * the SQL which was generated
    * to create a row.
    * This basically corresponds
    * to a row in the columnTable.
    * The FBJColumnSQL instances are
    * kept in a fixed array, each
    * one representing a part of the
    * row's SQL.
    */
   private class FBJRowSQL {
      /**
       * end marks the row's last character and moves with edits before it, len counts back to the
       * row's first character, and index is the sort key described by the SQL_ROW_INDEX constants.
       */
      public Position end;
      public int len;
      public int index;
      public FBJColumnSQL[] colSQL;
      public FBJRowSQL() {
         len = 0;
         index = -1;
         colSQL = new FBJColumnSQL[SQL_POS_TABLE_COLUMN_COUNT];
      }
   } 
   /**
    * The same end-plus-length tracking for one fragment within a row; a null end means the
    * fragment currently has no text.
    */
   private class FBJColumnSQL {
      public Position end;
      public int len;
      public FBJColumnSQL() {
         len = 0;
      }
   } 
   /*
    * Class to represent
    * numbers stored in
    * fields of the
    * column table as
    * a size provider
    * for the specification
    * of a data type into
    * a string.
    */
   private class FBJEditColumnSizeProvider implements FBJSizeProvider {
      int width = 0;
      int precision = 0;
      int scale = 0;
      FBJEditColumnSizeProvider(int width, int precision, int scale) {
         this.width = width;
         this.precision = precision;
         this.scale = scale;
      }
      public int width() {  return width; }
      public int precision() {  return precision; }
      public int scale() { return scale; }
   }


   // Table listing the columns of the new table
   private class FBJColumnTable extends JTable {
      // Our Array of the column names
      private final String[] columnNames = {" ", "Null", "Name", "Data Type", "Domain", "Width", "Precision", "Scale", "Default", "Normalized", "Collation"};
      // Our Array of the column icons
      private final ImageIcon keyIcon = new ImageIcon(FBJImageLocator.class.getResource("key.png"));
      private final ImageIcon boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
      private final ImageIcon diamondIcon = new ImageIcon(FBJImageLocator.class.getResource("diamond.png"));

      /**
       * The types offered by name in the data type combo; valToColObjType maps the chosen name
       * back to an FBJDataType.
       */
      private final Vector dataTypes = FBJDataType.dataTypes();
      /**
       * Grid rows that form the primary key, in the order they were marked; a row's position in
       * this list plus one is the number shown in its key cell.
       */
      private Vector pKeyIndexes;
      /**
       * The model is installed before the editors and widths, since those look up columns that
       * setModel creates.
       */
      public FBJColumnTable() {
         pKeyIndexes = new Vector();

         // Install our basic set of table options
         setDefaultRenderer(Object.class, new CellRenderer());
         setIntercellSpacing(new Dimension(0, 1));
         setRowHeight(18);
         setGridColor(Color.white);

         // Install our Header Renderer
         getTableHeader().setDefaultRenderer(new HeaderRenderer());
         // Install our Column Model instance
         setModel(new ColumnDataModel(new Vector()));  
         // Install our combo box editors
         getColumnEditors();

         TableColumn col;
         FBJTextCellEditor tce;

         // Set the PKey column width
         col = columnModel.getColumn(TABLE_COLUMN_PKEY);
         col.setPreferredWidth(40);
         // Set the Null column width
         col = columnModel.getColumn(TABLE_COLUMN_NULL);
         col.setPreferredWidth(30);
         // Set the Column name width and editor
         col = columnModel.getColumn(TABLE_COLUMN_NAME);
         col.setPreferredWidth(150);
         tce = new FBJTextCellEditor();
         col.setCellEditor(tce);
         // Set the Data Type column width
         col = columnModel.getColumn(TABLE_COLUMN_DATA_TYPE);
         col.setPreferredWidth(125);

         // Width and precision use text editors, and their text is converted to Integer by
         // valToColObjType.
         columnModel.getColumn(TABLE_COLUMN_WIDTH).setCellEditor(new FBJTextCellEditor());
         columnModel.getColumn(TABLE_COLUMN_PRECISION).setCellEditor(new FBJTextCellEditor());
         columnModel.getColumn(TABLE_COLUMN_SCALE);

         columnModel.getColumn(TABLE_COLUMN_DOMAIN).setPreferredWidth(100);
         columnModel.getColumn(TABLE_COLUMN_DEFAULT).setPreferredWidth(100);
         columnModel.getColumn(TABLE_COLUMN_COLLATION).setPreferredWidth(250);

         // Add the mouse listener
         // So that if someone clicks over
         // the key, null or normalized column
         // we can toggle the value
         // in data
         addMouseListener(
            new MouseInputAdapter() {
               // The key, null and normalized cells are not editable, so a single click toggles
               // them here instead.
               public void mouseClicked(MouseEvent e) {
                  Point p = e.getPoint();
                  int row = -1;
                  if((row = rowAtPoint(p)) != -1) {
                     int col = -1;
                     col = columnAtPoint(p);
                     switch(col) {
                        case TABLE_COLUMN_PKEY:
                           togglePKey(row);
                           break;
                        case TABLE_COLUMN_NULL:
                           toggleNull(row);
                           break;
                        case TABLE_COLUMN_NORMALIZED:
                           toggleNormalized(row);
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
            );

         // When FBJCommon.ismac() is false, focus changes on the grid repaint the selected row so
         // its colors follow focus.
         if(! FBJCommon.ismac()) {
            addFocusListener(
               new FocusAdapter() {
                  public void focusGained(FocusEvent e) {
                     int selectedRow = getSelectedRow();
                     if(selectedRow >= 0) {
                        ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
                     }
                  }
                  public void focusLost(FocusEvent e) {
                     int selectedRow = getSelectedRow();
                     if(selectedRow >= 0) {
                        ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
                     }
                  }
               }
               );
         }
      }
      /**
       * Installs combo editors for type, domain and collation. Schemas other than the two excluded
       * by the query are listed, the current schema is read, and each schema's extract output is
       * parsed into an FBJPList whose DOMAINS and COLLATIONS entries fill the lists.
       */
      private void getColumnEditors() {
         TableColumn col;
         col = getColumnModel().getColumn(TABLE_COLUMN_DATA_TYPE);
         // Create a non-editable combo box
         FBJReadOnlyComboBox cb = new FBJReadOnlyComboBox();

         for(int i = 0; i < dataTypes.size(); i++) {
            cb.addItem(((FBJDataType)dataTypes.get(i)).name());
         }
         ComboBoxRenderer cbr = new ComboBoxRenderer();
         cb.setRenderer(cbr);
         cbr.setPreferredSize(new Dimension(120, 18));
         cb.setBackground(Color.white);
         col.setCellEditor(new DefaultCellEditor(cb));

         Vector schemas = new Vector();
         Object curSchema = new String();
         try {
            // If this query fails the schema list stays empty, and the domain and collation lists
            // offer only their 'none' entry.
            ResultSet rs = connection.executeQuery("select \"schema_name\" from \"information_schema\".\"schemata\" where \"schema_name\" <> 'DEFINITION_SCHEMA' and \"schema_name\" <> 'INFORMATION_SCHEMA';");
            while(rs.next()) {
               schemas.add(rs.getObject(1));
            }
            rs = connection.executeQuery("values current_schema;");
            while(rs.next()) {
               curSchema = rs.getObject(1);
            }
         } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
         }
         FBJReadOnlyComboBox cb1 = new FBJReadOnlyComboBox();
         // The localized 'none' entry comes first in both lists; valToColObjType turns it back
         // into null when it is chosen.
         cb1.addItem(strings.getString("none"));
         FBJReadOnlyComboBox cb2 = new FBJReadOnlyComboBox();
         cb2.addItem(strings.getString("none"));
         for(int i = 0; i < schemas.size(); i++) {
            try {
               // The extract output is read from the statement's message, not from a result set.
               connection.executeQuery("extract schema \"" + schemas.get(i) + "\";");
               FBJPList objectList = new FBJPList(connection.getStatement().getMessage());
               FBJPList objects = objectList.valueForKey("DOMAINS");
               for(int j = 0; objects != null && j < objects.size(); j++) {
                  // Names in the current schema are added bare and others as schema.name, the form
                  // updateSQLForAddedRow splits on '.' to quote each part.
                  if(schemas.get(i).equals(curSchema)) {
                     cb1.addItem(objects.valueAtIndex(j).toString());
                  } else {
                     cb1.addItem(schemas.get(i) + "." + objects.valueAtIndex(j).toString());
                  }
               }
               objects = objectList.valueForKey("COLLATIONS");
               for(int j = 0; objects != null && j < objects.size(); j++) {
                  if(schemas.get(i).equals(curSchema)) {
                     cb2.addItem(objects.valueAtIndex(j).toString());
                  } else {
                     cb2.addItem(schemas.get(i) + "." + objects.valueAtIndex(j).toString());
                  }
               }
            } catch(Exception e) {
               System.out.println("Exception: " + e.getMessage());
            }
         }
         cb1.setRenderer(cbr);
         cb1.setBackground(Color.white);
         getColumnModel().getColumn(TABLE_COLUMN_DOMAIN).setCellEditor(new DefaultCellEditor(cb1));

         cb2.setRenderer(cbr);
         cb2.setBackground(Color.white);
         getColumnModel().getColumn(TABLE_COLUMN_COLLATION).setCellEditor(new DefaultCellEditor(cb2));
      }

      public ColumnDataModel getColumnDataModel() {
         return (ColumnDataModel)getModel();
      }

      /**
       * Key columns stay non-null, so clicks on their null cell do nothing; otherwise the flag
       * flips through setValueAt, which rewrites the column's SQL line.
       */
      private void toggleNull(int row) {
         if(getValueAt(row, TABLE_COLUMN_PKEY) != null) {
            // Disallow this change
            return;
         }
         boolean oldState = ((Boolean)getValueAt(row, TABLE_COLUMN_NULL)).booleanValue();
         if(oldState) {
            // We need to make the value false
            setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
         } else {
            // We need to make the value true
            setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
         }
      }

      /**
       * Flips only for types that support normalization and a width above 32; the flag writes no
       * SQL text.
       */
      private void toggleNormalized(int row) {
         FBJDataType fbjDataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
         if(fbjDataType == null || !fbjDataType.supportsNormalization()) {
            return;
         }
         int width = ((Integer)getValueAt(row, TABLE_COLUMN_WIDTH)).intValue();
         if(width <= 32) {
            return;
         }
         boolean oldState = ((Boolean)getValueAt(row, TABLE_COLUMN_NORMALIZED)).booleanValue();
         if(oldState) {
            // We need to make the value false
            setValueAt(new Boolean(false), row, TABLE_COLUMN_NORMALIZED);
         } else {
            // We need to make the value true
            setValueAt(new Boolean(true), row, TABLE_COLUMN_NORMALIZED);
         }
      }

      /**
       * Marking appends the row to pKeyIndexes, shows its 1-based position in the key cell and
       * clears the null flag, which rewrites the line without ' not null'. Unmarking renumbers the
       * remaining keys, clears the key cell through setNullAt and sets the null flag back to true.
       * Example: keys on rows 0 then 2 show 1 and 2; unmarking row 0 leaves row 2 showing 1.
       */
      public void togglePKey(int row) {
         if(getValueAt(row, TABLE_COLUMN_PKEY) == null) {
            if(pKeyIndexes == null) {
               pKeyIndexes = new Vector();
            }
            pKeyIndexes.add(new Integer(row));
            Integer index = new Integer(pKeyIndexes.size());
            setValueAt(index, row, TABLE_COLUMN_PKEY);
            setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
         } else {
            removePKey(row);
            getColumnDataModel().setNullAt(row, TABLE_COLUMN_PKEY);
            setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
         }
         // Key cell writes skip the SQL update in setValueAt, so the clause is rebuilt here once
         // all cells are set.
         updateSQLForPKeyColumns();

         toggleCreateButton();
      }

      public Vector getPKeyIndexes() {
         return pKeyIndexes;
      }
      /**
       * Expects the row to be a key; entries after it move up one place in the list and their key
       * cells are renumbered to match.
       */
      private void removePKey(int row) {
         int index = pKeyIndexes.indexOf(new Integer(row));
         pKeyIndexes.remove(index);
         for(int i = index; i < pKeyIndexes.size(); i++) {
            int tableRow = ((Integer)pKeyIndexes.get(i)).intValue();
            setValueAt(new Integer(i + 1), tableRow, TABLE_COLUMN_PKEY);
         }
      }

      // Primary key entries for rows after the deleted one
      // move up by one row.
      private void updatePKeyAfterRowDeleted(int deletedRow) {
         if(pKeyIndexes == null) {
            return;
         }
         for(int i = 0; i < pKeyIndexes.size(); i++) {
            int tableRow = ((Integer)pKeyIndexes.get(i)).intValue();
            // Example: keys on rows 0 and 3 with row 1 deleted become rows 0 and 2; rows above the
            // deleted one keep their numbers.
            if(tableRow > deletedRow) {
               pKeyIndexes.set(i, new Integer(tableRow - 1));          
            }
         }
      }

      // The class of the model for our column object table
      class ColumnDataModel extends AbstractTableModel {
         // The data vector
         private Vector data;
         /**
          * Next stable id, handed out by addRow and never reused, so a row keeps its SQL index
          * after rows above it are deleted.
          */
         private int addIndex;
         // Construct ourselves
         public ColumnDataModel(Vector vec) {
            data = vec;
            // Ids start after any rows already in the given vector; the grid passes an empty one,
            // so the first id is 0.
            addIndex = vec.size();
         }
         // Returns the name of the column
         public String getColumnName(int column) { return columnNames[column]; }
         // Returns the number of rows in the table
         public int getRowCount() { return data.size(); }
         // Returns the number of columns in the table; the index column is not shown
         public int getColumnCount() { return TABLE_COLUMN_COUNT - 1; }
         // Returns the value of the cell in the specified row and column
         public Object getValueAt(int row, int column) { return ((Object[])data.elementAt(row))[column]; }
         // Returns if the cell in the specified row and column is editable
         public boolean isCellEditable(int row, int column) {
            // Name, type and domain are always editable; size cells only while they hold a value,
            // which setValueAt keeps null for types without that size; default and collation only
            // when the row's type supports them; the clicked cells never.
            switch(column) {
               case TABLE_COLUMN_NAME:
               case TABLE_COLUMN_DATA_TYPE:
               case TABLE_COLUMN_DOMAIN:
                  return true;
               case TABLE_COLUMN_WIDTH:
               case TABLE_COLUMN_PRECISION:
               case TABLE_COLUMN_SCALE:
                  // we need to check if the returned value is not null
                  if(getValueAt(row, column) != null) {
                     return true;
                  }
                  return false;
               case TABLE_COLUMN_DEFAULT:
                  FBJDataType fbjDataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
                  if(fbjDataType == null || !fbjDataType.supportsDefault()) {
                     return false;
                  }
                  return true;
               case TABLE_COLUMN_COLLATION:
                  FBJDataType fbjDataType1 = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
                  if(fbjDataType1 != null && fbjDataType1.supportsCollation()) {
                     return true;
                  }
                  return false;
               default:
               case TABLE_COLUMN_PKEY:
               case TABLE_COLUMN_NULL:
               case TABLE_COLUMN_NORMALIZED:
                  return false;
            }
         }
         // Sets the value of the cell in the specified row and column
         // and updates the SQL accordingly
         public void setValueAt(Object val, int row, int column) {
            // A value that fails to convert, such as non-numeric text in a size cell, is dropped
            // and the cell keeps its old content.
            Object obj = null;
            try {
               obj = valToColObjType(val, column);
            } catch(Exception e) {
               return;
            }
            Object oldObj = ((Object[])data.elementAt(row))[column];

            //-- If there's not a change we just return.
            if(compareObjects(obj, oldObj)) {
               return;
            }
            // A type change keeps a size both types support, sets the new type's default for a
            // size it newly supports, clears sizes it lacks, and always clears default and domain.
            // Example: from varchar(20) to a type with precision but no width, the 20 is dropped
            // and the default precision filled in.
            if(column == TABLE_COLUMN_DATA_TYPE && obj != null) {
               FBJDataType oldDataType = (FBJDataType)((Object[])data.elementAt(row))[TABLE_COLUMN_DATA_TYPE];
               FBJDataType newDataType = (FBJDataType)obj;
               if(!newDataType.supportsWidth()) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_WIDTH] = null;
               } else {
                  if(oldDataType == null || !oldDataType.supportsWidth()) {
                     ((Object[])data.elementAt(row))[TABLE_COLUMN_WIDTH] = new Integer(newDataType.defaultWidth());
                  }
               }
               if(!newDataType.supportsPrecision()) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_PRECISION] = null;
               } else {
                  if(oldDataType == null || !oldDataType.supportsPrecision()) {
                     ((Object[])data.elementAt(row))[TABLE_COLUMN_PRECISION] = new Integer(newDataType.defaultPrecision());
                  }
               }
               if(!newDataType.supportsScale()) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_SCALE] = null;
               } else {
                  if(oldDataType == null || !oldDataType.supportsScale()) {
                     ((Object[])data.elementAt(row))[TABLE_COLUMN_SCALE] = new Integer(newDataType.defaultScale());
                  }
               }
               ((Object[])data.elementAt(row))[TABLE_COLUMN_DEFAULT] = null;
               ((Object[])data.elementAt(row))[TABLE_COLUMN_DOMAIN] = null;
               fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
               fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
               fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
               fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
               fireTableCellUpdated(row, TABLE_COLUMN_DOMAIN);
               if(!newDataType.supportsCollation()) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_COLLATION] = null;
                  fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
               }
               if(!newDataType.supportsNormalization()) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
                  fireTableCellUpdated(row, TABLE_COLUMN_NORMALIZED);
               }
            } else if(column == TABLE_COLUMN_DOMAIN) {
               FBJDataType oldDataType = (FBJDataType)((Object[])data.elementAt(row))[TABLE_COLUMN_DATA_TYPE];
               String domain = (String)obj;
               if(domain == null && oldDataType == null) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_WIDTH] = new Integer(20);
                  fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
                  fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
               } else if(domain != null && oldDataType != null) {
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_DATA_TYPE] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_WIDTH] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_PRECISION] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_SCALE] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_DEFAULT] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_COLLATION] = null;
                  ((Object[])data.elementAt(row))[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
                  fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
                  fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
                  fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
                  fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
                  fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
                  fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
               }
            }
            ((Object[])data.elementAt(row))[column] = obj;
            fireTableCellUpdated(row, column);

            // Key cell writes come from togglePKey and removePKey, which rebuild the key clause
            // themselves.
            if(column != TABLE_COLUMN_PKEY) {
               updateSQLForColumnEdit(row, column);

               toggleCreateButton();
            }
         }

         /**
          * Clears a cell with no conversion, comparison or SQL update.
          */
         public void setNullAt(int row, int column) {
            ((Object[])data.elementAt(row))[column] = null;
            fireTableCellUpdated(row, column);
         }
         /**
          * Since we can't set any default values
          * for columns until we know the data type
          * for a row; a row addition is actually an
          * addition for a data type of varchar(20).
          */
         public void addRow() {
            Object[] array = new Object[TABLE_COLUMN_COUNT];
            int len = data.size();
            array[TABLE_COLUMN_NULL] = new Boolean(true);
            // The default name uses the row count plus one: with two rows, the new one is named
            // Column3.
            array[TABLE_COLUMN_NAME] = "Column" + String.valueOf(len + 1);
            array[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
            array[TABLE_COLUMN_WIDTH] = new Integer(20);
            array[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
            // The stable id later read by mapTableToDataRow.
            array[TABLE_COLUMN_INDEX] = new Integer(addIndex++);
            data.add(array);
            // The grid is notified first, then the SQL line is written, reading the new row
            // through the grid.
            fireTableRowsInserted(len, len);

            //-- We need to add new SQL
            updateSQLForAddedRow(len);
            toggleCreateButton();
         }

         public void deleteRow() {
            int[] selectedRows = getSelectedRows();
            // Walks the selection from the highest row down, so removing one row never shifts the
            // indices still to be removed; each row's SQL is removed while its data is still
            // present.
            for(int i = selectedRows.length - 1; i >= 0; --i) {
               updateSQLForDeletedRow(selectedRows[i]);
               fireTableRowsDeleted(selectedRows[i], selectedRows[i]);
               data.remove(selectedRows[i]);
            }
            toggleCreateButton();
         }

         /**
          * Turns editor output into stored form: an empty name or default and the 'none' choice
          * become null, a type name becomes its FBJDataType, size text becomes an Integer or
          * throws, and other values are kept as they are.
          */
         public Object valToColObjType(Object val, int col) throws Exception {
            Object valueObj = null;
            switch(col) {
               case TABLE_COLUMN_NAME:
               case TABLE_COLUMN_DEFAULT:
                  // An empty string clears the value
                  if(val != null && ((String)val).equals("")) {
                     break;
                  }
                  // falls through
               case TABLE_COLUMN_DOMAIN:
               case TABLE_COLUMN_COLLATION:
                  // Here we need to worry about none!
                  if(val.equals(strings.getString("none"))) {
                     break;
                  }
                  // falls through
               default:
                  valueObj = val;
                  break;
               case TABLE_COLUMN_DATA_TYPE:
                  if(val != null) {
                     valueObj = FBJDataType.dataTypeWithName((String)val);
                  }
                  break;
               case TABLE_COLUMN_WIDTH:
               case TABLE_COLUMN_PRECISION:
               case TABLE_COLUMN_SCALE:
                  valueObj = Integer.valueOf((String)val);
                  break;
            }
            return valueObj;
         }

         /**
          * Reads the hidden index cell, the id addRow assigned; callers add one to get the SQL
          * index.
          */
         public int mapTableToDataRow(int index) {
            return ((Integer)getValueAt(index, TABLE_COLUMN_INDEX)).intValue();
         }
      }

      //-- Now the table cell and header renderers
      class HeaderRenderer extends FBJDefaultTableCellRenderer {
         /**
          * Pads each header cell one pixel left and right inside the look and feel's header
          * border.
          */
         public HeaderRenderer() {
            // Pad the header cell border
            setOpaque(true);
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
         }

         /**
          * Only the key column header shows an icon; the null and normalized headers are centered
          * over their icon cells.
          */
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Set up icon and alignment per column
            switch(column) {
               case TABLE_COLUMN_PKEY:
                  setIcon(keyIcon);
                  setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               case TABLE_COLUMN_NULL:
               case TABLE_COLUMN_NORMALIZED:
                  setIcon(null);
                  setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               default:
                  setIcon(null);
                  setHorizontalAlignment(SwingConstants.LEFT);
                  break;
            }
            setValue(value);
            return this;
         }
      } 

      /**
       * One component renders each cell in turn, so every call sets icon, text, alignment and
       * foreground for its column; it also listens to the editor's focus to repaint the row being
       * edited.
       */
      class CellRenderer extends DefaultTableCellRenderer implements FocusListener {
         private Component editorComp = null;

         public CellRenderer() {
         }

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            //-- Take call to the superclass method first
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            // Track the editor component so its focus
            // changes repaint the edited row.
            Component fc = table.getEditorComponent();

            // Moves this renderer's focus listener to whatever editor component the table has now,
            // removing it from the previous one.
            if(editorComp == null || fc == null || fc != editorComp) {
               if(editorComp != null) {
                  editorComp.removeFocusListener(this); 
               }
               editorComp = fc;
               if(editorComp != null) {
                  editorComp.addFocusListener(this); 
               }
            }
            // Cells paint as focused when the grid owns focus or when this row is being edited and
            // its editor owns focus.
            FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner() || (table.getEditingRow() == row && editorComp.isFocusOwner()));

            // Fix borders for cell in Table
            if(FBJManager.vers.indexOf("mac") == -1 ) {
               ((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            }
            // Resets the gray used for placeholder text, since the same component is reused for
            // other cells.
            if(!isSelected) {
               setForeground(Color.black);
            }

            // Render each model column
            switch(table.convertColumnIndexToModel(column)) {
               case TABLE_COLUMN_PKEY:
                  if(value != null) {
                     setIcon(keyIcon);
                  } else {
                     setIcon(null);
                  }
                  setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_NULL:
                  // The box icon means nullable; key columns show no icon here, and the cell never
                  // shows text.
                  if(((Boolean)value).booleanValue()) {
                     if(table.getValueAt(row, TABLE_COLUMN_PKEY) == null)  {
                        setIcon(boxIcon);
                        setValue(null);
                     } else {
                        setIcon(null);
                        setValue(null);
                     }
                  } else {
                     setIcon(null);
                     setValue(null);
                  }
                  setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               case TABLE_COLUMN_NORMALIZED:
                  if(((Boolean)value).booleanValue()) {
                     setIcon(diamondIcon);
                     setValue(null);
                  } else {
                     setIcon(null);
                     setValue(null);
                  }
                  setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               // Falls through to take the icon and alignment settings of the text columns.
               case TABLE_COLUMN_DATA_TYPE:
                  if(value != null) {
                     setValue(((FBJDataType)value).name());
                  }
               case TABLE_COLUMN_NAME:
               case TABLE_COLUMN_DEFAULT:
                  setIcon(null);
                  setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_DOMAIN:
               case TABLE_COLUMN_COLLATION:
                  // A null domain or collation shows the localized 'none' in gray, matching the
                  // first combo entry.
                  if(value == null) {
                     setValue(strings.getString("none"));
                     setForeground(Color.gray);
                  }
                  setIcon(null);
                  setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_WIDTH:
               case TABLE_COLUMN_PRECISION:
               case TABLE_COLUMN_SCALE:
                  setIcon(null);
                  if(value == null) {
                     setValue(strings.getString("notApplicable"));
                     setForeground(Color.gray);
                  }
                  setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               default:
                  setIcon(null);
                  setValue(null);
                  break;
            }
            return comp;
         }
         /**
          * While a cell is being edited, the selected row is repainted when the editor gains or
          * loses focus.
          */
         public void focusGained(FocusEvent e) {
            if(getEditingColumn() != -1) { 
               int selectedRow = getSelectedRow();
               ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
            }
         }
         public void focusLost(FocusEvent e) {
            if(getEditingColumn() != -1) { 
               int selectedRow = getSelectedRow();
               ((AbstractTableModel)getModel()).fireTableRowsUpdated(selectedRow, selectedRow);
            }
         }
      } 

      /**
       * Shared by the three combo editors; a null item is shown as the localized 'none'.
       */
      class ComboBoxRenderer extends FBJLabel implements ListCellRenderer {
         public ComboBoxRenderer() {
            setOpaque(true);
         }
         public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if(value == null) {
               value = strings.getString("none");
            }
            setText(value.toString());
            FBJCommon.setListCellColors(this, list, isSelected);
            return this;
         }
      }
   }

   //-- Handle document events
   class FBJDocumentListener implements DocumentListener {
      public void changedUpdate(DocumentEvent de) {
         disableIfNotEqual();
      }
      public void insertUpdate(DocumentEvent de) {
         disableIfNotEqual();
      }
      public void removeUpdate(DocumentEvent de) {
         disableIfNotEqual();
      }
      /**
       * Each change to the name field rewrites the header fragment, then applies the same enable
       * rule as toggleCreateButton.
       */
      public void disableIfNotEqual() {
         updateSQLForCreateTable();
         try {
            createButton.setEnabled(tableNameDocument.getLength() > 0 && columnTable.getRowCount() > 0);
         } catch(Exception ble) {
            createButton.setEnabled(false);
         }
      }
   }

   /**
    * A Vector of FBJRowSQL kept sorted by index with no duplicates; the header, each column, the
    * key clause and the termination each have at most one entry.
    */
   private class FBJTableSQL extends Vector {
      FBJTableSQL() {
         super();
      }
      /**
       * Returns the entry with exactly this index or null; the two reserved indices start the scan
       * near the end, where their entries sit, other indices from the start.
       */
      public FBJRowSQL getRow(int rowIndex) {
         int start;
         FBJRowSQL rowSQL = null;
         if(rowIndex == SQL_ROW_INDEX_END && size() > 0) {
            start = size() - 1;
         } else if(rowIndex == SQL_ROW_INDEX_PKEYS && size() > 0) {
            start = size() - 2;
         } else {
            start = 0;
         }
         // The bound i <= rowIndex is enough: indices are distinct and non-negative, so at most
         // rowIndex entries have a smaller index and the first one at or above rowIndex sits at a
         // position no greater than rowIndex.
         for(int i = start; i <= rowIndex && i < size(); ++i) {
            rowSQL = (FBJRowSQL)get(i);
            if(rowSQL.index >= rowIndex) {
               break;
            }
            rowSQL = null;
         }
         if(rowSQL != null && rowSQL.index > rowIndex) {
            rowSQL = null;
         }
         return rowSQL;
      }

      /**
       * Returns the entry for this index, inserting a new empty one before the first larger index,
       * or appending it, when none exists. Example: with entries 0, 1 and 99999, adding 99998
       * starts at position 1, stops at 99999 and inserts before it.
       */
      public FBJRowSQL addRow(int rowIndex) {
         int start;
         FBJRowSQL rowSQL = null;
         if(rowIndex == SQL_ROW_INDEX_END && size() > 0) {
            start = size() - 1;
         } else if(rowIndex == SQL_ROW_INDEX_PKEYS && size() > 0) {
            start = size() - 2;
         } else {
            start = 0;
         }
         int i;
         for(i = start; i <= rowIndex && i < size(); ++i) {
            rowSQL = (FBJRowSQL)get(i);
            if(rowSQL.index >= rowIndex) {
               break;
            }
            rowSQL = null;
         }
         if(rowSQL == null || rowSQL.index > rowIndex) {
            FBJRowSQL newRowSQL = new FBJRowSQL();
            if(rowSQL == null) {
               add(newRowSQL);
            } else {
               add(i, newRowSQL);
            }
            newRowSQL.index = rowIndex;
            rowSQL = newRowSQL;
         }
         return rowSQL;
      }

      /**
       * Drops the first entry with this index, if there is one; positions of later entries move
       * down by one.
       */
      public void removeRow(int rowIndex) {
         FBJRowSQL rowSQL;
         for(int j = 0; j < size(); ++j) {
            rowSQL = (FBJRowSQL)get(j);
            if(rowSQL.index == rowIndex) {
               remove(j);
               break;
            }
         }
      }
   } 
}
