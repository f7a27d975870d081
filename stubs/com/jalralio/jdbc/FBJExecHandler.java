/*
 * Stand-in for FrontBase's FBExec client (the real FBExec and its protocol are the maker's and
 * cannot be had). Skeleton: the members the manager calls.
 */
package com.jalralio.jdbc;

import java.util.Vector;

public class FBJExecHandler
{
    private String host;

    public FBJExecHandler(String host) throws Exception
    {
        this.host = host;
    }

    public void close() {}

    public Vector availableDatabases() throws Exception { return new Vector(); }

    public int statusForDatabaseNamed(String database) throws Exception { return -1; }

    public int portNumberForDatabaseNamed(String database) throws Exception { return 0; }

    public void startDatabaseNamed(String database) throws Exception {}

    public void startDatabaseNamedWithOptions(String database, String options) throws Exception {}

    public void startDatabaseNamedWithOptions(String database, String options, String password) throws Exception {}

    public void createDatabaseNamed(String database) throws Exception {}

    public void createDatabaseNamedWithOptions(String database, String options) throws Exception {}

    public void deleteDatabaseNamed(String database) throws Exception {}

    public String getOptionsForDatabaseNamed(String database) throws Exception { return null; }

    public FBJAutoStartInfo getAutoStartInfo() throws Exception { return new FBJAutoStartInfo(); }

    public void setAutoStartInfo(FBJAutoStartInfo info, String host) throws Exception {}

    public String getBackups(String database, String password) throws Exception { return "()"; }

    public void deleteBackup(String database, String file, String password) throws Exception {}

    public String getReplicators() throws Exception { return ""; }

    public String getLicenseInfo() throws Exception { return "{}"; }

    public String licenseString() throws Exception { return ""; }

    public void setLicenseString(String license) throws Exception {}
}
