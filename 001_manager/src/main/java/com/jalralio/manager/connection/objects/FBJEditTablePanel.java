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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Modal dialog for editing a table's columns. Every edit is turned into SQL text kept in a styled
 * document, and that text is run as a whole when Update is pressed. FBJTableSQL and the
 * FBJRowSQL/FBJColumnSQL records note where each statement sits in that text, so it can be
 * replaced in place when the same cell is edited again.
 */
public class FBJEditTablePanel extends JDialog implements ActionListener, ListSelectionListener, FBJConstants
{
	/**
	 * Index into the display values of an FBJColumnDefinition, as used by
	 * getDisplayValueForColumn.
	 */
	static final int COLUMN_COLUMN_NAME = 0;
	static final int COLUMN_DATA_TYPE = 1;
	
	/**
	 * Slots in each row's Object[] of the column table model. TABLE_COLUMN_INDEX is stored but not
	 * shown, because the model reports TABLE_COLUMN_COUNT - 1 columns.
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
	/**
	 * Holds the data row index: the position in columnDefinitions for existing columns, or a value
	 * of at least columnDefinitions.size() for added rows.
	 */
	static final int TABLE_COLUMN_INDEX = 11;
	static final int TABLE_COLUMN_COUNT = 12;
	
	/**
	 * Slots in FBJRowSQL.colSQL. A row's statements appear in the document in slot order, so a
	 * rename (slot 0) comes before the type and default statements (slots 1 and 2), which use the
	 * new name.
	 */
	static final int SQL_POS_TABLE_COLUMN_ADDED = 0;
	/**
	 * Slot 0 is shared: an added row uses it for its add-column statement, a deleted row for its
	 * drop-column statement, the primary key row for its drop-constraint statement, and an
	 * existing row for its rename.
	 */
	static final int SQL_POS_TABLE_COLUMN_DELETED = 0;
	static final int SQL_POS_TABLE_DROP_PKEYS = 0;
	static final int SQL_POS_TABLE_COLUMN_NAME = 0;
	/**
	 * On the primary key row, slot 1 holds the add-primary-key statement, so it always follows the
	 * drop in slot 0.
	 */
	static final int SQL_POS_TABLE_ALTER_PKEYS = 1;
	static final int SQL_POS_TABLE_COLUMN_DATA_TYPE = 1;
	static final int SQL_POS_TABLE_COLUMN_DEFAULT = 2;
	static final int SQL_POS_TABLE_COLUMN_NORMALIZED = 3;
	static final int SQL_POS_TABLE_COLUMN_COLLATION = 4;
	static final int SQL_POS_TABLE_COLUMN_NULL = 5;
	static final int SQL_POS_TABLE_COLUMN_COUNT = 6;
	
	/**
	 * Row index of the primary key statements. It must stay larger than any data row index,
	 * because FBJTableSQL keeps rows sorted by index and the key row is expected to be last.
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
	private Style def;
	private Style blue;
	/**
	 * Position i holds the data row of the column with original key order i + 1. The array is null
	 * when the table had no primary key.
	 */
	int[] oKeyIndexArray;
	/**
	 * Set once an original key column is dropped. After that, updateSQLForPKeyDropped never writes
	 * a drop-constraint statement.
	 */
	private boolean pKeyColumnDropped = false;

	/**
	 * Builds the dialog and shows it. Because the dialog is modal, show() does not return until
	 * the dialog is closed.
	 */
	public FBJEditTablePanel(JFrame parentFrame, FBJTableDefinition table)
	{
		super(parentFrame, true);
		
		tableSQL = new FBJTableSQL(this);
		tableDefinition = table;
		columnDefinitions = table.columnDefinitions();
		connection = table.connection();
		setSize(new Dimension(600, 500));
		setLocationRelativeTo(parentFrame);
		
		//set title
		String db = connection.getDatabaseName();
		setTitle(strings.getString("editTable") + ": " + table.name() + " - " + db + " " 
				+ strings.getString("on") + " " + connection.getHostName() + " " 
				+ strings.getString("as") + " " + connection.getUserName());
		
		GridBagConstraints c = new GridBagConstraints();
		JPanel defaultPane = new JPanel(new GridBagLayout());
		
		// getTablePane() creates columnTable, so it must run before the selection listener below
		// is attached.
		JSplitPane tableSQLPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getTablePane(), getSQLPane());
		tableSQLPane.setResizeWeight(.5);
		tableSQLPane.setOneTouchExpandable(true);
		tableSQLPane.setContinuousLayout(true);
		tableSQLPane.setDividerLocation(250);

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 9;
		
		defaultPane.add(tableSQLPane, c);
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridy = 1;
		defaultPane.add(getAddDeletePane(), c);
		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = .5;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 1;
		defaultPane.add(getButtonPane(), c);

		defaultPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(defaultPane);
		
		
	    // Registered last so no selection events reach valueChanged before deleteButton exists.
	    columnTable.getSelectionModel().addListSelectionListener(this);
		show();
	}

	/**
	 * Builds the column table from the existing definitions, one Object[] per definition. Table
	 * rows and data rows match one to one at this point.
	 */
	private JComponent getTablePane()
	{
		Vector columnData = new Vector(columnDefinitions.size());
		Vector columnNameKeys = null;
		FBJPrimaryKeyDefinition pKeyDefinition = tableDefinition.pKeyDefinition();
		Object[] rowData;
		int iPKeyIndex;
		
		if (pKeyDefinition != null)
		{
			// Sized to the key's column count. Every key order from 1 to colCount must be filled
			// by a column below.
			oKeyIndexArray = new int[pKeyDefinition.colCount()];
		}
		
		for (int i = 0; i < columnDefinitions.size(); i++)
		{
			rowData = new Object[TABLE_COLUMN_COUNT];
			
			for (int k = 0; k < TABLE_COLUMN_COUNT; k++)
			{
				rowData[k] = getColumnValue(i, k);
				
				if (k == TABLE_COLUMN_PKEY && rowData[k] != null)
				{
					// Key orders are 1-based. Example: the column at data row 5 with key order 2
					// gives oKeyIndexArray[1] = 5.
					iPKeyIndex = ((Integer)rowData[k]).intValue() - 1;
					oKeyIndexArray[iPKeyIndex] = i;
				}
			}
			
			columnData.add(rowData);
		}
		
		if (oKeyIndexArray != null)
		{
			// Table row indexes of the key columns, in key order. These become
			// FBJColumnTable.pKeyIndexes.
			columnNameKeys = new Vector(oKeyIndexArray.length);
			
			for (int i = 0; i < oKeyIndexArray.length; i++)
			{
				columnNameKeys.add(new Integer(oKeyIndexArray[i]));
			}
		}
		
		columnTable = new FBJColumnTable(this, columnData, columnNameKeys);
		
		JScrollPane tablePane = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		tablePane.getViewport().setBackground(Color.white);
		
		new FBJTableColumnAdjuster(columnTable);
		
		return tablePane;
	}
	
	/**
	 * The text pane is the only store of the generated SQL. doc, def and blue are shared by every
	 * updateSQLFor* method.
	 */
	private JComponent getSQLPane()
	{
		JTextPane sqlField = new JTextPane();
		doc = sqlField.getStyledDocument();
		
		def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		blue = doc.addStyle("blue", def);
		StyleConstants.setForeground(blue, Color.blue);
		
		return new JScrollPane(sqlField, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}
	
	private JComponent getAddDeletePane()
	{
		Box box = Box.createHorizontalBox();
		
		ImageIcon addIcon = new ImageIcon(FBJImageLocator.class.getResource("add.png"));
		JButton addButton = new FBJButton("", this);
		addButton.setEnabled(true);
		addButton.setActionCommand("Add");
		addButton.setUI(new BasicButtonUI());
		addButton.setBorder(BorderFactory.createEmptyBorder());
		addButton.setIcon(addIcon);
		box.add(addButton);
		
		ImageIcon minusIcon = new ImageIcon(FBJImageLocator.class.getResource("minus.png"));
		ImageIcon minusDisabledIcon = new ImageIcon(FBJImageLocator.class.getResource("minusDisabled.png"));
		deleteButton = new FBJButton("", this);
		deleteButton.setEnabled(false);
		deleteButton.setActionCommand("Delete");
		deleteButton.setUI(new BasicButtonUI());
		deleteButton.setBorder(BorderFactory.createEmptyBorder());
		deleteButton.setIcon(minusIcon);
		deleteButton.setDisabledIcon(minusDisabledIcon);
		box.add(deleteButton);
		
		return box;
	}
	
	private JComponent getButtonPane()
	{
		Box box = Box.createHorizontalBox();
		
		FBJButton cancelButton = new FBJButton("Cancel", this);
		updateButton = new FBJButton("Update", this);
		updateButton.setEnabled(false);
		box.add(cancelButton);
		box.add(updateButton);
		return box;
	}
	
	/**
	 * Enable or disable the update button based on whether
	 * any SQL statements have been generated
	 */
	private void toggleUpdateButton()
	{
		if (doc.getLength() > 0)
		{
			updateButton.setEnabled(true);
		}
		else
		{
			updateButton.setEnabled(false);
		}
	}
	
	/**
	  * Listener method which toggles the state of the delete button
	  */
	public void valueChanged(ListSelectionEvent e)
	{
		// Only the final event of a selection gesture updates the button.
		if (e.getValueIsAdjusting())
		{
			return;
		}
		
		if (columnTable.getSelectedRowCount() == 0)
		{
			deleteButton.setEnabled(false);
		}
		else
		{
			deleteButton.setEnabled(true);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		if (command == "Delete")
		{
			columnTable.getColumnDataModel().deleteRow();
		}
		else if (command == "Add")
		{
			columnTable.getColumnDataModel().addRow();
		}
		else if (command == "Cancel")
		{
			dispose();
		}
		else if (command == "Update")
		{
			executeSQLUpdates();
		}
	}
	
	/******************
	 * 
	 * executeSQLUpdates()
	 * 
	 * Executes the SQL updates and closes the editor
	 * 
	 ******************/
	private void executeSQLUpdates()
	{
		int len = doc.getLength();
		String sql;
		
		try
		{
			// Leaves out the last character, which is the newline after the final statement.
			// Update is only enabled when the document is not empty, so len is at least 1 here.
			sql = doc.getText(0, len - 1);
			connection.execute(sql);
		}
		catch (SQLException ex)
		{
			// On failure the dialog stays open with its SQL intact, so the user can change it and
			// try again.
			connection.showErrorDialog(this, ex, 5);
			return;
		}
		catch (Exception ex)
		{
			System.out.println("Exception: " + ex.getMessage());
			return;
		}
		
		// The dialog closes only after the whole script has executed without an exception.
		dispose();
	}
	
	/******************
	 * 
	 * getColumnValue(int, int)
	 * 
	 * Returns the value to use in the displayed column table
	 * at column 'tableColumn' and data row 'dataRow'
	 * 
	 ******************/
	private Object getColumnValue(int dataRow, int tableColumn)
	{
		if (dataRow >= columnDefinitions.size())
		{
			return null;
		}
		
		switch(tableColumn)
		{
		case TABLE_COLUMN_PKEY:
			return getColumnPrimaryKey(dataRow);
		case TABLE_COLUMN_NULL:
			return getColumnNullable(dataRow);
		case TABLE_COLUMN_NAME:
			return getColumnName(dataRow);
		case TABLE_COLUMN_DATA_TYPE:
			return getColumnDataType(dataRow);
		case TABLE_COLUMN_DOMAIN:
			return getColumnDomain(dataRow);
		case TABLE_COLUMN_WIDTH:
			return getColumnWidth(dataRow);
		case TABLE_COLUMN_PRECISION:
			return getColumnPrecision(dataRow);
		case TABLE_COLUMN_SCALE:
			return getColumnScale(dataRow);
		case TABLE_COLUMN_DEFAULT:
			return getColumnDefault(dataRow);
		case TABLE_COLUMN_NORMALIZED:
			return getColumnNormalized(dataRow);
		case TABLE_COLUMN_COLLATION:
			return getColumnCollation(dataRow);
		case TABLE_COLUMN_INDEX:
			return new Integer(dataRow);
		default:
			return null;
		}
	}
	
	/*****************
	 * 
	 * getColumnPrimaryKey(int)
	 * 
	 * Returns the order of the primary key column
	 * at data row 'dataRow'
	 * 
	 *****************/
	private Integer getColumnPrimaryKey(int dataRow)
	{
		Integer primaryKey = null;
		FBJPrimaryKeyDefinition pKeyDefinition = tableDefinition.pKeyDefinition();
		int order;
		FBJColumnDefinition colDefinition;
		
		if (pKeyDefinition != null)
		{
			colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
			order = pKeyDefinition.columnOrder(colDefinition.getDisplayValueForColumn(COLUMN_COLUMN_NAME).toUpperCase());
				
			if (order > 0)
			{
				primaryKey = new Integer(order);
			}
		}
		
		return primaryKey;
	}
	
	/******************
	 * 
	 * getColumnNullable(int)
	 * 
	 * Returns a Boolean value denoting whether the column
	 * at data row 'dataRow' allows null values
	 * 
	 ******************/
	private Boolean getColumnNullable(int dataRow)
	{
		// A column counts as nullable exactly when no check constraint of the form "col" IS NOT
		// NULL exists for it.
		return new Boolean(getColumnNotNullCondition(dataRow) == null);
	}
	
	/******************
	 * 
	 * getColumnNotNullCondition(int)
	 * 
	 * Returns the name of the table check constraint with a
	 * 'NOT NULL' condition for the column at data row 'dataRow'
	 * or 'null' if no such constraint exists
	 * 
	 *****************/
	private String getColumnNotNullCondition(int dataRow)
	{
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		Vector checkDefinitions = tableDefinition.checkDefinitions();
		String returnValue = null;
		FBJCheckDefinition checkDefinition;
		String columnName = colDefinition.name();
		
		for (int i = 0, checkDefinitionsSize = checkDefinitions.size(); i < checkDefinitionsSize; i++) 
		{
            checkDefinition = (FBJCheckDefinition)checkDefinitions.get(i);
            String checkDefinitionCondition = checkDefinition.condition().toUpperCase();
            
            //see if it's a null condition
            if (checkDefinitionCondition.indexOf("IS NOT NULL") != -1)
            {
            	//see if it's for the right column
            	int startIndex = checkDefinitionCondition.indexOf("\"");
            	String ckColumnName = checkDefinitionCondition.substring(startIndex + 1, 
            			checkDefinitionCondition.indexOf("\"", startIndex + 1));
            	if (ckColumnName.equals(columnName.toUpperCase()))
                {
                	return checkDefinition.name();
                }
            }
        }
         
		return returnValue;
	}
	
	/******************
	 * 
	 * getColumnName(int)
	 * 
	 * Returns the column name for the column at 
	 * data row 'dataRow'
	 * 
	 ******************/
	private String getColumnName(int dataRow)
	{
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		return colDefinition.name();
	}
	
	/******************
	 * 
	 * getColumnDomain(int)
	 * 
	 * Returns the domain name for the column at data row 'dataRow'
	 * or 'null' if none is used
	 * 
	 ******************/
	private String getColumnDomain(int dataRow)
	{
		String returnValue = null;
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		if (colDefinition.domainSchema() != null)
		{
			returnValue = colDefinition.dataTypeName();
		}
		
		return returnValue;
	}
	
	/******************
	 * 
	 * getColumnDataType(int)
	 * 
	 * Returns the data type to use for the column at data row 
	 * 'dataRow'. Returns 'null' if column is of domain type
	 * 
	 ******************/
	private FBJDataType getColumnDataType(int dataRow)
	{
		FBJDataType returnValue = null;
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		//if column is not of domain type
		if (colDefinition.domainSchema() == null)
		{
			returnValue = colDefinition.dataType();
		}
		
		return returnValue;
	}
	
	/******************
	 * 
	 * getColumnWidth(int)
	 * 
	 * Returns the column width to display for the column 
	 * at data row 'dataRow'. Returns 'null' if the column is
	 * of domain type or its data type has no width
	 * 
	 ******************/
	private Integer getColumnWidth(int dataRow)
	{
		Integer returnValue = null;
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		if (colDefinition.domainSchema() == null &&
				colDefinition.dataType().supportsWidth()) 
		{
			returnValue = new Integer(colDefinition.width());
		}
		
		return returnValue;
	}
	
	/*****************
	 * 
	 * getColumnPrecision(int)
	 * 
	 * Returns the numeric precision to use for the column
	 * at data row 'dataRow'. Returns 'null' if the column is
	 * of domain type or its data type has no precision
	 * 
	 *****************/
	private Integer getColumnPrecision(int dataRow)
	{
		Integer returnValue = null;
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		FBJDataType dataType;
		
		if (colDefinition.domainSchema() == null) 
		{
			dataType = colDefinition.dataType();
			if (dataType.supportsPrecision()) 
			{
				returnValue = new Integer(colDefinition.precision());
		 
				if (returnValue.intValue() < 0) 
				{
					//negative precision falls back to the type default
					returnValue = new Integer(dataType.defaultPrecision());
				}
			}
		 }
		 
		 return returnValue;
	}
	
	/****************
	 * 
	 * getColumnScale(int)
	 * 
	 * Returns the numeric scale to use for the column at
	 * data row 'dataRow'. Returns 'null' if the column is
	 * of domain type or its data type has no scale
	 * 
	 ***************/
	private Integer getColumnScale(int dataRow)
	{
		Integer returnValue = null;
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		if (colDefinition.domainSchema() == null &&
				colDefinition.dataType().supportsScale()) 
		{
			returnValue = new Integer(colDefinition.scale());
		}
		
		return returnValue;
	}
	
	/******************
	 * 
	 * getColumnDefault(int)
	 * 
	 * Returns the default value to use for the column
	 * at data row 'dataRow'	
	 * 
	 ******************/
	private String getColumnDefault(int dataRow)
	{
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		return colDefinition.colDefault();
	}
	
	/**
	 * getColumnNormalized(int)
	 * 
	 * Returns a Boolean value denoting whether the column
	 * at data row 'dataRow' is normalized
	 */
	private Boolean getColumnNormalized(int dataRow)
	{
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		return new Boolean(colDefinition.normalized());
	}
	
	/**
	 * getColumnCollation(int)
	 * 
	 * Returns the collation to use for the column
	 * at data row 'dataRow'. Returns 'null' if default is to be used
	 */
	private String getColumnCollation(int dataRow)
	{
		FBJColumnDefinition colDefinition = (FBJColumnDefinition)columnDefinitions.get(dataRow);
		
		return colDefinition.collation();
	}
	
	/*****************
	 * 
	 * updateSQLForColumnEdit(int, int)
	 * 
	 * Called when an edit is made to the column value at
	 * table row 'tableRow' and column 'tableColumn'
	 * 
	 *****************/
	private void updateSQLForColumnEdit(int tableRow, int tableColumn)
	{
		int dataRow = columnTable.getColumnDataModel().mapTableToDataRow(tableRow);
		// Creates the row's SQL record if it does not exist yet, so rowSQL is never null below.
		FBJRowSQL rowSQL = tableSQL.addRow(dataRow);
		boolean bRowAdded = (dataRow >= columnDefinitions.size());
		
		switch (tableColumn)
		{
		case TABLE_COLUMN_PKEY:
			updateSQLForPKeyColumns();
			break;
		case TABLE_COLUMN_NULL:
			if (bRowAdded)
			{
				updateSQLForAddedRow(tableRow);
			}
			else
			{
				updateSQLForColumnNullable(rowSQL, tableRow, dataRow);
			}
			break;
		case TABLE_COLUMN_NAME:
			if (bRowAdded)
			{
				updateSQLForAddedRow(tableRow);
				updateSQLForColumnNormalized(rowSQL, tableRow, dataRow);
				updateSQLForColumnCollation(rowSQL, tableRow, dataRow);
			}
			else
			{
				// A rename regenerates every clause of the row, because those statements embed the
				// column name and would otherwise still refer to the name they were written with.
				updateSQLForColumnName(rowSQL, tableRow, dataRow);
				updateSQLForColumnNullable(rowSQL, tableRow, dataRow);
				updateSQLForColumnType(rowSQL, tableRow, dataRow);
				updateSQLForColumnDefault(rowSQL, tableRow, dataRow);
				updateSQLForColumnNormalized(rowSQL, tableRow, dataRow);
				updateSQLForColumnCollation(rowSQL, tableRow, dataRow);
			
				//a renamed primary key column needs its primary key sql regenerated
				if (columnTable.getValueAt(tableRow, TABLE_COLUMN_PKEY) != null)
				{
					updateSQLForPKeyColumns();
				}
			}
			break;
		case TABLE_COLUMN_DATA_TYPE:
		case TABLE_COLUMN_DOMAIN:
			if (bRowAdded)
			{
				updateSQLForAddedRow(tableRow);
				// Normalization and collation are separate statements after the add-column
				// statement, so they are refreshed whenever the added column's name or type
				// changes.
				updateSQLForColumnNormalized(rowSQL, tableRow, dataRow);
				updateSQLForColumnCollation(rowSQL, tableRow, dataRow);
			}
			else
			{
				// Changing the type can clear the default, collation and normalization, so their
				// statements are rebuilt along with the type statement.
				updateSQLForColumnType(rowSQL, tableRow, dataRow);
				updateSQLForColumnDefault(rowSQL, tableRow, dataRow);
				updateSQLForColumnNormalized(rowSQL, tableRow, dataRow);
				updateSQLForColumnCollation(rowSQL, tableRow, dataRow);
			}
			break;
		case TABLE_COLUMN_WIDTH:
		case TABLE_COLUMN_PRECISION:
		case TABLE_COLUMN_SCALE:
			if (bRowAdded)
			{
				updateSQLForAddedRow(tableRow);
			}
			else
			{
				updateSQLForColumnType(rowSQL, tableRow, dataRow);
			}
			break;
		case TABLE_COLUMN_DEFAULT:
			if (bRowAdded)
			{
				updateSQLForAddedRow(tableRow);
			}
			else
			{
				updateSQLForColumnDefault(rowSQL, tableRow, dataRow);
			}
			break;
		case TABLE_COLUMN_NORMALIZED:
			updateSQLForColumnNormalized(rowSQL, tableRow, dataRow);
			break;
		case TABLE_COLUMN_COLLATION:
			updateSQLForColumnCollation(rowSQL, tableRow, dataRow);
			break;
		default:
			//no action is needed
			break;
		}
	}
	
	/******************
	 * 
	 * updateSQLForAddedRow(int)
	 * 
	 * Called when a table row at index 'tableRow' is added. 
	 * Formulates SQL statement for adding the column to the
	 * table
	 * 
	 *****************/
	private void updateSQLForAddedRow(int tableRow)
	{
		int dataRow = columnTable.getColumnDataModel().mapTableToDataRow(tableRow);
		FBJRowSQL rowSQL = tableSQL.addRow(dataRow);
		FBJColumnSQL colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED];
		int offset = -1;
		String clausePart;
		String[] dataTypeStringPieces;
		int len = -1;
		
		
		if (colSQL == null)
	    {
	    	//adding new column
	    	colSQL = new FBJColumnSQL();
	    	rowSQL.colSQL[SQL_POS_TABLE_COLUMN_ADDED] = colSQL;
	    	offset = getRowInsertOffset(dataRow);
	    }
	    else
	    {
	    	Vector pKeyIndexes = columnTable.getPKeyIndexes();
	    	
	    	//see if adding a primary key
	    	if (pKeyIndexes != null)
	    	{
	        	// The row is part of the key, so the key statement must be rewritten to pick up
	        	// the row's current name.
	        	if (pKeyIndexes.indexOf(new Integer(tableRow)) != -1)
	        	{
	        		updateSQLForPKeyColumns();
	        	}
	    	}
	    	
	    	//removing old addColumn entry
	    	offset = removeColSQL(rowSQL, SQL_POS_TABLE_COLUMN_ADDED);	
	    }
	    
		try
		{
			int startOffset = offset;
			clausePart = "alter table ";
			doc.insertString(offset, clausePart, blue);
			offset += clausePart.length();
			
			clausePart = tableDefinition.qualifiedName();
			doc.insertString(offset, clausePart, def);
			offset += clausePart.length();
			
			clausePart = " add column ";
			doc.insertString(offset, clausePart, blue);
			offset += clausePart.length();
			
			clausePart = "\"" + (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME) + "\" ";
			doc.insertString(offset, clausePart, def);
			offset += clausePart.length();
			
			clausePart = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_DOMAIN);
			
			//use domain type if specified
			if (clausePart == null)
			{
				// Returns the type name and, if present, the parenthesised size, so each can get
				// its own style.
				dataTypeStringPieces = getDataTypeStringWithSize(tableRow);
				doc.insertString(offset, dataTypeStringPieces[0], blue);
				offset += dataTypeStringPieces[0].length();
				
				if (dataTypeStringPieces.length > 1)
				{
					doc.insertString(offset, dataTypeStringPieces[1], def);
					offset += dataTypeStringPieces[1].length();
				}
				
				clausePart = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_DEFAULT);
				
				if (clausePart != null && clausePart.length() > 0)
				{
					clausePart = " default ";
					doc.insertString(offset, clausePart, blue);
					offset += clausePart.length();
					
					clausePart = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_DEFAULT);
					doc.insertString(offset, clausePart, def);
					offset += clausePart.length();
				}
			}
			else
			{
				//domain type is present so data type is not needed
				String[] dataTypeStringPieces2 = clausePart.split("\\.");
				
				// A domain from another schema is listed as schema.domain and is quoted part by
				// part. Example: S.D becomes "S"."D".
				if (dataTypeStringPieces2.length > 1)
				{
					//user-defined domain type must be quoted twice within schema
					clausePart = "\"" + dataTypeStringPieces2[0] + "\".\"" + dataTypeStringPieces2[1] + "\"";
				}
				else
				{
					//user-defined domain type is one part
					clausePart = "\"" + clausePart + "\"";
				}
        		
				doc.insertString(offset, clausePart, def);
				offset += clausePart.length();
			}
			
			//check if 'not null'
			if (!(Boolean)columnTable.getValueAt(tableRow, TABLE_COLUMN_NULL))
			{
				clausePart = " not null";
				doc.insertString(offset, clausePart, blue);
				offset += clausePart.length();
			}
			
			clausePart = ";\n";
			doc.insertString(offset, clausePart, def);
			offset += clausePart.length();
			
			// end is a Position on the final newline, so it moves with later insertions or
			// removals before it. The row's text always runs from end - len + 1 to end.
			rowSQL.end = doc.createPosition(offset - 1);
			colSQL.end = rowSQL.end;
			
			len = offset - startOffset;
			colSQL.len = len;
			// Added to, not assigned, because removeColSQL already took the old statement's length
			// out of rowSQL.len.
			rowSQL.len += len;
		}
		catch (Exception e) 
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/******************
	 * 
	 * updateSQLForDeletedRow(int)
	 * 
	 * Called when a table row at index 'tableRow' is deleted. 
	 * Formulates SQL statement for dropping the column from the
	 * table
	 * 
	 *****************/
	private void updateSQLForDeletedRow(int tableRow)
	{
		int dataRow = columnTable.getColumnDataModel().mapTableToDataRow(tableRow);
		FBJRowSQL rowSQL = tableSQL.addRow(dataRow);
		String clausePart;
		int offset;
		FBJColumnSQL colSQL;
		
		offset = -1;
		
		//first, remove any sql from row if exists
	    if (rowSQL.len > 0)
	    {
	    	// Start of the row's text. Example: len 30 with end at 39 gives start 10.
	    	offset = rowSQL.end.getOffset() - rowSQL.len + 1;
	    	
	    	try
	    	{
	    		doc.remove(offset, rowSQL.len);
	    	}
	    	catch (Exception e)
	    	{
	    		System.out.println("Exception: " + e.getMessage());
	    	}
	    	
	    	// All earlier clauses for this row are gone from the document, so their slot records
	    	// are cleared as well.
	    	rowSQL.colSQL = new FBJColumnSQL[SQL_POS_TABLE_COLUMN_COUNT];
	    }
	    
	    if (dataRow < columnDefinitions.size())
	    {
			colSQL = new FBJColumnSQL();
		    rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DELETED] = colSQL;
		    
		    if (offset == -1)
	    	{
	    		// Used only when the row had no text yet. Otherwise the drop statement takes the
	    		// place of the removed text.
	    		offset = getRowInsertOffset(dataRow);
	    	}
		    
		    try
		    {
		    	int startOffset = offset;
		    	clausePart = "alter table ";
				doc.insertString(offset, clausePart, blue);
				offset += clausePart.length();
				
				clausePart = tableDefinition.qualifiedName();
				doc.insertString(offset, clausePart, def);
				offset += clausePart.length();
				
				clausePart = " drop column ";
				doc.insertString(offset, clausePart, blue);
				offset += clausePart.length();
				
				clausePart = (String)getColumnValue(dataRow, TABLE_COLUMN_NAME);
				clausePart = "\"" + clausePart + "\""; 
				doc.insertString(offset, clausePart, def);
				offset += clausePart.length();
				
				// cascade also removes objects that depend on the column.
				clausePart = " cascade";
				doc.insertString(offset, clausePart, blue);
				offset += clausePart.length();
				
				clausePart = ";\n";
				doc.insertString(offset, clausePart, def);
				offset += clausePart.length();
				
				rowSQL.end = doc.createPosition(offset - 1);
				rowSQL.len = offset - startOffset;
				
			    colSQL.end = rowSQL.end;
				
				colSQL.len = rowSQL.len;
			}
			catch (Exception e)
			{
				System.out.println("Exception: " + e.getMessage());
			}
		    
		    //handle deleted primary key
		    if (isRowOldPKeyColumn(dataRow))
		    {
		    	//remove existing drop primary key sql from pKeysRow
		    	rowSQL = tableSQL.getRow(SQL_ROW_INDEX_PKEYS);
		    	// A drop statement for the old key would be redundant once one of its columns is
		    	// dropped. pKeyColumnDropped stops updateSQLForPKeyDropped from writing it again.
		    	removeColSQL(rowSQL, SQL_POS_TABLE_DROP_PKEYS);
		    	
		    	pKeyColumnDropped = true;
		    }
		}
		else
		{
	    	//the deleted column is not a column definition that exists without modification
			//thus, removing the row will take care of the sql modification
			tableSQL.removeRow(dataRow);
		}
		
		//if the row was a primary key, remove the key index entry and update the rest
		if (columnTable.getValueAt(tableRow, TABLE_COLUMN_PKEY) != null)
		{
			// The key order is renumbered and the statement regenerated while tableRow still
			// refers to this row. updatePKeyAfterRowDeleted must come after, because it shifts the
			// indexes.
			columnTable.removePKey(tableRow);
			updateSQLForPKeyColumns();
		}
	    
	    //manage edit display table
	    columnTable.updatePKeyAfterRowDeleted(tableRow);
	}
	
	/******************
	 * 
	 * updateSQLForPKeyColumns()
	 * 
	 * Called when the pkey columns change. Removes all current 
	 * SQL for altering table primary key columns and adds new
	 * sql as needed for new pkey columns
	 * 
	 ******************/
	private void updateSQLForPKeyColumns()
	{
		if (havePKeysChanged())
    	{
			Vector pKeyIndexes = columnTable.getPKeyIndexes();
			FBJPrimaryKeyDefinition pKeyDefinition = tableDefinition.pKeyDefinition();
			FBJRowSQL rowSQL;
			FBJColumnSQL colSQL;
			int offset;
			int len;
			String key;
			String doubleQuote;
			String clausePart;
			Integer keyIndexInTable;
			
			//first, generate sql for dropping primary keys
			if (pKeyDefinition != null)
			{
				updateSQLForPKeyDropped();
			}
			
			//generate sql for adding primary keys
			rowSQL = tableSQL.addRow(SQL_ROW_INDEX_PKEYS);
			// Any earlier add statement is removed first. The returned offset is where it began,
			// or -1 if there was none.
			offset = removeColSQL(rowSQL, SQL_POS_TABLE_ALTER_PKEYS);
			
			if (pKeyIndexes == null || pKeyIndexes.size() == 0)
			{
				//no need to insert anything because no primary keys
				return;
			}
			
			if (rowSQL.len == 0)
			{
				// The key row has no text, so its text starts right after the last data row's SQL.
				offset = getRowInsertOffset(SQL_ROW_INDEX_PKEYS);
		    }
			else if (offset == -1)
		    {
		    	offset = getColumnInsertOffset(rowSQL, SQL_POS_TABLE_ALTER_PKEYS);
		    }
			
			if (offset == -1)
			{
				return;
			}
			
			try
			{
				// Despite its name, len is the running insert offset. It starts at the statement's
				// start.
				len = offset;
				int oldPos = -1;
				if (rowSQL.end != null)
				{
					oldPos = rowSQL.end.getOffset();
				}
				
				//alter keyword
				clausePart = "alter table ";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				clausePart = tableDefinition.qualifiedName();
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				// When the table already had a key, the new key keeps that constraint name.
				// Otherwise the key is added without a name.
				if (pKeyDefinition != null)
				{
					clausePart = " add constraint ";
					doc.insertString(len, clausePart, blue);
					len += clausePart.length();
					
					clausePart = "\"" + pKeyDefinition.name() + "\"";
					doc.insertString(len, clausePart, def);
					len += clausePart.length();
					
					clausePart = " primary key ";
				}
				else
				{
					clausePart = " add primary key ";
				}
				
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				doc.insertString(len, "(", def);
				len += 1;
				
				for (int i = 0; i < pKeyIndexes.size(); i++)
				{
					keyIndexInTable = (Integer)pKeyIndexes.get(i);
					clausePart = (String)columnTable.getValueAt(keyIndexInTable.intValue(), TABLE_COLUMN_NAME);
					doubleQuote = "\"";
					key = doubleQuote + clausePart + doubleQuote;
					
					// Commas only between names. Example: keys A and B give ("A","B").
					if (i < pKeyIndexes.size() - 1)
					{
						key += ",";
					}
					
					doc.insertString(len, key, def);
					len += key.length();
				}
				
				clausePart = ");\n";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				colSQL = rowSQL.colSQL[SQL_POS_TABLE_ALTER_PKEYS];
				if (colSQL == null)
				{
					colSQL = new FBJColumnSQL();
					rowSQL.colSQL[SQL_POS_TABLE_ALTER_PKEYS] = colSQL;
				}
				
				colSQL.end = doc.createPosition(len - 1);
				colSQL.len = len - offset;
				
				// If the row end stayed at oldPos, the new statement was written after it and is
				// now the row's last text. If the end moved, the statement went in before it and
				// the old end is still last.
				if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
				{
					rowSQL.end = colSQL.end;
				}
				
				rowSQL.len += colSQL.len;
			}
			catch (Exception e)
			{
				System.out.println("Exception: " + e.getMessage());
			}
    	}
    	else
    	{
    		//no pkeys changed, so just need to remove pkeys row if exists
    		FBJRowSQL rowSQL = tableSQL.getRow(SQL_ROW_INDEX_PKEYS);
    		
    		if (rowSQL != null)
    		{
    			try
    			{
    				// The key row's text is contiguous, so one removal clears both the drop and
    				// the add statements.
    				doc.remove(rowSQL.end.getOffset() - rowSQL.len + 1, rowSQL.len);
    			}
    			catch (Exception e)
    			{
    				System.out.println("Exception: " + e.getMessage());
    			}
    			
    			tableSQL.removeRow(SQL_ROW_INDEX_PKEYS);
    		}
    	}
	}
	
	/*****************
	 * 
	 * updateSQLForPKeyDropped()
	 * 
	 * Called when the primary key definition is changed. Generates
	 * SQL code for dropping the column primary key if the column
	 * is not being dropped
	 * 
	 ***************/
	private void updateSQLForPKeyDropped()
    {
    	FBJRowSQL rowSQL;
    	FBJColumnSQL colSQL;
    	int offset;
    	int len;
    	String clausePart;
    	FBJPrimaryKeyDefinition pKeyDefinition;
    
    	rowSQL = tableSQL.addRow(SQL_ROW_INDEX_PKEYS);
    
    	colSQL = rowSQL.colSQL[SQL_POS_TABLE_DROP_PKEYS];
    	
    	//skip if the drop sql already exists or a primary key column was dropped
    	if (colSQL == null && !pKeyColumnDropped)
    	{
    		offset = getRowInsertOffset(SQL_ROW_INDEX_PKEYS);
    	}
    	else
    	{
    		return;
    	}
    	
    	if (offset == -1)
    	{
    		return;
    	}
    	
    	try
    	{
    		pKeyDefinition = tableDefinition.pKeyDefinition();
    		len = offset;
    		int oldPos = -1;
    		if (rowSQL.end != null)
    		{
    			oldPos = rowSQL.end.getOffset();
    		}
    		
    		clausePart = "alter table ";
    		doc.insertString(len, clausePart, blue);
    		len += clausePart.length();
    		
    		clausePart = tableDefinition.qualifiedName();
    		doc.insertString(len, clausePart, def);
    		len += clausePart.length();
    		
    		clausePart = " drop constraint ";
    		doc.insertString(len, clausePart, blue);
    		len += clausePart.length();
    		
    		// The constraint is named with the table's schema: "schema"."name".
    		clausePart = "\"" + tableDefinition.schemaName();
    		doc.insertString(len, clausePart, def);
    		len += clausePart.length();
    		
    		clausePart = "\".\"" + pKeyDefinition.name() + "\"";
    		doc.insertString(len, clausePart, def);
    		len += clausePart.length();
    		
    		clausePart = " cascade";
    		doc.insertString(len, clausePart, blue);
    		len += clausePart.length();
    		
    		clausePart = ";\n";
    		doc.insertString(len, clausePart, blue);
    		len += clausePart.length();
    		
    		if (colSQL == null)
    		{
    			colSQL = new FBJColumnSQL();
    			rowSQL.colSQL[SQL_POS_TABLE_DROP_PKEYS] = colSQL;
    		}
    		
    		colSQL.end = doc.createPosition(len - 1);
    		colSQL.len = len - offset;
    		
    		//move the row end only if it was not moved by the insertion
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
    	}
    	catch (Exception e)
    	{
    		System.out.println("Exception: " + e.getMessage());
    	}
    }
	
	/*******************
	 * 
	 * updateSQLForColumnName(FBJRowSQL, int, int)
	 * 
	 * Called when a name edit is made to the column value
	 * at data row 'dataRow' and table row 'tableRow'. Manages
	 * all SQL modification to the FBJTableSQL and JTextPane
	 * 
	 ******************/
	private void updateSQLForColumnName(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		String doubleQuote;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_NAME);
		
		if (offset == -1)
		{
			return;
		}
		
		try
		{
			int len = offset;
			int oldPos = -1;
			if (rowSQL.end != null)
			{
				oldPos = rowSQL.end.getOffset();
			}
			
			colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NAME];
			
			clausePart = "alter column name ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = tableDefinition.qualifiedName() + ".\"";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			// The original name is used because the statement runs before the column has been
			// renamed.
			clausePart = (String)getColumnValue(dataRow, TABLE_COLUMN_NAME);
			doubleQuote = "\"";
			clausePart = clausePart + doubleQuote;
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			clausePart = " to ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = "\"";
			clausePart += columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME).toString();
			clausePart += "\";\n";
			
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			colSQL.end = doc.createPosition(len - 1);
			colSQL.len = len - offset;
			
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/******************
	 * 
	 * updateSQLForColumnType(FBJRowSQL, int, int)
	 * 
	 * Called when the data type modifier or the domain
	 * value are edited
	 * 
	 ******************/
	private void updateSQLForColumnType(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_DATA_TYPE);
		String[] dataTypeStringPieces;
		
		//in case of multiple changes: data type, precision, width, and scale
		if (offset == -1)
		{
			offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_PRECISION);
		}
		
		if (offset == -1)
		{
			offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_WIDTH);
		}
		
		if (offset == -1)
		{
			offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_SCALE);
		}
		
		if (offset == -1)
		{
			offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_DOMAIN);
		}
		
		if (offset == -1)
		{
			return;
		}
		
		try
		{
			int len = offset;
			int oldPos = -1;
			if (rowSQL.end != null)
			{
				oldPos = rowSQL.end.getOffset();
			}
			
			colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DATA_TYPE];
			
			clausePart = "alter column ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = tableDefinition.qualifiedName() + ".\"";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			// Uses the current name, because this statement follows any rename in slot order.
			clausePart = columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME).toString();
			clausePart += "\"";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			clausePart = " to ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_DOMAIN);
			//use domain type if specified
			if (clausePart == null)
			{
				dataTypeStringPieces = getDataTypeStringWithSize(tableRow);
				doc.insertString(len, dataTypeStringPieces[0], blue);
				len += dataTypeStringPieces[0].length();
				
				if (dataTypeStringPieces.length > 1)
				{
					doc.insertString(len, dataTypeStringPieces[1], def);
					len += dataTypeStringPieces[1].length();
				}
			}
			else
			{
				String[] dataTypeStringPieces2 = clausePart.split("\\.");
				
				if (dataTypeStringPieces2.length > 1)
				{
					//user-defined domain type must be quoted twice within schema
					clausePart = "\"" + dataTypeStringPieces2[0] + "\".\"" + dataTypeStringPieces2[1] + "\"";
				}
				else
				{
					//user-defined domain type is one part
					clausePart = "\"" + clausePart + "\"";
				}
			
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
			}
			
			clausePart = ";\n";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			colSQL.end = doc.createPosition(len - 1);
			colSQL.len = len - offset;
			
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/******************
	 * 
	 * updateSQLForColumnDefault(FBJRowSQL, int, int)
	 * 
	 * Called when the default is edited. Manages all SQL
	 * modification for default changes to column
	 * 
	 ******************/
	private void updateSQLForColumnDefault(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		String doubleQuote;
		String defaultValue;
		FBJDataType columnDefinitionType;
		FBJDataType rowType; 
		String columnDefinitionTypeName;
		String rowTypeName;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_DEFAULT);
		
		if (offset == -1)
		{
			return;
		}
		
		defaultValue = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_DEFAULT);
		columnDefinitionType = getColumnDataType(dataRow);
		rowType = (FBJDataType)columnTable.getValueAt(tableRow, TABLE_COLUMN_DATA_TYPE); 
		columnDefinitionTypeName = "";
		rowTypeName = "";
		
		//formulate data type names in case either is null
		if (columnDefinitionType != null)
		{
			columnDefinitionTypeName = columnDefinitionType.name();
		}
		
		if (rowType != null)
		{
			rowTypeName = rowType.name();
		}
		
		//see if data type has been changed. if so, and new default is null, no need to process a change to the default
		if (columnDefinitionTypeName.equals(rowTypeName) || defaultValue != null)
		{
			try
			{
				int len = offset;
				int oldPos = -1;
				if (rowSQL.end != null)
				{
					oldPos = rowSQL.end.getOffset();
				}
				
				colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_DEFAULT];
				
				clausePart = "alter table ";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				clausePart = tableDefinition.qualifiedName();
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				clausePart = " alter column ";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				doubleQuote = "\"";
				clausePart = doubleQuote + columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME).toString() + doubleQuote;
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				if (defaultValue == null)
				{
					clausePart = " drop default";
					doc.insertString(len, clausePart, blue);
					len += clausePart.length();
				}
				else
				{
					clausePart = " set default ";
					doc.insertString(len, clausePart, blue);
					len += clausePart.length();
					doc.insertString(len, defaultValue, def);
					len += defaultValue.length();
				}
				
				clausePart = ";\n";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				colSQL.end = doc.createPosition(len - 1);
				colSQL.len = len - offset;
				
				if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
				{
					rowSQL.end = colSQL.end;
				}
				
				rowSQL.len += colSQL.len;
			}
			catch (Exception e)
			{
				System.out.println("Exception: " + e.getMessage());
			}
		}
	}
	
	/******************
	 * 
	 * updateSQLForColumnNullable(FBJRowSQL, int, int)
	 * 
	 * Called when a set null / set '(colname) is not null' is
	 * edited. Manages all SQL modification to FBJTableSQL and
	 * the JTextPane
	 * 
	 * Note: named columns may not be null if a primary key
	 * 
	 ******************/
	private void updateSQLForColumnNullable(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		String doubleQuote;
		String columnName;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_NULL);
		
		if (offset == -1 || columnTable.getValueAt(tableRow, TABLE_COLUMN_PKEY) != null)
		{
			return;
		}
		
		try
		{
			int len = offset;
			int oldPos = -1;
			if (rowSQL.end != null)
			{
				oldPos = rowSQL.end.getOffset();
			}
			
			colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NULL];
			columnName = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME);
			
			clausePart = "alter table ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = tableDefinition.qualifiedName();
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			if ((Boolean)columnTable.getValueAt(tableRow, TABLE_COLUMN_NULL))
			{
				clausePart = " drop constraint ";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				clausePart = "\"" + tableDefinition.schemaName() + "\".";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				// Name of the existing check constraint found by getColumnNotNullCondition.
				clausePart = "\"" + getColumnNotNullCondition(dataRow) + "\" ";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				clausePart = "cascade";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				clausePart = ";\n";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
			}
			else
			{
				clausePart = " add check ";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				// Writes the check as ("col" IS NOT NULL), the same shape that
				// getColumnNotNullCondition looks for.
				doubleQuote = "(\"";
				clausePart = doubleQuote + columnName + "\"";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
				
				clausePart = " IS NOT NULL";
				doc.insertString(len, clausePart, blue);
				len += clausePart.length();
				
				clausePart = ");\n";
				doc.insertString(len, clausePart, def);
				len += clausePart.length();
			}
			
			colSQL.end = doc.createPosition(len - 1);
			colSQL.len = len - offset;
			
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/**
	 * updateSQLForColumnCollation(FBJRowSQL, int, int)
	 * 
	 * Called when a collation is edited. Manages all SQL modification
	 * to FBJTableSQL and JTextPane
	 */
	private void updateSQLForColumnCollation(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_COLLATION);
		String collation;
		String[] collationCompString;
		boolean bRowAdded = (dataRow >= columnDefinitions.size());
		
		collation = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_COLLATION);
		
		if (offset == -1 ||
				columnTable.getValueAt(tableRow, TABLE_COLUMN_DATA_TYPE) == null ||
				!((FBJDataType)columnTable.getValueAt(tableRow, TABLE_COLUMN_DATA_TYPE)).supportsCollation())
		{
			return;
		}
		
		//see if adding new collation, in which case the collation should not be null
		if (bRowAdded && collation == null)
		{
			return;
		}
		
		try
		{
			int len = offset;
			int oldPos = -1;
			if (rowSQL.end != null)
			{
				oldPos = rowSQL.end.getOffset();
			}
			
			colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_COLLATION];
			
			clausePart = "alter column ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			clausePart = tableDefinition.qualifiedName() + ".\"";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			// An added column only exists under its current name. An existing column is named as
			// it was originally.
			if (bRowAdded)
			{
				clausePart = (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME);
			}
			else
			{
				clausePart = (String)getColumnValue(dataRow, TABLE_COLUMN_NAME);
			}
			clausePart += "\"";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			clausePart = " to collate ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			// For an existing column, choosing none sets the collation back to
			// INFORMATION_SCHEMA.DEFAULT_COLLATION.
			if (collation == null)
			{
				//collation not specified, so use default, which is not necessarily a system default
				clausePart = "\"INFORMATION_SCHEMA\".\"DEFAULT_COLLATION\"";
			}
			else
			{
				collationCompString = collation.split("\\.");
        		
        		if (collationCompString.length > 1)
        		{
        			//user-defined collation type must be quoted twice within schema
        			clausePart = "\"" + collationCompString[0] + "\".\"" + collationCompString[1] + "\"";
        		}
        		else
        		{
        			//user-defined collation is one part
        			clausePart = "\"" + collation + "\"";
        		}
			}
			
			clausePart += ";\n";
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			colSQL.end = doc.createPosition(len - 1);
			colSQL.len = len - offset;
			
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/***************
	 * 
	 * updateSQLForColumnNormalized(FBJRowSQL, int, int)
	 * 
	 * Called when a normalization is edited. Manages all SQL modification
     * to FBJTableSQL and JTextPane
     * 
     * Note: normalization may not be set using a diamond icon until the user
     * sets the length of the char string to 33 or greater
     * 
	 ***************/
	private void updateSQLForColumnNormalized(FBJRowSQL rowSQL, int tableRow, int dataRow)
	{
		FBJColumnSQL colSQL;
		String clausePart;
		int offset = getPosForColSQLUpdate(rowSQL, tableRow, dataRow, TABLE_COLUMN_NORMALIZED);
		boolean bRowAdded = (dataRow >= columnDefinitions.size());
		boolean bNormalized = ((Boolean)columnTable.getValueAt(tableRow, TABLE_COLUMN_NORMALIZED)).booleanValue();
		
		if (offset == -1 ||
				columnTable.getValueAt(tableRow, TABLE_COLUMN_DATA_TYPE) == null ||
				!((FBJDataType)columnTable.getValueAt(tableRow, TABLE_COLUMN_DATA_TYPE)).supportsNormalization())
		{
			return;
		}
		
		//see if adding new column, in which case only a set normalization is needed
		if (bRowAdded && !bNormalized)
		{
			return;
		}
		
		try
		{
			int len = offset;
			int oldPos = -1;
			if (rowSQL.end != null)
			{
				oldPos = rowSQL.end.getOffset();
			}
			
			colSQL = rowSQL.colSQL[SQL_POS_TABLE_COLUMN_NORMALIZED];
			
			clausePart = "alter table ";
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = tableDefinition.qualifiedName();
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			if (bNormalized)
			{
				clausePart = " set column match ";
			}
			else
			{
				clausePart = " set column no match ";
			}
			
			doc.insertString(len, clausePart, blue);
			len += clausePart.length();
			
			clausePart = "(\"" + (String)columnTable.getValueAt(tableRow, TABLE_COLUMN_NAME) + "\");\n";
			
			doc.insertString(len, clausePart, def);
			len += clausePart.length();
			
			colSQL.end = doc.createPosition(len - 1);
			colSQL.len = len - offset;
			
			if (rowSQL.end == null || rowSQL.end.getOffset() == oldPos)
			{
				rowSQL.end = colSQL.end;
			}
			
			rowSQL.len += colSQL.len;
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}
	}
	
	/*****************
	 * 
	 * getPosForColSQLUpdate(FBJRowSQL, int, int, int)
	 * 
	 * Returns the offset to insert or replace statement for table
	 * column 'tableColumn' in data row 'dataRow'. Returns -1 if
	 * no edit modification is to be made.
	 * 
	 * 
	 * @param rowSQL is not final: sql change made in this method
	 * 
	 ****************/
	private int getPosForColSQLUpdate(FBJRowSQL rowSQL, int tableRow, int dataRow, int tableColumn)
	{
		Object originalValue = getColumnValue(dataRow, tableColumn);
		Object editValue = columnTable.getValueAt(tableRow, tableColumn);
		int offset;
		
		//no row sql to update
		if (rowSQL == null)
		{
			return -1;
		}
		
		offset = removeColSQL(rowSQL, mapTableColToSQLCol(tableColumn));
		
	    //check for a difference in table and data values
	    if ((editValue == null && originalValue != null) ||
	    		(editValue != null && 
	    		 (dataRow >= columnDefinitions.size() ||
	    		  originalValue == null || !originalValue.equals(editValue)))) 
	    {
	    	// Offset choices, in order: the row has no text, so start after the previous row; the
	    	// clause was new, so go right after the nearest earlier clause in the row; otherwise,
	    	// keep the offset where the old clause was removed.
	    	if (rowSQL.len == 0)
	    	{
	    		offset = getRowInsertOffset(dataRow);
	    	}
	    	else if (offset == -1)
	    	{
	    		offset = getColumnInsertOffset(rowSQL, mapTableColToSQLCol(tableColumn));
	    	}
	    	
	    	if (rowSQL.colSQL[mapTableColToSQLCol(tableColumn)] == null)
	    	{
	    		rowSQL.colSQL[mapTableColToSQLCol(tableColumn)] = new FBJColumnSQL();
	    	}
	    }
	    else 
	    {
	    	//set nil to indicate that this particular column was reverted 
	    	rowSQL.colSQL[mapTableColToSQLCol(tableColumn)] = null;
	    	offset = -1;
	    }
	    
	    return offset;
	}
	
	/******************
	 * 
	 * getRowInsertOffset(int)
	 * 
	 * Returns the offset into the sql text field in order
	 * to start insertion of SQL code for row at index 
	 * 'rowIndex'. When appropriate (primary keys), 
	 * SQL_ROW_INDEX_PKEYS should be passed
	 * 
	 ******************/
	private int getRowInsertOffset(int rowIndex)
	{
		int i;
		FBJRowSQL rowSQL;
		int len;
		int offset;
		
		len = -1;
		offset = 0;
		
		//handle primary keys separately
		if (rowIndex == SQL_ROW_INDEX_PKEYS)
		{
			//primary keys are always last, so iterate from last row backward
			for (i = tableSQL.size() - 1; i >= 0; i--)
			{
				rowSQL = (FBJRowSQL)tableSQL.get(i);
				
				if (rowSQL != null && rowSQL.index != SQL_ROW_INDEX_PKEYS &&
						rowSQL.end != null)
				{
					len = rowSQL.end.getOffset() + 1;
					break;
				}
			}
			
			//if no valid end found, then insert row should start at zero
			if (len == -1)
			{
				len = offset;
			}
		}
		else
		{
			//let's start with the previous row and go backward until
			//a valid end offset is found
			for (i = rowIndex - 1; i >= 0; i--)
			{
				rowSQL = tableSQL.getRow(i);
				
				if (rowSQL != null && rowSQL.len != 0 &&
						rowSQL.end != null)
				{
					len = rowSQL.end.getOffset() + 1;
					break;
				}
			}
			
			if (len == -1)
			{
				len = offset;
			}
		}
				
		return len;
	}
	
	/******************
	 * 
	 * getColumnInsertOffset(FBJRowSQL, int)
	 * 
	 * Returns the offset immediately following the
	 * previous column in column row with column index
	 * 'column'. If no previous column exists, the row
	 * start offset is returned
	 * 
	 ******************/
	private int getColumnInsertOffset(FBJRowSQL rowSQL, int column)
	{
		int len;
		FBJColumnSQL colSQL;
		
		//start with the row insert offset
		len = (rowSQL.end.getOffset() - rowSQL.len) + 1;
		
		for (int i = column - 1; i >= 0; i--)
		{
			colSQL = rowSQL.colSQL[i];
			
			if (colSQL != null && colSQL.end != null)
			{
				len = colSQL.end.getOffset() + 1;
				break;
			}
		}
		
		return len;
	}
	
	/****************
	 * 
	 * removeColSQL(FBJRowSQL, int)
	 * 
	 * Removes all sql for column record with 'column'
	 * column index from the JTextPane and FBJTableSQL
	 * and returns the previous offset of the sql or -1
	 * 
	 * @param rowSQL is not final: sql change made in this method
	 * 
	 ***************/
	private int removeColSQL(FBJRowSQL rowSQL, int column)
	{
		int offset;
		FBJColumnSQL colSQL;
		int len;
		
		offset = -1;
		len = -1;
		
		if (rowSQL == null)
		{
			return offset;
		}
		
		colSQL = rowSQL.colSQL[column];
		
		//first, remove any sql from column if exists
	    if (colSQL != null && colSQL.end != null)
	    {
	    	//note current (soon-to-be old) offset to compare with future offset
	    	offset = (colSQL.end.getOffset() - colSQL.len) + 1;
	    	
	    	try
	    	{
	    		// The row end before removal. It is read first because the removal changes
	    		// offsets.
	    		len = (rowSQL.end.getOffset());
	    		doc.remove(offset, colSQL.len);
	    		rowSQL.len = rowSQL.len - colSQL.len;
	    		colSQL.end = null;
	    		
	    		if (rowSQL.len == 0)
	    		{
	    			rowSQL.end = null;
	    		}
	    		else
	    		{
	    			// Moves the row end back by the removed length. Example: row end 99, clause
	    			// len 20, new end 79.
	    			rowSQL.end = doc.createPosition(len - colSQL.len);
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		System.out.println("Exception: " + e.getMessage());
	    	}
	    }
	    
	    return offset;
	}
	
	/*****************
	 * 
	 * mapTableColToSQLCol(int)
	 * 
	 * Returns the sql column index for the table column 'tableColumn'
	 * 
	 *****************/
	private int mapTableColToSQLCol(int tableColumn)
	{
		switch(tableColumn)
		{
		case TABLE_COLUMN_PKEY:
			return SQL_POS_TABLE_COLUMN_DATA_TYPE;
		case TABLE_COLUMN_NULL:
			return SQL_POS_TABLE_COLUMN_NULL;
		case TABLE_COLUMN_NAME:
			return SQL_POS_TABLE_COLUMN_NAME;
		case TABLE_COLUMN_DATA_TYPE:
		case TABLE_COLUMN_DOMAIN:
		case TABLE_COLUMN_WIDTH:
		case TABLE_COLUMN_PRECISION:
		case TABLE_COLUMN_SCALE:
			return SQL_POS_TABLE_COLUMN_DATA_TYPE;
		case TABLE_COLUMN_DEFAULT:
			return SQL_POS_TABLE_COLUMN_DEFAULT;
		case TABLE_COLUMN_NORMALIZED:
			return SQL_POS_TABLE_COLUMN_NORMALIZED;
		case TABLE_COLUMN_COLLATION:
			return SQL_POS_TABLE_COLUMN_COLLATION;
		default:
			return -1;
		}
	}
	
	/*****************
	 * 
	 * havePKeysChanged()
	 * 
	 * Perform lengthy check to ensure that primary key state
	 * has not changed. Returns 'true' if primary keys have
	 * changed and 'false' if no change has occurred
	 * 
	 *****************/
	private boolean havePKeysChanged()
	{
		FBJPrimaryKeyDefinition pKeyDefinition = tableDefinition.pKeyDefinition();
		Vector pKeyIndexes = columnTable.getPKeyIndexes();
		
		int tableRow;
		int dataRow;
		Integer columnNameKey;
		Integer tableColNameKey;
		boolean bReturnValue = false;
		
		//see if pkey definition changed
		if (pKeyDefinition != null && pKeyDefinition.colCount() != pKeyIndexes.size())
		{
			return true;
		}
		
		for (int i = 0; i < pKeyIndexes.size(); i++)
		{
			tableRow = ((Integer)pKeyIndexes.get(i)).intValue();
			dataRow = ((Integer)columnTable.getColumnDataModel().getValueAt(tableRow, TABLE_COLUMN_INDEX)).intValue();
			
			//added rows always count as a change
			if (dataRow < columnDefinitions.size())
			{
				columnNameKey = getColumnPrimaryKey(dataRow);
				tableColNameKey = (Integer)columnTable.getValueAt(tableRow, TABLE_COLUMN_PKEY);
				
				if ((columnNameKey == null && tableColNameKey != null) ||
						(columnNameKey != null && tableColNameKey == null) ||
						columnNameKey.intValue() != tableColNameKey.intValue())
				{
					bReturnValue = true;
				}
			}
			else
			{
				bReturnValue = true;
			}
			
			if (bReturnValue)
			{
				break;
			}
		}
		
		return bReturnValue;
	}
	
	/**
	 * Returns true if the data row was one of the original key columns. The loop stops at the
	 * first entry larger than dataRow, so it assumes the entries appear in ascending row order.
	 */
	private boolean isRowOldPKeyColumn(int dataRow)
	{
		if (oKeyIndexArray == null)
		{
			return false;
		}
		
		for (int i = 0; i < oKeyIndexArray.length; i++)
		{
			if (oKeyIndexArray[i] == dataRow)
			{
				return true;
			}
			
			if (oKeyIndexArray[i] > dataRow)
			{
				return false;
			}
		}
		
		return false;
	}
	
	/*******************
	 * 
	 * getDataTypeStringWithSize(int)
	 * 
	 * Returns an array of strings for data type column
	 * at row 'row' maximally split into two string pieces.
	 * The first piece is the complete non-size piece
	 * and the second is the size portion with parentheses
	 * around it.
	 * 
	 ******************/
	private String[] getDataTypeStringWithSize(int row)
	{
		int precision = 0;
		int scale = 0;
		int width = 0;
		
		Integer precisionInteger = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_PRECISION);
		if (precisionInteger != null)
		{
			precision = precisionInteger.intValue();
		}
		
		Integer scaleInteger = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_SCALE);
		if (scaleInteger != null)
		{
			scale = scaleInteger.intValue();
		}
		
		Integer widthInteger = (Integer)columnTable.getValueAt(row, TABLE_COLUMN_WIDTH);
		if (widthInteger != null)
		{
			width = widthInteger.intValue();
		}
		
		
		String dataTypeString = ((FBJDataType)columnTable.getValueAt(row, TABLE_COLUMN_DATA_TYPE)).aggregateDataTypeStringForSizeProvider(new FBJEditColumnSizeProvider(width, precision, scale));
		String[] dataTypeStringPieces = dataTypeString.split("\\(");
		
		if (dataTypeStringPieces.length > 1)
		{
			dataTypeStringPieces[1] = "(" + dataTypeStringPieces[1];
		}
		
		return dataTypeStringPieces;
	}
	
	/**
	 * Location of one clause in the document: end is a Position on its last character, and len is
	 * its character count.
	 */
	private class FBJColumnSQL
	{
		public Position end;
		public int len = 0;
	}
	
	/**
	 * All SQL for one table row, or for the primary key when index is SQL_ROW_INDEX_PKEYS. The
	 * clauses lie next to each other, so the row's text is end - len + 1 to end. end is null when
	 * len is 0.
	 */
	private class FBJRowSQL
	{
		public Position end;
		public int len = 0;
		public int index = -1;
		public FBJColumnSQL[] colSQL;
		
		public FBJRowSQL()
		{
			colSQL = new FBJColumnSQL[SQL_POS_TABLE_COLUMN_COUNT];
		}
	}
	
	/**
	 * List of FBJRowSQL kept in ascending index order, which is also the order of their text in
	 * the document. Rows are created on demand and removed when their column is dropped.
	 */
	private static class FBJTableSQL extends Vector
	{
		private final FBJEditTablePanel editPanel;
		
		FBJTableSQL(FBJEditTablePanel editPanel)
		{
			this.editPanel = editPanel;
		}
		
		/**
		 * Returns the record with exactly this index, or null. Indexes are distinct and
		 * non-negative, so index r can be no later than position r and the scan stops there. The
		 * key row is looked up at the last position only.
		 */
		public FBJRowSQL getRow(int rowIndex)
		{
			FBJRowSQL rowSQL = null;
			int i;
			
			if (rowIndex == SQL_ROW_INDEX_PKEYS && size() > 0)
			{
				i = size() - 1;
			}
			else
			{
				i = 0;
			}
			
			for ( ; i <= rowIndex && i < size(); i++)
			{
				rowSQL = (FBJRowSQL)get(i);
				
				if (rowSQL.index >= rowIndex)
				{
					break;
				}
				
				rowSQL = null;
			}
			
			if (rowSQL != null && rowSQL.index > rowIndex)
			{
				rowSQL = null;
			}
			
			return rowSQL;
		}
		
		/**
		 * addRow(int)
		 * 
		 * Returns the FBJRowSQL object at table row containing column 
		 * SQL clauses or inserts a row at the appropriate location and
		 * returns this new row
		 */
		public FBJRowSQL addRow(int rowIndex)
		{
			FBJRowSQL rowSQL = null;
			int i;
			
			if (rowIndex == SQL_ROW_INDEX_PKEYS && size() > 0)
			{
				i = size() - 1;
			}
			else
			{
				i = 0;
			}
			
			for ( ; i <= rowIndex && i < size(); i++)
			{
				rowSQL = (FBJRowSQL)get(i);
				
				if (rowSQL.index >= rowIndex)
				{
					break;
				}
				
				rowSQL = null;
			}
			
			if (rowSQL == null || rowSQL.index > rowIndex)
			{
				FBJRowSQL newRowSQL = editPanel.new FBJRowSQL();
				
				if (rowSQL == null)
				{
					add(newRowSQL);
				}
				else
				{
					add(i, newRowSQL);
				}
				
				newRowSQL.index = rowIndex;
				rowSQL = newRowSQL;
			}
			
			return rowSQL;
		}
		
		/**
		 * removeRow(rowIndex)
		 * 
		 * Removes the row with SQL statements for row 'rowIndex'
		 */
		public void removeRow(int rowIndex)
		{
			FBJRowSQL rowSQL;
			
			for (int i = 0; i < size(); i++)
			{
				rowSQL = (FBJRowSQL)get(i);
				
				if (rowSQL.index == rowIndex)
				{
					remove(i);
					break;
				}
			}
		}
	}
	
	private class FBJEditColumnSizeProvider implements FBJSizeProvider
	{
		int width = 0;
		int precision = 0;
		int scale = 0;
		
		FBJEditColumnSizeProvider(int width, int precision, int scale)
		{
			this.width = width;
			this.precision = precision;
			this.scale = scale;
		}
		
		public int width()
		{
			return width;
		}
		
		public int precision()
		{
			return precision;
		}
		
		public int scale()
		{
			return scale;
		}
	}
	
	static class FBJColumnTable extends JTable
	{
		/**
		 * Eleven headers, one per visible column. TABLE_COLUMN_INDEX has no header.
		 */
		private final String[] columnNames = 
	     {" ", "Null", "Name", "Data Type", "Domain", 
		  "Width", "Precision", "Scale", 
		  "Default", "Normalized", "Collation"};
		private final ImageIcon keyIcon;
		private final ImageIcon boxIcon;
		private final ImageIcon diamondIcon;
		private final Vector dataTypes;
		/**
		 * Table row indexes of key columns, ordered by key order, so position k holds the row with
		 * key order k + 1. Null until a key exists.
		 */
		private Vector pKeyIndexes;
		private final FBJEditTablePanel editPanel;
		
		public FBJColumnTable(FBJEditTablePanel editPanel, Vector columnData, Vector pKeyIndexes)
		{
			this.editPanel = editPanel;
			
			keyIcon = new ImageIcon(FBJImageLocator.class.getResource("key.png"));
			boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
			diamondIcon = new ImageIcon(FBJImageLocator.class.getResource("diamond.png"));
			dataTypes = FBJDataType.dataTypes();
			this.pKeyIndexes = pKeyIndexes;
			
			// Must be set before the model so the first paint already uses these renderers.
			setDefaultRenderer(Object.class, new FBJEditTablePanel.FBJColumnTable.CellRenderer(this));
			setIntercellSpacing(new Dimension(0, 1));
			setRowHeight(18);
			setGridColor(Color.white);
			getTableHeader().setDefaultRenderer(new FBJEditTablePanel.FBJColumnTable.HeaderRenderer(this));
			setModel(new ColumnDataModel(this, columnData));
			getColumnEditors();
			
			//set preferred size for each column
			columnModel.getColumn(TABLE_COLUMN_PKEY).setPreferredWidth(40);
			columnModel.getColumn(TABLE_COLUMN_NULL).setPreferredWidth(30);
			columnModel.getColumn(TABLE_COLUMN_NAME).setPreferredWidth(150);
			columnModel.getColumn(TABLE_COLUMN_DATA_TYPE).setPreferredWidth(125);
			columnModel.getColumn(TABLE_COLUMN_DOMAIN).setPreferredWidth(100);
			columnModel.getColumn(TABLE_COLUMN_DEFAULT).setPreferredWidth(100);
			columnModel.getColumn(TABLE_COLUMN_COLLATION).setPreferredWidth(250);
			
			//cell click listener
		    addMouseListener(new FBJEditTablePanelClosure(this));
		}
		
		/**
		 * getColumnEditors()
		 * 
		 * Constructs the combo box editors for the data type,
		 * domain and collation columns
		 */
		private void getColumnEditors()
		{
			TableColumn col = getColumnModel().getColumn(TABLE_COLUMN_DATA_TYPE);
			JComboBox comboBox = new JComboBox();
			Vector schemas = new Vector();
			FBJPList collations;
			FBJPList domains;
			FBJPList message;
			
			//create data type combo box for data types
			for (int i = 0; i < dataTypes.size(); i++)
			{
				comboBox.addItem(((FBJDataType)dataTypes.get(i)).name());
			}
			
			ComboBoxRenderer comboBoxRenderer = new ComboBoxRenderer(this);
			comboBox.setRenderer(comboBoxRenderer);
			
			comboBoxRenderer.setPreferredSize(new Dimension(120, 18));
			comboBox.setBackground(Color.white);
			col.setCellEditor(new DefaultCellEditor(comboBox));
			
			//get a list of schema names for updating domain and collation combo boxes
			String statement = "select \"schema_name\" from \"information_schema\".\"schemata\" where \"schema_name\" <> 'DEFINITION_SCHEMA' and \"schema_name\" <> 'INFORMATION_SCHEMA';";
			Object currentSchema = new String();
			ResultSet res;
			try
			{
				res = editPanel.connection.executeQuery(statement);
				
				while (res.next())
				{
					schemas.add(res.getObject(1));
				}
				
				//get current schema
				res = editPanel.connection.executeQuery("values current_schema;");
				
				while (res.next())
				{
					currentSchema = res.getObject(1);
				}
			}
			catch (Exception e)
			{
				System.out.println("Exception: " + e.getMessage());
			}
			
			//create domain combo box for domains
			comboBox = new JComboBox();
			// Selecting the localized none entry is turned into null by valToColObjType.
			comboBox.addItem(editPanel.strings.getString("none"));
			
			//use one bigger combo for collations
			JComboBox bigComboBox = new JComboBox();
			bigComboBox.addItem(editPanel.strings.getString("none"));
			
			for (int i = 0; i < schemas.size(); i++)
			{
				// A failed schema is logged and skipped, so the other schemas still fill the
				// lists.
				try
				{
					editPanel.connection.executeQuery("extract schema \"" + schemas.get(i) + "\";");
					message = new FBJPList(editPanel.connection.getStatement().getMessage());
					domains = message.valueForKey("DOMAINS");
					
					//add domains and collations from this schema
					for (int k = 0; domains != null && k < domains.size(); k++)
					{
						if (schemas.get(i).equals(currentSchema))
						{
							//current schema domains will be added without schema name prefix
							comboBox.addItem(domains.valueAtIndex(k).toString());
						}
						else
						{
							comboBox.addItem(schemas.get(i) + "." + domains.valueAtIndex(k).toString());
						}
					}
					
					collations = message.valueForKey("COLLATIONS");
					
					for (int k = 0; collations != null && k < collations.size(); k++)
					{
						if (schemas.get(i).equals(currentSchema))
						{
							bigComboBox.addItem(collations.valueAtIndex(k).toString());
						}
						else
						{
							bigComboBox.addItem(schemas.get(i) + "." + collations.valueAtIndex(k).toString());
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("Exception: " + e.getMessage());
				}
			}
			
			comboBox.setRenderer(comboBoxRenderer);
			comboBox.setBackground(Color.white);
			col = getColumnModel().getColumn(TABLE_COLUMN_DOMAIN);
			col.setCellEditor(new DefaultCellEditor(comboBox));
			
			bigComboBox.setRenderer(comboBoxRenderer);
			bigComboBox.setBackground(Color.white);
			col = getColumnModel().getColumn(TABLE_COLUMN_COLLATION);
			col.setCellEditor(new DefaultCellEditor(bigComboBox));
		}
		
		public ColumnDataModel getColumnDataModel()
		{
			return (ColumnDataModel)getModel();
		}
		
		/*******************
		 * 
		 * toggleNull(int)
		 * 
		 * Toggles the state of the null value in row 'row' if
		 * the row is not of primary key
		 * 
		 ******************/
		final void toggleNull(int row)
		{
			if (getValueAt(row, TABLE_COLUMN_PKEY) != null)
			{
				return;
			}
			
			if (((Boolean)getValueAt(row, TABLE_COLUMN_NULL)).booleanValue())
			{
				setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
			}
			else
			{
				setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
			}
		}
		
		/******************
		 * 
		 * toggleNormalized(int)
		 * 
		 * Toggles the Boolean for 'normalized' at
		 * row 'row'
		 * 
		 ******************/
		final void toggleNormalized(int row)
		{
			FBJDataType dataType = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
			
			//see if data type supports normalization and if char string is at least 33 characters, otherwise, do nothing
			if (dataType != null &&
					dataType.supportsNormalization() &&
					((Integer)getValueAt(row, TABLE_COLUMN_WIDTH)).intValue() > 32)
			{
				if (((Boolean)getValueAt(row, TABLE_COLUMN_NORMALIZED)).booleanValue())
				{
					setValueAt(new Boolean(false), row, TABLE_COLUMN_NORMALIZED);
				}
				else
				{
					setValueAt(new Boolean(true), row, TABLE_COLUMN_NORMALIZED);
				}
			}
		}
		
		/*******************
		 * 
	     * togglePKey(int)
		 * 
		 * Toggles the primary key state at row 'row'
		 * 
		 ******************/
		public void togglePKey(int row)
		{
			Boolean booleanRef;
			
			if (getValueAt(row, TABLE_COLUMN_PKEY) == null)
			{
				if (pKeyIndexes == null)
				{
					pKeyIndexes = new Vector();
				}
				
				pKeyIndexes.add(new Integer(row));
				setValueAt(new Integer(pKeyIndexes.size()), row, TABLE_COLUMN_PKEY);
				setValueAt(new Boolean(false), row, TABLE_COLUMN_NULL);
			}
			else
			{
				//remove key from pKeyIndexes Vector
				removePKey(row);
				
				// setNullAt skips valToColObjType and the SQL update, which togglePKey handles
				// itself.
				getColumnDataModel().setNullAt(row, TABLE_COLUMN_PKEY);
				booleanRef = (Boolean)editPanel.getColumnValue(row, TABLE_COLUMN_NULL);
				
				if (booleanRef == null || booleanRef.booleanValue())
				{
					setValueAt(new Boolean(true), row, TABLE_COLUMN_NULL);
				}
			}
			
			//update sql for this alteration
			editPanel.updateSQLForPKeyColumns();
			
			//enable or disable update button accordingly
			editPanel.toggleUpdateButton();
		}
		
		/*******************
		 * 
		 * getPKeyIndexes()
		 * 
		 * Returns a reference to the Vector of indexes of all
		 * pkey columns in the editable table
		 * 
		 ******************/
		public Vector getPKeyIndexes()
		{
			return pKeyIndexes;
		}
		
		/**
		 * Removes the row from the key and closes the gap in key order. Example: keys at rows [3,
		 * 1, 5] with row 1 removed become [3, 5], and row 5 changes from order 3 to order 2.
		 */
		private void removePKey(int row)
		{
			int index = pKeyIndexes.indexOf(new Integer(row));
			pKeyIndexes.remove(index);
			
			//update any index values of columns later in order
			for (int k = index; k < pKeyIndexes.size(); k++)
			{
				setValueAt(new Integer(k + 1), (Integer)pKeyIndexes.get(k), TABLE_COLUMN_PKEY);
			}
		}
		
		/**
		 * Called after a table row is deleted. Key indexes above it shift down by one to match the
		 * model's new row numbers.
		 */
		private void updatePKeyAfterRowDeleted(int row)
		{
			if (pKeyIndexes == null)
			{
				return;
			}
			
			int pKeyRow;
			
			for (int i = 0; i < pKeyIndexes.size(); i++)
			{
				pKeyRow = ((Integer)pKeyIndexes.get(i)).intValue();
				
				if (pKeyRow > row)
				{
					pKeyIndexes.set(i, new Integer(--pKeyRow));
				}
			}
		}
		
		static class CellRenderer extends DefaultTableCellRenderer {
			private final FBJEditTablePanel.FBJColumnTable columnTable;
			
			CellRenderer(FBJEditTablePanel.FBJColumnTable columnTable) {
				this.columnTable = columnTable;
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			      boolean hasFocus, int row, int column
				) {
			    // Focus is passed as false, so the focused cell is drawn without a focus border.
			    Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			    
			    //pad cells except on mac
			    if (FBJManager.vers.indexOf("mac") == -1)
			    {
			    	((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			    }
			    
			    if (!isSelected)
			    {
			    	setForeground(Color.black);
			    }
				
			    //check column and render icon accordingly
				switch(table.convertColumnIndexToModel(column))
				{
				// No break: after the type name is set, this case falls through to reset the icon
				// and alignment like the text columns.
				case TABLE_COLUMN_DATA_TYPE:
					if (value != null)
					{
						setValue(((FBJDataType)value).name());
					}
				case TABLE_COLUMN_NAME:
				case TABLE_COLUMN_DEFAULT:
					setIcon(null);
					setHorizontalAlignment(JLabel.LEFT);
					break;
				case TABLE_COLUMN_PKEY:
					if (value != null)
					{
						setIcon(columnTable.keyIcon);
					}
					else
					{
						setIcon(null);
					}
					setHorizontalAlignment(JLabel.LEFT);
					break;
				case TABLE_COLUMN_DOMAIN:
				case TABLE_COLUMN_COLLATION:
					if (value == null)
					{
						setValue(columnTable.editPanel.strings.getString("none"));
						setForeground(Color.gray);
					}
					setIcon(null);
					setHorizontalAlignment(JLabel.LEFT);
					break;
				case TABLE_COLUMN_NULL:
					// The box icon marks a nullable column. Key rows show no box because they are
					// always not-null.
					if (((Boolean)value).booleanValue() &&
							table.getValueAt(row, TABLE_COLUMN_PKEY) == null)
					{
						setIcon(columnTable.boxIcon);
						setValue(null);
					}
					else
					{
						setIcon(null);
						setValue(null);
					}
					setHorizontalAlignment(JLabel.CENTER);
					break;
				case TABLE_COLUMN_NORMALIZED:
					if (((Boolean)value).booleanValue())
					{
						setIcon(columnTable.diamondIcon);
						setValue(null);
					}
					else
					{
						setIcon(null);
						setValue(null);
					}
					setHorizontalAlignment(JLabel.CENTER);
					break;
				case TABLE_COLUMN_WIDTH:
				case TABLE_COLUMN_PRECISION:
				case TABLE_COLUMN_SCALE:
					setIcon(null);
					if (value == null)
					{
						setValue(columnTable.editPanel.strings.getString("notApplicable"));
						setForeground(Color.gray);
					}
					setHorizontalAlignment(JLabel.LEFT);
					break;
				default:
					setIcon(null);
					setValue(null);
				}
			    
			    return c;
			}
		}
		
		/***************************
		 * 
		 * class ColumnDataModel
		 * 
		 *****************************/
		static class ColumnDataModel extends AbstractTableModel
		{
			private Vector data;
			/**
			 * Next data row index for an added row. It starts at the number of original
			 * definitions and only increases, so added rows never collide with existing columns or
			 * with each other, even after deletions.
			 */
			private int addIndex;
			private final FBJEditTablePanel.FBJColumnTable columnTable;
			
			/***********************************************
			 * 
			 * public ColumnDataModel(FBJColumnTable, Vector)
			 * 
			 * Initializes this model with the data in 'columnData'
			 * 
			 ************************************************/
			public ColumnDataModel(FBJEditTablePanel.FBJColumnTable columnTable, Vector columnData)
			{
				this.columnTable = columnTable;
				data = columnData;
				addIndex = columnData.size();
			}
			
			public String getColumnName(int column)
			{
				return columnTable.columnNames[column];
			}
			
			public int getRowCount()
			{
				return data.size();
			}
			
			public int getColumnCount()
			{
				// Leaves out TABLE_COLUMN_INDEX, which stays in each row array but is never
				// displayed.
				return TABLE_COLUMN_COUNT - 1;
			}
			
			public Object getValueAt(int row, int column)
			{
				return ((Object[])data.elementAt(row))[column];
			}
			
			/**
			 * isCellEditable(int, int)
			 * 
			 * Called when deciding if a row may be edited 
			 */
			public boolean isCellEditable(int row, int column)
			{
				switch (column)
				{
				case TABLE_COLUMN_NAME:
				case TABLE_COLUMN_DATA_TYPE:
				case TABLE_COLUMN_DOMAIN:
					return true;
				case TABLE_COLUMN_WIDTH:
				case TABLE_COLUMN_PRECISION:
				// Size cells are null when the type has no such attribute, and then they cannot be
				// edited.
				case TABLE_COLUMN_SCALE:
					//no data entry unless a value exists
					if (getValueAt(row, column) != null)
					{
						return true;
					}
					return false;
				case TABLE_COLUMN_DEFAULT: 
					FBJDataType type = (FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE);
					//edit only possible if type is defined and supports default
					if (type != null &&
							type.supportsDefault())
					{
						return true;
					}
					return false;
				case TABLE_COLUMN_COLLATION: 
					if (getValueAt(row, TABLE_COLUMN_DATA_TYPE) != null &&
							((FBJDataType)getValueAt(row, TABLE_COLUMN_DATA_TYPE)).supportsCollation())
					{
						return true;
					}
					return false;
				default:
					return false;
				}
			}
			
			/**
			 * Stores an edited value, applies its side effects on related cells, then regenerates
			 * the SQL for that cell.
			 */
			public void setValueAt(Object value, int row, int column)
			{
				Object colObject = valToColObjType(value, column);
				Object[] rowArray = (Object[])data.elementAt(row);
				
				//keep the current size value when the entry is not a number
				if (colObject == null && value != null &&
						(column == TABLE_COLUMN_WIDTH || column == TABLE_COLUMN_PRECISION || column == TABLE_COLUMN_SCALE))
				{
					return;
				}
				
				// Re-entering the same value changes nothing and writes no SQL.
				if (FBJCommon.compareObjects(colObject, rowArray[column]))
				{
					return;
				}
				
				if (column == TABLE_COLUMN_DATA_TYPE && colObject != null)
				{
					FBJDataType previousType = (FBJDataType)rowArray[TABLE_COLUMN_DATA_TYPE];
					FBJDataType type = (FBJDataType)colObject;
					
					// A size attribute is cleared when the new type lacks it, and filled with the
					// type default when the previous type lacked it. Otherwise the size entered
					// earlier is kept.
					if (!type.supportsWidth())
					{
						rowArray[TABLE_COLUMN_WIDTH] = null;
					}
					else if (previousType == null || !previousType.supportsWidth())
					{
						rowArray[TABLE_COLUMN_WIDTH] = new Integer(type.defaultWidth());
					}
					
					if (!type.supportsPrecision())
					{
						rowArray[TABLE_COLUMN_PRECISION] = null;
					}
					else if (previousType == null || !previousType.supportsPrecision())
					{
						rowArray[TABLE_COLUMN_PRECISION] = new Integer(type.defaultPrecision());
					}
					
					if (!type.supportsScale())
					{
						rowArray[TABLE_COLUMN_SCALE] = null;
					}
					else if (previousType == null || !previousType.supportsScale())
					{
						rowArray[TABLE_COLUMN_SCALE] = new Integer(type.defaultScale());
					}
					
					//set default and domain to null
					rowArray[TABLE_COLUMN_DEFAULT] = null;
					rowArray[TABLE_COLUMN_DOMAIN] = null;
					
					fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
					fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
					fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
					fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
					fireTableCellUpdated(row, TABLE_COLUMN_DOMAIN);
					
					//clear collation if the data type does not support it
					if (!type.supportsCollation())
					{
						rowArray[TABLE_COLUMN_COLLATION] = null;
						fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
					}
					
					//reset normalization if the data type does not support it
					if (!type.supportsNormalization())
					{
						rowArray[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
						fireTableCellUpdated(row, TABLE_COLUMN_NORMALIZED);
					}
				}
				else if (column == TABLE_COLUMN_DOMAIN)
				{
					int dataRow = ((Integer)rowArray[TABLE_COLUMN_INDEX]).intValue();
					FBJDataType previousType = (FBJDataType)rowArray[TABLE_COLUMN_DATA_TYPE];
					String domain = (String)colObject;
					FBJDataType dataType;
					
					// Domain set back to none on a row with no type. The original type and sizes
					// are restored, or for a column without an original type, varchar(20) is used
					// as in addRow.
					if (domain == null && previousType == null)
					{
						//domain reverted to none
						dataType = (FBJDataType)columnTable.editPanel.getColumnValue(dataRow, TABLE_COLUMN_DATA_TYPE);
						
						//no original data type for added or domain columns
						if (dataType == null)
						{
							rowArray[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
							rowArray[TABLE_COLUMN_WIDTH] = new Integer(20);
							fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
							fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
						}
						else
						{
							//revert to previous values
							rowArray[TABLE_COLUMN_DATA_TYPE] = dataType;
							rowArray[TABLE_COLUMN_WIDTH] = columnTable.editPanel.getColumnWidth(dataRow);
							rowArray[TABLE_COLUMN_PRECISION] = columnTable.editPanel.getColumnPrecision(dataRow);
							rowArray[TABLE_COLUMN_SCALE] = columnTable.editPanel.getColumnScale(dataRow);
							rowArray[TABLE_COLUMN_DEFAULT] = columnTable.editPanel.getColumnDefault(dataRow);
							
							fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
							fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
							fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
							fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
							fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
						}
					}
					else if (domain != null && previousType != null)
					{
						//domain set in place of a data type
						rowArray[TABLE_COLUMN_DATA_TYPE] = null;
						rowArray[TABLE_COLUMN_WIDTH] = null;
						rowArray[TABLE_COLUMN_PRECISION] = null;
						rowArray[TABLE_COLUMN_SCALE] = null;
						rowArray[TABLE_COLUMN_DEFAULT] = null;
						rowArray[TABLE_COLUMN_COLLATION] = null;
						rowArray[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
						
						fireTableCellUpdated(row, TABLE_COLUMN_DATA_TYPE);
						fireTableCellUpdated(row, TABLE_COLUMN_WIDTH);
						fireTableCellUpdated(row, TABLE_COLUMN_PRECISION);
						fireTableCellUpdated(row, TABLE_COLUMN_SCALE);
						fireTableCellUpdated(row, TABLE_COLUMN_DEFAULT);
						fireTableCellUpdated(row, TABLE_COLUMN_COLLATION);
					}
				}
				
				rowArray[column] = colObject;
				fireTableCellUpdated(row, column);
				
				//update sql statements (ignore pKeys update because that
				//is handled separately)
				if (column != TABLE_COLUMN_PKEY)
				{
					columnTable.editPanel.updateSQLForColumnEdit(row, column);
					
					//enable or disable update button accordingly
					columnTable.editPanel.toggleUpdateButton();
				}
			}
			
			/******************
			 * 
			 * setNullAt(int, int)
			 * 
			 * Sets the value at row 'row' and column 'column'
			 * to null. This is used for pKeys in togglePKey()
			 * when a value is required for null
			 * 
			 ******************/
			public void setNullAt(int row, int column)
			{
				Object[] rowArray = (Object[])data.elementAt(row);
				
				rowArray[column] = null;
				fireTableCellUpdated(row, column);
			}
			
			/**
			 * addRow()
			 * 
			 * Adds a row to the bottom of the table with a stub name
			 * followed by the row index + 1
			 */
			public void addRow()
			{
				Object[] rowArray = new Object[TABLE_COLUMN_COUNT];
				int rowIndex = data.size();
				
				rowArray[TABLE_COLUMN_NULL] = new Boolean(true);
				rowArray[TABLE_COLUMN_NAME] = "Column" + String.valueOf(rowIndex + 1);
				rowArray[TABLE_COLUMN_DATA_TYPE] = FBJDataType.dataTypeWithName("varchar");
				rowArray[TABLE_COLUMN_WIDTH] = new Integer(20);
				rowArray[TABLE_COLUMN_NORMALIZED] = new Boolean(false);
				rowArray[TABLE_COLUMN_INDEX] = new Integer(addIndex++);
				
				data.add(rowArray);
				
				//notify controller that row insertion has taken place
				fireTableRowsInserted(rowIndex, rowIndex);
				
				//update sql statements for this insertion
				columnTable.editPanel.updateSQLForAddedRow(rowIndex);
				
				//enable or disable update button accordingly
				columnTable.editPanel.toggleUpdateButton();
			}
			
			/**
			 * deleteRow()
			 * 
			 * Deletes the selected rows
			 */
			public void deleteRow()
			{
				int[] rowIndexes = columnTable.getSelectedRows();
				
				for (int i = rowIndexes.length - 1; i >= 0; i--) 
				{
					//update sql statements (must be done first because
					//index of row is important)
					columnTable.editPanel.updateSQLForDeletedRow(rowIndexes[i]);
					
					//notify controller that row deletion has taken place
					fireTableRowsDeleted(rowIndexes[i], rowIndexes[i]);
					
					//remove row in model
					data.remove(rowIndexes[i]);
	            }
				
				//enable or disable update button accordingly
				columnTable.editPanel.toggleUpdateButton();
			}
			
			/*******************
			 * 
			 * valToColObjType()
			 * 
			 * Returns the object to set in column class model from
			 * JTable edit value object 'obj' 
			 * 
			 ******************/
			public Object valToColObjType(Object obj, int column)
			{
				Object newValue = null;
				
				switch (column)
				{
				case TABLE_COLUMN_NAME:
				case TABLE_COLUMN_DEFAULT:
					// No break between these cases: a value that is not empty continues into the
					// none check and then into default, which stores it unchanged.
					if (obj != null && ((String)obj).equals(""))
					{
						break;
					}
				case TABLE_COLUMN_DOMAIN:
				case TABLE_COLUMN_COLLATION:
					if (obj.equals(columnTable.editPanel.strings.getString("none")))
					{
						break;
					}
				default:
					newValue = obj;
					break;
				case TABLE_COLUMN_DATA_TYPE:
					if (obj != null)
					{
						newValue = FBJDataType.dataTypeWithName((String)obj);
					}
					break;
				case TABLE_COLUMN_WIDTH:
				case TABLE_COLUMN_PRECISION:
				case TABLE_COLUMN_SCALE:
				case TABLE_COLUMN_INDEX:
					try
					{
						newValue = Integer.valueOf((String)obj);
					}
					catch (Exception e)
					{
						System.out.println("Exception: " + e.getMessage());
					}
					break;
				}
				
				return newValue;
			}
			
			/*******************
			 * 
			 * mapTableToDataRow(int)
			 * 
			 * Returns the index of the record representing this row
			 * in the table at index 'tableRow'
			 * 
			 ******************/
			public int mapTableToDataRow(int tableRow)
			{
				return ((Integer)getValueAt(tableRow, TABLE_COLUMN_INDEX)).intValue();
			}
		}
		
		/*****************************
		 * 
		 * class HeaderRenderer
		 * 
		 ******************************/
		static class HeaderRenderer extends DefaultTableCellRenderer {
			
			private final FBJEditTablePanel.FBJColumnTable columnTable;
			
				public HeaderRenderer(FBJEditTablePanel.FBJColumnTable columnTable) {
			    setOpaque(true);
			    
			    this.columnTable = columnTable;
			    
			    setBorder(BorderFactory.createCompoundBorder(
			        UIManager.getBorder("TableHeader.cellBorder"), 
			        BorderFactory.createEmptyBorder(0, 1, 0, 1))
			        );
			}
			
			public Component getTableCellRendererComponent(JTable table,
			      Object value, boolean isSelected, boolean hasFocus,
			      int row, int col) {
			    
			    switch(col)
			    {
			    case TABLE_COLUMN_PKEY:
			    	setIcon(this.columnTable.keyIcon);
			    	setHorizontalAlignment(JLabel.CENTER);
			    	break;
			    case TABLE_COLUMN_NULL:
			    case TABLE_COLUMN_NORMALIZED:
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
		
		static class ComboBoxRenderer extends JLabel
		                          implements ListCellRenderer {
			private final FBJEditTablePanel.FBJColumnTable columnTable;

			  public ComboBoxRenderer(FBJEditTablePanel.FBJColumnTable columnTable) {
			    setOpaque(true);
			    
			    this.columnTable = columnTable;
			  }

			  public Component getListCellRendererComponent(
			      JList list,
			      Object value,
			      int index,
			      boolean isSelected,
			      boolean cellHasFocus) {
			    
				  //none is value that must be localized, so do so
			    if (value == null)
			    {
			    	value = columnTable.editPanel.strings.getString("none");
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
}
