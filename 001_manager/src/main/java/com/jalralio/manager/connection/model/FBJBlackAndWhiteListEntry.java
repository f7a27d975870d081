/*
 * Wraps one row of the black and white list table. The constructor reads a row by column position,
 * and getBlackAndWhiteLists turns a whole result set into entries sorted by address.
 * checkChangesAndUpdate and dropRule write an edit or a deletion back, matched by the row's
 * primary key. Each write is followed on the same connection by a statement that updates the black
 * and white cache. The two flag columns hold the text YES or NO.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJBlackAndWhiteListEntry {
// ===========================================================================
//	Private ivars
// ===========================================================================
private String ipAddress;
private String netmask;
private boolean whiteListed;
private boolean secure;


/**
 * Primary key of the row, read from column 5; every update and delete targets the row by this
 * value.
 */
private int pk;

// ===========================================================================
//	FBJBlackAndWhiteListEntry constructor
// ===========================================================================
public FBJBlackAndWhiteListEntry(ResultSet row) {
	try {
		ipAddress = row.getString(1);
		netmask = row.getString(2);
		String tmp = row.getString(3);
		// Only the exact, case-sensitive text YES sets the flag; null, NO or any other value
		// leaves it false.
		whiteListed = (tmp != null && tmp.equals("YES"));
        tmp = row.getString(4);
		secure = (tmp != null && tmp.equals("YES"));
        this.pk = row.getInt(5);
	}
	catch (Exception e) {
		// A failed read is only logged, so the entry is still built with whatever fields were set
		// before the failure, and pk stays 0 if column 5 was not reached.
		System.out.println("Exception: " + e.getMessage());
		e.printStackTrace();
	}
}

// ===========================================================================
//	ipAddress method
// ===========================================================================
public String ipAddress() {
	return ipAddress;
}

// ===========================================================================
//	netmask method
// ===========================================================================
public String netmask() {
	return netmask;
}

// ===========================================================================
//	whiteListed method
// ===========================================================================
public boolean whiteListed() {
	return whiteListed;
}

// ===========================================================================
//	secure method
// ===========================================================================
public boolean secure() {
	return secure;
}

// ===========================================================================
//	getBlackAndWhiteLists method
// ===========================================================================
public static Vector getBlackAndWhiteLists(ResultSet resultSet)
{
	Vector list = new Vector();
	try {
		// Each next() moves the cursor to a row that the constructor then reads; an exception
		// stops the loop but keeps the entries already read.
		while (resultSet.next()) {
			list.add(new FBJBlackAndWhiteListEntry(resultSet));
		}
	}
	catch (Exception e) {
		System.out.println("Exception: " + e.getMessage());
		e.printStackTrace();
	}
	Collections.sort(list, blackAndWhiteListCompare);
	return (list);
}
public static Comparator blackAndWhiteListCompare = new Comparator() {
	public int compare (Object o1, Object o2)
	{
		FBJBlackAndWhiteListEntry b1 = (FBJBlackAndWhiteListEntry)o1;
		FBJBlackAndWhiteListEntry b2 = (FBJBlackAndWhiteListEntry)o2;
		String s1 = b1.ipAddress();
		String s2 = b2.ipAddress(); 
		return (s1.compareToIgnoreCase(s2));
	}
};

// ===========================================================================
//	checkChangesAndUpdate method
// ===========================================================================
public boolean	checkChangesAndUpdate(
                        String addr,
                        String netmask,
                        boolean whiteListed,
                        boolean secure,
                        FBJSharedConnection connection) throws java.lang.Exception {
    // A change is flagged if any of the four values differs; addr and netmask must be non-null
    // because equals is called on them.
    boolean hasChanges = false;
    if (!(addr.equals(ipAddress))) {
        hasChanges = true;
    }
    if (!(netmask.equals(this.netmask))) {
        hasChanges = true;
    }
    if (whiteListed != this.whiteListed) {
        hasChanges = true;
    }
    if (secure != this.secure) {
        hasChanges = true;
    }

    if (hasChanges) {
        // Quotes are doubled so the values stay inside their SQL string literals
        String sql = "update \"information_schema\".\"black_and_white_list\" "
                     + "set "
                     + "\"ip_addr\" = '" + addr.replace("'", "''") + "', "
                     + "\"netmask\" = '" + netmask.replace("'", "''") + "', "
                     + "\"white_listed\" = '" + (whiteListed ? "YES" : "NO") + "', "
                     + "\"secure\" = '" + (secure ? "YES" : "NO") + "' "
                     + "where "
                     + "\"black_and_white_list_pk\" = " + pk + ";";
        // The fields of this object keep the values read from the row, so a later call still
        // compares against those. An exception from this update propagates before the cache
        // statement runs.
        connection.executeUpdate(sql);
        connection.executeUpdate("update black and white cache;");
    }

    // True only when the update statements were sent.
    return hasChanges;
}
// ===========================================================================
//	dropRule method
// ===========================================================================
public void	dropRule(FBJSharedConnection connection) throws java.lang.Exception {
    // pk is an int, so it goes into the statement unquoted.
    String sql = "delete from \"information_schema\".\"black_and_white_list\" "
                 + "where "
                 + "\"black_and_white_list_pk\" = " + pk + ";";

    connection.executeUpdate(sql);
    // Runs only after the delete succeeded, because an exception from the delete propagates first.
    connection.executeUpdate("update black and white cache;");

}
}
