/*
 * Loads one domain's definition when constructed, using an extract domain statement for the
 * schema-qualified name and parsing the connection's statement message into a property list. It
 * looks up the named data type and places the stored size into width or precision, depending on
 * what that type supports, then reads the scale. As an FBJSizeProvider it hands those sizes to its
 * data type to render a full type string.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJDomainDefinition extends FBJSchemaObject implements FBJSizeProvider {
// ===========================================================================
//	Static members
// ===========================================================================
static final String	DOMAIN_DEFINITION_DATA_TYPE_KEY = "DATATYPE";
static final String	DOMAIN_DEFINITION_WIDTH_KEY = "WIDTH";
static final String	DOMAIN_DEFINITION_SCALE_KEY = "SCALE";

// ===========================================================================
//	Private ivars
// ===========================================================================
private FBJSharedConnection		connection;
private String					sql;

private FBJDataType				dataType;
private int						width;
private int						precision;
private int						scale;


// ===========================================================================
//	FBJDomainDefinition constructor
//
//	Pre:
//		Domain name passed through parsing utils
// ===========================================================================
public FBJDomainDefinition(String schema, String name, FBJSharedConnection connection) {
	int value;

	setSchemaName(schema);
	setName(name);
	this.connection = connection;

	this.sql = "extract domain " + this.qualifiedName() + ";";
	FBJPList plist = null;
	try {
		connection.executeQuery(sql);
		plist = new FBJPList(connection.getStatement().getMessage());
	}
	catch (Exception e) {
		connection.formatSQLException(e);
	}

	if (plist != null) {
		// The DATATYPE name must be one that FBJDataType knows; a null from the lookup would make
		// the supportsWidth call below throw.
		this.dataType = FBJDataType.dataTypeWithName(plist.valueForKey(DOMAIN_DEFINITION_DATA_TYPE_KEY).toString());

		FBJPList pl = (FBJPList)(plist.valueForKey(DOMAIN_DEFINITION_WIDTH_KEY));
		if (pl != null) {
			// The single WIDTH entry holds either a width or a precision. It becomes width when
			// the type supports width, otherwise precision, and -1 fills whichever slot the type
			// does not use.
			value = FBJCommon.getIntOrUndefined(pl.toString());
		}
		else {
			value = -1;
		}
		if (this.dataType.supportsWidth()) {
			this.width = value;
			this.precision = -1;
		}
		else if (this.dataType.supportsPrecision()) {
			this.width = -1;
			this.precision = value;
		}
		else {
			this.width = -1;
			this.precision = -1;
		}

		pl = (FBJPList)(plist.valueForKey(DOMAIN_DEFINITION_SCALE_KEY));
		// Scale is kept only when it is present and the type supports it; otherwise it is -1.
		if (pl != null && this.dataType.supportsScale()) {
			this.scale = FBJCommon.getIntOrUndefined(pl.toString());
		}
		else {
			this.scale = -1;
		}
	}
	else {
		// After a failed load the sizes stay at 0 rather than -1, and aggregateDataTypeString
		// needs a non-null dataType, so it applies only after a successful load.
		this.dataType = null;
	}
}

public FBJDataType dataType() {
	return dataType;
}

public int width() {
	return width;
}

public int precision() {
	return precision;
}

public int scale() {
	return scale;
}

public String aggregateDataTypeString() {
	return this.dataType.aggregateDataTypeStringForSizeProvider(this);
}
}
