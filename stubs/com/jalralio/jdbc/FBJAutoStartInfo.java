/*
 * Stand-in for FrontBase's FBExec autostart settings: which databases start with the host, and
 * with what options. FBJExecHandler reads and keeps them in the state directory; two of them are
 * equal in toString() when they hold the same databases and options.
 */
package com.jalralio.jdbc;

import java.util.Collection;
import java.util.TreeMap;

public class FBJAutoStartInfo
{
    private TreeMap info = new TreeMap();

    public void addInfo(String database, String options) { info.put(database, options); }

    public void removeInfo(String database) { info.remove(database); }

    public void replaceOptions(String database, String options) { info.put(database, options); }

    public String getOptionsForDatabase(String database) { return (String)info.get(database); }

    /** the databases that start with the host */
    Collection databases() { return info.keySet(); }

    public String toString() { return info.toString(); }
}
