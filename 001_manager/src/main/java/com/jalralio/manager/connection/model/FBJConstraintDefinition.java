/*
 * Holds one constraint described by a property list: its name, check time, deferrability and the
 * constrained columns. The columns arrive as a nested list and are kept both as a comma-joined
 * string for display and as a vector of names.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;

import java.util.Vector;

public class FBJConstraintDefinition {
// ===========================================================================
//	Static members
// ===========================================================================
static final String	CONSTRAINT_DEFINITION_NAME_KEY = "NAME";
static final String	CONSTRAINT_DEFINITION_CHECK_TIME_KEY = "CHECK TIME";
static final String	CONSTRAINT_DEFINITION_DEFERRABLE_KEY = "DEFERRABLE";
static final String	CONSTRAINT_DEFINITION_COLUMNS_KEY = "COLUMNS";

private String			name;
private String			checkTime;
private boolean			deferrable = false;
/**
 * True only for a deferrable constraint whose check time is exactly INITIALLY DEFERRED; it stays
 * false for every non-deferrable one.
 */
private boolean			deferred = false;
private String			columns;
private int				colCount = 0;
protected Vector		columnNames = null;

// ===========================================================================
//	FBJConstraintDefinition constructor
// ===========================================================================
public FBJConstraintDefinition(FBJPList plist) {
	this.name = plist.valueForKey(CONSTRAINT_DEFINITION_NAME_KEY).toString();

	this.checkTime = plist.valueForKey(CONSTRAINT_DEFINITION_CHECK_TIME_KEY).toString();

	this.deferrable = (boolean)(FBJCommon.getBoolean(plist.valueForKey(CONSTRAINT_DEFINITION_DEFERRABLE_KEY).toString()));
	if (this.deferrable) {
		this.deferred = checkTime.equals("INITIALLY DEFERRED");
	}

	// A missing COLUMNS entry leaves columns and columnNames null and colCount at 0.
	FBJPList columnsList = (FBJPList)(plist.valueForKey(CONSTRAINT_DEFINITION_COLUMNS_KEY));
	if (columnsList != null) {
		this.setColumns(columnsList);
	}
}

// ===========================================================================
//	setColumns method
// ===========================================================================
private void	setColumns(FBJPList list) {
	// Puts ", " before every element after the first, so a list of a, b and c gives "a, b, c" and
	// an empty list gives "".
	columns = "";
	colCount = list.size();
	columnNames = new Vector(colCount);

	for (int i=0; i<colCount; i++) {
		if (i > 0) {
			columns = columns + ", ";
		}
		String buf = list.valueAtIndex(i).toString();
		columns = columns + buf;
		columnNames.add(buf);
	}
}

public String name() {
	return name;
}

public String checkTime() {
	return checkTime;
}

public boolean deferrable() {
	return deferrable;
}

public boolean deferred() {
	return deferred;
}

public String columns() {
	return columns;
}

public Vector columnNames() {
	return columnNames;
}

public int	colCount() {
	return colCount;
}

}
