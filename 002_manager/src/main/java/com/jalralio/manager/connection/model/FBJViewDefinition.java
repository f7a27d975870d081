/*
 * Loads a database view's metadata by running an extract view statement on a shared connection and
 * parsing the statement's message as a property list of catalog, check option, updatability,
 * definition text and columns. The constructor fills every view field, using empty values when the
 * query or parsing fails, and also builds a privilege query over information_schema tables that
 * callers fetch through privilegeSQL. refreshColumns reruns the same stored statement and replaces
 * only the column list.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Vector;

/**
 * Used to store a view definition.
 * <p>
 */

// Used to store view definition
public class FBJViewDefinition extends FBJSchemaObject
{
	/**
	 * Keys into the property list parsed from the extract statement's message; the constructor
	 * reads the catalog with a literal of the same text rather than this constant.
	 */
	static final String VIEW_DEFINITION_CATALOG_KEY = "CATALOG";
	static final String VIEW_DEFINITION_CHECK_OPTION_KEY = "CHECK_OPTION";
	static final String VIEW_DEFINITION_IS_UPDATABLE_KEY = "IS_UPDATABLE";
	static final String VIEW_DEFINITION_VIEW_DEFINITION_KEY = "VIEW_DEF";
	static final String VIEW_DEFINITION_COLUMNS_KEY = "COLUMNS";

	// View
	private String catalog;
	private String checkOption;
	private boolean isUpdatable;
	private String definition;
	private String privilegeSQL; // Query privileges
	private String sql; // For getting the view info
	private FBJSharedConnection connection;
	private Vector columnDefinitions;

  public FBJViewDefinition (String aSchemaName, String aName,
  		FBJSharedConnection aConnection)
	{
		setSchemaName (aSchemaName);
		setName (aName);
		connection = aConnection;
		// The statement is kept in sql so refreshColumns can rerun it unchanged.
		sql = "extract view " + qualifiedName() + ";";
		FBJPList result = null;
		try
		{
  		connection.executeQuery(sql);
  		result = new FBJPList (connection.getStatement().getMessage());
		}
		catch (Exception e)
		{
			// The failure is handed to the connection and result stays null, which sends control
			// to the fallback branch below.
			connection.formatSQLException(e);
		}
		if (result != null)
		{
			catalog = result.valueForKey("CATALOG").toString();
			checkOption = FBJCommon.capitalizeString (result.valueForKey
				(VIEW_DEFINITION_CHECK_OPTION_KEY).toString());
			// Only the exact text YES counts as updatable; any other value, such as NO or yes,
			// gives false.
			isUpdatable = "YES".equals((result.valueForKey
				(VIEW_DEFINITION_IS_UPDATABLE_KEY)).toString());
			definition = FBJCommon.unescapeQuote
				(result.valueForKey
					(VIEW_DEFINITION_VIEW_DEFINITION_KEY).toString());
			columnDefinitions = FBJColumnDefinition.getColumns
				(result.valueForKey(VIEW_DEFINITION_COLUMNS_KEY), false);
		}
		else
		{
  		// These fallbacks keep the view fields non-null after a failed query, so accessors return
  		// an empty list or empty strings instead of null.
  		columnDefinitions = new Vector();
  		definition = "";
  		checkOption = "";
  		isUpdatable = false;
  		catalog = "";
		}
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

	} // constructor

	// Returns an array of column definitions.
	public Vector columnDefinitions()
	{
		return columnDefinitions;
	} // columnDefinitions

	// Returns the definition.
	public String definition()
	{
		return definition;
	} // definition

	// Returns the check option.
	public String checkOption()
	{
		return checkOption;
	} // checkOption

	// Returns the isUpdatable.
	public boolean isUpdatable()
	{
		return isUpdatable;
	} // isUpdatable

	// Returns the privilege SQL string.
	public String privilegeSQL()
	{
		return privilegeSQL;
	} // privilegeSQL

	// Returns shared connection
	public FBJSharedConnection connection()
	{
		return connection;
	} // connection

	// Refreshes the columns
	public void refreshColumns()
	{
		FBJPList result = null;
		try
		{
  		connection.executeQuery(sql);
  		result = new FBJPList (connection.getStatement().getMessage());
			// The old column list is assigned over only after the query and parse succeed, so if
			// either throws the previous columns stay in place.
			columnDefinitions = FBJColumnDefinition.getColumns
				(result.valueForKey(VIEW_DEFINITION_COLUMNS_KEY), false);
		}
		catch (Exception e)
		{
			connection.formatSQLException(e);
		}
	} // refreshColumns

} // FBJViewDefinition
