/*
 * Turns one entry of the server's usage listing into display strings for a connection row. The
 * constructor reads values from the entry and from its nested "tinfo" list, treats entries without
 * a session specially, and packs several flags into a short state code before closing both lists.
 * getUsageEntries converts each entry of a listing in index order.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Vector;

public class FBJUsageEntry
{
    private String user;
    private String aTime;
    private String state;
    private String tCount;
    private String calls;
    private String session;
    private String systemUser;
    private String schema;
    private String hast;
    private String isAutoCommitEnabled;
    private String isolationLevel;
    private String isBusy;
    private String lockingDiscipline;
    private String updatability;
    private String tTime;

    public FBJUsageEntry(FBJPList entry)
    {
        // tinfo supplies the schema, isolation, access and locking values, and the user name for
        // entries without a session.
        FBJPList tInfo = entry.valueForKey("tinfo");
        // Any exception ends this block early; fields set before it keep their values and the rest
        // stay null.
        try {
            schema = tInfo.valueForKey("SCHEMA").toString();
            // The schema text "<NULL session>" marks an entry with no session. Busy and autocommit
            // are then forced to "NO", the user comes from tinfo, calls is "0", and session and
            // systemUser stay null.
            boolean sessionNull = schema.equals("<NULL session>");
            hast = (entry.valueForKey("HAST")).toString();
            if (sessionNull) {
                isBusy = "NO";
                isAutoCommitEnabled = "NO";
                user = new StringBuffer().
                        append((tInfo.valueForKey("USER")).toString()).
                        append(
                        "@").append((entry.valueForKey("HOST")).toString()).
                        toString();
                calls = "0";
            } else {
                isBusy = (entry.valueForKey("BUSY")).toString();
                isAutoCommitEnabled = (entry.valueForKey("AUTOC")).toString();
                user = new StringBuffer().
                        append((entry.valueForKey("USER")).toString()).
                        append("@").
                        append((entry.valueForKey("HOST")).toString()).
                        toString();
                calls = (entry.valueForKey("CALLS")).toString();
                session = (entry.valueForKey("SESSION")).toString();
                systemUser =(entry.valueForKey("SYSTEM_USER")).toString();
            }
            isolationLevel =(tInfo.valueForKey("ISOLATION")).toString();
            updatability =(tInfo.valueForKey("ACCESS")).toString();
            lockingDiscipline = (tInfo.valueForKey("LOCKING")).toString();
            // The state code has six characters: t when HAST is YES, b when busy, a when
            // autocommit is on, the lowercased first letter of the isolation level, w for READ
            // WRITE access or r otherwise, and the lowercased first letter of the locking
            // discipline. Example: HAST YES, busy NO, autocommit YES, SERIALIZABLE, READ WRITE,
            // OPTIMISTIC gives "t aswo".
            state = new StringBuffer().
                    append("").
                    append(hast.equals("YES") ? "t" : " ").
                    append(isBusy.equals("YES") ? "b" : " ").
                    append(isAutoCommitEnabled.equals("YES") ? "a" : " ").
                    append(isolationLevel != null ?
                            isolationLevel.substring(0, 1).toLowerCase() :
                            " ").
                    append(updatability.equals("READ WRITE") ? "w" : "r").
                    append(lockingDiscipline != null ?
                            lockingDiscipline.substring(0, 1).toLowerCase() :
                            " ").
                    toString();
            aTime = (entry.valueForKey("ATIME")).toString();
            tCount =(entry.valueForKey("TCOUNT")).toString();
        } catch (Exception ex) {
            // ignored
        }
        // TTIME is read on its own so that its absence yields "NONE" without discarding the fields
        // read above.
        try {
            tTime = (entry.valueForKey("TTIME")).toString();
        } catch (Exception ex) {
            tTime = "NONE";
        }
        // Both lists are closed after reading, including when reading failed, because the earlier
        // exceptions were caught.
        entry.close();
        tInfo.close();
    }

    public String user()
    {
        return user;
    }

    public String aTime()
    {
        return aTime;
    }

    public String state()
    {
        return state;
    }

    public String tCount()
    {
        return tCount;
    }

    public String calls()
    {
        return calls;
    }

    public String session()
    {
        return session;
    }

    public String systemUser()
    {
        return systemUser;
    }

    public String schema()
    {
        return schema;
    }

    public String isAutoCommitEnabled()
    {
        return isAutoCommitEnabled;
    }

    public String isolationLevel()
    {
        return isolationLevel;
    }

    public String isBusy()
    {
        return isBusy;
    }

    public String lockingDiscipline()
    {
        return lockingDiscipline;
    }

    public String updatability()
    {
        return updatability;
    }

    public String hast()
    {
        return hast;
    }

    public String tTime()
    {
        return tTime;
    }

    /**
     * A failure stops the conversion, but the entries already built are returned in their original
     * order.
     */
    public static Vector getUsageEntries(FBJPList entries)
    {
        Vector usages = new Vector();
        try {
            for (int i = 0; i < entries.size(); i++) {
                FBJPList info_entry = entries.valueAtIndex(i);
                usages.add(new FBJUsageEntry(info_entry));
            }
        } catch (Exception ex) {
            // ignored
        }
        return usages;
    }
}
