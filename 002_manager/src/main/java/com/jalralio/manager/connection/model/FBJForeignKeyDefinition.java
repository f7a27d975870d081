/*
 * Builds a foreign-key description from an FBJPList property list, adding the referenced
 * constraint name, schema, table and columns and the delete, update and match rules to what the
 * base constraint reads. The referenced columns are kept in two forms: a comma-separated string
 * for display and a Vector of single names. getForeignKeys turns a list of such property lists
 * into definitions and returns them sorted by name, ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJForeignKeyDefinition extends FBJConstraintDefinition {
    static final String FKEY_DEFINITION_REFD_NAME_KEY = "REFD_NAME";
    static final String FKEY_DEFINITION_REFD_COLUMNS_KEY = "REFD_COLUMNS";
    static final String FKEY_DEFINITION_REFD_TABLE_KEY = "REFD_TABLE";
    static final String FKEY_DEFINITION_REFD_SCHEMA_KEY = "REFD_SCHEMA";
    static final String FKEY_DEFINITION_DELETE_RULE_KEY = "DELETE RULE";
    static final String FKEY_DEFINITION_UPDATE_RULE_KEY = "UPDATE RULE";
    static final String FKEY_DEFINITION_MATCH_OPTION_KEY = "MATCH OPTION";

    private String refdName;
    private String refdTable;
    private String refdSchema;
    private String refdColumns;
    private String deleteRule;
    private String updateRule;
    private String matchOption;

    Vector refdColumnNames;

    /**
     * Each of the seven keys must be present, because toString is called straight on the looked-up
     * value and a null result would throw NullPointerException.
     */
    public FBJForeignKeyDefinition(FBJPList keyDefinition) {
	super(keyDefinition);
	
	this.deleteRule = keyDefinition.valueForKey(FKEY_DEFINITION_DELETE_RULE_KEY).toString();
	this.matchOption = keyDefinition.valueForKey(FKEY_DEFINITION_MATCH_OPTION_KEY).toString();
	this.setRefdColumns(keyDefinition.valueForKey(FKEY_DEFINITION_REFD_COLUMNS_KEY));
	this.refdName = keyDefinition.valueForKey(FKEY_DEFINITION_REFD_NAME_KEY).toString();
	this.refdSchema = keyDefinition.valueForKey(FKEY_DEFINITION_REFD_SCHEMA_KEY).toString();
	this.refdTable = keyDefinition.valueForKey(FKEY_DEFINITION_REFD_TABLE_KEY).toString();
	this.updateRule = keyDefinition.valueForKey(FKEY_DEFINITION_UPDATE_RULE_KEY).toString();
    }

    /**
     * Fills both column forms in one pass. For the list [ID, CODE] it gives "ID, CODE" and the
     * Vector [ID, CODE]. An empty list gives "" and an empty Vector.
     */
    private void setRefdColumns(FBJPList columns) {
	int countTo = columns.size();
	refdColumns = "";
	refdColumnNames = new Vector(countTo);
	for(int index = 0; index < countTo; index++) {
	    if(index > 0)
		refdColumns += ", ";
	    String columnName = columns.valueAtIndex(index).toString();
	    refdColumns += columnName;
	    refdColumnNames.add(columnName);
	}
    }

    public String deleteRule() { return deleteRule; }
    public String matchOption() { return matchOption; }
    public String refdColumns() { return refdColumns; }
    /**
     * Returns the Vector held by this object, so a caller that changes it also changes this
     * definition.
     */
    public Vector refdColumnNames() { return refdColumnNames; }
    public String refdName() { return refdName; }
    public String refdSchema() { return refdSchema; }
    public String refdTable() { return refdTable; }
    public String updateRule() { return updateRule; }

    /**
     * Reads foreignKeysList in index order, building one definition per entry.
     */
    public static Vector getForeignKeys(FBJPList foreignKeysList) {
	Vector foreignKeys = new Vector();
	for(int index = 0; index < foreignKeysList.size(); index++) {
	    FBJPList definition = foreignKeysList.valueAtIndex(index);
	    foreignKeys.add(new FBJForeignKeyDefinition(definition));
	}
 
	// Collections.sort is stable, so keys whose names differ only in case keep their input order.
	Collections.sort(foreignKeys, columnCompare); 
  	return foreignKeys;
    }

    /**
     * Casts both arguments, so the comparator only works on lists of foreign-key definitions.
     */
    public static Comparator columnCompare = new Comparator() {
	public int compare(Object a, Object b) {
	    return ((FBJForeignKeyDefinition)a).name().compareToIgnoreCase(((FBJForeignKeyDefinition)b).name());
	}
    };
}
