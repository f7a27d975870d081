package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Used to store a table definition.
 * <p>
 */

// Used to store table definition
public class FBJTableDefinition extends FBJSchemaObject
{
	static final String TABLE_DEFINITION_COLUMNS_KEY = "COLUMNS";
	static final String TABLE_DEFINITION_CHECK_KEY = "CHECK";
	static final String TABLE_DEFINITION_PKEY_KEY = "PRIMARY KEY";
	static final String TABLE_DEFINITION_FKEY_KEY = "FOREIGN KEY";
	static final String TABLE_DEFINITION_UNIQUE_KEY = "UNIQUE";
	static final String TABLE_DEFINITION_INDEX_KEY = "INDEXES";
	static final String TABLE_DEFINITION_INDEX_MODE_KEY = "INDEX MODE";
	static final String TABLE_DEFINITION_LOOK_SEE_KEY = "LOOK SEE";

	// Table
	private Vector columnDefinitions;
	private Vector checkDefinitions;
	private Vector notNullColumns; // List of all not null columns
	private FBJPrimaryKeyDefinition pKeyDefinition;
	private Vector fKeyDefinitions;
	private Vector uniqueDefinitions;
	private Vector indexDefinitions;
	private Vector lookSeeIndexDefinitions;
	private String indexMode;
	private String privilegeSQL; // Query privileges
	private String sql; // For getting the table info
	private FBJSharedConnection connection;

	private FBJPList tableInfo; // All of table
	private FBJPList columnsInfo;
	private FBJPList checksInfo;
	private FBJPList pKeyInfo;
	private FBJPList fKeysInfo;
	private FBJPList uniquesInfo;
	private FBJPList indexModeInfo ;
	private FBJPList indexesInfo;
	private FBJPList lookSeeInfo;
	private Vector columnNames; // Column names

  public FBJTableDefinition (String aSchemaName, String aName,
  		FBJSharedConnection aConnection)
	{
		setSchemaName (aSchemaName);
		setName (aName);
		connection = aConnection;
		// The extract statement's output is parsed in refresh() into one list of sections
		// (COLUMNS, CHECK, PRIMARY KEY and so on) that the getters below read.
		sql = "extract table " + qualifiedName() + ";";
		// Single quotes are doubled so the names stay inside the string literals
		privilegeSQL = "select t2.\"user_name\", t3.\"user_name\", "
			+ "t0.\"privilege_type\", t0.\"is_grantable\" from "
			+ "\"information_schema\".\"table_privileges\" t0, "
			+ "\"information_schema\".\"tables\" t1, "
			+ "\"information_schema\".\"users\" t2, "
			+ "\"information_schema\".\"users\" t3, "
			+ "\"information_schema\".\"schemata\" t4 where "
			+ "t0.\"table_pk\" = t1.\"table_pk\" and "
			+ "t0.\"grantee_pk\" = t2.\"user_pk\" and "
			+ "t0.\"grantor_pk\" = t3.\"user_pk\" and "
			+ "t1.\"schema_pk\" = t4.\"schema_pk\" and "
			+ "t4.\"schema_name\" = '" + String.valueOf(schemaName()).replace("'", "''") + "' and "
			+ "t1.\"table_name\" = '" + String.valueOf(name()).replace("'", "''")
			+ "' order by t2.\"user_name\", t0.\"privilege_type\";";

		// This runs last because refresh() needs both the connection and sql assigned first. The
		// definition is therefore loaded on construction.
		refresh();
	} // constructor

	// Refresh the definition.
	public void refresh()
	{
  	// Get rid of any pointers to the other table info
		lookSeeInfo = null;
		indexesInfo = null;
		indexModeInfo = null;
		uniquesInfo = null;
		fKeysInfo = null;
		pKeyInfo = null;
		checksInfo = null;
		columnsInfo = null;
		tableInfo = null;
		// Not-null columns and column names are derived from the other sections, so they are
		// dropped too and rebuilt on next use. The definition vectors are rebuilt only when their
		// section field is null.
		notNullColumns = null;
		columnNames = null;
		try
		{
  		connection.executeQuery(sql);
  		tableInfo = new FBJPList (connection.getStatement().getMessage());
		}
		catch (Exception e)
		{
			// On failure tableInfo stays null, so every getter returns an empty vector, null or ""
			// until a later refresh succeeds.
			connection.formatSQLException(e);
		}
	} // refresh

