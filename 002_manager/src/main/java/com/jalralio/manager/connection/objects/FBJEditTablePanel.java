package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJCheckDefinition;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.connection.model.FBJPrimaryKeyDefinition;
import com.jalralio.manager.connection.model.FBJSizeProvider;
import com.jalralio.manager.connection.model.FBJTableDefinition;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJEditTablePanel extends JDialog implements ActionListener, ListSelectionListener, FBJConstants
{
	static final int COLUMN_COLUMN_NAME = 0;
	static final int COLUMN_DATA_TYPE = 1;
	
	// the following column mappings are used when displaying the column info
	// table. They should be used for both display of the data and for updating
	// the data model.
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
	/**
	 * Hidden column holding the data row index. For original columns this is the position in
	 * columnDefinitions; added rows take values from addIndex, starting at the original column
	 * count. Nothing rewrites it after the row is created, so sql bookkeeping keyed on it survives
	 * row deletions.
	 */
	static final int TABLE_COLUMN_INDEX = 11;
	/**
	 * Length of each row array. It is one more than the displayed columns, because
	 * TABLE_COLUMN_INDEX has no header and getColumnCount returns the header count.
	 */
	static final int TABLE_COLUMN_COUNT = 12;

	// SQL columns for a column
	static final int SQL_POS_TABLE_COLUMN_ADDED = 0;
	/**
	 * Slot numbers inside an FBJRowSQL. An added or deleted column row keeps its whole statement
	 * in slot 0. The primary key row uses slot 0 for the drop and slot 1 for the add. So these
	 * share numbers with the edit slots below. Within a row, pieces appear in slot order, because
	 * a new piece is inserted after the nearest lower filled slot.
	 */
	static final int SQL_POS_TABLE_COLUMN_DELETED = 0;
	static final int SQL_POS_TABLE_DROP_PKEYS = 0;

	/**
	 * For an edited original column the slot order gives the statement order: rename, type,
	 * default, normalized, collation, not null. ALTER_PKEYS shares slot 1 but is only used in the
	 * primary key row.
	 */
	static final int SQL_POS_TABLE_COLUMN_NAME = 0;
	static final int SQL_POS_TABLE_ALTER_PKEYS = 1;
	static final int SQL_POS_TABLE_COLUMN_DATA_TYPE = 1;
	static final int SQL_POS_TABLE_COLUMN_DEFAULT = 2;
	static final int SQL_POS_TABLE_COLUMN_NORMALIZED = 3;
	static final int SQL_POS_TABLE_COLUMN_COLLATION = 4;
	static final int SQL_POS_TABLE_COLUMN_NULL = 5;
	/**
	 * Length of FBJRowSQL.colSQL.
	 */
	static final int SQL_POS_TABLE_COLUMN_COUNT = 6;

	/**
	 * Chosen larger than any data row index, so the primary key row always sorts last in
	 * FBJTableSQL. Its statements therefore follow every column statement in the document, and
	 * lookups for it check only the last element.
	 */
	static final int SQL_ROW_INDEX_PKEYS = 99999;

	private FBJSharedConnection connection;
	private FBJTableDefinition tableDefinition;
	private Vector columnDefinitions;
	private FBJPrimaryKeyDefinition pKeyDefinition;

	private ResourceBundle strings = FBJManager.resbundle;

	private FBJColumnTable columnTable;
	private FBJTableSQL tableSQL;

	private JButton deleteButton;
	private JButton updateButton;

	private StyledDocument doc;
	private Style def, blue;

	// the index of the column to which each primary key in the old
	// table's primary key definition refers.
	int[] oKeyIndexArray;

	// set once a column of the old primary key has been dropped; the
	// old primary key is then not dropped separately
	private boolean pKeyColumnDropped = false;

	public FBJEditTablePanel(JFrame owner, FBJTableDefinition tableDefinition) {

		// Modal dialog.
		super(owner, true);

		this.tableSQL = new FBJTableSQL();

		// retrieve the column definitions from the server
		this.tableDefinition = tableDefinition;
		this.columnDefinitions = tableDefinition.columnDefinitions();
		this.connection = tableDefinition.connection();

		setSize(new Dimension(600,500));
		setLocationRelativeTo(owner);

		String database = connection.getDatabaseName();

		Object args[] = {tableDefinition.name(), database, connection.getHostName(), connection.getUserName()};
		setTitle(MessageFormat.format(strings.getString("editTable"), args));

		// create components
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel mainPanel = new JPanel(new GridBagLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getTablePane(), getSQLPane());
		splitPane.setResizeWeight(0.5);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerLocation(250);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 9.0;
		mainPanel.add(splitPane, gbc);

		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		mainPanel.add(getAddDeletePane(), gbc);

		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weighty = 0.5;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridx = 3;
		gbc.gridy = 1;
		mainPanel.add(getButtonPane(), gbc);


		mainPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

		getContentPane().add(mainPanel);

		// Must come after getTablePane, which creates columnTable.
		columnTable.getSelectionModel().addListSelectionListener(this);

		// The dialog is modal, so this call blocks until it is disposed.
		setVisible(true);
	}

	private JComponent getTablePane() {

		// create a vector to represent the table data. Each element in the
		// vector corresponds to a row in the columns table. Each row holds
		// a primary key indicator, Nullable indicator,
		// column name, datatype and size. Each row also holds the index
		// value used to map the row to a row in the data held on the server
		Vector tableData = new Vector(columnDefinitions.size());

		// an array used to keep track of the indexes of the columns
		// which belong to the primary key. The value at each index is
		// the index of the column to which the primary key definition
		// at that index refers. This is used to set up the oldKeyIndexes
		// vector which holds the indexes to the key columns for the table
		Vector oldKeyIndexes = null;

		// create array used to keep track of indexes for the primary
		// key definition for this table
		FBJPrimaryKeyDefinition pk = tableDefinition.pKeyDefinition();
		if (pk != null) {
			// One slot per key column; it stays null when the table has no primary key.
			oKeyIndexArray = new int[pk.colCount()];
		}

		// add the columns to the tableData
		for (int i = 0; i < columnDefinitions.size(); i++) {
			Object rowData[] = new Object[TABLE_COLUMN_COUNT];

			// add each column value to the row
			for (int col = 0; col < TABLE_COLUMN_COUNT; col++) {
				// add the column value to the current row
				rowData[col] = getColumnValue(i, col);

				// if this is the primary key column we need to record the
				// index of the column in the key array
				if (col == TABLE_COLUMN_PKEY) {
					if (rowData[col] != null) {
						// Key order values are 1-based. Example: a key (B, A) over column A at row
						// 0 and B at row 1 gives oKeyIndexArray = {1, 0}, the rows listed in key
						// order.
						int pKeyIndex = ((Integer)rowData[col]).intValue();

						// offset the index by one since the pKeyIndex numbers
						// start at 1 instead of 0
						oKeyIndexArray[pKeyIndex - 1] = i;
					}
				}
			}

			// add the row to the table data
			tableData.add(rowData);
		}

		// if we are keeping track of indexes for the key columns
		// create the vector of oKeyIndexes
		if (oKeyIndexArray != null) {
			// create a vector from the key array for use in the model
			// to keep track of the primary key
			oldKeyIndexes = new Vector(oKeyIndexArray.length);
			for (int i = 0; i < oKeyIndexArray.length; i++) {
				oldKeyIndexes.add(new Integer(oKeyIndexArray[i]));
			}
		}

		// create the column table
		columnTable = new FBJColumnTable(tableData, oldKeyIndexes);

		// create a scrollPane for the table
		JScrollPane columnScrollPane = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		columnScrollPane.getViewport().setBackground(Color.white);

		// adjust column size to match content
		new FBJTableColumnAdjuster(columnTable);

		return columnScrollPane;
	}

	private JComponent getSQLPane() {

		// create the styled doc
		FBJTextPane textPane = new FBJTextPane();

		doc = textPane.getStyledDocument();
		def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		// Keywords are written in this style, and names and values in def.
		blue = doc.addStyle("blue", def);
		StyleConstants.setForeground(blue, Color.blue);

		return new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}

	private JComponent getAddDeletePane() {

		Box addDeleteBox = Box.createHorizontalBox();

		ImageIcon plusIcon = new ImageIcon(FBJImageLocator.class.getResource("add.png"));
		JButton addButton = new FBJButton("", this);

		addButton.setEnabled(true);
		addButton.setActionCommand("Add");
		addButton.setUI(new BasicButtonUI());
		addButton.setBorder(BorderFactory.createEmptyBorder());
		addButton.setIcon(plusIcon);
		addDeleteBox.add(addButton);

		ImageIcon minusIcon = new ImageIcon(FBJImageLocator.class.getResource("minus.png"));
		ImageIcon minusDisabledIcon = new ImageIcon(FBJImageLocator.class.getResource("minusDisabled.png"));

		this.deleteButton = new FBJButton("", this);
		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("Delete");
		deleteButton.setUI(new BasicButtonUI());
		deleteButton.setBorder(BorderFactory.createEmptyBorder());
		deleteButton.setIcon(minusIcon);
		deleteButton.setDisabledIcon(minusDisabledIcon);
		addDeleteBox.add(deleteButton);

		return addDeleteBox;
	}

	private JComponent getButtonPane()
	{
		Box buttonBox = Box.createHorizontalBox();

		FBJButton cancelButton = new FBJButton("Cancel", this);
		this.updateButton = new FBJButton("Update", this);
		updateButton.setEnabled(false);
		buttonBox.add(cancelButton);
		buttonBox.add(updateButton);

		return buttonBox;
	}

	/**
	 * Update is enabled exactly when there is generated sql.
	 */
	private void toggleUpdateButton() {
		if (doc.getLength() > 0) {
			updateButton.setEnabled(true);
		} else {
			updateButton.setEnabled(false);
		}
	}

	// value changed
	//
	// implementation of the ListSelectionListener interface for listening for
	// changes in list selection. If there are no rows selected
	// disable the delete button.
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while the selection is still changing.
		if (e.getValueIsAdjusting()) {
			return;
		}

		if(columnTable.getSelectedRowCount() == 0) {
			deleteButton.setEnabled(false);

		} else {
			deleteButton.setEnabled(true);
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	// ActionListener Interface
	//
	///////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent event) {

		// determine the action taken and process accordingly
		String cmd = event.getActionCommand();

		// Commands are compared by reference, so each must be the very string literal given to its
		// button.
		if (cmd == "Delete") {
			columnTable.getColumnDataModel().deleteRow();
		} else if (cmd == "Add") {
			columnTable.getColumnDataModel().addRow();
		} else if (cmd == "Cancel") {
			dispose();
		} else if (cmd == "Update") {
			executeSQLUpdates();
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	// Execute SQL updates to table
	//
	///////////////////////////////////////////////////////////////////////
	private void executeSQLUpdates()
	{
		// get the sql to execute
		int sqlLen = doc.getLength();
		String sql = null;

		try {
			// The last character, the newline after the final statement, is left out.
			sql = doc.getText(0, sqlLen-1);
			// The whole document goes to the server in one execute call.
			connection.execute(sql);
		} catch (SQLException e) {
			// On a database error the dialog stays open with the generated sql; only success
			// closes it.
			connection.showErrorDialog(this, e, 5);
			return;
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			return;
		}

		dispose();
	}


	///////////////////////////////////////////////////////////////////////
	//
	// Table column values
	//
	///////////////////////////////////////////////////////////////////////
	private Object getColumnValue(int index, int column)
	{
		// Added rows have no original values. Returning null lets callers treat them as differing
		// from any non-null current value.
		if (index >= columnDefinitions.size()) {
			return null;
		}

		switch (column) {
			case TABLE_COLUMN_PKEY:
					return getColumnPrimaryKey(index);

			case TABLE_COLUMN_NULL:
					return getColumnNullable(index);

			case TABLE_COLUMN_NAME:
					return getColumnName(index);

			case TABLE_COLUMN_DATA_TYPE:
					return getColumnDataType(index);

			case TABLE_COLUMN_DOMAIN:
					return getColumnDomain(index);

			case TABLE_COLUMN_WIDTH:
					return getColumnWidth(index);

			case TABLE_COLUMN_PRECISION:
					return getColumnPrecision(index);

			case TABLE_COLUMN_SCALE:
					return getColumnScale(index);

			case TABLE_COLUMN_DEFAULT:
					return getColumnDefault(index);

			case TABLE_COLUMN_NORMALIZED:
					return getColumnNormalized(index);

			case TABLE_COLUMN_COLLATION:
					return getColumnCollation(index);

			case TABLE_COLUMN_INDEX:
					return new Integer(index);

			default:
					return null;
		}
	}

	private Integer getColumnPrimaryKey(int index)
	{
		Integer pKeyColumnIndex = null;
		int pKeyDefIndex = 0;

		FBJPrimaryKeyDefinition pKey = tableDefinition.pKeyDefinition();
		if (pKey != null) {
			// The lookup uses the upper-cased column name.
			pKeyDefIndex = pKey.columnOrder(((FBJColumnDefinition)columnDefinitions.get(index)).getDisplayValueForColumn(COLUMN_COLUMN_NAME).toUpperCase());
			// A positive order is the 1-based position in the key. Anything else means the column
			// is not in the key, and null is returned.
			if (pKeyDefIndex > 0) {
				pKeyColumnIndex = new Integer(pKeyDefIndex);
			}
		}

		return pKeyColumnIndex;
	}

	private Boolean getColumnNullable(int index)
	{
		// A column is nullable exactly when no IS NOT NULL check constraint names it.
		return new Boolean (getColumnNotNullCondition(index) == null);
	}

	/**
	 * Returns the name of the check constraint that makes the column not null, or null.
	 */
	private String getColumnNotNullCondition(int index)
	{
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);
		Vector checkDefinitions = tableDefinition.checkDefinitions();
		FBJCheckDefinition checkDef = null;
		String notNullCondition = null;
		String condition = null;

		String colName = colDef.name();

		for (int j = 0; j < checkDefinitions.size(); j++) {
			// check to see if the check constraint applies to the current column
			checkDef = (FBJCheckDefinition)checkDefinitions.get(j);

			condition = checkDef.condition().toUpperCase();
			if (condition.indexOf("IS NOT NULL") != -1) {
				// The column name is taken as the text between the first two double quotes of the
				// upper-cased condition. For example, "ID" IS NOT NULL yields ID, which must equal
				// the upper-cased column name. The first match wins.
				int colStart = condition.indexOf("\"");
				String checkColumn = condition.substring(colStart+1, condition.indexOf("\"", colStart+1));

				if (checkColumn.equals(colName.toUpperCase())) {
					notNullCondition = checkDef.name();
					break;
				}
			}
		}

		return notNullCondition;
	}

	private String getColumnName(int index)
	{
		return ((FBJColumnDefinition)columnDefinitions.get(index)).name();
	}

	private String getColumnDomain(int index)
	{
		String domainName = null;
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);

		// A column that uses a domain shows the domain name and has no data type, width, precision
		// or scale. This getter and the ones below are mutually exclusive.
		if (colDef.domainSchema() != null) {
			domainName = colDef.dataTypeName();
		}

		return domainName;
	}

	private FBJDataType getColumnDataType(int index)
	{
		FBJDataType dataType = null;
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);

		// if the column definition doesn't refer to a domain, get the
		// data type object for the column
		if (colDef.domainSchema() == null) {
			dataType = colDef.dataType();
		}
		return dataType;
	}

	private Integer getColumnWidth(int index)
	{
		Integer w = null;
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);

		if (colDef.domainSchema() == null && colDef.dataType().supportsWidth()) {
			w = new Integer(colDef.width());
		}
		return w;
	}

	private Integer getColumnPrecision(int index)
	{
		Integer p = null;
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);

		if (colDef.domainSchema() == null) {
			FBJDataType dt = colDef.dataType();

			if (dt.supportsPrecision()) {
				p = new Integer(colDef.precision());
				// A negative stored precision is shown as the type's default precision.
				if (p.intValue() < 0) {
					p = new Integer(dt.defaultPrecision());
				}
			}
		}

		return p;
	}

	private Integer getColumnScale(int index)
	{
		Integer s = null;
		FBJColumnDefinition colDef = (FBJColumnDefinition)columnDefinitions.get(index);
		
		if (colDef.domainSchema() == null && colDef.dataType().supportsScale()) {
			s = new Integer(colDef.scale());
		}

		return s;
	}

	private String getColumnDefault(int index)
	{
		return ((FBJColumnDefinition)columnDefinitions.get(index)).colDefault();
	}

	private Boolean getColumnNormalized(int index)
	{
		return new Boolean(((FBJColumnDefinition)columnDefinitions.get(index)).normalized());
	}

	private String getColumnCollation(int index)
	{
		return ((FBJColumnDefinition)columnDefinitions.get(index)).collation();
	}

	///////////////////////////////////////////////////////////////////////
	//
	// Table Data->SQL Translation
	//
	///////////////////////////////////////////////////////////////////////
	private void updateSQLForColumnEdit(int index, int col)
	{
		// get the index of the column in the data array
		// this index is stored in the last column of the row
		int tableColumnIndex = columnTable.getColumnDataModel().mapTableToDataRow(index);

		// index is the view row and tableColumnIndex the data row index. The row sql entry is
		// created here even when no statement results.
		FBJRowSQL rowSQL = tableSQL.addRow(tableColumnIndex);
		boolean newRow = false;

		// Rows whose data index lies past the original columns were added in this dialog. Any edit
		// to them rebuilds their whole add column statement rather than separate alter statements.
		if (tableColumnIndex >= columnDefinitions.size()) {
			newRow = true;
		}

		// update the SQL info based on the current selected column of the edited row
		switch (col) {

			case TABLE_COLUMN_PKEY:
				updateSQLForPKeyColumns();
				break;

			case TABLE_COLUMN_NULL:
				if (newRow) {
					updateSQLForAddedRow(index);
				} else {
					updateSQLForColumnNullable(rowSQL, index, tableColumnIndex);
				}

				break;

			case TABLE_COLUMN_NAME:
				if (newRow) {
					updateSQLForAddedRow(index);
					// The normalized and collation statements of an added row name it and depend
					// on its type, so they are rebuilt with it.
					updateSQLForColumnNormalized(rowSQL, index, tableColumnIndex);
					updateSQLForColumnCollation(rowSQL, index, tableColumnIndex);
				} else {
					// The later pieces are rebuilt after a rename, since several of them name the
					// column by its current name. The key statement lists names too.
					updateSQLForColumnName(rowSQL, index, tableColumnIndex);
					updateSQLForColumnNullable(rowSQL, index, tableColumnIndex);
					updateSQLForColumnType(rowSQL, index, tableColumnIndex);
					updateSQLForColumnDefault(rowSQL, index, tableColumnIndex);
					updateSQLForColumnNormalized(rowSQL, index, tableColumnIndex);
					updateSQLForColumnCollation(rowSQL, index, tableColumnIndex);

					// update the pKey if the column is part of it
					if (columnTable.getValueAt(index, TABLE_COLUMN_PKEY) != null) {
						updateSQLForPKeyColumns();
					}
				}
				
				break;

			case TABLE_COLUMN_DATA_TYPE:
			case TABLE_COLUMN_DOMAIN:
				if (newRow) {
					updateSQLForAddedRow(index);
					updateSQLForColumnNormalized(rowSQL, index, tableColumnIndex);
					updateSQLForColumnCollation(rowSQL, index, tableColumnIndex);
				} else {
					// A type change may have cleared the default and reset collation and
					// normalization in the model, so those pieces are rebuilt as well.
					updateSQLForColumnType(rowSQL, index, tableColumnIndex);
					updateSQLForColumnDefault(rowSQL, index, tableColumnIndex);
					updateSQLForColumnNormalized(rowSQL, index, tableColumnIndex);
					updateSQLForColumnCollation(rowSQL, index, tableColumnIndex);
				}
				break;

			case TABLE_COLUMN_WIDTH:
			case TABLE_COLUMN_PRECISION:
			case TABLE_COLUMN_SCALE:
				if (newRow) {
					updateSQLForAddedRow(index);
				} else {
					updateSQLForColumnType(rowSQL, index, tableColumnIndex);
				}
				break;

			case TABLE_COLUMN_DEFAULT:
				if (newRow) {
					updateSQLForAddedRow(index);
				} else {
					updateSQLForColumnDefault(rowSQL, index, tableColumnIndex);
				}
				break;

			case TABLE_COLUMN_NORMALIZED:
				// These also apply to added rows; each method's own rules decide whether a
				// separate statement is needed.
				updateSQLForColumnNormalized(rowSQL, index, tableColumnIndex);
				break;

			case TABLE_COLUMN_COLLATION:
				updateSQLForColumnCollation(rowSQL, index, tableColumnIndex);
				break;

		}
	}

	// create the sql to add the column
	private void updateSQLForAddedRow(int index)
	{
		// Builds "alter table T add column "name" type default X not null;" as one slot 0 piece. A
		// later call replaces the earlier text in place.
		int tableColumnIndex = columnTable.getColumnDataModel().mapTableToDataRow(index);
		FBJRowSQL rowSQL = tableSQL.addRow(tableColumnIndex);
		FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
		int ins = -1;

		// First time for this row: insert after the nearest earlier row that has sql.
		if (colSQL == null) {
			// create an object for the column sql and add it to the row
			colSQL = new FBJColumnSQL();
			rowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = colSQL;

			// find the position to insert the sql
			ins = getRowInsertOffset(tableColumnIndex);
		} else {
			// remove the pKey sql changes if the key is being edited
			Vector pKeyIndexes = columnTable.getPKeyIndexes();
			// When the row is in the key, the key statement is regenerated first so that it
			// carries the row's current name.
			if (pKeyIndexes != null) {
				if (pKeyIndexes.indexOf(new Integer(index)) != -1) {
					updateSQLForPKeyColumns();
				}
			}
			// remove the old SQL for the column
			ins = removeColSQL(rowSQL, SQL_POS_TABLE_COLUMN_ADDED);
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// create strings for inserting
			String col1S = "alter table ";
			String col2S = tableDefinition.qualifiedName();
			String col3S = " add column ";
			String col4S = "\"" + (String)columnTable.getValueAt(index, TABLE_COLUMN_NAME) + "\" ";

			// insert the 'alter table ' sql
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();
			doc.insertString(ins, col4S, def);
			ins += col4S.length();

			// get type and any size info
			String domain = (String)columnTable.getValueAt(index, TABLE_COLUMN_DOMAIN);

			// A default is only written for a plain type; a domain column gets just the quoted
			// domain name.
			if (domain == null) {
				// not a domain create data type based on data type, width, scale, etc
				String typeStringArray[] = getDataTypeStringWithSize(index);

				// add type string to doc
				doc.insertString(ins, typeStringArray[0], blue);
				ins += typeStringArray[0].length();

				if (typeStringArray.length > 1) {
					doc.insertString(ins, typeStringArray[1], def);
					ins += typeStringArray[1].length();
				}

				// add default statement if needed
				String defStr = (String)columnTable.getValueAt(index, TABLE_COLUMN_DEFAULT);
				if (defStr != null && defStr.length() > 0) {
					String defaultClause = " default ";
					doc.insertString(ins, defaultClause, blue);
					ins += defaultClause.length();

					doc.insertString(ins, defStr, def);
					ins += defStr.length();
				}
			} else {
				// create name for domain
				String domainName;
				String temp[] = domain.split("\\.");
				// A "schema.name" entry, as listed for schemas other than the current one, becomes
				// "schema"."name"; a plain name is simply quoted. Only the first two parts are
				// used.
				if (temp.length > 1) {
					domainName = "\"" + temp[0] + "\".\"" + temp[1] + "\"";
				} else {
					domainName = "\"" + domain + "\"";
				}
				doc.insertString(ins, domainName, def);
				ins += domainName.length();
			}

			// add not null condition if needed
			if (!((Boolean)columnTable.getValueAt(index, TABLE_COLUMN_NULL)).booleanValue()) {
				String col7S = " not null";
				doc.insertString(ins, col7S, blue);
				ins += col7S.length();
			}

			// close sql statement	
			String col8S = ";\n";
			doc.insertString(ins, col8S, def);
			ins += col8S.length();

			// The end points at the closing newline, one before ins.
			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			// If the piece went in after the row's old last piece, the old end position did not
			// move, so its offset still equals ins2 and the new piece becomes the row end. If it
			// went in before, the position shifted with the inserted text and the row end stays
			// where it is.
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	// create the sql to delete the column and if needed the pKey
	private void updateSQLForDeletedRow(int index)
	{
		// Replaces all pending sql of the row. An original column gets a single drop column
		// statement in the same place; an added column simply loses its sql. deleteRow removes the
		// data row only after this call, so the view index still reaches the row here.
		int tableColumnIndex = columnTable.getColumnDataModel().mapTableToDataRow(index);
		FBJRowSQL rowSQL = tableSQL.addRow(tableColumnIndex);
		int ins = -1;

		// if the row sql is for an edit, get rid of all sql for that row
		if (rowSQL.len > 0) {
			// Start of the row text; the drop statement is written back at this offset.
			ins = rowSQL.end.getOffset() - rowSQL.len + 1;
			try {
				doc.remove(ins, rowSQL.len);
			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
			// reinitialize the colSQL objects
			rowSQL.colSQL = new FBJColumnSQL[6];
		}

		// if the index of the data row is less than the number of rows in the original
		// table, the row was a column in the original table, if it's not, then it was
		// a row which was added as the table was edited
		if (tableColumnIndex < columnDefinitions.size()) {

			// create an object for the column sql and add it to the row
			FBJColumnSQL colSQL = new FBJColumnSQL();
			// Slot 0 of the freshly reset array.
			rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DELETED] = colSQL;

			// find the position to insert the sql
			if (ins == -1) {
				ins = getRowInsertOffset(tableColumnIndex);
			}

			try {
				// remember where the statement starts
				int start = ins;

				// create strings for inserting
				String col1S = "alter table ";
				String col2S = tableDefinition.qualifiedName();
				String col3S = " drop column ";
				// The original name is used, since the column is dropped under the name the server
				// knows.
				String col4S = "\"" + (String)getColumnValue(tableColumnIndex, TABLE_COLUMN_NAME) + "\"";
				String col6S = " cascade";

				// insert the 'alter table ' sql
				doc.insertString(ins, col1S, blue);
				ins += col1S.length();
				doc.insertString(ins, col2S, def);
				ins += col2S.length();
				doc.insertString(ins, col3S, blue);
				ins += col3S.length();
				doc.insertString(ins, col4S, def);
				ins += col4S.length();
				doc.insertString(ins, col6S, blue);
				ins += col6S.length();

				String col7S = ";\n";
				doc.insertString(ins, col7S, def);
				ins += col7S.length();

				rowSQL.end = doc.createPosition(ins-1);
				colSQL.end = rowSQL.end;
				rowSQL.len = colSQL.len = ins - start;

			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
			// if the deleted row was one of the pKey columns
			if (isRowOldPKeyColumn(tableColumnIndex)) {
				// The drop statement for the old key is removed and, through pKeyColumnDropped,
				// never generated again.
				removeColSQL(tableSQL.getRow(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS), SQL_POS_TABLE_DROP_PKEYS);
				pKeyColumnDropped = true;
			}
		} else {
			// the column was added but then deleted, so it should never
			// be created; remove its row sql
			tableSQL.removeRow(tableColumnIndex);
		}

		// update the primary key sql
		if (columnTable.getValueAt(index, TABLE_COLUMN_PKEY) != null) {
			// update the pkey vector in the table
			columnTable.removePKey(index);

			// update the pKey sql
			updateSQLForPKeyColumns();
		}

		// shift the primary key indexes of the rows after the deleted row
		columnTable.updatePKeyAfterRowDeleted(index);
	}

	/**
	 * Keeps the primary key row in step with the key marked in the table. When the key differs
	 * from the original, the old constraint is dropped once, and an add statement lists the
	 * current key rows in the order they were toggled. It reuses the old constraint name if there
	 * was one. When the key matches again, all key sql is removed.
	 */
	private void updateSQLForPKeyColumns()
	{
		if (havePKeysChanged()) {

			// get the indexes of the key columns and the old primary key definition
			Vector oKeyIndexes = columnTable.getPKeyIndexes();
			FBJPrimaryKeyDefinition oPKey = tableDefinition.pKeyDefinition();

			if (oPKey != null) {
				// drop the old pKey if needed
				updateSQLForPKeyDropped();
			}

			FBJRowSQL rowSQL = tableSQL.addRow(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);

			// replace the old primary key sql with the new 
			int ins = removeColSQL(rowSQL, SQL_POS_TABLE_ALTER_PKEYS);

			// if the primary key doesn't have any columns under it
			if(oKeyIndexes == null || oKeyIndexes.size() == 0) {
				// With no key columns left, only the drop statement remains.
				return;
			}

			// find the position to insert the pKey info.
			if (rowSQL.len == 0) {
				// there is no sql for the row yet, so insert at the start of the row
				ins = getRowInsertOffset(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);
			} else if (ins == -1) {
				// sql for the row exists but the correct column sql was removed for replacement
				ins = getColumnInsertOffset(rowSQL, SQL_POS_TABLE_ALTER_PKEYS);
			}

			// at this point if the ins var == -1, we obviously missed a case
			if (ins == -1) {
				return;
			}

			try {
				// remember where the statement starts
				int start = ins;

				// create strings for inserting
				String col1S = "alter table ";
				String col2S = tableDefinition.qualifiedName();
				String col3S, col4S, col5S, col6S;
				int ins2 = rowSQL.end != null ? rowSQL.end.getOffset() : -1;
			
				// insert the add constraint sql
				doc.insertString(ins, col1S, blue);
				ins += col1S.length();
				doc.insertString(ins, col2S, def);
				ins += col2S.length();

				// re-use the old constraint name if there was a primary key
				if (oPKey != null) {
					col3S = " add constraint ";
					col4S = "\"" + oPKey.name() + "\"";

					doc.insertString(ins, col3S, blue);
					ins += col3S.length();
					doc.insertString(ins, col4S, def);
					ins += col4S.length();
					col5S = " primary key ";
				} else {
					col5S = " add primary key ";
				}

				doc.insertString(ins, col5S, blue);
				ins += col5S.length();

				// open the column list
				doc.insertString(ins, "(", def);
				ins ++;

				// add the columns
				for (int i = 0; i < oKeyIndexes.size(); i++) {
					// get the row index of the column in the table
					Integer keyIndex = (Integer)oKeyIndexes.get(i);

					// Names are read from the current rows, so renamed key columns are picked up
					// each time this runs.
					col6S = "\"" + (String)columnTable.getValueAt(keyIndex.intValue(), TABLE_COLUMN_NAME) + "\"";

					// if this is not the last column in the key, add a ',' after the name
					if (i < oKeyIndexes.size() - 1) {
						col6S += ",";
					}

					// add the column string
					doc.insertString(ins, col6S, def);
					ins += col6S.length();
				}

				// close the column list
				String col7S = ");\n";
				doc.insertString(ins, col7S, def);
				ins += col7S.length();

				// create a column sql object for the add sql and assign
				// it to the proper index in the rowSQL array
				FBJColumnSQL colSQL = rowSQL.colSQL[FBJEditTablePanel.SQL_POS_TABLE_ALTER_PKEYS];
				if (colSQL == null) {
					colSQL = new FBJColumnSQL();
					rowSQL.colSQL[FBJEditTablePanel.SQL_POS_TABLE_ALTER_PKEYS] = colSQL;
				}

				colSQL.end = doc.createPosition(ins-1);
				colSQL.len = ins - start;
				if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
					rowSQL.end = colSQL.end;
				}
				rowSQL.len += colSQL.len;

			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
		} else {
			// see if there was any sql to drop the primary key
			FBJRowSQL rowSQL = tableSQL.getRow(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);
			if (rowSQL != null) {
				// remove the sql for the pKey
				try {
					// Removes the key row's drop and add statements together, so returning to the
					// original key leaves no key sql.
					doc.remove(rowSQL.end.getOffset() - rowSQL.len + 1, rowSQL.len);
				} catch (Exception e) {
					System.out.println("Exception: " + e.getMessage());
				}
				// remove the row from the table
				tableSQL.removeRow(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);
			}
		}
	}

	/**
	 * Writes the drop statement for the original key at most once, and never after one of its
	 * columns has been dropped. It goes at the start of the key row, after all column sql and
	 * ahead of any add statement.
	 */
	private void updateSQLForPKeyDropped()
	{
		FBJRowSQL rowSQL = tableSQL.addRow(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);
		FBJColumnSQL colSQL = rowSQL.colSQL[FBJEditTablePanel.SQL_POS_TABLE_DROP_PKEYS];
		int ins = -1;

		// add the sql for dropping the primary key if it has not already been dropped 
		if (colSQL != null || pKeyColumnDropped) {
			return;
		}

		// find the offset position to insert the sql
		ins = getRowInsertOffset(FBJEditTablePanel.SQL_ROW_INDEX_PKEYS);
		if (ins == -1) {
			return;
		}
		// get the old primary key definition
		FBJPrimaryKeyDefinition oPKey = tableDefinition.pKeyDefinition();

		try {
			// remember where the statement starts
			int start = ins;

			// create name for old pKey
			String col1S = "alter table ";
			String col2S = tableDefinition.qualifiedName();
			String col3S = " drop constraint ";
			// The constraint name is qualified with the table's schema.
			String col4S = "\"" + tableDefinition.schemaName() + "\"" + ".\"" + oPKey.name() + "\"";
			String col5S = " cascade";
			int ins2 = rowSQL.end != null ? rowSQL.end.getOffset() : -1;

			// drop the constraint
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();
			doc.insertString(ins, col4S, def);
			ins += col4S.length();
			doc.insertString(ins, col5S, blue);
			ins += col5S.length();

			// close the sql
			String col6S = ";\n";
			doc.insertString(ins, col6S, blue);
			ins += col6S.length();

			// set the colSQL object and its end pos and len data 
			if (colSQL == null) {
				colSQL = new FBJColumnSQL();
				rowSQL.colSQL[FBJEditTablePanel.SQL_POS_TABLE_DROP_PKEYS] = colSQL;
			}
			colSQL.end = doc.createPosition(ins - 1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;

		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	private void updateSQLForColumnName(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// get sql info
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_NAME);
		// -1 means the name matches the original again, and any earlier rename has already been
		// removed.
		if (ins == -1) {
			return;
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// create strings for inserting
			String col1S = "alter column name ";
			// The old name comes from the original definition and the new one from the table.
			String col2S = tableDefinition.qualifiedName() + ".\"" + (String)getColumnValue(tableColumnIndex, TABLE_COLUMN_NAME) + "\"";
			String col3S = " to ";
			String col4S = "\"" + columnTable.getValueAt(index, TABLE_COLUMN_NAME).toString() + "\";\n";

			// insert the 'alter column name' sql
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();
			doc.insertString(ins, col4S, def);
			ins += col4S.length();

			FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NAME];
			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	// data type sql
	private void updateSQLForColumnType(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// find the position to update, checking each table column that
		// makes up the data type
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_DATA_TYPE);
		// All five columns share the data type slot. Each call below first removes the slot's
		// text, and clears the slot when its own value is unchanged. So the statement is written
		// if any one of type, precision, width, scale or domain differs from the original.
		if (ins == -1) {
			ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_PRECISION);
		}
		if (ins == -1) {
			ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_WIDTH);
		}
		if (ins == -1) {
			ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_SCALE);
		}
		if (ins == -1) {
			ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_DOMAIN);
		}

		if (ins == -1) {
			return;
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// get the column sql object
			FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DATA_TYPE];

			// create strings for inserting
			String col1S = "alter column ";
			String col2S = tableDefinition.qualifiedName() + ".\"" + columnTable.getValueAt(index, TABLE_COLUMN_NAME).toString() + "\"";
			String col3S = " to ";
			
			// insert the 'alter column type' sql
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();

			// get type and any size info
			String domain = (String)columnTable.getValueAt(index, TABLE_COLUMN_DOMAIN);

			if (domain == null) {
				// not a domain create data type based on data type, width, scale, etc
				String typeStringArray[] = getDataTypeStringWithSize(index);

				// add type string to doc
				doc.insertString(ins, typeStringArray[0], blue);
				ins += typeStringArray[0].length();

				if (typeStringArray.length > 1) {
					doc.insertString(ins, typeStringArray[1], def);
					ins += typeStringArray[1].length();
				}
			} else {
				// create name for domain
				String domainName;
				String temp[] = domain.split("\\.");
				if (temp.length > 1) {
					domainName = "\"" + temp[0] + "\".\"" + temp[1] + "\"";
				} else {
					domainName = "\"" + domain + "\"";
				}
				doc.insertString(ins, domainName, def);
				ins += domainName.length();
			}
			doc.insertString(ins, ";\n", def);
			ins += 2;

			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	private void updateSQLForColumnDefault(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// set the position to update
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_DEFAULT);
		if (ins == -1) {
			return;
		}

		String defStr = (String)columnTable.getValueAt(index, TABLE_COLUMN_DEFAULT);

		// compare the names of the old and the new data type
		FBJDataType oldDataType = getColumnDataType(tableColumnIndex);
		FBJDataType newDataType = (FBJDataType)columnTable.getValueAt(index, TABLE_COLUMN_DATA_TYPE);

		// The names stay empty for domain columns. With the same type, a null default gives drop
		// default. After a type change, a null default writes nothing. A value always gives set
		// default.
		String oName = "";
		String nName = "";
		if (oldDataType != null) {
			oName = oldDataType.name();
		}
		if (newDataType != null) {
			nName = newDataType.name();
		}
		
		// no default sql is needed when the data type changed and no default is set
		if (oName.equals(nName) || defStr != null) {
			try {
				// remember where the statement starts
				int start = ins;

				// get info about the end of the row sql (before changes)
				int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

				// get the column sql object
				FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DEFAULT];

				// create strings for inserting
				String col1S = "alter table ";
				String col2S = tableDefinition.qualifiedName();
				String col3S = " alter column ";
				String col4S = "\"" + columnTable.getValueAt(index, TABLE_COLUMN_NAME).toString() + "\"";
				
				// alter table
				doc.insertString(ins, col1S, blue);
				ins += col1S.length();
				doc.insertString(ins, col2S, def);
				ins += col2S.length();
				doc.insertString(ins, col3S, blue);
				ins += col3S.length();

				// column
				doc.insertString(ins, col4S, def);
				ins += col4S.length();

				String defString;
				if (defStr == null) {
					defString = " drop default";
					doc.insertString(ins, defString, blue);
					ins += defString.length();
				} else {
					defString = " set default ";
					doc.insertString(ins, defString, blue);
					ins += defString.length();
					doc.insertString(ins, defStr, def);
					ins += defStr.length();
				}
				doc.insertString(ins, ";\n", def);
				ins += 2;

				colSQL.end = doc.createPosition(ins-1);
				colSQL.len = ins - start;
				if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
					rowSQL.end = colSQL.end;
				}
				rowSQL.len += colSQL.len;
			
			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
		}
	}

	private void updateSQLForColumnNullable(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// set the position to update
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_NULL);
		// Key columns are always not null and get no statement here. Any pending statement was
		// already removed by the lookup above.
		if (ins == -1 || columnTable.getValueAt(index, TABLE_COLUMN_PKEY) != null) {
			return;
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// get the column name
			String sColumnName = (String)columnTable.getValueAt(index, TABLE_COLUMN_NAME);

			// create strings for inserting
			String col1S = "alter table ";
			String col2S = tableDefinition.qualifiedName();
			String col3S, col4S, col5S, col6S;

			// insert the 'alter table' sql
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			
			if (((Boolean)columnTable.getValueAt(index, TABLE_COLUMN_NULL)).booleanValue()) {
				// drop the not null check constraint of the column
				col3S = " drop constraint ";
				col4S = "\"" + tableDefinition.schemaName() + "\".";
								
				doc.insertString(ins, col3S, blue);
				ins += col3S.length();
				doc.insertString(ins, col4S, def);
				ins += col4S.length();

				// Drops the check constraint found on the original column, qualified with the
				// table's schema.
				col5S = "\"" + getColumnNotNullCondition(tableColumnIndex) + "\" ";
				doc.insertString(ins, col5S, def);
				ins += col5S.length();

				col6S = "cascade";
				doc.insertString(ins, col6S, blue);
				ins += col6S.length();

				doc.insertString(ins, ";\n", def);
				ins += 2;
			} else {
				// add the 'not null' constraint
				col3S = " add check ";
				// Example: add check ("name" IS NOT NULL).
				col4S = "(\"" + sColumnName + '\"';
				col5S = " IS NOT NULL";
				col6S = ");\n";

				doc.insertString(ins, col3S, blue);
				ins += col3S.length();
				doc.insertString(ins, col4S, def);
				ins += col4S.length();
				doc.insertString(ins, col5S, blue);
				ins += col5S.length();
				doc.insertString(ins, col6S, def);
				ins += col6S.length();
			}

			FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NULL];
			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	private void updateSQLForColumnCollation(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// set the position to update (-1 if no change has been made)
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_COLLATION);

		// if this is a new row the sql can be replaced but the collation should
		// have a non null value
		boolean newRow = false;
		if (tableColumnIndex >= columnDefinitions.size()) {
			newRow = true;
		}

		String sCollation = (String)columnTable.getValueAt(index, TABLE_COLUMN_COLLATION);
		FBJDataType dataType = (FBJDataType)columnTable.getValueAt(index, TABLE_COLUMN_DATA_TYPE);

		// Added rows need a statement only when a collation is chosen. Types without collation
		// never get one.
		if (ins == -1 || dataType == null || !dataType.supportsCollation() || (newRow && sCollation == null)) {
			return;
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// get the column sql object
			FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_COLLATION];

			// create strings for inserting
			String col1S = "alter column ";
			String col2S;
			// An added row is referred to by its current name, an original one by its original
			// name.
			if (newRow) {
				col2S = tableDefinition.qualifiedName() + ".\"" +
							(String)columnTable.getValueAt(index, TABLE_COLUMN_NAME) + "\"";
			} else {
				col2S = tableDefinition.qualifiedName() + ".\"" +
							(String)getColumnValue(tableColumnIndex, TABLE_COLUMN_NAME) + "\"";
			}
			String col3S = " to collate ";
			String col4S;

			// insert the 'alter table .. collate' statement
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();

			// get the collation for the string
			if (sCollation == null) {
				// Setting an original column back to none resets it to the default collation.
				col4S = "\"INFORMATION_SCHEMA\".\"DEFAULT_COLLATION\"";
			} else {
				String[] temp;
				temp = sCollation.split("\\.");
				if (temp.length > 1) {
					col4S = "\"" + temp[0] + "\".\"" + temp[1] + "\"";
				} else {
					col4S = "\"" + sCollation + "\"";
				}
			}
			col4S += ";\n";

			// add the collation statement
			doc.insertString(ins, col4S, def);
			ins += col4S.length();

			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	private void updateSQLForColumnNormalized(FBJRowSQL rowSQL, int index, int tableColumnIndex)
	{
		// set the position to update
		int ins = getPosForColSQLUpdate(rowSQL, index, tableColumnIndex, TABLE_COLUMN_NORMALIZED);

		// if this is a new row the sql can be replaced but the normalized state should
		// be true
		boolean newRow = false;
		if (tableColumnIndex >= columnDefinitions.size()) {
			newRow = true;
		}

		boolean bIsNormalized = ((Boolean)columnTable.getValueAt(index, TABLE_COLUMN_NORMALIZED)).booleanValue();
		FBJDataType dataType = (FBJDataType)columnTable.getValueAt(index, TABLE_COLUMN_DATA_TYPE);

		// Added rows need a statement only when normalization is turned on.
		if (ins == -1 || dataType == null || !dataType.supportsNormalization() || (newRow && !bIsNormalized)) {
			return;
		}

		try {
			// remember where the statement starts
			int start = ins;

			// get info about the end of the row sql (before changes)
			int ins2 = (rowSQL.end != null) ? rowSQL.end.getOffset() : -1;

			// create strings for inserting
			String col1S = "alter table ";
			String col2S = tableDefinition.qualifiedName();
			String col3S;
			String col4S = "(\"" + (String)columnTable.getValueAt(index, TABLE_COLUMN_NAME) + "\");\n";

			// insert the 'alter table' sql
			doc.insertString(ins, col1S, blue);
			ins += col1S.length();
			doc.insertString(ins, col2S, def);
			ins += col2S.length();

			if (bIsNormalized) {
				col3S = " set column match ";
			} else {
				col3S = " set column no match ";
			}
			doc.insertString(ins, col3S, blue);
			ins += col3S.length();
			doc.insertString(ins, col4S, def);
			ins += col4S.length();

			FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NORMALIZED];
			colSQL.end = doc.createPosition(ins-1);
			colSQL.len = ins - start;
			if (rowSQL.end == null || rowSQL.end.getOffset() == ins2) {
				rowSQL.end = colSQL.end;
			}
			rowSQL.len += colSQL.len;
		
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}
	}

	// if the value in a column has changed get the position to insert the new sql
	private int getPosForColSQLUpdate(FBJRowSQL rowSQL, int index, int tableColumnIndex, int column)
	{
		// Returns the offset for the column's new statement, or -1 when the value equals the
		// original and no statement is needed. The slot's old text is removed in every case, and
		// in the unchanged case the slot is cleared.
		int ins = -1;
		
		// ensure that we have a row sql object
		if (rowSQL == null) {
			return -1;
		}

		Object oValue = getColumnValue(tableColumnIndex, column);
		Object nValue = columnTable.getValueAt(index, column);
		
		FBJColumnSQL colSQL;

		// remove the sql for the updating column and get the position to insert
		ins = removeColSQL(rowSQL, mapTableColToSQLCol(column));
		// A value counts as changed when one side is null and the other is not, or when they
		// differ by equals. A non-null value of an added row always counts as changed.
		if ((nValue == null && oValue != null) || (nValue != null &&
			(tableColumnIndex >= columnDefinitions.size() || oValue == null || !oValue.equals(nValue)))) {
			// if the row has no sql yet, insert at the start of the row
			if (rowSQL.len == 0) {
				ins = getRowInsertOffset(tableColumnIndex);
			} else if (ins == -1) {
				// the row sql was already in, get the proper offset to insert at
				ins = getColumnInsertOffset(rowSQL, mapTableColToSQLCol(column));
			}

			// set up the column sql object
			colSQL = rowSQL.colSQL[mapTableColToSQLCol(column)];
			if (colSQL == null) {
				colSQL = new FBJColumnSQL();
				rowSQL.colSQL[mapTableColToSQLCol(column)] = colSQL;
			}
		} else {
			// no update should be done so set the position to -1
			rowSQL.colSQL[mapTableColToSQLCol(column)] = null;
			ins = -1;
		}

		return ins;
	}

	// find the position in the alter table sql to insert the sql into
	private int getRowInsertOffset(int index)
	{
		// there is no sql yet for the row. Get the position after the nearest
		// earlier row that has sql, or the start of the document if there is none
		int ins = -1;
		FBJRowSQL rowSQL = null;

		// A data row goes after the nearest lower data index that has sql. The key row goes after
		// the last column row with sql, since it sorts last. Example: if row 2's closing newline
		// is at offset 57 and rows 3 and 4 have no sql, row 5 starts at 58.
		if (index != SQL_ROW_INDEX_PKEYS) {
			// start just before the tableColumnIndex row to check
			for (int i = index - 1; i >= 0; i--) {
				// get the rowSQL object if there is any for the row in the edited table
				rowSQL = tableSQL.getRow(i);
				if (rowSQL != null && rowSQL.len != 0 && rowSQL.end != null) {
					break;
				}
				rowSQL = null;
			}
			// if none of the rows before this one has sql, insert at the start
			if (rowSQL == null) {
				ins = 0;
			} else {
				// increase the offset by one since it's currently the position of the newline char
				// and we want a position after that
				ins = rowSQL.end.getOffset() + 1;
			}
		} else {
			// start at the last table sql
			int i = tableSQL.size() - 1;

			for (; i >= 0; i--) {
				// get the rowSQL and make sure it is not the object for the pKeys
				rowSQL = (FBJRowSQL)tableSQL.get(i);

				if (rowSQL != null && rowSQL.index != FBJEditTablePanel.SQL_ROW_INDEX_PKEYS && rowSQL.end != null) {
					ins = rowSQL.end.getOffset() + 1;
					break;
				}
			}

			// if there were no columns inserted yet
			if (i < 0) {
				// The loop ran down to -1 without finding any column sql.
				ins = 0;
			}
		}

		return ins;
	}

	private int getColumnInsertOffset(FBJRowSQL rowSQL, int column)
	{
		// the column sql was previously removed, so insert it after the
		// nearest earlier column sql of the row, or at the start of the row
		int ins = rowSQL.end.getOffset() - rowSQL.len + 1;

		// start just before the column to check
		for (int i = column - 1; i >= 0; i--) {
			// Needs a row with sql (end not null). The default offset is the row start; a filled
			// lower slot moves it to just after that piece. Example: a row starting at 40 whose
			// name piece ends at 60 gets a type piece at 61.
			FBJColumnSQL colSQL = rowSQL.colSQL[i];
			if (colSQL != null && colSQL.end != null) {
				ins = colSQL.end.getOffset() + 1;
				break;
			}
		}
		return ins;
	}

	// remove the sql of a column change, return the position it was at
	private int removeColSQL(FBJRowSQL rowSQL, int col)
	{
		// Returns the start offset the piece had, so the caller can write its replacement in the
		// same place. Returns -1 when the slot is empty.
		int ins = -1;
		if (rowSQL == null) {
			return ins;
		}

		FBJColumnSQL colSQL = rowSQL.colSQL[col];
		if (colSQL != null && colSQL.end != null) {
			ins = colSQL.end.getOffset() - colSQL.len + 1;
			try {
				// Read before removal. When this piece was the row's last, the row end shares its
				// position, which collapses with the text. Either way the row now ends len
				// characters earlier: a row ending at 99 that loses a 20 character piece ends at
				// 79.
				int oldEnd = rowSQL.end.getOffset();
				doc.remove(ins, colSQL.len);
				rowSQL.len -= colSQL.len;
				colSQL.end = null;
				if (rowSQL.len == 0) {
					rowSQL.end = null;
				} else {
					// move the end of the row sql back by the removed length
					rowSQL.end = doc.createPosition(oldEnd - colSQL.len);
				}
			} catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}
		}
		return ins;
	}

	// associate the table column to the sql column array within the row SQL object
	private int mapTableColToSQLCol(int pos)
	{
		// Several table columns feed the one data type statement. Columns without sql, such as the
		// index column, give -1, which must not be used as a slot index.
		switch (pos)
		{
			case TABLE_COLUMN_PKEY: return SQL_POS_TABLE_ALTER_PKEYS;
			case TABLE_COLUMN_NULL: return SQL_POS_TABLE_COLUMN_NULL;
			case TABLE_COLUMN_NAME: return SQL_POS_TABLE_COLUMN_NAME;
			case TABLE_COLUMN_DATA_TYPE:
			case TABLE_COLUMN_DOMAIN:
			case TABLE_COLUMN_WIDTH:
			case TABLE_COLUMN_PRECISION:
			case TABLE_COLUMN_SCALE: return SQL_POS_TABLE_COLUMN_DATA_TYPE;
			case TABLE_COLUMN_DEFAULT: return SQL_POS_TABLE_COLUMN_DEFAULT;
			case TABLE_COLUMN_NORMALIZED: return SQL_POS_TABLE_COLUMN_NORMALIZED;
			case TABLE_COLUMN_COLLATION: return SQL_POS_TABLE_COLUMN_COLLATION;
			default: return -1;
		}
	}

	// determine if the primary key definition for the table has been changed
	private boolean havePKeysChanged()
	{
		// Compares the key marked in the table with the original key: first by count, then by each
		// key row's original and current position. A key row added in this dialog always counts as
		// a change.
		FBJPrimaryKeyDefinition oPKey = tableDefinition.pKeyDefinition();

		boolean pKeyChanged = false;

		// get the information for the current primary key from the column table
		Vector pKeyIndexes = columnTable.getPKeyIndexes();

		// does the number of columns in the table's primary key match the
		// number of columns with pKey info.
		if (oPKey != null && oPKey.colCount() != pKeyIndexes.size()) {
			pKeyChanged = true;
		} else {
			for (int i = 0; i < pKeyIndexes.size(); i++) {
				int tableRowIndex = ((Integer)pKeyIndexes.get(i)).intValue();
				// Uses the model for the hidden index column, which the table does not show.
				int dataRowIndex = ((Integer)columnTable.getColumnDataModel().getValueAt(tableRowIndex, TABLE_COLUMN_INDEX)).intValue();

				// if the data row index value is in range of the number
				// of columns for the original table, check for changes i.e. order
				if (dataRowIndex < columnDefinitions.size()) {
					Integer oldColumnIndexInPKey = getColumnPrimaryKey(dataRowIndex);
					// Column 0 holds the 1-based key order.
					Integer newColumnIndexInPKey = (Integer)columnTable.getValueAt(tableRowIndex, 0);

					// if the old column index value is null and the new isn't or vice versa
					if ((oldColumnIndexInPKey == null && newColumnIndexInPKey != null) ||
						(oldColumnIndexInPKey != null && newColumnIndexInPKey == null)) {

						pKeyChanged = true;
					} else if (oldColumnIndexInPKey.intValue() != newColumnIndexInPKey.intValue()) {
						pKeyChanged = true;
					}
				} else {
					// the column was added while editing, so the pKey
					// has changed
					pKeyChanged = true;
				}

				// if we've found a change, we don't have to check any other columns
				if (pKeyChanged) {
					break;
				}
			}
		}

		return pKeyChanged;
	}

	private boolean isRowOldPKeyColumn(int index)
	{
		// index is a data row index. Original columns have data indexes equal to their positions,
		// which is what oKeyIndexArray holds.
		if (oKeyIndexArray == null) {
			return false;
		}

		// loop through the key index array to see if the new value is
		// in the array
		for (int i = 0; i < oKeyIndexArray.length; i++) {
			if (oKeyIndexArray[i] == index) {
				return true;
			}
		}
		return false;
	}

	private String[] getDataTypeStringWithSize(int index)
	{
		int w, p, s;
		// Absent sizes are passed as 0.
		w = p = s = 0;
		Integer tempInt;

		// get the size values for the type
		tempInt = (Integer)columnTable.getValueAt(index, TABLE_COLUMN_PRECISION);
		if (tempInt != null) {
			p = tempInt.intValue();
		}
		tempInt = (Integer)columnTable.getValueAt(index, TABLE_COLUMN_SCALE);
		if (tempInt != null) {
			s = tempInt.intValue();
		}
		tempInt = (Integer)columnTable.getValueAt(index, TABLE_COLUMN_WIDTH);
		if (tempInt != null) {
			w = tempInt.intValue();
		}

		// create a string with the data type and any needed size
		FBJDataType tempDataType = (FBJDataType)columnTable.getValueAt(index, TABLE_COLUMN_DATA_TYPE);
		String dataTypeString = tempDataType.aggregateDataTypeStringForSizeProvider(new FBJEditColumnSizeProvider(w, p, s));
		// Splits the type from its size part so the two can be styled differently. For example,
		// numeric(10,2) gives {"numeric", "(10,2)"}, and a type without parentheses gives one
		// element.
		String returnValue[] = dataTypeString.split("\\(");

		if (returnValue.length > 1) {
			returnValue[1] = "(" + returnValue[1];
		}

		return returnValue;
	}

	///////////////////////////////////////////////////////////////////////
	//
	// FBJTableSQL holds the sql of each edited row, ordered by the data row
	// index. The primary key sql is kept in the row with the index
	// SQL_ROW_INDEX_PKEYS. Each FBJRowSQL holds the sql of its column
	// changes; every piece records its end position and length in the
	// document.
	//
	///////////////////////////////////////////////////////////////////////
	private class FBJTableSQL extends Vector
	{
		FBJTableSQL() {
		}

		/**
		 * Elements are kept in ascending index order with distinct non-negative indexes. So the
		 * element with a given index sits at a position no greater than that index, which is why
		 * the scan stops at i <= index. Returns null when the row has no entry.
		 */
		public FBJRowSQL getRow(int index) {
			FBJRowSQL rowSQL = null;
			int i = 0;
			if (index == FBJEditTablePanel.SQL_ROW_INDEX_PKEYS && size() > 0) {
				i = size() - 1;
			}

			for (; i <= index && i < size(); i++) {
				rowSQL = (FBJRowSQL)get(i);
				if (rowSQL.index >= index) {
					break;
				}
				rowSQL = null;
			}
			
			// check that the index of the row sql equals the row we want
			if (rowSQL != null && rowSQL.index > index) {
				rowSQL = null;
			}
			return rowSQL;
		}

		/**
		 * Returns the entry for the index. If there is none, a new empty one (len 0) is inserted
		 * before the first greater index, so the order is kept. Entries created here stay even if
		 * no sql is ever written for them.
		 */
		public FBJRowSQL addRow(int index) {
			FBJRowSQL rowSQL = null;
			int i = 0;

			// if the index is that of the primary key index, only look at the
			// last element
			if (index == FBJEditTablePanel.SQL_ROW_INDEX_PKEYS && size() > 0) {
				// For the primary key row only the last element can match, since it sorts after
				// every data row.
				i = size() - 1;
			}

			// loop until we find the position to add the rowSQL, if one
			// does not exist for the row or find the one that belongs at
			// that index
			for (; i <= index && i < size(); i++) {
				rowSQL = (FBJRowSQL)get(i);
				if (rowSQL.index >= index) {
					break;
				}
				rowSQL = null;
			}
			
			// if the row sql element doesn't exist or it's index is greater
			// than the index we are looking for, create a new one
			if (rowSQL == null || rowSQL.index > index) {
				// create the rowSQL
				FBJRowSQL newRowSQL = new FBJRowSQL();

				if (rowSQL == null) {
					add(newRowSQL);
				} else {
					// add the element before the greater index
					add(i, newRowSQL);
				}
				newRowSQL.index = index;
				rowSQL = newRowSQL;
			}

			return rowSQL;
		}

		/**
		 * Removes only the list entry; the caller must already have removed its text from the
		 * document. Does nothing if there is no such entry.
		 */
		public void removeRow(int index) {
			for (int i = 0; i < size(); i++)
			{
				FBJRowSQL rowSQL = (FBJRowSQL)get(i);
				if (rowSQL.index == index) {
					remove(i);
					break;
				}
			}
		}
	}

	/**
	 * The sql of one data row, or of the primary key row. Its pieces are contiguous in the
	 * document. end is the position of the newline closing the last piece and len is the total
	 * length, so the row text starts at end - len + 1. end is null while len is 0.
	 */
	private class FBJRowSQL {
		public Position end;
		public int len = 0;
		public int index = -1;

		// the array of column sql objects
		public FBJColumnSQL[] colSQL = new FBJColumnSQL[SQL_POS_TABLE_COLUMN_COUNT];
	}

	/**
	 * One statement within a row. end marks its closing newline, and len counts every character
	 * including it. Removal sets end to null. Example: "x;\n" inserted at offset 10 leaves ins at
	 * 13, so end is 12, len is 3 and the start is 12 - 3 + 1 = 10.
	 */
	private class FBJColumnSQL {
		public Position end;
		public int len = 0;
	}

	/**
	 * Carries the size values from the table cells to FBJDataType.
	 */
	private class FBJEditColumnSizeProvider implements FBJSizeProvider
	{
		int width = 0;
		int precision = 0;
		int scale = 0;

		FBJEditColumnSizeProvider(int w, int p, int s) { width = w; precision = p; scale = s; }

		public int width() { return width; }

		public int precision() { return precision; }

		public int scale() { return scale; }
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// Inner Class - FBJColumnTable
	//
	// Table showing the column definitions of the edited table
	//
	/////////////////////////////////////////////////////////////////////////
	private class FBJColumnTable extends JTable
	{
		// column names
		private final String columnNames[] = {" ",
						strings.getString("tableColumnIsNull"),
						strings.getString("tableColumnName"),
						strings.getString("tableColumnDatatype"),
						strings.getString("tableColumnDomain"),
						strings.getString("tableColumnWidth"),
						strings.getString("tableColumnPrecision"),
						strings.getString("tableColumnScale"),
						strings.getString("tableColumnDefault"),
						strings.getString("tableColumnIsNormalized"),
						strings.getString("tableColumnCollation")};

		private final ImageIcon keyIcon = new ImageIcon(FBJImageLocator.class.getResource("key.png"));
		private final ImageIcon boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
		private final ImageIcon diamondIcon = new ImageIcon(FBJImageLocator.class.getResource("diamond.png"));

		private final Vector dataTypes = FBJDataType.dataTypes();
		
		private Vector pKeyIndexes;

		/**
		 * oKeyIndexes lists view rows in key order, or is null when the table has no primary key.
		 * It is kept and changed in place as pKeyIndexes.
		 */
		public FBJColumnTable(Vector tableData, Vector oKeyIndexes) {

			// set the pKeyIndexes
			this.pKeyIndexes = oKeyIndexes;

			// set a custom renderer
			setDefaultRenderer(Object.class, new CellRenderer());
			setIntercellSpacing(new Dimension(0,1));

			// standard table look configuration
			setRowHeight(18);
			setGridColor(Color.white);

			// set header cell renderer
			getTableHeader().setDefaultRenderer(new HeaderRenderer());

			setModel(new ColumnDataModel(tableData));

			// get the column editors
			getColumnEditors();

			// set some final column widths once items have been added
			TableColumn aColumn = null;

			columnModel.getColumn(0).setPreferredWidth(40);
			columnModel.getColumn(TABLE_COLUMN_NULL).setPreferredWidth(30);
			// reset the column with for the name column
			aColumn = columnModel.getColumn(TABLE_COLUMN_NAME);
			aColumn.setPreferredWidth(150);
			aColumn.setCellEditor(new FBJTextCellEditor());

			// reset the column width for the data type column
			columnModel.getColumn(TABLE_COLUMN_DATA_TYPE).setPreferredWidth(125);

			// text cell editors for ints
			columnModel.getColumn(TABLE_COLUMN_WIDTH).setCellEditor(new FBJTextCellEditor());
			columnModel.getColumn(TABLE_COLUMN_PRECISION).setCellEditor(new FBJTextCellEditor());
			columnModel.getColumn(TABLE_COLUMN_SCALE).setCellEditor(new FBJTextCellEditor());

			columnModel.getColumn(TABLE_COLUMN_DOMAIN).setPreferredWidth(100);

			TableColumn defColumn = columnModel.getColumn(TABLE_COLUMN_DEFAULT);
			defColumn.setPreferredWidth(100);
			defColumn.setCellEditor(new FBJTextCellEditor());

			columnModel.getColumn(TABLE_COLUMN_COLLATION).setPreferredWidth(250);

			// add a mouse listener toggling the pKey, null and normalized states
			addMouseListener(new MouseInputAdapter() {
				// The key, null and normalized cells are not editable, so clicks are what toggle
				// them. The view column is mapped to the model column before dispatch.
				public void mouseClicked(MouseEvent event) {
					Point p = event.getPoint();
					int row = -1;

					// figure out which row the event is referencing
					row = rowAtPoint(p);
					// determine the point and if needed toggle pKey or null
					if (row != -1) {
						int col = columnAtPoint(p);
						col = convertColumnIndexToModel(col);

						switch (col) {
							case FBJEditTablePanel.TABLE_COLUMN_PKEY:
								togglePKey(row); break;
							case FBJEditTablePanel.TABLE_COLUMN_NULL:
								toggleNull(row); break;
							case FBJEditTablePanel.TABLE_COLUMN_NORMALIZED:
								toggleNormalized(row); break;
							default: break;
						}
					}

				}
			});

			// add the focus listener for all the versions but mac
			if (!FBJCommon.ismac()) {
				// Repaints the selected row on focus changes, since cell colors depend on whether
				// the table has focus.
				addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent event) {
						int row = getSelectedRow();
						if (row >= 0) {
							((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
						}
					}

					public void focusLost(FocusEvent event) {
						int row = getSelectedRow();
						if (row >= 0) {
							((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
						}
					}
				});
			}
		}

		private void getColumnEditors() {

			// create a combo box for the data type column
			TableColumn dataTypeColumn = getColumnModel().getColumn(TABLE_COLUMN_DATA_TYPE);
			FBJReadOnlyComboBox dataTypeCombo = new FBJReadOnlyComboBox();

			for (int i = 0; i < dataTypes.size(); i++)
			{
				dataTypeCombo.addItem(((FBJDataType)dataTypes.get(i)).name());
			}

			ComboBoxRenderer aRenderer = new ComboBoxRenderer();
			dataTypeCombo.setRenderer(aRenderer);
			aRenderer.setPreferredSize(new Dimension(120,18));
			dataTypeCombo.setBackground(Color.white);
			dataTypeColumn.setCellEditor(new DefaultCellEditor(dataTypeCombo));

			// create a combo box for the domains column
			Vector inSchemasVector = new Vector();
			Object currentSchema = new String();

			// retrieve all the schema names from the database and current schema
			try {
				// execute a query to determine the schemas in the database
				String sql = "select \"schema_name\" from \"information_schema\".\"schemata\" where \"schema_name\" <> 'DEFINITION_SCHEMA' and \"schema_name\" <> 'INFORMATION_SCHEMA';";
				// Lists schema names other than the two system schemas. If this query fails, the
				// lists keep only the none entry.
				ResultSet rs = connection.executeQuery(sql);
				while (rs.next()) {
					inSchemasVector.add(rs.getObject(1));
				}

				// execute a query to determine the current schema
				String sql2 = "values current_schema;";
				ResultSet rs2 = connection.executeQuery(sql2);
				while (rs2.next()) {
					currentSchema = rs2.getObject(1);
				}
			}
			catch (Exception e) {
				System.out.println("Exception: " + e.getMessage());
			}

			// create a drop menu for domains and collations
			FBJReadOnlyComboBox domainCombo = new FBJReadOnlyComboBox();
			// The first entry stands for no domain; valToColObjType maps it to null.
			domainCombo.addItem(strings.getString("none"));

			FBJReadOnlyComboBox collationCombo = new FBJReadOnlyComboBox();
			collationCombo.addItem(strings.getString("none"));

			// retrieve all of the domains from all of the schemas found
			for (int i = 0; i < inSchemasVector.size(); i++) {
				try {
					FBJPList pList;

					// get a pList of the extracted info
					connection.executeQuery("extract schema \"" + inSchemasVector.get(i) + "\";");
					// The extract result is read from the statement message as a property list.
					pList = new FBJPList(connection.getStatement().getMessage());

					// add each one of the domains from the pList
					FBJPList domains = pList.valueForKey("DOMAINS");
					if (domains != null)
					{
						for (int j = 0; j < domains.size(); j++)
						{
							// Entries of the current schema are listed bare and others as
							// schema.name, the form the sql builders split on the dot.
							if(inSchemasVector.get(i).equals(currentSchema)) {
								domainCombo.addItem(domains.valueAtIndex(j).toString());
							} else {
								domainCombo.addItem(inSchemasVector.get(i) + "." + domains.valueAtIndex(j).toString());
							}
						}
					}

					// add each one of the collations from the pList
					FBJPList collations = pList.valueForKey("COLLATIONS");
					if (collations != null)
					{
						for (int j = 0; j < collations.size(); j++)
						{
							if(inSchemasVector.get(i).equals(currentSchema)) {
								collationCombo.addItem(collations.valueAtIndex(j).toString());
							} else {
								collationCombo.addItem(inSchemasVector.get(i) + "." + collations.valueAtIndex(j).toString());
							}
						}
					}
				} catch (Exception e) {
					System.out.println("Exception: " + e.getMessage());
				}
			}

			// add renderer and cell editor for domain column
			domainCombo.setRenderer(aRenderer);
			domainCombo.setBackground(Color.white);
			getColumnModel().getColumn(TABLE_COLUMN_DOMAIN).setCellEditor(new DefaultCellEditor(domainCombo));

			// add renderer and cell editor for collation column
			collationCombo.setRenderer(aRenderer);
			collationCombo.setBackground(Color.white);
			getColumnModel().getColumn(TABLE_COLUMN_COLLATION).setCellEditor(new DefaultCellEditor(collationCombo));
		}

		public ColumnDataModel getColumnDataModel()
		{
			return(ColumnDataModel)getModel();
		}

		private void toggleNull(int rowIndex) {

			// if the null state of the column cannot change
			if (getValueAt(rowIndex, TABLE_COLUMN_PKEY) != null) {
				// Key columns always stay not null.
				return;
			}

			// toggle the null state of the row
			if (((Boolean)getValueAt(rowIndex, TABLE_COLUMN_NULL)).booleanValue()) {
				setValueAt(new Boolean(false), rowIndex, TABLE_COLUMN_NULL);
			} else {
				setValueAt(new Boolean(true), rowIndex, TABLE_COLUMN_NULL);
			}
		}

		private void toggleNormalized(int rowIndex) {

			FBJDataType dataType = (FBJDataType)getValueAt(rowIndex, TABLE_COLUMN_DATA_TYPE);

			// if the column data type allows for normalized char matching
			if (dataType == null || !dataType.supportsNormalization()) {
				return;
			}

			// if the column width is <= 32, discard the request
			if (((Integer)getValueAt(rowIndex, TABLE_COLUMN_WIDTH)).intValue() <= 32) {
				// Only widths above 32 can switch normalization: width 32 is ignored, 33 toggles.
				return;
			}

			// toggle the normalized state of the selected row
			if (((Boolean)getValueAt(rowIndex, TABLE_COLUMN_NORMALIZED)).booleanValue()) {
				setValueAt(new Boolean(false), rowIndex, TABLE_COLUMN_NORMALIZED);
			} else {
				setValueAt(new Boolean(true), rowIndex, TABLE_COLUMN_NORMALIZED);
			}
		}

		/**
		 * Adding appends the row, so its key order is the new count (the third key column gets 3),
		 * and it forces not null. The key value is set first, so the nullable update sees a key
		 * column and writes no statement. Removing renumbers the later members and restores
		 * nullability only if the original column allowed null.
		 */
		public void togglePKey(int rowIndex) {

			if (getValueAt(rowIndex, TABLE_COLUMN_PKEY) == null) {
				// add the pkey index to the pkey vector
				if (pKeyIndexes == null) {
					pKeyIndexes = new Vector();
				}
				pKeyIndexes.add(new Integer(rowIndex));
				setValueAt(new Integer(pKeyIndexes.size()), rowIndex, TABLE_COLUMN_PKEY);

				// set the 'Nullable' of the primary key column to false
				setValueAt(new Boolean(false), rowIndex, TABLE_COLUMN_NULL);
			} else {

				// remove the pkey from the table
				removePKey(rowIndex);

				// set the value of the pkey col in the row
				getColumnDataModel().setNullAt(rowIndex, TABLE_COLUMN_PKEY);

				// make the column nullable again unless the old column
				// was not nullable
				Boolean nullable = (Boolean)FBJEditTablePanel.this.getColumnValue(rowIndex, TABLE_COLUMN_NULL);
				// A null from getColumnValue, for a row index past the original columns, counts as
				// nullable.
				if (nullable == null || nullable.booleanValue()) {
					setValueAt(new Boolean(true), rowIndex, TABLE_COLUMN_NULL);
				}
			}

			// Update the SQL for the column change
			FBJEditTablePanel.this.updateSQLForPKeyColumns();

			// activate the update button
			FBJEditTablePanel.this.toggleUpdateButton();

		}

		public Vector getPKeyIndexes() {
			return pKeyIndexes;
		}

		/**
		 * The row must be in the key. Later members move up by one: removing row 1 from [4, 1, 7]
		 * leaves [4, 7], and row 7 now shows 2.
		 */
		private void removePKey(int index) {
			int vectorIndex = pKeyIndexes.indexOf(new Integer(index));
			pKeyIndexes.remove(vectorIndex);
			for (int i = vectorIndex; i < pKeyIndexes.size(); i++) {
				setValueAt(new Integer(i + 1), ((Integer)pKeyIndexes.get(i)).intValue(), TABLE_COLUMN_PKEY);
			}
		}

		/**
		 * Shifts stored view rows above the deleted one down by one; key order values are
		 * unchanged. Example: deleting row 2 turns [1, 5] into [1, 4].
		 */
		private void updatePKeyAfterRowDeleted(int rowIndex) {
			// if there is no primary key
			// no need to update the pKey vector
			if (pKeyIndexes == null) {
				return;
			}

			// loop through any values remaining and one's > the
			// deleted rowIndex have their value decremented
			for (int i = 0; i < pKeyIndexes.size(); i++) {
				int index = ((Integer)pKeyIndexes.get(i)).intValue();
				if (index > rowIndex) {
					pKeyIndexes.set(i, new Integer(--index));
				}
			}
		}

		///////////////////////////////////////////////////////////////////////////
		//
		// CellRenderer inner class
		//
		///////////////////////////////////////////////////////////////////////////
		class CellRenderer extends DefaultTableCellRenderer implements FocusListener
		{
			private Component editorComp = null;
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean inFocus, int row, int column) {

				// Focus is passed as false so cells get no focus border; the colors are set below
				// instead.
				Component tableCellComponent = super.getTableCellRendererComponent(table, value, selected, false, row, column);

				// get the editing comp (if there is one) and add/remove focus
				// listeners appropriately
				Component comp = table.getEditorComponent();

				// Moves this renderer's focus listener to the current editor component, so that
				// starting or leaving an edit repaints the row.
				if (editorComp == null || (comp == null || comp != editorComp)) {
					if (editorComp != null) {
						editorComp.removeFocusListener(this);
					}
					editorComp = comp;
					if (editorComp != null) {
						editorComp.addFocusListener(this);
					}
				}

				// While the edited row is drawn an editor is active, so editorComp is set here.
				FBJCommon.setTableCellColors(tableCellComponent, selected, table.isFocusOwner() || (table.getEditingRow() == row && editorComp.isFocusOwner()));

				if (FBJManager.vers.indexOf("mac") == -1) {
					((JLabel)tableCellComponent).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
				}

				// One renderer draws every cell, so colors and icons set for one cell must be
				// reset for the next. Otherwise the gray text of a none or n/a cell would carry
				// over.
				if (!selected) {
					setForeground(Color.black);
				}

				switch (table.convertColumnIndexToModel(column))
				{
					case FBJEditTablePanel.TABLE_COLUMN_PKEY:
						if (value != null) {
							setIcon(keyIcon);
						} else {
							setIcon(null);
						}
						setHorizontalAlignment(JLabel.LEFT);
						break;

					case FBJEditTablePanel.TABLE_COLUMN_NULL:
						// show the box icon only for nullable columns which
						// are not part of the primary key
						if (((Boolean)value).booleanValue() && table.getValueAt(row, TABLE_COLUMN_PKEY) == null) {
							// The box marks a nullable column. Key columns show nothing, as they
							// cannot be null.
							setIcon(boxIcon);
							setValue(null);
						} else {
							setIcon(null);
							setValue(null);
						}
						setHorizontalAlignment(JLabel.CENTER);
						break;

					case FBJEditTablePanel.TABLE_COLUMN_DATA_TYPE:
						if (value != null) {
							setValue(((FBJDataType)value).name());
						}
					// The data type case falls through on purpose, so that cell also drops its
					// icon and is left aligned.
					case FBJEditTablePanel.TABLE_COLUMN_NAME:
					case FBJEditTablePanel.TABLE_COLUMN_DEFAULT:
						setIcon(null);
						setHorizontalAlignment(JLabel.LEFT);
						break;

					case FBJEditTablePanel.TABLE_COLUMN_DOMAIN:
					case FBJEditTablePanel.TABLE_COLUMN_COLLATION:
						if (value == null) {
							setValue(strings.getString("none"));
							setForeground(Color.gray);
						}
						setIcon(null);
						setHorizontalAlignment(JLabel.LEFT);
						break;

					case FBJEditTablePanel.TABLE_COLUMN_WIDTH:
					case FBJEditTablePanel.TABLE_COLUMN_PRECISION:
					case FBJEditTablePanel.TABLE_COLUMN_SCALE:
						setIcon(null);
						if (value == null) {
							setValue(strings.getString("notApplicable"));
							setForeground(Color.gray);
						}
						setHorizontalAlignment(JLabel.LEFT);
						break;

					case FBJEditTablePanel.TABLE_COLUMN_NORMALIZED:
						if (((Boolean)value).booleanValue()) {
							setIcon(diamondIcon);
							setValue(null);
						} else {
							setIcon(null);
							setValue(null);
						}
						setHorizontalAlignment(JLabel.CENTER);
						break;

					default:

						// set the icon to null and clear the text for the default column
						setIcon(null);
						setValue(null);
				}
			return tableCellComponent;

			}

			public void focusGained(FocusEvent event) {
				// get the edited column
				if (getEditingColumn() != -1) {
					int row = getSelectedRow();
					((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
				}
			}

			public void focusLost(FocusEvent event) {
				if (getEditingColumn() != -1) {
					int row = getSelectedRow();
					((AbstractTableModel)getModel()).fireTableRowsUpdated(row, row);
				}
			}
		}

		///////////////////////////////////////////////////////////////////////////
		//
		// Combo box renderer
		//
		///////////////////////////////////////////////////////////////////////////
		class ComboBoxRenderer extends FBJLabel implements ListCellRenderer
		{
			public ComboBoxRenderer() {
				setOpaque(true);
			}

			public Component getListCellRendererComponent(JList list, Object value, int row, boolean isSelected, boolean cellHasFocus)
			{
				if (value == null) {
					value = strings.getString("none");
				}
				setText(value.toString());

				// set the cell colors
				FBJCommon.setListCellColors(this, list, isSelected);

				return this;
			}
		}

		/////////////////////////////////////////////////////////////////////////
		//
		// Header Renderer - creates appropriate icons for header cells
		//
		/////////////////////////////////////////////////////////////////////////
		class HeaderRenderer extends FBJDefaultTableCellRenderer
		{
			public HeaderRenderer() {

				setOpaque(true);
				setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0,1,0,1)));
			}

			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int col)
			{

			// setup the label for display
				switch (col) {

					// Header cells are matched by view index: 0 is key, 1 is null and 9 is
					// normalized. These are centered.
					case 0:
						setIcon(keyIcon);
						setHorizontalAlignment(JLabel.CENTER);
						break;

					case 1:
					case 9:
						setIcon(null);
						setHorizontalAlignment(JLabel.CENTER);
						break;

					default:
						setIcon(null);
						setHorizontalAlignment(JLabel.LEFT);
						
				}

				setValue(value);
				
				return this;
			}
		}

		/////////////////////////////////////////////////////////////////////////
		//
		// Table Model used for Program's Table Data
		//
		/////////////////////////////////////////////////////////////////////////
		class ColumnDataModel extends AbstractTableModel
		{
			private Vector data;

			// the data index given to the next added row; added rows
			// get indexes after those of the original columns
			private int addIndex;

			/**
			 * addIndex starts at the original count, so added rows get data indexes that never
			 * clash with original columns or with each other, even after deletions.
			 */
			public ColumnDataModel(Vector columnData) {
				this.data = columnData;

				// added rows start after the existing rows
				addIndex = columnData.size();
			}

			public String getColumnName(int index) { return columnNames[index]; } 

			public int getRowCount() { return data.size(); } 

			/**
			 * The hidden index column is left out.
			 */
			public int getColumnCount() { return columnNames.length; }

			public Object getValueAt(int rowIndex, int columnIndex)
			{
				Object[] temp = (Object[])data.elementAt(rowIndex);
				return temp[columnIndex]; 
			}    

			/**
			 * Key, null and normalized change by clicks, not editors. Size cells are editable only
			 * when the type uses them (non-null). Default and collation are editable only when the
			 * type supports them, so domain columns with no data type get neither.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				switch (columnIndex) {
					case TABLE_COLUMN_NAME:
					case TABLE_COLUMN_DATA_TYPE:
					case TABLE_COLUMN_DOMAIN:
						return true;

					case TABLE_COLUMN_WIDTH:
					case TABLE_COLUMN_PRECISION:
					case TABLE_COLUMN_SCALE:
						if ((Integer)getValueAt(rowIndex, columnIndex) != null) {
							return true;
						} else {
							return false;
						}

					case TABLE_COLUMN_DEFAULT:
						FBJDataType dataType = (FBJDataType)getValueAt(rowIndex, TABLE_COLUMN_DATA_TYPE);
						if (dataType != null && dataType.supportsDefault()) {
							return true;
						}
						break;

					case TABLE_COLUMN_COLLATION:
						if (getValueAt(rowIndex, TABLE_COLUMN_DATA_TYPE) != null
								&& ((FBJDataType)getValueAt(rowIndex, TABLE_COLUMN_DATA_TYPE)).supportsCollation()) {
							return true;
						}
						break;

					default:
						break;
				}

				return false;
			}

			//  Set value is messaged whenever a cell is changed by the user:
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				Object valObj = null;

				// if there is an error
				try {
					// A value that cannot be converted, such as non-numeric width text, is dropped
					// silently.
					valObj = valToColObjType(value, columnIndex);
				} catch (Exception e) {
					return;
				}

				Object[] temp = (Object[])data.elementAt(rowIndex);

				// nothing to do if the value didn't change
				if (FBJCommon.compareObjects(valObj, temp[columnIndex])) {
					// An unchanged value returns early, so no sql is regenerated.
					return;
				} else if (columnIndex == TABLE_COLUMN_DATA_TYPE && valObj != null) {
					// reset the size values to what the new data type supports
					FBJDataType oldDT = (FBJDataType)temp[TABLE_COLUMN_DATA_TYPE];
					// Sizes both types support keep their value. Newly supported sizes take the
					// new type's default, and unsupported ones become null. Default and domain are
					// always cleared.
					FBJDataType newDT = (FBJDataType)valObj;

					if (!newDT.supportsWidth()) {
						temp[TABLE_COLUMN_WIDTH] = null;
					} else if (oldDT == null || !oldDT.supportsWidth()) {
						temp[TABLE_COLUMN_WIDTH] = new Integer(newDT.defaultWidth());
					}
					if (!newDT.supportsPrecision()) {
						temp[TABLE_COLUMN_PRECISION] = null;
					} else if (oldDT == null || !oldDT.supportsPrecision()) {
						temp[TABLE_COLUMN_PRECISION] = new Integer(newDT.defaultPrecision());
					}
					if (!newDT.supportsScale()) {
						temp[TABLE_COLUMN_SCALE] = null;
					} else if (oldDT == null || !oldDT.supportsScale()) {
						temp[TABLE_COLUMN_SCALE] = new Integer(newDT.defaultScale());
					}

					// remove default and domain values
					temp[TABLE_COLUMN_DEFAULT] = null;
					temp[TABLE_COLUMN_DOMAIN] = null;

					// fire table cell updated notifications for the change(s)
					fireTableCellUpdated(rowIndex, TABLE_COLUMN_WIDTH);
					fireTableCellUpdated(rowIndex, TABLE_COLUMN_PRECISION);
					fireTableCellUpdated(rowIndex, TABLE_COLUMN_SCALE);
					fireTableCellUpdated(rowIndex, TABLE_COLUMN_DEFAULT);
					fireTableCellUpdated(rowIndex, TABLE_COLUMN_DOMAIN);

					if (!newDT.supportsCollation()) {
						temp[TABLE_COLUMN_COLLATION] = null;
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_COLLATION);
					}
					if (!newDT.supportsNormalization()) {
						temp[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_NORMALIZED);
					}
				} else if (columnIndex == TABLE_COLUMN_DOMAIN) {

					// get the original dataType info
					int tableColumnIndex = ((Integer)temp[TABLE_COLUMN_INDEX]).intValue();
					FBJDataType oldDT = (FBJDataType)temp[TABLE_COLUMN_DATA_TYPE];
					String newDomain = (String)valObj;

					// Choosing none when the row has no type restores the original type, sizes and
					// default. Added rows and columns that originally used a domain get varchar
					// with width 20 instead.
					if (newDomain == null && oldDT == null) {
						// user is changing back to original set of values for the table column
						FBJDataType dataType = (tableColumnIndex < columnDefinitions.size()) ? getColumnDataType(tableColumnIndex) : null;

						if (dataType == null) {
							// the original column used a domain, use a default type
							temp[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
							temp[TABLE_COLUMN_WIDTH] = new Integer(20);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_DATA_TYPE);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_WIDTH);
						} else {
							temp[TABLE_COLUMN_DATA_TYPE] = dataType;
							temp[TABLE_COLUMN_WIDTH] = getColumnWidth(tableColumnIndex);
							temp[TABLE_COLUMN_PRECISION] = getColumnPrecision(tableColumnIndex);
							temp[TABLE_COLUMN_SCALE] = getColumnScale(tableColumnIndex);
							temp[TABLE_COLUMN_DEFAULT] = getColumnDefault(tableColumnIndex);

							fireTableCellUpdated(rowIndex, TABLE_COLUMN_DATA_TYPE);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_WIDTH);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_PRECISION);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_SCALE);
							fireTableCellUpdated(rowIndex, TABLE_COLUMN_DEFAULT);
						}
					}
					// if we are changing from a datatype to a domain
					else if (newDomain != null && oldDT != null) {

						// Switching from a type to a domain clears every type-dependent value.
						temp[TABLE_COLUMN_DATA_TYPE] = null;
						temp[TABLE_COLUMN_WIDTH] = null;
						temp[TABLE_COLUMN_PRECISION] = null;
						temp[TABLE_COLUMN_SCALE] = null;
						temp[TABLE_COLUMN_DEFAULT] = null;
						temp[TABLE_COLUMN_COLLATION] = null;
						temp[TABLE_COLUMN_NORMALIZED] = new Boolean(false);

						fireTableCellUpdated(rowIndex, TABLE_COLUMN_DATA_TYPE);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_WIDTH);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_PRECISION);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_SCALE);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_DEFAULT);
						fireTableCellUpdated(rowIndex, TABLE_COLUMN_COLLATION);
					}
				}

				// set the value in the data array
				temp[columnIndex] = valObj;

				// notify listener that the cell has been updated
				fireTableCellUpdated(rowIndex, columnIndex);

				// any change of value in the table (except the primary key column) requires
				// that the sql be updated and that the update button be toggled
				if (columnIndex != TABLE_COLUMN_PKEY) {
					// Key changes are handled by togglePKey, which writes the key sql itself.
					updateSQLForColumnEdit(rowIndex, columnIndex);
					toggleUpdateButton();
				}
			}

			// clear the value of a cell without updating the sql
			public void setNullAt(int rowIndex, int columnIndex) {
				// Used when a key order is cleared; togglePKey updates the sql itself.
				Object[] temp = (Object[])data.elementAt(rowIndex);
				temp[columnIndex] = null;

				// notify listener that the cell has been updated
				fireTableCellUpdated(rowIndex, columnIndex);
			}

			public void addRow() {
				// add the column to the table and the model
				Object[] newCol = new Object[TABLE_COLUMN_COUNT];
				// The new row goes at the end, so its view index equals the old row count. Its
				// name suffix is that count plus one: rowIndex 4 gives suffix 5.
				int rowIndex = data.size();

				// The literal indexes are the NULL, NAME, DATA_TYPE, WIDTH, NORMALIZED and INDEX
				// columns. A new column starts nullable, varchar of width 20, not normalized, with
				// no key, domain or default.
				newCol[1] = new Boolean(true);
				// set the default name for the column...
				newCol[2] = strings.getString("tableColumnNewPrefix") + String.valueOf(rowIndex + 1);
				newCol[3] = FBJDataType.dataTypeWithName("varchar");
				newCol[5] = new Integer(20);
				newCol[9] = new Boolean(false);

				// set the data index of the column
				newCol[11] = new Integer(addIndex++);

				data.add(newCol);

				// notify the listeners
				fireTableRowsInserted(rowIndex, rowIndex);

				// update the sql changes
				updateSQLForAddedRow(rowIndex);
				toggleUpdateButton();
			}

			public void deleteRow() {

				// remove the column from the table and the model
				int[] rows = getSelectedRows();

				// Highest rows first, so the remaining selected indexes stay valid. The sql is
				// updated before the data row is removed, so the row can still be read.
				for (int i = rows.length - 1; i >= 0; i--) {

					// update the sql for column and primary key changes for deleted row
					updateSQLForDeletedRow(rows[i]);

					// update the table model and notify the listeners
					fireTableRowsDeleted(rows[i], rows[i]);
					data.remove(rows[i]);
				}
				toggleUpdateButton();
			}

			/**
			 * Converts an editor value to the stored type. NAME and DEFAULT fall through: an empty
			 * string becomes null, then any value equal to the none label also becomes null.
			 * Everything else is kept as given.
			 */
			public Object valToColObjType(Object sqlObj, int col) throws Exception
			{
				Object rtnObj = null;

				switch (col)
				{
					case FBJEditTablePanel.TABLE_COLUMN_DATA_TYPE:
							if (sqlObj != null) {
									rtnObj = FBJDataType.dataTypeWithName((String)sqlObj);
							}
							break;

					case FBJEditTablePanel.TABLE_COLUMN_WIDTH:
					case FBJEditTablePanel.TABLE_COLUMN_PRECISION:
					case FBJEditTablePanel.TABLE_COLUMN_SCALE:
					case FBJEditTablePanel.TABLE_COLUMN_INDEX:
							// Throws NumberFormatException on non-numeric text, which setValueAt
							// catches.
							rtnObj = Integer.valueOf((String)sqlObj);
							break;

					// an empty name or default and the 'none' entry map to
					// null; any other value is returned as it is
					case FBJEditTablePanel.TABLE_COLUMN_NAME:
					case FBJEditTablePanel.TABLE_COLUMN_DEFAULT:
							if (sqlObj != null && ((String)sqlObj).equals("")) {
									rtnObj = null;
									break;
							}

					case FBJEditTablePanel.TABLE_COLUMN_DOMAIN:
					case FBJEditTablePanel.TABLE_COLUMN_COLLATION:
							if (sqlObj.equals(strings.getString("none"))) {
									rtnObj = null;
									break;
							}

					default:
							rtnObj = sqlObj;
				}

				return rtnObj;
			}

			// accessor method to map a table row index value to the row of data
			// at which the table row's data resides
			public int mapTableToDataRow(int rowIndex)
			{
				// Reads the hidden index column through the model, since the JTable's view columns
				// do not include it.
				return ((Integer)getValueAt(rowIndex, TABLE_COLUMN_INDEX)).intValue();
			}
		}
	} 
}
