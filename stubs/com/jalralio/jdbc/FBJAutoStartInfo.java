/*
 * Stand-in for FrontBase's FBExec autostart settings: which databases start with the host, and
 * with what options.
 */
package com.jalralio.jdbc;

import java.util.LinkedHashMap;

public class FBJAutoStartInfo
{
    private LinkedHashMap info = new LinkedHashMap();

    public FBJAutoStartInfo() {}

    public void addInfo(String database, String options) { info.put(database, options); }

    public void removeInfo(String database) { info.remove(database); }

    public void replaceOptions(String database, String options) { info.put(database, options); }

    public String getOptionsForDatabase(String database) { return (String)info.get(database); }
}
