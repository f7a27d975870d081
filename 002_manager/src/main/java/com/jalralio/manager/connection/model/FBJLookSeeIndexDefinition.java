/*
 * Builds a description of a LookSee index from an FBJPList property list. It reads the index name,
 * the single document column, the type and the method arguments, the last kept as one options
 * string. getIndexes converts a list of these property lists and returns them sorted by name,
 * ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJLookSeeIndexDefinition {
    static final String LOOKSEE_DEFINITION_INDEX_NAME_KEY = "NAME";
    static final String LOOKSEE_DEFINITION_COLUMN_NAME_KEY = "DOCUMENT COLUMN";
    static final String LOOKSEE_DEFINITION_TYPE_KEY = "TYPE";
    static final String LOOKSEE_DEFINITION_OPTIONS_KEY = "METHOD ARGS";

    private String indexName;
    private String columnName;
    private String type;
    private String options;

    /**
     * All four keys must be present, because toString is applied to each looked-up value directly.
     */
    public FBJLookSeeIndexDefinition(FBJPList indexDefinition) {
	this.indexName = indexDefinition.valueForKey(LOOKSEE_DEFINITION_INDEX_NAME_KEY).toString();
	this.columnName = indexDefinition.valueForKey(LOOKSEE_DEFINITION_COLUMN_NAME_KEY).toString();
	this.type = indexDefinition.valueForKey(LOOKSEE_DEFINITION_TYPE_KEY).toString();
	this.options = indexDefinition.valueForKey(LOOKSEE_DEFINITION_OPTIONS_KEY).toString();
    }

    public String name() { return this.indexName; }
    public String columnName() { return this.columnName; }
    public String type() { return this.type; }
    public String options() { return this.options; }

    /**
     * Builds one definition per entry in index order, and the sort then reorders them by name.
     */
    public static Vector getIndexes(FBJPList indexesList) {
	Vector indexes = new Vector();
	for(int index = 0; index < indexesList.size(); index++) {
	    FBJPList definition = indexesList.valueAtIndex(index);
	    indexes.add(new FBJLookSeeIndexDefinition(definition));
	}

	Collections.sort(indexes, columnCompare); // order by name
  	return indexes;
    }

    /**
     * The comparison uses name(), which returns the index name rather than the column, so the sort
     * never looks at columns.
     */
    public static Comparator columnCompare = new Comparator() {
	public int compare(Object a, Object b) {
	    return ((FBJLookSeeIndexDefinition)a).name().compareToIgnoreCase(((FBJLookSeeIndexDefinition)b).name());
	}
    };
}