	// Returns an array of column definitions.
	public Vector columnDefinitions()
	{
		if (tableInfo != null)
		{
			if (columnsInfo == null)
			{
   			columnsInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_COLUMNS_KEY);
				// A missing section leaves columnsInfo null. Each later call then looks it up
				// again and returns a fresh empty vector.
				if (columnsInfo != null)
				{
    			columnDefinitions = FBJColumnDefinition.getColumns (columnsInfo, false);
				}
				else
				{
    			columnDefinitions = new Vector();
				}
			}
		}
		else
		{
    	columnDefinitions = new Vector();
		}
		return columnDefinitions;
	} // columnDefinitions

	// Returns an array of column names
	public Vector columnNames()
	{
		// columnDefinitions() never returns null. The call also fills the columnDefinitions field
		// that the loop reads directly.
		if (columnNames == null && columnDefinitions() != null)
		{
			columnNames = new Vector();
    	for (int i = 0; i < columnDefinitions.size(); i++)
    	{
    		columnNames.add (((FBJColumnDefinition)
					(columnDefinitions.get(i))).name());
    	}
		}
		return columnNames;
	} // columnNames

	// Returns an array of column names which are character
	public Vector charColumnNames()
	{
		Vector charColNames = new Vector();
		// The result is not cached; it is rebuilt on every call.
		if (columnDefinitions() != null) {
  		for (int i = 0; i < columnDefinitions.size(); i++)
  		{
    		FBJColumnDefinition cd = (FBJColumnDefinition)
					(columnDefinitions.get(i));
    		// Category 2 is the character category
    		if (cd.dataType().category() == 2)
    		{
      		charColNames.add (cd.name());
    		}
  		}
    }
    return charColNames;
	} // charColumnNames

	// Returns an array of check definitions.
	public Vector checkDefinitions()
	{
		if (tableInfo != null)
		{
			if (checksInfo == null)
			{
    		checksInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_CHECK_KEY);
				if (checksInfo != null)
				{
    			checkDefinitions = FBJCheckDefinition.getConditions (checksInfo);
				}
				else
				{
    			checkDefinitions = new Vector();
				}
			}
		}
		else
		{
    	checkDefinitions = new Vector();
		}
		return checkDefinitions;
	} // checkDefinitions

	// Returns a primary key definition or null
	public FBJPrimaryKeyDefinition pKeyDefinition()
	{
		if (tableInfo != null)
		{
			if (pKeyInfo == null)
			{
    		pKeyInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_PKEY_KEY);
				if (pKeyInfo != null)
				{
    			pKeyDefinition = new FBJPrimaryKeyDefinition (pKeyInfo);
				}
				else
				{
    			// A table with no primary key section yields null, not an empty definition.
    			pKeyDefinition = null;
				}
			}
		}
		else
		{
    	pKeyDefinition = null;
		}
		return pKeyDefinition;
	} // pKeyDefinition

	// Returns an array of foreign key definitions.
	public Vector fKeyDefinitions()
	{
		if (tableInfo != null)
		{
			if (fKeysInfo == null)
			{
    		fKeysInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_FKEY_KEY);
				if (fKeysInfo != null)
				{
    			fKeyDefinitions = FBJForeignKeyDefinition.getForeignKeys (fKeysInfo);
				}
				else
				{
    			fKeyDefinitions = new Vector();
				}
			}
		}
		else
		{
    	fKeyDefinitions = new Vector();
		}
		return fKeyDefinitions;
	} // fKeyDefinitions

	// Returns an array of unique definitions.
	public Vector uniqueDefinitions()
	{
		if (tableInfo != null)
		{
			if (uniquesInfo == null)
			{
    		uniquesInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_UNIQUE_KEY);
				if (uniquesInfo != null)
				{
    			uniqueDefinitions = FBJUniqueDefinition.getUniques (uniquesInfo);
				}
				else
				{
    			uniqueDefinitions = new Vector();
				}
			}
		}
		else
		{
    	uniqueDefinitions = new Vector();
		}
		return uniqueDefinitions;
	} // uniqueDefinitions

	// Returns an array of index definitions.
	public Vector indexDefinitions()
	{
		if (tableInfo != null)
		{
			if (indexesInfo == null)
			{
    		indexesInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_INDEX_KEY);
				if (indexesInfo != null)
				{
    			indexDefinitions = FBJIndexDefinition.getIndexes (indexesInfo);
				}
				else
				{
    			indexDefinitions = new Vector();
				}
			}
		}
		else
		{
    	indexDefinitions = new Vector();
		}
		return indexDefinitions;
	} // indexDefinitions

	// Returns the index mode
	public String indexMode()
	{
		if (tableInfo != null)
		{
			if (indexModeInfo == null)
			{
    		indexModeInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_INDEX_MODE_KEY);
				if (indexModeInfo != null)
				{
    			indexMode = indexModeInfo.toString();
				}
				else
				{
    			// An absent index mode section gives "".
    			indexMode = "";
				}
			}
		}
		else
		{
    	indexMode = "";
		}
		return indexMode;
	} // indexMode

	// Returns an array of look see index definitions.
	public Vector lookSeeIndexDefinitions()
	{
		if (tableInfo != null)
		{
			if (lookSeeInfo == null)
			{
    		lookSeeInfo = tableInfo.valueForKey
					(TABLE_DEFINITION_LOOK_SEE_KEY);
				if (lookSeeInfo != null)
				{
    			lookSeeIndexDefinitions = FBJLookSeeIndexDefinition.getIndexes (lookSeeInfo);
				}
				else
				{
    			lookSeeIndexDefinitions = new Vector();
				}
			}
		}
		else
		{
    	lookSeeIndexDefinitions = new Vector();
		}
		return lookSeeIndexDefinitions;
	} // lookSeeIndexDefinitions

	// True iff null values allowed
	public boolean nullable(String aColumnName)
	{
		boolean allowedToBeNull = true;
		if (notNullColumns == null)
		{
			setNotNullColumns();
		}
		// Stored names are upper-cased, so the lookup is case-insensitive. A null column name
		// throws.
		if (notNullColumns.contains(aColumnName.toUpperCase()))
		{
			allowedToBeNull = false;
		}
		return allowedToBeNull;
	} // nullable

	// Returns the privilege SQL string.
	public String privilegeSQL()
	{
		return privilegeSQL;
	} // privilegeSQL

	// Returns the privilege ResultSet.
	public ResultSet privileges()
	{
		ResultSet rs = null;
		try
		{
  		// Any failure is swallowed and null is returned, so callers must check for null.
  		rs = connection.executeQuery(privilegeSQL);
		}
		catch (Exception e)
		{
		}
		return rs;
	} // privileges

	// Return shared connection
	public FBJSharedConnection connection()
	{
		return connection;
	} // connection

	// Sets what columns have implied not null.
	private void setNotNullColumns()
	{
		notNullColumns = new Vector();

		// First, look through check constraints of the form "xxx" IS NOT NULL
		// and take the first quoted name as the column
		if (checkDefinitions() != null)
		{
			// checkDefinitions() above fills the field this loop reads.
			for (int ii = 0; ii < checkDefinitions.size(); ii++)
			{
				String cond = ((FBJCheckDefinition)
					(checkDefinitions.get(ii))).condition().toUpperCase();
				// The condition is upper-cased, so the phrase matches in any case.
				if (cond.indexOf("IS NOT NULL") != -1)
				{
					// Only the first quoted name counts. For example "QTY" IS NOT NULL adds QTY. A
					// condition without a closing quote adds nothing.
					int firstQuote = cond.indexOf("\"");
					int secondQuote = cond.indexOf("\"", firstQuote + 1);
					if (firstQuote != -1 && secondQuote != -1)
						notNullColumns.add(cond.substring
							(firstQuote + 1, secondQuote));
				}
			}
		}
		// Second, add any primary key columns not already listed
		if (pKeyDefinition() != null && columnDefinitions() != null)
		{
  		int colIndex = 0;
  		// Columns are visited in table order, so key columns are appended in that order.
  		for (int ii = 0; ii < columnDefinitions.size(); ii++)
  		{
    		String colName = ((FBJColumnDefinition)
					(columnDefinitions.get(ii))).name().toUpperCase();
    		// This skips columns already taken from a check, so no name is listed twice.
    		if (!notNullColumns.contains(colName))
    		{
      		// A positive order means the column belongs to the primary key.
      		if ((colIndex = pKeyDefinition.columnOrder(colName)) > 0)
      		{
       		notNullColumns.add(colName);
      		}
    		}
  		}
		}
	} // setNotNullColumns

} // FBJTableDefinition
