/*
 * Modal dialog for defining a new table: the user edits one column per row in a grid, and a
 * syntax-colored CREATE TABLE statement in the text pane below is kept in step with it; Create
 * runs that statement. The grid's model calls back into the dialog on every add, delete or cell
 * change, and the dialog rebuilds only the affected piece of the statement. FBJTableSQL tracks
 * those pieces as FBJRowSQL entries sorted by index: 0 for the header, data index + 1 for each
 * column, then the primary key clause and the closing terminator. Each piece is located by a
 * document Position on its last character plus its length, so editing one piece shifts the later
 * ones without recomputing their offsets. Primary key choices live in the grid's pKeyIndexes list
 * and are mirrored into the key clause.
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
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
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

	public class FBJNewTablePanel extends JDialog implements ActionListener, ListSelectionListener, FBJConstants {

	static final int COLUMN_COLUMN_NAME = 0;
	static final int COLUMN_DATA_TYPE = 1;

   // Table columns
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
   /**
    * Model rows are Object arrays of this length. The last slot, TABLE_COLUMN_INDEX, holds a
    * hidden stable data index; it is not displayed, because the model reports only 11 columns.
    */
   static final int TABLE_COLUMN_COUNT = 12;

   // Table sql strings
   static final int SQL_POS_TABLE_COLUMN_ADDED = 0;

   // Table alter sql strings
   static final int SQL_POS_TABLE_ALTER_PKEYS = 0;
	static final int SQL_POS_TABLE_COLUMN_COUNT = 1;

	// Row indexes of the SQL parts that are not column definitions
	static final int SQL_ROW_INDEX_CREATE = 0;
	/**
	 * Column fragments use data index + 1, so these two sentinels sort after every column
	 * definition, with the terminator last, as long as fewer than 99997 rows have been added.
	 * Several lookups rely on the key clause being second to last and the terminator last.
	 */
	static final int SQL_ROW_INDEX_PKEYS = 99998;
	static final int SQL_ROW_INDEX_END = 99999;

   private FBJSchemaObjectsPane parent;      
   private FBJConnectionFrame parentFrame;   
   private FBJSharedConnection connection;        
   private String schemaName;

   private ResourceBundle strings = FBJManager.resbundle;
	private FBJColumnTable columnTable;
   /**
    * Ordered bookkeeping that mirrors the text in doc; each entry knows where its fragment ends
    * and how long it is.
    */
   private FBJTableSQL tableSQL;

   // Pane items that need references for toggling
   private JButton deleteButton;
   /**
    * Enabled only while the name field is non-empty and the grid has at least one row.
    */
   private JButton createButton;
   
   /**
    * Its length is the name check used when enabling the create button.
    */
   private Document tableNameDocument;

	/**
	 * Holds the generated statement; blue styles keywords and type names, def styles identifiers
	 * and punctuation.
	 */
	private StyledDocument doc;
	private Style def;
	private Style blue;

	int[] oKeyIndexArray;
	private boolean pKeyColumnDropped = false;
   private JTextField tableName;

	//////////////////////////////////////////////   CONSTRUCTORS

   public FBJNewTablePanel(String schemaName, FBJSchemaObjectsPane parent,
      FBJConnectionFrame parentFrame, FBJSharedConnection connection) {
      
      // Modal, owned by the connection frame, so the frame is blocked until the dialog is hidden.
      super(parentFrame, true);
      this.parent = parent;
      this.parentFrame = parentFrame;
		this.schemaName = schemaName;
      this.connection = connection;

      this.setSize(new Dimension(600, 500));
    	this.setLocationRelativeTo(parent);

      String dbname = connection.getDatabaseName();
      setTitle(strings.getString("createTable") + ": " 
			+ dbname + " " + strings.getString("on")
			+ " " + connection.getHostName() + " " + strings.getString("as") + " " 
         + connection.getUserName());
		// Must exist before getTablePane, because the grid's callbacks add fragments to it.
		tableSQL = new FBJTableSQL(this);

      // Edit constraints and layout

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      JPanel panel = new JPanel(gbl);
            
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
         
      // Grid row 0 holds the name field, spanning the full width.
      JComponent placeHolder = getTableNamePane();
      panel.add(placeHolder, gbc);

      placeHolder = getTablePane();
		// The column grid sits on top and the SQL text below; both are built before the skeleton
		// statement is written into doc.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, placeHolder, getSQLPane());
		splitPane.setResizeWeight(0.5);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerLocation(200);

      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.BOTH;
      // Row 1 takes most of the extra vertical space, with weight 9 against 1 and 0.5 for the
      // other rows.
      gbc.weighty = 9.0;
      gbl.setConstraints(splitPane, gbc);
      panel.add(splitPane);

      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = 1;
      gbc.gridy = 2;
      // Row 2, left side: the add and delete icon buttons.
      placeHolder = getAddDeletePane();
      gbl.setConstraints(placeHolder, gbc);
      panel.add(placeHolder);

      gbc.anchor = GridBagConstraints.EAST;
      gbc.weighty = 0.5;
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridwidth = 1;
      // Same row as the add/delete pane but in column 3 and anchored east, so Cancel and Create
      // sit at the right.
      gbc.gridx = 3;      
      placeHolder = getButtonPane();
      gbl.setConstraints(placeHolder, gbc);
      panel.add(placeHolder);

      panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      getContentPane().add(panel);

		this.columnTable.getSelectionModel().addListSelectionListener(this);
      // The header is written first and the terminator after it, giving the skeleton into which
      // later fragments are inserted. With schema S and an empty name, the header is 22 characters
      // (end at 21), and ");" is inserted at 22 (end at 23).
      this.updateSQLForCreateTable();
		this.addSQLTermination();
   }

   
   /**
    * Builds the table name row. Every edit to the field rebuilds the header through
    * FBJDocumentListener.
    */
   private JComponent getTableNamePane(){
      Box tnPane = Box.createHorizontalBox();
   	//table name label
		tnPane.add(new JLabel(strings.getString("tableName") + ": ", JLabel.TRAILING));
		
		tableName = new JTextField();
 		tableNameDocument = tableName.getDocument();
		tableNameDocument.addDocumentListener(new FBJDocumentListener());
		tnPane.add(tableName);
		
		return tnPane;
	}
	
	
   /**
    * Building the grid also runs its catalog queries for the domain and collation editors, so this
    * needs an open connection.
    */
   private JComponent getTablePane () {

      columnTable = new FBJColumnTable(this);

      JScrollPane ScrollPane = new JScrollPane(columnTable,
   		                                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
   																				  JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
   		ScrollPane.getViewport().setBackground(Color.white);

		new FBJTableColumnAdjuster(columnTable);

   	return ScrollPane;
   }

   private JComponent getSQLPane()
	{
		
	
		// Sets doc and both styles; every SQL builder below writes into this document.
		JTextPane textPane = new JTextPane();
		doc = textPane.getStyledDocument();
		
		//get the default style
		def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		
		//create and add the style
		blue = doc.addStyle("blue", def);
		StyleConstants.setForeground(blue, Color.blue);
	
		JScrollPane sqlScrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
																						 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
																						 
		return sqlScrollPane;
	}

   private JComponent getAddDeletePane() {
      Box addDelPane = Box.createHorizontalBox();
      
      ImageIcon addIcon = new ImageIcon(
   					FBJImageLocator.class.
   						getResource("add.png"));				
   	// Its action command "Add" makes actionPerformed append a default varchar(20) row.
   	JButton jb = new FBJButton("", this);
      jb.setEnabled(true);
   	jb.setActionCommand("Add");
   	jb.setUI(new BasicButtonUI());
   	jb.setBorder(BorderFactory.createEmptyBorder());
   	jb.setIcon(addIcon);
      addDelPane.add(jb);
		
      ImageIcon delIcon = new ImageIcon(
							FBJImageLocator.class.
   						getResource("minus.png"));		
   	ImageIcon delDisIcon = new ImageIcon(
   					FBJImageLocator.class.
   						getResource("minusDisabled.png"));				
      // Starts disabled; valueChanged enables it only while a row is selected.
      deleteButton = new FBJButton("", this);
      deleteButton.setEnabled(false);
   	deleteButton.setActionCommand("Delete");
   	deleteButton.setUI(new BasicButtonUI());
   	deleteButton.setBorder(BorderFactory.createEmptyBorder());
   	deleteButton.setIcon(delIcon);
   	deleteButton.setDisabledIcon(delDisIcon);
      addDelPane.add(deleteButton);
      
      
      return addDelPane;
   }

   private JComponent getButtonPane() {
      Box buttonPane = Box.createHorizontalBox();
      FBJButton cancelButton = new FBJButton("Cancel", this);
      // Starts disabled; toggleCreateButton and the name listener re-evaluate it.
      createButton = new FBJButton("Create", this);
      createButton.setEnabled(false);
      
      buttonPane.add(cancelButton);
      buttonPane.add(createButton);


   	return buttonPane;
   }

	private void toggleCreateButton() {
		// A table name and at least one column are both required; the SQL text itself is not
		// checked.
		if (tableNameDocument.getLength() > 0 && columnTable.getRowCount() > 0) {
			createButton.setEnabled(true);
		}
		else {
			createButton.setEnabled(false);		
		}

	}


	
   
   //////////////////////////////////////////////   EVENT HANDLERS
/**
   A selection was made in the tab of rows/columns. 
   Enable/disable delete button.
*/
   public void valueChanged(ListSelectionEvent e){

      //Ignore extra messages.
      if (e.getValueIsAdjusting()) return;

      // Delete acts on the selected rows, so it is offered only when at least one row is selected.
      if (columnTable.getSelectedRowCount() == 0) {
         deleteButton.setEnabled(false);
      }
      else {
         deleteButton.setEnabled(true);                 
      }
   }

/**
   Handles the add, delete, cancel and create buttons.
*/
   public void actionPerformed(ActionEvent e) {
      
      String command = e.getActionCommand();
            
      // Delete removes every selected row, Add appends one row, Cancel hides the dialog without
      // running anything, and Create runs the generated statement.
      if (command == "Delete") {
         columnTable.getColumnDataModel().deleteRow();
   	}
      else if (command == "Add") {
         columnTable.getColumnDataModel().addRow();
   	}
      else if (command == "Cancel") {
         hide();
   	}
      else if (command == "Create") {
      	executeSQLUpdates();
   	}
   
   }

	/**
	 * Sends the whole statement in doc as one execute call. On success it refreshes the parent's
	 * table list for this schema and closes the dialog.
	 */
	private void executeSQLUpdates() {
		int count = this.doc.getLength();
		String dml = null;
		try {
			// Takes all text except the final character, which is the ';' of the terminator
			// fragment kept at the end of the document.
			dml = doc.getText(0, count - 1);
			this.connection.execute(dml);
		}
		catch (SQLException e) {
			// On a database error the dialog stays open, so the user can correct the definition
			// and retry.
			this.connection.showErrorDialog(this, e, 10);
			 return;
		}
		catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			return;
		}
		this.parent.refreshObjectList(this.schemaName, "Tables");
		hide();
	}

	/**
	 * Writes the "create table "schema"."name" (" header. On the first call the fragment is new
	 * and goes to offset 0; on later calls the old text is removed and the new text is inserted at
	 * the same start. For example, schema S with name T gives 13 + 10 = 23 characters, ending at
	 * offset 22.
	 */
	private void updateSQLForCreateTable() {

		int offset = -1;
		FBJRowSQL rowSQL = tableSQL.addRow(SQL_ROW_INDEX_CREATE);
		FBJColumnSQL colSQL = rowSQL.colSQL[0];
		int rowInsOfs, colInsOfs = -1;
		if (colSQL == null) {
			colSQL = new FBJColumnSQL();
			rowSQL.colSQL[0] = colSQL;
			rowInsOfs = getRowInsertOffset(SQL_ROW_INDEX_CREATE);
		}
		else {
			rowInsOfs = this.removeColSQL(rowSQL, 0);
		}

		try {
			offset = rowInsOfs;
			String str = "create table ";
			doc.insertString(offset, str, blue);
			offset += str.length();
			// The name is placed between quotes exactly as typed; an empty field yields "".
			str =  "\"" + this.schemaName + "\".\"" + this.tableName.getText() + "\"\n(\n";
			doc.insertString(offset, str, def);
			offset += str.length();
			// End points at the fragment's own last character, so text inserted right after it, at
			// end + 1, leaves it in place, while edits earlier in the document move it.
			rowSQL.end = colSQL.end = doc.createPosition(offset - 1);
			colSQL.len = offset - rowInsOfs;
			rowSQL.len += colSQL.len;
		}
		catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }

	}


	/**
	 * Writes the closing ");" after every other fragment. Like the header, a rebuild removes the
	 * old text and reinserts at the same offset.
	 */
	private void addSQLTermination() {
		FBJRowSQL rowSQL = tableSQL.addRow(SQL_ROW_INDEX_END);
		FBJColumnSQL colSQL = rowSQL.colSQL[0];
		int offset = -1;
		int rowInsOfs, colInsOfs = -1;
		if (colSQL == null) {
			colSQL = new FBJColumnSQL();
			rowSQL.colSQL[0] = colSQL;
			rowInsOfs = this.getRowInsertOffset(SQL_ROW_INDEX_END);
		}
		else {
			rowInsOfs = removeColSQL(rowSQL, 0);
		}

		try {
			offset = rowInsOfs;
			String str = ");";
			doc.insertString(offset, str, def);
			offset += str.length();
			rowSQL.end = colSQL.end = doc.createPosition(offset - 1);
			colSQL.len = offset - rowInsOfs;
			rowSQL.len += colSQL.len;
		}
		catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }
		return;


	}



	/**
	 * Keeps the SQL in step with one edited cell. Most definition columns rebuild that row's
	 * fragment; the key column also rebuilds the key clause, and the normalized column leaves the
	 * SQL unchanged.
	 */
	private void updateSQLForColumnEdit(int row, int column) {
		int index = this.columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
		this.tableSQL.addRow(index);
		switch (column) {
			case TABLE_COLUMN_PKEY:
				this.updateSQLForAddedRow(row);
				this.updateSQLForPKeyColumns();
				break;
			case TABLE_COLUMN_NAME:
			case TABLE_COLUMN_DATA_TYPE:
			case TABLE_COLUMN_WIDTH:
			case TABLE_COLUMN_PRECISION:
			case TABLE_COLUMN_SCALE:
			case TABLE_COLUMN_DOMAIN:
			case TABLE_COLUMN_DEFAULT:
			case TABLE_COLUMN_NULL:
			case TABLE_COLUMN_COLLATION:
				this.updateSQLForAddedRow(row);
				break;
			default:
				break;
		}
	}


	/**
	 * Builds or rebuilds the definition of one grid row in the form: quoted name, then either type
	 * plus size and default, or the quoted domain, then optional not null and collate, then the
	 * separator. A new fragment goes after the nearest earlier fragment; an existing one is
	 * removed and rewritten at its old start.
	 */
	private void updateSQLForAddedRow(int row) {
		int index = this.columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
		FBJRowSQL rowSQL = tableSQL.addRow(index);
		FBJColumnSQL colSQL = rowSQL.colSQL[0];
		int offset = -1;
		int rowInsOfs, colInsOfs = -1;
		boolean pkeyUpdateNeeded = false;
		Vector pkeys = this.columnTable.getPKeyIndexes();
		if (colSQL == null) {
			colSQL = new FBJColumnSQL();
			rowSQL.colSQL[0] = colSQL;
			rowInsOfs = this.getRowInsertOffset(index);
		}
		else {
			// For a row that is in the key list, the key clause is rebuilt first, and the flag
			// then suppresses " not null" for this row.
			if (pkeys != null && pkeys.indexOf(new Integer(row)) != -1) {
				this.updateSQLForPKeyColumns();
				pkeyUpdateNeeded = true;
			}
			rowInsOfs = removeColSQL(rowSQL, 0);
		}

		try {
			offset = rowInsOfs;
			String str = "        \"" + (String)this.columnTable.getValueAt(row, TABLE_COLUMN_NAME) + "\" ";
			doc.insertString(offset, str, def);
			offset += str.length();
			String domain = (String)this.columnTable.getValueAt(row, TABLE_COLUMN_DOMAIN);
			if (domain == null) {
				// The type name is styled blue and any "(size)" part plain; the default value is
				// used only when no domain is chosen.
				String[] sa = this.getDataTypeStringWithSize(row);
				doc.insertString(offset, sa[0], blue);
				offset += sa[0].length();
				if (sa.length > 1) {
					doc.insertString(offset, sa[1], def);
					offset += sa[1].length();
				}
				String defaultStr = (String)this.columnTable.getValueAt(row, TABLE_COLUMN_DEFAULT);
				if (defaultStr != null && defaultStr.length() > 0) {
					str = " default ";
					doc.insertString(offset, str, blue);
					offset += str.length();
					doc.insertString(offset, defaultStr, def);
					offset += defaultStr.length();
				}
			}
			else {
				// Domain entries are either "name" from the current schema or "schema.name" from
				// another one; each part is quoted separately.
				String[] dom = domain.split("\\.");
				if (dom.length > 1) {
					str = "\"" + dom[0] + "\".\"" + dom[1] + "\"";
				}
				else {
					str = "\"" + domain + "\"";
				}
				doc.insertString(offset, str, def);
				offset += str.length();
			}

			if (pkeyUpdateNeeded == false) {
				Boolean isNull = (Boolean)this.columnTable.getValueAt(row, TABLE_COLUMN_NULL);
				if (!isNull.booleanValue()) {
					str = " not null";
					doc.insertString(offset, str, blue);
					offset += str.length();
				}
			}
			String collation = (String)this.columnTable.getValueAt(row, TABLE_COLUMN_COLLATION);
			if (collation != null) {
				str = " collate ";
				doc.insertString(offset, str, blue);
				offset += str.length();
				String[] coll = collation.split("\\.");
				if (coll.length > 1) {
					str = "\"" + coll[0] + "\".\"" + coll[1] + "\"";
				}
				else {
					str = "\"" + collation + "\"";
				}
				doc.insertString(offset, str, def);
				offset += str.length();
			}
			
			int count = this.columnTable.getRowCount();
			// Only the last row, when no key clause follows, ends without a comma. For example,
			// with rows 0 and 1 and no keys, row 1 ends with "\n" and row 0 with ",\n".
			if (row == count - 1 && (pkeys == null || pkeys.size() == 0)) {
				str = "\n";
				doc.insertString(offset, str, def);
				offset += str.length();
			}
			else {
				str = ",\n";
				doc.insertString(offset, str, def);
				offset += str.length();
			}
			rowSQL.end = colSQL.end = doc.createPosition(offset - 1);
			colSQL.len = offset - rowInsOfs;
			rowSQL.len += colSQL.len;

			// Appending a new last row leaves the former last row without its comma, so it is
			// added here.
			if (row > 0 && row == count - 1) {

				// make sure the previous column definition ends with a comma
				index = this.columnTable.getColumnDataModel().mapTableToDataRow(row - 1) + 1;
				rowSQL = this.tableSQL.getRow(index);
				colSQL = rowSQL.colSQL[0];
				offset = colSQL.end.getOffset();
				// The fragment's end is its '\n', so the character before it is where the comma
				// belongs.
				str = doc.getText(offset - 1, 1);
				if (!str.equals(",")) {
					str = ",";
					// Inserting at the end offset puts the comma before the '\n'. The Position
					// moves forward with the insert, so it still points at the '\n' and only the
					// lengths need to grow.
					doc.insertString(offset, str, def);
					colSQL.len++;
					rowSQL.len++;
				}
			}

		}
		catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }
	}

	/**
	 * Called before the row leaves the data vector, so the row's cells, key names and row count
	 * still include it. Removes its text and fragment, updates the key clause if the row was a
	 * key, then fixes the separator of the new last row.
	 */
	private void updateSQLForDeletedRow(int row) {
		int offset = -1;
		int index = this.columnTable.getColumnDataModel().mapTableToDataRow(row) + 1;
		FBJRowSQL rowSQL = this.tableSQL.addRow(index);
		if (rowSQL.len > 0) {
			// Start = end - len + 1. For example, a fragment ending at 40 with length 18 starts at
			// 23.
			offset = rowSQL.end.getOffset() - rowSQL.len + 1;
			try {
		   	doc.remove(offset, rowSQL.len);
			}
			catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }
			rowSQL.colSQL = new FBJColumnSQL[1];
		}
		this.tableSQL.removeRow(index);
		Vector pkeys = null;
		// See if the row being removed was a pkey...update it
		if (this.columnTable.getValueAt(row, TABLE_COLUMN_PKEY) != null) {
			this.columnTable.removePKey(row);
			this.updateSQLForPKeyColumns();
		}
		//update pkeys after row deleted
		this.columnTable.updatePKeyAfterRowDeleted(row);
		pkeys = this.columnTable.getPKeyIndexes();
		// The row count still includes the deleted row, so this test means the deleted row was the
		// last one; the row above then becomes last and loses its comma when no key clause
		// follows.
		if (row > 0 && row == this.columnTable.getRowCount() - 1 && (pkeys == null || pkeys.size() == 0)) {
			index = this.columnTable.getColumnDataModel().mapTableToDataRow(row - 1) + 1;
			rowSQL = this.tableSQL.getRow(index);
			FBJColumnSQL colSQL = rowSQL.colSQL[0];
			offset = colSQL.end.getOffset();
			try {
				String str = doc.getText(offset - 1, 1);
				if (str.equals(",")) {
					doc.remove(offset - 1, 1);
					colSQL.len--;
					rowSQL.len--;
				}
			}
			catch( Exception e) {System.out.println("Exception: " + e.getMessage()); }
		}
	}

	/**
	 * Rewrites the "primary key (...)" clause from pKeyIndexes. When no keys are left, the clause
	 * is dropped and the last column loses its trailing comma. Otherwise the clause is written at
	 * its old start, or at a freshly computed one, and the last column is given a comma.
	 */
	private void updateSQLForPKeyColumns() {
		Vector pkeys = this.columnTable.getPKeyIndexes();
		Integer keyIndex;
		FBJRowSQL rowSQL;
		FBJColumnSQL colSQL;
		rowSQL = this.tableSQL.addRow(SQL_ROW_INDEX_PKEYS);
		int posPktSql = this.removeColSQL(rowSQL, 0);
		if (pkeys == null || pkeys.size() == 0) {
			// no primary key left: drop the trailing comma of the last column definition
			int offset = -1;
			// The key row was just ensured by addRow, so the vector ends with the last column, the
			// key row and the terminator; size - 3 is the last column fragment.
			rowSQL = (FBJRowSQL)this.tableSQL.get(this.tableSQL.size() - 3);
			colSQL = rowSQL.colSQL[0];
			offset = colSQL.end.getOffset();
			try {
				String str = doc.getText(offset - 1, 1);
				if (str.equals(",")) {
					doc.remove(offset - 1, 1);
					colSQL.len--;
					rowSQL.len--;
				}
			}
			catch( Exception e) {System.out.println("Exception: " + e.getMessage()); }
			return;
		}
		else if (rowSQL.len == 0) {
			// An empty key row has no end to anchor on, so its place is derived from the fragments
			// before it.
			posPktSql = this.getRowInsertOffset(SQL_ROW_INDEX_PKEYS);
		}
		else if (posPktSql == -1) {
			posPktSql = this.getColumnInsertOffset(rowSQL, 0);			
		}
		if (posPktSql == -1) {
			return;
		}

		try {
			int offset = posPktSql;
			int oldRowOfs = -1;
			if (rowSQL.end != null) {
				oldRowOfs = rowSQL.end.getOffset();
			}
			String str = "        primary key ";
			doc.insertString(offset, str, this.blue);
			offset += str.length();
			str = "(";
			doc.insertString(offset, str, def);
			offset += str.length();
			// Names follow the order in which keys were chosen. Key rows [2, 0] named id and code
			// give ("id","code").
			for(int i = 0; i < pkeys.size(); i++) {
				keyIndex = (Integer)pkeys.get(i);
				str = "\"" + (String)this.columnTable.getValueAt(keyIndex.intValue(), TABLE_COLUMN_NAME) + "\"";
				if (i < pkeys.size() - 1) {
					str += ",";
				}
				doc.insertString(offset, str, def);
				offset += str.length();
			}

			str = ")\n";
			doc.insertString(offset, str, def);
			offset += str.length();
			colSQL = rowSQL.colSQL[0];
			if (colSQL == null) {
				colSQL = new FBJColumnSQL();
				rowSQL.colSQL[0] = colSQL;				
			}
			colSQL.end = doc.createPosition(offset - 1);
			colSQL.len = offset - posPktSql;
			// The row end is replaced by the clause end when it was unset or was not moved by the
			// insert.
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldRowOfs) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;

			// the last column definition must end with a comma before the primary key
			rowSQL = (FBJRowSQL)this.tableSQL.get(this.tableSQL.size() - 3);
			colSQL = rowSQL.colSQL[0];
			offset = colSQL.end.getOffset();
			try {
				str = doc.getText(offset - 1, 1);
				if (!str.equals(",")) {
					str = ",";
					doc.insertString(offset, str, def);
					colSQL.len++;
					rowSQL.len++;
				}
			}
			catch( Exception e) {System.out.println("Exception: " + e.getMessage()); }
		}
		catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }	
	}
	
	/**
	 * Returns the offset just after the nearest earlier fragment that has text, or 0 if there is
	 * none; this is where a new fragment with the given index belongs.
	 */
	private int getRowInsertOffset(int index) {
		int posOfs = 0;
		int startIndex = 0;
		FBJRowSQL rowSQL = null;
		if (index >= SQL_ROW_INDEX_PKEYS) {
			if (index == SQL_ROW_INDEX_PKEYS) {
				// The key clause scan starts at its own entry, second to last, and the terminator
				// scan at the last entry; the entry with the same index is skipped.
				startIndex = this.tableSQL.size() - 2;
			}
			else {
				startIndex = this.tableSQL.size() - 1;
			}
			for (int i = startIndex; i >= 0; i--) {
				rowSQL = (FBJRowSQL)this.tableSQL.get(i);
				if (rowSQL != null && rowSQL.index != index) {
					if (rowSQL.end == null) {
						continue;
					}
					posOfs = rowSQL.end.getOffset() + 1;				
					break;
				}
			}
			return posOfs;
		}
		// Column fragments look back through indexes index - 1 down to 0, skipping missing or
		// empty entries. For index 1, this finds the header and returns header end + 1.
		for (int i = index - 1; i >= 0; i--) {
			rowSQL = this.tableSQL.getRow(i);
			if (rowSQL != null) {
				if (rowSQL.len == 0 || rowSQL.end == null) {
					continue;
				}
				posOfs = rowSQL.end.getOffset() + 1;
				break;
			}
		}
		return posOfs;
	}

   /**
    * With position 0, the loop does not run and the row's start offset is returned.
    */
   private int getColumnInsertOffset(FBJRowSQL rowSQL, int position) {
      int offset = rowSQL.end.getOffset() - rowSQL.len + 1;
      for (int i = position - 1; i >= 0; i--) {
      	FBJColumnSQL colSQL = rowSQL.colSQL[i];
      	if (colSQL != null && colSQL.end != null) {
      		offset = colSQL.end.getOffset() + 1;
      		break;
      	}
      }
      return offset;
   }

	/**
	 * Deletes one column fragment's text and returns the offset where it started, so the caller
	 * can write the replacement there. Returns -1 when the fragment has no text to remove, or when
	 * the row is null.
	 */
	private int removeColSQL(FBJRowSQL rowSQL, int position){
		int insOfs = -1;
		int rowOfs, rmvOfs = -1;

		if (rowSQL == null) {
			return insOfs;
		}

		FBJColumnSQL colSQL = rowSQL.colSQL[position];
		if (colSQL != null && colSQL.end != null) {
			rmvOfs = colSQL.end.getOffset() - colSQL.len + 1;
			insOfs = rmvOfs;
			try {
				rowOfs = rowSQL.end.getOffset();
				doc.remove(rmvOfs, colSQL.len);
				rowSQL.len -= colSQL.len;
				colSQL.end = null;
				if (rowSQL.len == 0) {
					rowSQL.end = null;
				}
				else{
					// The row's last character sits len characters earlier after the removal, so a
					// new Position is made at rowOfs minus the removed length.
					rowSQL.end = doc.createPosition(rowOfs - colSQL.len);
				}
			}
			catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }
		}

		return insOfs;
		
	}


	/**
	 * Missing width, precision or scale counts as 0. The type's sized string is split at the first
	 * "(", so a result of the form name(args) returns {name, "(args)"} and a plain name returns a
	 * one-element array.
	 */
	private String[] getDataTypeStringWithSize(int row) {
		int precision = 0;
		int scale = 0;
		int width = 0;
		Integer size = (Integer)this.columnTable.getValueAt(row, this.TABLE_COLUMN_PRECISION);
		if (size != null) {
			precision = size.intValue();
		}
		size = (Integer)this.columnTable.getValueAt(row, this.TABLE_COLUMN_SCALE);
		if (size != null) {
			scale = size.intValue();
		}
		size = (Integer)this.columnTable.getValueAt(row, this.TABLE_COLUMN_WIDTH);
		if (size != null) {
			width = size.intValue();
		}
     	FBJDataType dataType = (FBJDataType)this.columnTable.getValueAt(row, this.TABLE_COLUMN_DATA_TYPE);
     	String sizedDataType = dataType.aggregateDataTypeStringForSizeProvider(new FBJEditColumnSizeProvider(width, precision, scale));
		String[] sizeVals = sizedDataType.split("\\(");
		if (sizeVals.length > 1) {
			sizeVals[1] = "(" + sizeVals[1];
		}
		return sizeVals;
	}
   
	/**
	 * Null-safe equality: two nulls are equal, and one null is unequal to a non-null value.
	 */
	private static boolean compareObjects(Object o1, Object o2) {
		if ((o1 == null && o2 != null) || (o1 != null && o2 == null) || 
            (o1 != null && o2 != null && !o1.equals(o2)))
			return false;
      else
		   return true;
	}

   //////////////////////////////////////////////   INNER CLASSES SECTION

	class FBJDocumentListener implements DocumentListener {

		/**
		 * Every change to the name field, including attribute changes, rebuilds the header and
		 * re-applies the create button rule.
		 */
		public void changedUpdate(DocumentEvent e) {
			disableIfNotEqual();
		}

		public void insertUpdate(DocumentEvent e) {
			disableIfNotEqual();
		}

		public void removeUpdate(DocumentEvent e) {
			disableIfNotEqual();
		}

		public void disableIfNotEqual() {
			updateSQLForCreateTable();
			try {
				createButton.setEnabled(tableNameDocument.getLength() > 0 && columnTable.getRowCount() > 0);
			}
			catch (Exception e) {
				createButton.setEnabled(false);
			}
		}
	}

   /**
    * The column grid. It owns its icons, the editor combos filled from the database catalog, and
    * the primary key list. Its model reports edits back to the owning dialog.
    */
   static class FBJColumnTable extends JTable {
      private final String[] columnNames;
      private final ImageIcon keyIcon;
      private final ImageIcon boxIcon;                 // for NULL
      private final ImageIcon diamondIcon;                 // for normalized
      private final Vector dataTypes;
		/**
		 * Grid row indexes of the key columns, in the order they were chosen; position + 1 is the
		 * ordinal shown in each key cell.
		 */
		private Vector pKeyIndexes;
		private final FBJNewTablePanel owner;

   
      public FBJColumnTable(FBJNewTablePanel owner) {
			this.owner = owner;
         // Eleven headers, one per displayed model column; the hidden index column has none.
         columnNames = new String[] {" ", "Null", "Name", "Data Type", "Domain", "Width", "Precision", "Scale", "Default", "Normalized", "Collation"};         
         keyIcon = new ImageIcon(FBJImageLocator.class.
                                             getResource("key.png"));
         boxIcon = new ImageIcon(FBJImageLocator.class.
                                             getResource("box.png"));
         diamondIcon = new ImageIcon(FBJImageLocator.class.
                                             getResource("diamond.png"));
         dataTypes = FBJDataType.dataTypes();
			this.pKeyIndexes = new Vector();


         setDefaultRenderer(Object.class, 
				new CellRenderer(this));
         setIntercellSpacing(new Dimension(0, 1));
         setRowHeight(18);
         setGridColor(Color.white);
         getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
         // The model starts with no rows, so no column fragments exist until Add is used.
         setModel(new ColumnDataModel(this, new Vector()));			
         getColumnEditors();
				
   		TableColumn column = null;
   		for (int i = 0; i < getColumnCount(); i++) {		
   			column = getColumnModel().getColumn(i);
   				// size the columns
   			if(i == TABLE_COLUMN_PKEY) {
   				column.setPreferredWidth(40);
   			}
   			else if (i == TABLE_COLUMN_NULL) {
   				column.setPreferredWidth(30);
   			}
   			else if(i == TABLE_COLUMN_NAME) {
   				column.setPreferredWidth(150);
   			}
   			else if (i == TABLE_COLUMN_DATA_TYPE) {
   				column.setPreferredWidth(125);
   			}
   			else if(i == TABLE_COLUMN_DEFAULT) {
   				column.setPreferredWidth(100);
   			}
   			else if (i == TABLE_COLUMN_DOMAIN) {
   				column.setPreferredWidth(100);
   			}
   			else if(i == TABLE_COLUMN_COLLATION) {
   				column.setPreferredWidth(250);
   			}
			}


			this.addMouseListener(new FBJNewTablePanelClosure(this));

      }

      /**
       * Installs combo editors for data type, domain and collation. Domains and collations come
       * from running "extract schema" on each user schema; a failure for one schema is printed and
       * that schema is skipped.
       */
      private void getColumnEditors() {
   		TableColumn column = getColumnModel().getColumn(TABLE_COLUMN_DATA_TYPE);
         JComboBox comboBox = new JComboBox();
         for (int i = 0; i < dataTypes.size(); i++) {
           	comboBox.addItem(((FBJDataType)dataTypes.get(i)).name());
         }
         ComboBoxRenderer CBR = new ComboBoxRenderer(this);
         comboBox.setRenderer(CBR);
   		CBR.setPreferredSize(new Dimension(120, 18));
         comboBox.setBackground(Color.white);
         column.setCellEditor(new DefaultCellEditor(comboBox));
				 Vector schemata = new Vector();
				 Object currentSchema = new String();
         try {
		   	// The two system schemas are left out, so their domains and collations are never
		   	// offered.
		   	ResultSet rs = this.owner.connection.executeQuery("select \"schema_name\" from \"information_schema\".\"schemata\" where \"schema_name\" <> 'DEFINITION_SCHEMA' and \"schema_name\" <> 'INFORMATION_SCHEMA';");
		   	while(rs.next()) {
		   		schemata.add(rs.getObject(1));
		   	}
				// If several rows come back, the last one wins; on failure the current schema
				// stays an empty string.
				rs = this.owner.connection.executeQuery("values current_schema;");
		   	while(rs.next()) {
					currentSchema = rs.getObject(1);
				}
				}
				catch (Exception e) {
			  		System.out.println("Exception: " + e.getMessage());
				}
				JComboBox comboBox1 = new JComboBox();
				// The localized "none" entry comes first; valToColObjType turns it back into null.
				comboBox1.addItem(this.owner.strings.getString("none"));
				JComboBox comboBox2 = new JComboBox();
				comboBox2.addItem(this.owner.strings.getString("none"));
       	for (int j = 0; j < schemata.size(); j++) {
					try {
						this.owner.connection.executeQuery("extract schema \"" + schemata.get(j) + "\";");
						// The extract result is read from the statement's message text and parsed
						// as a property list with DOMAINS and COLLATIONS keys.
						FBJPList pList = new FBJPList(this.owner.connection.getStatement().getMessage());
						FBJPList tables = pList.valueForKey("DOMAINS");
						// names from the current schema are listed unqualified
						for (int i = 0; tables != null && i < tables.size(); i++) {
							// Names from the current schema are added bare and others as
							// "schema.name", the form that updateSQLForAddedRow splits on the dot.
							if (schemata.get(j).equals(currentSchema)) {
								comboBox1.addItem(tables.valueAtIndex(i).toString());
							}
							else {
								comboBox1.addItem(schemata.get(j) + "." + tables.valueAtIndex(i).toString());
							}
						}
						tables = pList.valueForKey("COLLATIONS");
						for (int i = 0; tables != null && i < tables.size(); i++) {
							if (schemata.get(j).equals(currentSchema)) {
									comboBox2.addItem(tables.valueAtIndex(i).toString());
							}
							else {								
								comboBox2.addItem(schemata.get(j) + "." + tables.valueAtIndex(i).toString());
							}
						}
					}			
					catch (Exception e) {
			  		System.out.println("Exception: " + e.getMessage());
					}
				}

				comboBox1.setRenderer(CBR);
				comboBox1.setBackground(Color.white);
         getColumnModel().getColumn(TABLE_COLUMN_DOMAIN).setCellEditor(new DefaultCellEditor(comboBox1));

				comboBox2.setRenderer(CBR);
				comboBox2.setBackground(Color.white);
         getColumnModel().getColumn(TABLE_COLUMN_COLLATION).setCellEditor(new DefaultCellEditor(comboBox2));

      }
      
      public ColumnDataModel getColumnDataModel() {
         return (ColumnDataModel) getModel();
      }

   	/**
   	 * No-op on key columns, which must stay not null. Otherwise it flips the flag through
   	 * setValueAt, which rebuilds the row's SQL.
   	 */
   	final void toggleNull(int row) {
      	if (getValueAt(row, TABLE_COLUMN_PKEY) != null) {
				return;      	
      	}
   		if(((Boolean)getValueAt(row, TABLE_COLUMN_NULL)).booleanValue()) {
   			setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
   		}
   		else {
   			setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
   		}
   	}

   	/**
   	 * Only types that support normalization and have a width above 32 can flip; for example, width
   	 * 32 leaves the flag unchanged.
   	 */
   	final void toggleNormalized(int row) {
      	FBJDataType dataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
      	if (dataType == null || dataType.supportsNormalization() == false) {
				return;      	
      	}
      	int width = ((Integer)getValueAt(row, TABLE_COLUMN_WIDTH)).intValue();

   		if (width <= 32) {
				return;
			}

   		if(((Boolean)getValueAt(row, TABLE_COLUMN_NORMALIZED)).booleanValue()) {
   			setValueAt(new Boolean(false), row, TABLE_COLUMN_NORMALIZED);
   		}
   		else {
   			setValueAt(new Boolean(true), row, TABLE_COLUMN_NORMALIZED);
   		}
   	}

		/**
		 * Adding a key appends the row to the list, shows its ordinal and forces not null.
		 * Removing a key renumbers the remaining keys, clears the cell and makes the column
		 * nullable. Either way the key clause and the create button are refreshed.
		 */
		public void togglePKey(int row) {

      	if (getValueAt(row, TABLE_COLUMN_PKEY) == null) {
					if (this.pKeyIndexes == null) {
						this.pKeyIndexes = new Vector();
					}
					this.pKeyIndexes.add(new Integer(row));
   				// The ordinal equals the new list size, so a third key shows 3.
   				setValueAt(new Integer(this.pKeyIndexes.size()), row, TABLE_COLUMN_PKEY);
   				setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
      	}
   		else {
					this.removePKey(row);
					// setNullAt writes the cell directly, so clearing the key cell triggers no SQL
					// rebuild; the clause is redone once below.
					getColumnDataModel().setNullAt(row, TABLE_COLUMN_PKEY);
					setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
       	}
			this.owner.updateSQLForPKeyColumns();			
			this.owner.toggleCreateButton();
      }
		
		public Vector getPKeyIndexes() {
			return this.pKeyIndexes;
		}

		/**
		 * Precondition: the row is in the list, which callers ensure by checking its key cell.
		 * Later keys are renumbered by list position. For example, [3, 1, 5] minus 1 gives [3, 5],
		 * and row 5 now shows 2.
		 */
		private void removePKey(int row) {

			int index = this.pKeyIndexes.indexOf(new Integer(row));
			this.pKeyIndexes.remove(index);
			// renumber the remaining key columns
			for (int i = index; i < this.pKeyIndexes.size(); i++) {
				setValueAt(new Integer(i + 1), ((Integer)this.pKeyIndexes.get(i)).intValue(), TABLE_COLUMN_PKEY);
			}
		}

		/**
		 * Key indexes above the deleted row drop by one, so they still name the same columns. For
		 * example, after deleting row 1, [3, 0] becomes [2, 0].
		 */
		private void updatePKeyAfterRowDeleted(int row) {
			if (this.pKeyIndexes == null) {
				return; 
			}
			for (int i = 0; i < this.pKeyIndexes.size(); i++) {
				Integer key = (Integer)pKeyIndexes.get(i);
				int keyVal = key.intValue();
				if (keyVal > row) {
					this.pKeyIndexes.set(i, new Integer(--keyVal));
				}
			}
		}
		
   
      
      /**
       * Row data for the grid: a vector of Object[TABLE_COLUMN_COUNT]. setValueAt enforces the
       * dependencies between type, sizes, domain, collation and normalization, then asks the
       * dialog to rebuild the affected SQL.
       */
      static class ColumnDataModel extends AbstractTableModel  {           
         private Vector data;
         /**
          * Only increases, so every row added gets a distinct data index. Rows are only appended,
          * so data indexes rise with table order, and so does the fragment order in FBJTableSQL.
          */
         private int addIndex;
         private final FBJColumnTable table;

         public ColumnDataModel(FBJColumnTable table, Vector data) {
				this.table = table;
      	   this.data = data;
            this.addIndex = data.size();
         }
         
         public String getColumnName(int columnName) {
            return table.columnNames[columnName];
         }
         
         public int getRowCount() {
            return data.size();
         }
      
         public int getColumnCount() {
            // Fixed at 11, which hides slot TABLE_COLUMN_INDEX from the view.
            return 11;
         }
        
         public Object getValueAt(int rowIndex, int columnIndex) {
			   return ((Object[])data.elementAt(rowIndex))[columnIndex];
         }
      
         /**
          * Name, type and domain are always editable. Size cells are editable only when set, which
          * means the type supports them. Default and collation depend on the type. The key, null
          * and normalized columns are changed through the toggle methods instead.
          */
         public boolean isCellEditable(int row, int column) {
            boolean result = false;
            FBJDataType dataType;
         	switch(column) {
               case TABLE_COLUMN_NAME :
               case TABLE_COLUMN_DATA_TYPE :
               case TABLE_COLUMN_DOMAIN :
               	result = true;
               	break;
            case TABLE_COLUMN_WIDTH :
            case TABLE_COLUMN_PRECISION :
            case TABLE_COLUMN_SCALE :
					if (getValueAt(row, column) != null) {
               	result = true;
					}
                  break;
            case TABLE_COLUMN_DEFAULT:
         	       dataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
					if (dataType != null && dataType.supportsDefault()) {
               		result = true;
					}
                  break;
            case TABLE_COLUMN_COLLATION :
               dataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
               if (dataType != null && dataType.supportsCollation() == true) {
               	result = true;
               }
               break;
            default :
               break;
            }
            return result;
         }
         
   		public void setValueAt(Object value, int row, int column) {
            Object rawValue = value;
            value = this.valToColObjType(value, column);
            // A size entry that fails to parse, such as "abc", is ignored and the cell keeps its
            // old number.
            if (value == null && rawValue != null && column >= TABLE_COLUMN_WIDTH && column <= TABLE_COLUMN_SCALE) return;
   			Object[] rowValues = (Object[])(data.elementAt(row));
            // Setting an equal value returns here, before any SQL rebuild or create button update.
            if (FBJNewTablePanel.compareObjects(value, rowValues[column])) return;
            // On a type change, a size is cleared if the new type lacks it, set to the type's
            // default if the old type lacked it, and otherwise kept. Default and domain are always
            // cleared.
            if (column == TABLE_COLUMN_DATA_TYPE && value != null) {
               FBJDataType oldType = (FBJDataType)rowValues[TABLE_COLUMN_DATA_TYPE];
               FBJDataType type = (FBJDataType)value;    
   
               if (!type.supportsWidth()) {
                  rowValues[TABLE_COLUMN_WIDTH] = null;
               }
               else if (oldType == null || oldType.supportsWidth() == false) {
                  rowValues[TABLE_COLUMN_WIDTH] = new Integer(type.defaultWidth());
               }
               
      	      if(!type.supportsPrecision()) {
                  rowValues[TABLE_COLUMN_PRECISION] = null;
               }
      	      else if(oldType == null || oldType.supportsPrecision() == false) {
                  rowValues[TABLE_COLUMN_PRECISION] = new Integer(type.defaultPrecision());
                  
               }
      
               if (!type.supportsScale()) {
                  rowValues[TABLE_COLUMN_SCALE] = null;
               }
               else if (oldType == null || oldType.supportsScale() == false) {
                  rowValues[TABLE_COLUMN_SCALE] = new Integer(type.defaultScale());
               }

					rowValues[TABLE_COLUMN_DEFAULT] = null;
					rowValues[TABLE_COLUMN_DOMAIN] = null;
					
      	      this.fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
      	      this.fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
      	      this.fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
      	      this.fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
      	      this.fireTableCellUpdated(row, TABLE_COLUMN_DOMAIN);
      
      	      if(!type.supportsCollation()) {
                  rowValues[TABLE_COLUMN_COLLATION] = null;
      	         this.fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
               }
      		   if(!type.supportsNormalization()) {
                  rowValues[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
      	         this.fireTableCellUpdated(row, TABLE_COLUMN_NORMALIZED);
               }
            }
				else if(column == TABLE_COLUMN_DOMAIN) {
               // Choosing none with no type restores varchar(20). Choosing a domain clears the
               // type and everything that depends on it, since the SQL then uses the domain alone.
               FBJDataType type = (FBJDataType)rowValues[TABLE_COLUMN_DATA_TYPE];
					String dom = (String)value;
					if (dom == null && type == null) {
						rowValues[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
						rowValues[TABLE_COLUMN_WIDTH] = new Integer(20);
      	         this.fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
      	         this.fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
						
					}					
					else if (dom != null) {
						if (type != null) {
							rowValues[TABLE_COLUMN_DATA_TYPE] = null;
							rowValues[TABLE_COLUMN_WIDTH] = null;
							rowValues[TABLE_COLUMN_PRECISION] = null;
							rowValues[TABLE_COLUMN_SCALE] = null;
							rowValues[TABLE_COLUMN_DEFAULT] = null;
							rowValues[TABLE_COLUMN_COLLATION] = null;
							rowValues[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
      	         	this.fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
						}
					}
				}
            rowValues[column] = value;			
      	   this.fireTableCellUpdated(row, column);      
				// Key cell changes are handled by togglePKey and the delete path, which rebuild
				// the clause themselves.
				if (column != TABLE_COLUMN_PKEY) {
					this.table.owner.updateSQLForColumnEdit(row, column);
					this.table.owner.toggleCreateButton();
				}
      	}
		   

         /* Replace object value at [row, column] with null */
         public void setNullAt(int row, int column) {
            ((Object[])data.elementAt(row))[column] = null;
            // Writes directly and notifies the view, without conversion or any SQL update.
            this.fireTableCellUpdated(row, column);
         }
   
         /**
          * New rows are nullable varchar(20) named Column1, Column2 and so on, by row count, plus
          * a fresh data index; their SQL fragment is written right after the view is told.
          */
         public void addRow() {
            Object[] dat = new Object[TABLE_COLUMN_COUNT];
            int newRow = data.size();
   
            dat[TABLE_COLUMN_NULL] = new Boolean(true);
            dat[TABLE_COLUMN_NAME] = "Column" + String.valueOf(newRow + 1);
            dat[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
            dat[TABLE_COLUMN_WIDTH] = new Integer(20);
				dat[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
				dat[TABLE_COLUMN_INDEX] = new Integer(addIndex++);
				
            data.add(dat);
   
            fireTableRowsInserted(newRow, newRow);
   			table.owner.updateSQLForAddedRow(newRow);
					table.owner.toggleCreateButton();

         }
   
         public void deleteRow() {
            int[] selectedRows = table.getSelectedRows();

            // Runs from the highest selected row down, so lower row numbers stay valid while rows
            // above them are removed.
            for (int i = selectedRows.length - 1; i >= 0; i--) {
               table.owner.updateSQLForDeletedRow(selectedRows[i]);
               fireTableRowsDeleted(selectedRows[i], selectedRows[i]);
               data.remove(selectedRows[i]);
            }
				table.owner.toggleCreateButton();
         }
   
/**
   Answers the value converted to the column object type at the specified column position.
*/
         public Object valToColObjType(Object value, int position) {
            // Cell values arrive mostly as editor strings. Empty names and defaults, and the
            // localized "none" for those columns and for domain and collation, become null. Type
            // names become FBJDataType objects, size strings become Integer or null, and other
            // columns pass through unchanged.
            Object retVal = null;
            switch(position) {
               case TABLE_COLUMN_NAME:
						case TABLE_COLUMN_DEFAULT:
							if (value != null && ((String)value).equals("")) {
								break;
							}
							// falls through
               case TABLE_COLUMN_DOMAIN:
						case TABLE_COLUMN_COLLATION:
							if (value.equals(this.table.owner.strings.getString("none"))) {
								break;
							}
							// falls through
               default:
                  retVal = value;
                  break;

               case TABLE_COLUMN_DATA_TYPE:
                  if (value != null) {
                 	   retVal = FBJDataType.dataTypeWithName((String)value);
                  }
                  break;

					case TABLE_COLUMN_WIDTH:
					case TABLE_COLUMN_PRECISION:
					case TABLE_COLUMN_SCALE:
               try {
               	// Only a String is parsed; any other value, or bad text, ends in the catch and
               	// yields null.
               	retVal = Integer.valueOf((String)value);
               }
               catch(Exception e) { System.out.println("Exception: " + e.getMessage()); }
						break;
            }
			   return retVal;
         }
   	
   		/**
   		 * Maps a view row to its stable data index; the SQL fragment index is this value plus one.
   		 */
   		public int mapTableToDataRow(int row) {
					Integer index = (Integer)this.getValueAt(row, TABLE_COLUMN_INDEX);
					return index.intValue();
   		}
      }
   	
   	/**
   	 * Header cells: the key column shows the key icon, the null and normalized columns are
   	 * centered, and the rest are left-aligned text.
   	 */
   	static class HeaderRenderer extends DefaultTableCellRenderer {
   		private final FBJColumnTable table;

   		public HeaderRenderer(FBJColumnTable table) {
			   this.table = table;
      	   super.setOpaque(true);
   	      super.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
                                                                 BorderFactory.createEmptyBorder(0, 1, 0, 1)));
      	}
      	
   		public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean isFocused, int row, int column) {
            switch(column) {
               case TABLE_COLUMN_PKEY:
                  setIcon(table.keyIcon);
                  super.setHorizontalAlignment(SwingConstants.CENTER);
                  break;
                  
               case TABLE_COLUMN_NULL: 
               case TABLE_COLUMN_NORMALIZED: 
                  setIcon(null);
                  super.setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               case TABLE_COLUMN_NAME: 
               default:
                  setIcon(null);
                  super.setHorizontalAlignment(SwingConstants.LEFT);
                  break;
            }
            this.setValue(value);
      		return this;			
     		}
   	}
   	
   	/**
   	 * Body cells: icons stand in for the key, null and normalized flags, the type is shown by
   	 * name, and empty domain, collation or size cells show gray placeholder text.
   	 */
   	static class CellRenderer extends DefaultTableCellRenderer {
   		private final FBJColumnTable table;

   		CellRenderer(FBJColumnTable table) {
			   this.table = table;
      	}
      	
         public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean isFocused, int row, int column) {
            // Passes false for focus, so no focus border is drawn on any cell.
            Component result = super.getTableCellRendererComponent(tbl, value, isSelected, false, row, column);            
				if (FBJManager.vers.indexOf("mac") == -1) {
            	((JLabel)result).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
				}
            if (!isSelected) super.setForeground(Color.black);
         
            switch(tbl.convertColumnIndexToModel(column)) {
               case TABLE_COLUMN_PKEY:
                  if (value != null) {
                     setIcon(table.keyIcon);
                  } 
                  else {
                     setIcon(null);
                  }
   
                  super.setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_NULL: 
                  // The box icon marks nullable columns; key columns never show it, whatever their
                  // flag holds.
                  if (((Boolean)value).booleanValue()
            			&& tbl.getValueAt(row, TABLE_COLUMN_PKEY) == null 
                     ) {
                  
                     setIcon(table.boxIcon);
                     setValue(null);
                  }
                  else {
                     setIcon(null);
                     setValue(null);
                  }
             
                  super.setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               case TABLE_COLUMN_DATA_TYPE: 
               	// No break here on purpose: after the name is set, it falls into the plain
               	// left-aligned text case.
               	if (value != null) {
                  	setValue(((FBJDataType)value).name());
                  }
               case TABLE_COLUMN_NAME: 
               case TABLE_COLUMN_DEFAULT: 
               	setIcon(null);
              		super.setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_DOMAIN: 
               case TABLE_COLUMN_COLLATION: 
               	if (value == null) {
                  	setValue(this.table.owner.strings.getString("none"));
                  	super.setForeground(Color.gray);
               	}
               	setIcon(null);
               	super.setHorizontalAlignment(SwingConstants.LEFT);
                  break;
               case TABLE_COLUMN_WIDTH: 
               case TABLE_COLUMN_PRECISION: 
               case TABLE_COLUMN_SCALE: 
               	setIcon(null);
                  if (value == null) {
                  	setValue(this.table.owner.strings.getString("notApplicable"));
                  	super.setForeground(Color.gray);
               	}
                  super.setHorizontalAlignment(SwingConstants.LEFT);
                  break;	
               case TABLE_COLUMN_NORMALIZED: 
                  if (((Boolean)value).booleanValue()) {
                  
                     setIcon(table.diamondIcon);
                     setValue(null);
                  }
                  else {
                     setIcon(null);
                     setValue(null);
                  }
             
                  super.setHorizontalAlignment(SwingConstants.CENTER);
                  break;
               default:
                  setIcon(null);
                  setValue(null);
                  break;
            }
  
            return result;
         } 
      }

   	/**
   	 * Shared by all three editor combos; null items show the localized "none".
   	 */
   	static class ComboBoxRenderer extends JLabel implements ListCellRenderer {

   		private final FBJColumnTable table;

   		public ComboBoxRenderer(FBJColumnTable table) {
   			super();
			   this.table = table;
   	      super.setOpaque(true);
  			}

   		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value == null) {
         		value = this.table.owner.strings.getString("none");
      		}
         
   			setText(value.toString());
   	
   			if (isSelected) {
   				setBackground(list.getSelectionBackground());
   				setForeground(list.getSelectionForeground());
   			}
   			else {
   				setBackground(list.getBackground());
   				setForeground(list.getForeground());
   			}

   			return this;
   		}
	   }
    }
	/**
	 * Carries the three size numbers into the type's size-string builder.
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

	   public int width() {
	      return this.width;
	   }

	   public int precision() {
				return this.precision;			
	      }
	   
	   public int scale() {
				return this.scale;
	      }
		      
	}

	/**
	 * One piece of SQL text: end is a Position on its last character and len is its length, so its
	 * start is end - len + 1.
	 */
	private class FBJColumnSQL {

		public Position end;
		public int len = 0;
	}


	/**
	 * One ordered SQL part. index is its sort key, -1 until addRow assigns it; end and len cover
	 * all its text, and the one-slot colSQL array holds its single fragment.
	 */
	private class FBJRowSQL {

		public Position end;
		public int len = 0;
		public int index = -1;
		public FBJColumnSQL[] colSQL;

		{
			this.colSQL = new FBJColumnSQL[1];			
		}

	}

	// SQL text parts, kept ordered by their row index
	private static class FBJTableSQL extends Vector {

		private final FBJNewTablePanel owner; 

		FBJTableSQL(FBJNewTablePanel owner){
			this.owner = owner;
		}

		/**
		 * Finds the part with exactly this index, or null. The key and terminator lookups start
		 * near the tail, where those parts sit.
		 */
		public FBJRowSQL getRow(int index) {
			FBJRowSQL rowSQL = null;
			int startIndex = 0;
			if (index == SQL_ROW_INDEX_END && this.size() > 0) {
				startIndex = this.size() - 1;
			}
			else if (index == SQL_ROW_INDEX_PKEYS && this.size() > 0) {
				startIndex = this.size() - 2;
			}
			// Indexes are distinct, non-negative and ascending, so the part with index k sits at
			// position k or earlier; the scan can stop once i passes index.
			for (int i = startIndex; i <= index && i < this.size(); i++) {
				rowSQL = (FBJRowSQL)this.get(i);
				if (rowSQL.index >= index) {
					break;
				}
				rowSQL = null;
			}

			if (rowSQL != null && rowSQL.index > index) {
				rowSQL = null;
			}
			return rowSQL;

		}

		/**
		 * Returns the part with this index, creating it at its sorted place if missing. For
		 * example, adding 2 to [0, 1, 3, 99999] stops at index 3 and inserts at position 2.
		 */
		public FBJRowSQL addRow(int index) {
			FBJRowSQL rowSQL = null;
			int startIndex = 0;
			if (index == SQL_ROW_INDEX_END && this.size() > 0) {
				startIndex = this.size() - 1;
			}
			else if (index == SQL_ROW_INDEX_PKEYS && this.size() > 0) {
				startIndex = this.size() - 2;
			}
			int i = startIndex;
			for (; i <= index && i < this.size(); i++) {
				rowSQL = (FBJRowSQL)this.get(i);
				if (rowSQL.index >= index) {
					break;
				}
				rowSQL = null;
			}

			if (rowSQL == null || rowSQL.index > index) {
			  FBJRowSQL newRowSQL = this.owner.new FBJRowSQL();
				
				if (rowSQL == null) {
			  	this.add(newRowSQL);
				}
				else {
			  	this.add(i, newRowSQL);
				}
				newRowSQL.index = index;
				rowSQL = newRowSQL;
			}

			return rowSQL;
		}

		/**
		 * Removes the first part whose index matches; missing indexes are ignored.
		 */
		public void removeRow(int index) {
			for (int i = 0; i < this.size(); i++) {
				FBJRowSQL rowSQL = (FBJRowSQL)this.get(i);
				if (rowSQL.index == index) {
					this.remove(i);
					break;
				}
			}
		}
	   
	}



}
