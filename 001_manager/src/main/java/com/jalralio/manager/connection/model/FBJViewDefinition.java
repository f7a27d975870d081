/*
 * Loads a view's metadata by running an "extract view" statement on the shared connection and
 * parsing the returned message as a property list. The parsed catalog, check option, updatability,
 * definition text and column list fill the fields, and empty defaults are used when the query or
 * parsing throws. The constructor also builds, but does not run, an information_schema query for
 * the view's privileges. refreshColumns reruns the same extract statement and replaces only the
 * column list.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Vector;

public class FBJViewDefinition extends FBJSchemaObject
{
	static final String VIEW_DEFINITION_CATALOG_KEY =
		"CATALOG";

	static final String VIEW_DEFINITION_CHECK_OPTION_KEY =
		"CHECK_OPTION";

	static final String VIEW_DEFINITION_IS_UPDATABLE_KEY =
		"IS_UPDATABLE";

	static final String VIEW_DEFINITION_VIEW_DEFINITION_KEY =
		"VIEW_DEF";

	static final String VIEW_DEFINITION_COLUMNS_KEY =
		"COLUMNS";

	// instance variables
	private String catalog;
	private String checkOption;
	private String definition;
	private boolean isUpdatable;
	private String privilegeSQL;
	private String sql;
	private Vector columnDefinitions;
	private FBJSharedConnection connection;

	public
	FBJViewDefinition(String schema, String name,
					  FBJSharedConnection c)
	{
		// set instance variables
		setSchemaName(schema);
		setName(name);
		connection = c;

		// Kept in a field so refreshColumns can rerun the exact same extract statement.
		sql = "extract view " + qualifiedName() + ";";
	
		FBJPList props = null;
	
		try
		{
			c.executeQuery(sql);
			props = new FBJPList(c.getStatement().getMessage());
		}

		catch (Exception e)
		{
			c.formatSQLException(e);
		}
	
		// props stays null when executeQuery or the FBJPList parse throws, and the else branch
		// then supplies empty strings, false and an empty Vector.
		if (props != null)
		{
			catalog = props.valueForKey(VIEW_DEFINITION_CATALOG_KEY).toString();
			checkOption =
				FBJCommon.capitalizeString(props.
											valueForKey(VIEW_DEFINITION_CHECK_OPTION_KEY).
											toString());
			// Only the exact text "YES" counts as updatable, so "yes" or "NO" both give false.
			isUpdatable = (props.valueForKey(VIEW_DEFINITION_IS_UPDATABLE_KEY).
							toString().equals("YES")) ? true : false;
			definition = FBJCommon.unescapeQuote(props.valueForKey(VIEW_DEFINITION_VIEW_DEFINITION_KEY).
									 toString());
			columnDefinitions = FBJColumnDefinition.getColumns(props.valueForKey(VIEW_DEFINITION_COLUMNS_KEY),
															   false);
		}
		
		else
		{
			columnDefinitions = new Vector();
			definition = "";
			checkOption = "";
			isUpdatable = false;
			catalog = "";
		}

		// Joins table_privileges to tables and schemata to match the view, and to users twice: t2
		// for the grantee and t3 for the grantor. Each row is grantee, grantor, privilege type and
		// grantable flag, sorted by grantee then privilege type.
		privilegeSQL = "select t2.\"user_name\", t3.\"user_name\", t0.\"privilege_type\", " +
			"t0.\"is_grantable\" from \"information_schema\".\"table_privileges\" t0, " +
			"\"information_schema\".\"tables\" t1, \"information_schema\".\"users\" t2, " +
			"\"information_schema\".\"users\" t3, \"information_schema\".\"schemata\" t4 " +
			"where t0.\"table_pk\" = t1.\"table_pk\" and t0.\"grantee_pk\" = t2.\"user_pk\" " +
			"and t0.\"grantor_pk\" = t3.\"user_pk\" and t1.\"schema_pk\" = t4.\"schema_pk\" " +
			"and t4.\"schema_name\" = '" +
			escapeLiteral(schemaName()) + "' and t1.\"table_name\" = '" + escapeLiteral(name()) +
			"' order by t2.\"user_name\", t0.\"privilege_type\";";
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String
	escapeLiteral(String value)
	{
		// For example, O'Brien becomes O''Brien, so the value stays one SQL literal, and a null
		// value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public Vector
	columnDefinitions()
	{
		return columnDefinitions;
	}

	public String
	definition()
	{
		return definition;
	}
	
	public String
	checkOption()
	{
		return checkOption;
	}

	public boolean
	isUpdatable()
	{
		return isUpdatable;
	}

	public String
	privilegeSQL()
	{
		return privilegeSQL;
	}

	public FBJSharedConnection
	connection()
	{
		return connection;
	}

	/**
	 * Updates only columnDefinitions, not the catalog, definition or flags. On failure the
	 * previous column list is kept and the exception goes to formatSQLException.
	 */
	public void
	refreshColumns()
	{
		try
		{
			connection.executeQuery(sql);
			FBJPList props = new FBJPList(connection.getStatement().getMessage());
			columnDefinitions = FBJColumnDefinition.getColumns(
										 props.valueForKey(VIEW_DEFINITION_COLUMNS_KEY),
										 false);
		}

		catch (Exception e)
		{
			connection.formatSQLException(e);
		}
	}
}
