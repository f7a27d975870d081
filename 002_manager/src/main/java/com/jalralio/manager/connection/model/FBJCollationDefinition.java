/*
 * Loads one collation's definition by sending an "extract collation" statement for its qualified
 * name, then parses the statement's message as a property list to get the collation type and
 * external name.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJCollationDefinition extends FBJSchemaObject
{
	static final String COLLATION_DEFINITION_TYPE_KEY = "TYPE";
	static final String COLLATION_DEFINITION_EXTERNAL_NAME_KEY = "EXT_NAME";

	private String	sql;
	private String	collationType;
	private String	externalName;

	private FBJSharedConnection connection;

	public FBJCollationDefinition(String schema_Name, String coll_Name, FBJSharedConnection connection)
	{
		super();
		setSchemaName(schema_Name);
		setName(coll_Name);
		this.connection = connection;
		sql = "extract collation " + qualifiedName() + ";";

		FBJPList pList = null;
		try
		{
			connection.executeQuery(sql);
			pList = new FBJPList(connection.getStatement().getMessage());
		} 
		catch (Exception e)
		{
			connection.formatSQLException(e);
		}
		// When the query or the parsing fails, the error goes to formatSQLException and both
		// values become empty strings rather than null.
		if (pList != null)
		{
			collationType = pList.valueForKey(COLLATION_DEFINITION_TYPE_KEY).toString();
			externalName = pList.valueForKey(COLLATION_DEFINITION_EXTERNAL_NAME_KEY).toString();
		}
		else
		{
			collationType = "";
			externalName = "";
		}
	}

	public String collationType()
	{
		return collationType;
	}

	public String externalName()
	{
		return externalName;
	}
}
