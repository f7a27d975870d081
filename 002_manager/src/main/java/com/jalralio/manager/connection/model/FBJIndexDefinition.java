/*
 * Builds an index description from an FBJPList property list holding a name, a type and a list of
 * columns. The columns are kept both as a comma-separated display string and as a Vector of names.
 * getIndexes turns a list of such property lists into definitions sorted by name, ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJIndexDefinition {
    static final String INDEX_DEFINITION_NAME_KEY = "NAME";
    static final String INDEX_DEFINITION_COLUMNS_KEY = "COLUMNS";
    static final String INDEX_DEFINITION_TYPE_KEY = "TYPE";

    private String name;
    private String columns;
    private String type;

    Vector columnNames;

    /**
     * The name, columns and type keys must all be present, since their values are used without a
     * null check.
     */
    public FBJIndexDefinition(FBJPList indexDefinition) {
	this.name = indexDefinition.valueForKey(INDEX_DEFINITION_NAME_KEY).toString();
	this.setColumns(indexDefinition.valueForKey(INDEX_DEFINITION_COLUMNS_KEY));
	this.type = indexDefinition.valueForKey(INDEX_DEFINITION_TYPE_KEY).toString();
    }

    /**
     * Joins the names with ", " while also collecting them. For [A, B, C] it gives "A, B, C", and
     * for an empty list it gives "".
     */
    private void setColumns(FBJPList columns) {
	int countTo = columns.size();
	this.columns = "";
	this.columnNames = new Vector(countTo);
	for(int index = 0; index < countTo; index++) {
	    if(index > 0)
		this.columns += ", ";
	    String columnName = columns.valueAtIndex(index).toString();
	    this.columns += columnName;
	    this.columnNames.add(columnName);
	}
    }

    public String name() { return this.name; }
    public String columns() { return this.columns; }
    public Vector columnNames() { return this.columnNames; }
    public String type() { return this.type; }

    /**
     * Entries keep their list order until the case-insensitive sort by name.
     */
    public static Vector getIndexes(FBJPList indexesList) {
	Vector indexes = new Vector();
	for(int index = 0; index < indexesList.size(); index++) {
	    FBJPList definition = indexesList.valueAtIndex(index);
	    indexes.add(new FBJIndexDefinition(definition));
	}

	Collections.sort(indexes, columnCompare); // order by name
  	return indexes;
    }

    /**
     * Because the comparison ignores case, "idx_a" and "IDX_A" compare equal.
     */
    public static Comparator columnCompare = new Comparator() {
	public int compare(Object a, Object b) {
	    return ((FBJIndexDefinition)a).name().compareToIgnoreCase(((FBJIndexDefinition)b).name());
	}
    };
}
