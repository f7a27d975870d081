/*
 * Holds one table's cache settings read from a result-set row and pushes changes back to the
 * server as alter table statements. getTableCaches turns every row of a result set into an entry
 * and sorts the entries by table name, ignoring case. checkChangesAndUpdate compares the requested
 * values with the stored ones and sends only the statements for settings that differ through the
 * shared connection.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJTableCacheEntry
{
    private boolean preload;
    private boolean persistent;
    private Long lower;
    private Long upper;
    private Long percent;
    private String tableName;
    private String schemaName;

    /**
     * Columns are read by position: name, lower, upper, percent, then the persistent and preload
     * flags. Each flag is true only for exactly "YES". If any read throws, the fields not yet
     * reached keep their defaults (null or false).
     */
    public FBJTableCacheEntry(ResultSet info, String schemaName)
    {
        this.schemaName = schemaName;
        try {
            tableName = info.getString(1);
            lower = new Long(info.getInt(2));
            upper = new Long(info.getInt(3));
            percent = new Long(info.getInt(4));
            String string = info.getString(5);
            persistent = (string != null && string.equals("YES"));
            string = info.getString(6);
            preload = (string != null && string.equals("YES"));
        } catch (Exception ex) {
            // ignored
        }
    }

    public String tableName()
    {
        return tableName;
    }

    public Long lower()
    {
        return lower;
    }

    public Long upper()
    {
        return upper;
    }

    public Long percent()
    {
        return percent;
    }

    public boolean persistent()
    {
        return persistent;
    }

    public boolean preload()
    {
        return preload;
    }

    /**
     * If reading throws partway, the rows read so far are still kept, sorted and returned.
     */
    public static Vector getTableCaches(ResultSet results, String schemaName)
    {
        Vector tempCaches = new Vector();
        try {
            while (results.next()) {
                tempCaches.add(new FBJTableCacheEntry(results, schemaName));
            }
        } catch (Exception ex) {
            //ignored
        }
        Collections.sort(tempCaches, tableCacheCompare);
        return tempCaches;
    }

    public static Comparator tableCacheCompare = new Comparator()
    {
        public int compare(Object first, Object second)
        {
            return ((FBJTableCacheEntry)first).tableName().
                compareToIgnoreCase(((FBJTableCacheEntry)second).tableName());
        }
    };

    /**
    * Doubles embedded double quotes so the name can sit inside a
    * delimited identifier.
    */
    private static String escapeIdentifier(String value)
    {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
    * return true if any changes were made.
    */
    public boolean checkChangesAndUpdate(Long newLower, Long newUpper, 
                        Long newPercent, boolean newPersistent, 
                        boolean newPreload, FBJSharedConnection connection)
    {
        // The three limits share one "set cache" statement, sent once if any of them differs. For
        // example, changing only lower from 10 to 20 with upper 100 and percent 5 sends set cache
        // (20,100,5).
        boolean changed = false;
        if (newLower.compareTo(lower) != 0) changed = true;
        if (newUpper.compareTo(upper) != 0) changed = true;
        if (newPercent.compareTo(percent) != 0) changed = true;
        // Schema and table names are quoted identifiers with embedded double quotes doubled,
        // giving e.g. alter table "S"."T" set cache (...).
        if (changed) connection.executeUpdateAndCatch(new StringBuffer().
            append("alter table \"").
            append(escapeIdentifier(schemaName)).
            append("\".\"").
            append(escapeIdentifier(tableName)).
            append("\" set cache (").
            append(newLower).
            append(",").
            append(newUpper).
            append(",").
            append(newPercent).
            append(");").toString());
        // Persistence has its own statement, e.g. set preserve true, and is sent only when the
        // flag actually flips.
        if (persistent != newPersistent) {
            connection.executeUpdateAndCatch(new StringBuffer().
                append("alter table \"").
                append(escapeIdentifier(schemaName)).
                append("\".\"").
                append(escapeIdentifier(tableName)).
                append("\" set preserve ").
                append(newPersistent).
                append(";").toString());
            changed = true;
        }
        if (preload != newPreload) {
            connection.executeUpdateAndCatch(new StringBuffer().
                append("alter table \"").
                append(escapeIdentifier(schemaName)).
                append("\".\"").
                append(escapeIdentifier(tableName)).
                append("\" set prepare ").
                append(newPreload).
                append(";").toString());
            changed = true;
        }
        // The result reports whether differences were found and statements sent, not whether those
        // statements succeeded on the server.
        return changed;
    }
}
