/*
 * Loads one collation's definition when constructed. It sends an extract collation statement for
 * the schema-qualified name, parses the connection's statement message into a property list, and
 * keeps the TYPE and EXT_NAME values. If the query or the parse throws, the error goes to
 * formatSQLException and both values become empty strings instead of null.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJCollationDefinition extends FBJSchemaObject {
// ===========================================================================
//	Static members
// ===========================================================================
static final String	COLLATION_DEFINITION_TYPE_KEY = "TYPE";
static final String	COLLATION_DEFINITION_EXTERNAL_NAME_KEY = "EXT_NAME";

// ===========================================================================
//	Private ivars
// ===========================================================================
private FBJSharedConnection		connection;
private String					sql;

private String					collationType;
private String					externalName;

// ===========================================================================
//	FBJCollationDefinition constructor
//
//	Pre:
//		Collation name passed through parsing utils
// ===========================================================================
public FBJCollationDefinition(String schema, String name, FBJSharedConnection connection) {
	setSchemaName(schema);
	setName(name);
	this.connection = connection;

	// qualifiedName is built from the schema and name set just above, so those two setters must
	// run first.
	sql = "extract collation " + qualifiedName() + ";";
	FBJPList plist = null;
	try {
		connection.executeQuery(sql);
		plist = new FBJPList(connection.getStatement().getMessage());
	}
	catch (Exception e) {
		connection.formatSQLException(e);
	}

	// plist is still null here when the query or the parse failed.
	if (plist != null) {
		this.collationType = plist.valueForKey(COLLATION_DEFINITION_TYPE_KEY).toString();

		this.externalName = plist.valueForKey(COLLATION_DEFINITION_EXTERNAL_NAME_KEY).toString();
	}
	else {
		this.collationType = "";

		this.externalName = "";
	}
}

public String collationType() {
	return collationType;
}

public String externalName() {
	return externalName;
}
}
