/*
 * Extends a constraint definition with a lookup of where a named column sits in the key.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

public class FBJPrimaryKeyDefinition extends FBJConstraintDefinition {
    public FBJPrimaryKeyDefinition(FBJPList keyDefinition) {
	super(keyDefinition);
    }

    /**
     * Returns the column's 1-based position, matched ignoring case, or -1. With key columns [ID,
     * CODE], passing "code" returns 2.
     */
    public int columnOrder(String columnName) {
	columnName = columnName.toUpperCase();
	int countTo = columnNames.size();
	for(int index = 0; index < countTo; index++) {
	    String pKname = (String)columnNames.get(index);
	    pKname = pKname.toUpperCase();
	    if(pKname.equals(columnName)) {
		return index + 1;
	    }
	}
	
	return -1;
    }
}
