/*
 * Stand-in for FrontBase's replicator client (FBExec). Skeleton.
 */
package com.jalralio.jdbc;

public class FBJReplicatorHandler
{
    public FBJReplicatorHandler(String host, String database) throws Exception {}

    public static void startReplicatorForDatabaseNamed(String host, String database, String user, String password) throws Exception {}

    public void stopReplicator() throws Exception {}

    public void close() {}

    public long needsUpdate() throws Exception { return 0; }

    public String getMasterDatabaseName() { return ""; }

    public int getNumberOfClients() { return 0; }

    public String getClientDatabaseNameAtIndex(int i) { return null; }

    public String getClientHostNameAtIndex(int i) { return null; }

    public String getClientStatusAtIndex(int i) { return null; }

    public long getClientVersionAtIndex(int i) { return 0; }

    public long getMaxVersion() { return 0; }

    public void addClientWithHost(String host, String database, String user, String password) throws Exception {}

    public void removeClientWithHost(String host, String database) throws Exception {}
}
