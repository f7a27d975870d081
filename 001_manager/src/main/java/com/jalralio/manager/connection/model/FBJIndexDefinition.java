/*
 * Holds one index described by a property list: its name, its type and its columns. The columns
 * are kept both as a comma-joined string and as a vector of names. getIndexes builds one
 * definition per element of a list and sorts them by index name, ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJIndexDefinition {
// ===========================================================================
//	Static members
// ===========================================================================
static final String	INDEX_DEFINITION_NAME_KEY = "NAME";
static final String	INDEX_DEFINITION_COLUMNS_KEY = "COLUMNS";
static final String	INDEX_DEFINITION_TYPE_KEY = "TYPE";

private String			name;
private String			columns;
Vector			columnNames;
private String			type;

// ===========================================================================
//	FBJIndexDefinition constructor
// ===========================================================================
public FBJIndexDefinition(FBJPList plist) {
	this.name = plist.valueForKey(INDEX_DEFINITION_NAME_KEY).toString();

	// The COLUMNS entry is passed straight to setColumns, so the list must contain it.
	this.setColumns(plist.valueForKey(INDEX_DEFINITION_COLUMNS_KEY));

	this.type = plist.valueForKey(INDEX_DEFINITION_TYPE_KEY).toString();
}

// ===========================================================================
//	setColumns method
// ===========================================================================
private void	setColumns(FBJPList list) {
	// Columns a and b give "a, b" and columnNames [a, b]; an empty list gives "" and an empty
	// vector.
	columns = "";
	int colCount = list.size();
	columnNames = new Vector(colCount);

	for (int i=0; i<colCount; i++) {
		if (i > 0) {
			columns = columns + ", ";
		}
		String col = list.valueAtIndex(i).toString();
		columns = columns + col;
		columnNames.add(col);
	}
}

public String name() {
	return name;
}

public String columns() {
	return columns;
}

public Vector columnNames() {
	return columnNames;
}

public String type() {
	return type;
}

public static Vector getIndexes(FBJPList list) {
	Vector indexes = new Vector();
	for (int i=0; i<list.size(); i++) {
		FBJPList plist = list.valueAtIndex(i);
		indexes.add(new FBJIndexDefinition(plist));
	}
	// Collections.sort is stable, so indexes whose names differ only in case keep their list
	// order.
	Collections.sort(indexes, columnCompare);
	return indexes;
}

// ===========================================================================
//	Comparator
// ===========================================================================
public static Comparator columnCompare = new Comparator() {
	// Both index names must be non-null for the comparison to succeed.
	public int compare (Object o1, Object o2)
	{
		FBJIndexDefinition i1 = (FBJIndexDefinition)o1;
		FBJIndexDefinition i2 = (FBJIndexDefinition)o2;
		String tmp1 = i1.name();
		String tmp2 = i2.name(); 
		return (tmp1.compareToIgnoreCase(tmp2));
	}
};
}
