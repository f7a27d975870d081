/*
 * Wraps one privilege row from a JDBC ResultSet whose first four columns are grantee, grantor,
 * privilege type and grantable.
 */
package com.jalralio.manager.connection.model;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJPrivilegeDefinition {
    /**
     * The constants are zero-based display column indexes, and 1 is added to each when reading the
     * ResultSet, whose columns start at 1.
     */
    static final int PRIVILEGE_GRANTEE = 0;
    static final int PRIVILEGE_GRANTOR = 1;
    static final int PRIVILEGE_PRIVILEGE_TYPE = 2;
    static final int PRIVILEGE_GRANTABLE = 3;

    private String grantee;
    private String grantor;
    private String privilegeType;
    private String grantable;

    public FBJPrivilegeDefinition(ResultSet privilege) {
	// If any getString call throws, the fields not yet read stay null.
	try {
	    this.grantee = privilege.getString(PRIVILEGE_GRANTEE + 1);
	    this.grantor = privilege.getString(PRIVILEGE_GRANTOR + 1);
	    this.privilegeType = privilege.getString(PRIVILEGE_PRIVILEGE_TYPE + 1);
	    this.grantable = privilege.getString(PRIVILEGE_GRANTABLE + 1);
	}
	catch(Exception e) {
	}	
    }

    public String grantee() { return grantee; }
    public String grantor() { return grantor; }
    public String privilegeType() { return privilegeType; }
    public String grantable() { return grantable; }

    /**
     * Any index other than 0, 1 or 2 falls through to grantable, so both 3 and 7 return it.
     */
    public String getDisplayValueForColumn(int columnIndex) {
	switch(columnIndex) {
	case PRIVILEGE_GRANTEE:
	    return grantee;
	case PRIVILEGE_GRANTOR:
	    return grantor;
	case PRIVILEGE_PRIVILEGE_TYPE:
	    return privilegeType;
	default:
	    return grantable;
	}
    }

    /**
     * Reads from the cursor's current position to the end. If next() throws, the rows read so far
     * are still sorted and returned.
     */
    public static Vector getPrivileges(ResultSet privileges) {
	Vector privilegeDefinitions = new Vector();
	try {
	    while(privileges.next()) {
		privilegeDefinitions.add(new FBJPrivilegeDefinition(privileges));
	    }
	} catch(Exception e) { }
	Collections.sort(privilegeDefinitions, privilegeCompare); // order by grantee
  	return privilegeDefinitions;
    }

    public static Comparator privilegeCompare = new Comparator() {
	public int compare(Object a, Object b) {
	    return ((FBJPrivilegeDefinition)a).grantee().compareToIgnoreCase(((FBJPrivilegeDefinition)b).grantee());
	}
    };
}
