/*
 * Extends the constraint definition with what a foreign key adds, all read from the same property
 * list. That is the referenced schema, table, constraint name and columns, plus the match option
 * and the update and delete rules. getForeignKeys builds one definition per element of a list and
 * returns them sorted by constraint name, ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJForeignKeyDefinition extends FBJConstraintDefinition {
// ===========================================================================
//	Static members
// ===========================================================================
static final String	FKEY_DEFINITION_DELETE_RULE_KEY = "DELETE RULE";
static final String	FKEY_DEFINITION_MATCH_OPTION_KEY = "MATCH OPTION";
static final String	FKEY_DEFINITION_REFD_COLUMNS_KEY = "REFD_COLUMNS";
static final String	FKEY_DEFINITION_REFD_NAME_KEY = "REFD_NAME";
static final String	FKEY_DEFINITION_REFD_SCHEMA_KEY = "REFD_SCHEMA";
static final String	FKEY_DEFINITION_REFD_TABLE_KEY = "REFD_TABLE";
static final String	FKEY_DEFINITION_UPDATE_RULE_KEY = "UPDATE RULE";

private String			deleteRule;
private String			matchOption;
private String			refdColumns;
private String			refdName;
private String			refdSchema;
private String			refdTable;
private String			updateRule;
/**
 * Package-private, so classes in this package can reach it directly as well as through
 * refdColumnNames.
 */
Vector			refdColumnNames;

// ===========================================================================
//	FBJForeignKeyDefinition constructor
// ===========================================================================
public FBJForeignKeyDefinition(FBJPList plist) {
	// The superclass constructor first fills the name, check time, deferrability and constrained
	// columns from the same list.
	super(plist);

	this.deleteRule = plist.valueForKey(FKEY_DEFINITION_DELETE_RULE_KEY).toString();

	this.matchOption = plist.valueForKey(FKEY_DEFINITION_MATCH_OPTION_KEY).toString();

	// Unlike COLUMNS in the superclass, REFD_COLUMNS is not null-checked, so the list must contain
	// it.
	this.setRefdColumns(plist.valueForKey(FKEY_DEFINITION_REFD_COLUMNS_KEY));

	this.refdName = plist.valueForKey(FKEY_DEFINITION_REFD_NAME_KEY).toString();

	this.refdSchema = plist.valueForKey(FKEY_DEFINITION_REFD_SCHEMA_KEY).toString();

	this.refdTable = plist.valueForKey(FKEY_DEFINITION_REFD_TABLE_KEY).toString();

	this.updateRule = plist.valueForKey(FKEY_DEFINITION_UPDATE_RULE_KEY).toString();
}

// ===========================================================================
//	setRefdColumns method
// ===========================================================================
private void	setRefdColumns(FBJPList list) {
	// Joins names with ", " just as the superclass does for its own columns: referenced columns id
	// and code give "id, code".
	refdColumns = "";
	// A local count; the inherited colCount describes the constrained columns and is left
	// untouched.
	int colCount = list.size();
	refdColumnNames = new Vector(colCount);

	for (int i=0; i<colCount; i++) {
		if (i > 0) {
			refdColumns = refdColumns + ", ";
		}
		String str = (String)(list.valueAtIndex(i).toString());
		refdColumns = refdColumns + str;
		refdColumnNames.add(str);
	}
}

public String deleteRule() {
	return deleteRule;
}

public String matchOption() {
	return matchOption;
}

public String refdColumns() {
	return refdColumns;
}

public Vector refdColumnNames() {
	return refdColumnNames;
}

public String refdName() {
	return refdName;
}

public String refdSchema() {
	return refdSchema;
}

public String refdTable() {
	return refdTable;
}

public String updateRule() {
	return updateRule;
}

public static Vector getForeignKeys(FBJPList list) {
	Vector fKeys = new Vector();
	for (int i=0; i<list.size(); i++) {
		// Each element must itself be a property list describing one key.
		FBJPList plist = list.valueAtIndex(i);
		fKeys.add(new FBJForeignKeyDefinition(plist));
	}
	// Collections.sort is stable, so keys whose names differ only in case keep their list order.
	Collections.sort(fKeys, columnCompare);
	return fKeys;
}

// ===========================================================================
//	Comparator
// ===========================================================================
public static Comparator columnCompare = new Comparator() {
	// Compares by the inherited constraint name; both names must be non-null.
	public int compare (Object o1, Object o2)
	{
		FBJForeignKeyDefinition c1 = (FBJForeignKeyDefinition)o1;
		FBJForeignKeyDefinition c2 = (FBJForeignKeyDefinition)o2;
		String tmp1 = c1.name();
		String tmp2 = c2.name(); 
		return (tmp1.compareToIgnoreCase(tmp2));
	}
};
}
