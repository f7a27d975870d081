/*
 * Holds one table's cache settings, read from a JDBC row with six columns: name, lower, upper,
 * percent and two YES flags. The schema name is supplied separately. getTableCaches reads the
 * remaining rows and sorts them by table name, ignoring case. checkChangesAndUpdate compares new
 * settings with the stored ones, sends an alter table statement through the shared connection for
 * each kind of difference, and reports whether any were found. It leaves this entry's fields
 * unchanged.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJTableCacheEntry {
    private Long lower;
    private Long upper;
    private Long percent;
    private String tableName;
    private boolean persistent;
    private boolean preload;
    private String schemaName;

    public FBJTableCacheEntry(ResultSet cacheEntry, String schemaName) {
	this.schemaName = schemaName;
	// If a read throws, the fields after it keep their defaults: null for the Longs and false for
	// the flags.
	try {
	    tableName = cacheEntry.getString(1);
	    // JDBC getInt returns 0 for SQL NULL, so a missing bound is stored as 0.
	    lower = new Long(cacheEntry.getInt(2));
	    upper = new Long(cacheEntry.getInt(3));
	    percent = new Long(cacheEntry.getInt(4));
	    String string = cacheEntry.getString(5);
	    // Only the exact text "YES" sets a flag. A null, "yes" or "NO" all give false.
	    persistent = ((string != null) && (string.equals("YES")));
	    string = cacheEntry.getString(6);
	    preload = ((string != null) && (string.equals("YES")));
	}
	catch(Exception e) { }
    }

    public String tableName() { return tableName; }
    public Long lower() { return lower; }
    public Long upper() { return upper; }
    public Long percent() { return percent; }
    public boolean persistent() { return persistent; }
    public boolean preload() { return preload; }

    public static Vector getTableCaches(ResultSet sQLResults, String schemaName) {
	Vector cacheList = new Vector();
	try {
	    while(sQLResults.next())
		cacheList.add(new FBJTableCacheEntry(sQLResults, schemaName));
	} catch(Exception e) { }

	Collections.sort(cacheList, tableCacheCompare); // order by name
	return cacheList;
    }

    public static Comparator tableCacheCompare = new Comparator() {
	public int compare(Object a, Object b) {
	    return ((FBJTableCacheEntry)a).tableName().compareToIgnoreCase(((FBJTableCacheEntry)b).tableName());
	}
    };

    public boolean checkChangesAndUpdate(Long nLower, Long nUpper, Long nPercent, boolean nPersist,
					      boolean nPreload, FBJSharedConnection connection) {
	boolean cacheChanged = false;
	// A difference in any of the three numbers sends one set cache statement carrying all three
	// new values, for example (100,1000,20).
	if(nLower.compareTo(this.lower) != 0)
	    cacheChanged = true;
	if(nUpper.compareTo(this.upper) != 0)
	    cacheChanged = true;
	if(nPercent.compareTo(this.percent) != 0)
	    cacheChanged = true;

	if(cacheChanged)
	    connection.executeUpdateAndCatch("alter table \"" + this.schemaName + "\".\"" + this.tableName + "\" set cache (" + nLower + "," + nUpper + "," + nPercent + ");");
	    
	// The boolean is written into the statement as the text true or false.
	if(this.persistent != nPersist) {
	    connection.executeUpdateAndCatch("alter table \"" + this.schemaName + "\".\"" + this.tableName + "\" set preserve " + nPersist + ";");
	    cacheChanged = true;
	}

	if(this.preload != nPreload) {
	    connection.executeUpdateAndCatch("alter table \"" + this.schemaName + "\".\"" + this.tableName + "\" set prepare " + nPreload + ";");
	    cacheChanged = true;
	}	

	// True when any cache, preserve or prepare statement was sent.
	return cacheChanged;
	}
}
