/*
 * Stand-in for FrontBase's replicator client (FBExec's replicator of a master database). The
 * replicators of this machine are kept as state in the state directory (replicators/<database>
 * .properties: running or stopped, the clients, a change count); no data crosses machines, so the
 * versions stay 0. A client's status is its database's status when it is on this machine, and
 * "Unreachable" for any other host (no traffic is sent). Other hosts' replicators are unreachable.
 */
package com.jalralio.jdbc;

import java.io.File;
import java.util.Properties;

public class FBJReplicatorHandler
{
    private String host;
    private String database;
    private Properties state;

    /** connects to the running replicator of a master database */
    public FBJReplicatorHandler(String host, String database) throws Exception
    {
        FBJHost.checkHost(host);
        this.host = host;
        this.database = database;
        state = FBJExecHandler.load(replicatorFile(database));
        if (!state.getProperty("status", "0").equals("1"))
            throw new Exception("FBExec: no replicator is running for " + database + " on " + host);
    }

    /** starts (or restarts) the replicator of a master database; its clients are kept */
    public static void startReplicatorForDatabaseNamed(String host, String database, String user, String password) throws Exception
    {
        FBJHost.checkHost(host);
        if (!FBJHost.exists(database))
            throw new Exception("FBExec: there is no database named " + database + " on " + host);
        Properties p = FBJExecHandler.load(replicatorFile(database));
        p.setProperty("status", "1");
        save(database, p);
    }

    public void stopReplicator() throws Exception
    {
        FBJHost.checkHost(host);
        Properties p = FBJExecHandler.load(replicatorFile(database));
        p.setProperty("status", "0");
        save(database, p);
    }

    public void close() {}

    /** the replicator's change count: it differs from an earlier one when the replicator changed */
    public long needsUpdate() throws Exception
    {
        FBJHost.checkHost(host);
        return Long.parseLong(FBJExecHandler.load(replicatorFile(database)).getProperty("changes", "0"));
    }

    public String getMasterDatabaseName() { return database; }

    public int getNumberOfClients() { return Integer.parseInt(state.getProperty("clients", "0")); }

    public String getClientDatabaseNameAtIndex(int i) { return state.getProperty("client." + i + ".database"); }

    public String getClientHostNameAtIndex(int i) { return state.getProperty("client." + i + ".host"); }

    /** the client database's status: Running, Stopped, Unknown database, or Unreachable (another host) */
    public String getClientStatusAtIndex(int i)
    {
        String clientHost = getClientHostNameAtIndex(i);
        String clientDatabase = getClientDatabaseNameAtIndex(i);
        if (!FBJHost.isLocal(clientHost))
            return "Unreachable";
        switch (FBJHost.status(clientDatabase)) {
        case FBJHost.RUNNING:
            return "Running";
        case FBJHost.STOPPED:
            return "Stopped";
        default:
            return "Unknown database";
        }
    }

    public long getClientVersionAtIndex(int i) { return 0; }

    public long getMaxVersion() { return 0; }

    public void addClientWithHost(String host, String database, String user, String password) throws Exception
    {
        FBJHost.checkHost(this.host);
        Properties p = FBJExecHandler.load(replicatorFile(this.database));
        int count = Integer.parseInt(p.getProperty("clients", "0"));
        p.setProperty("client." + count + ".host", host);
        p.setProperty("client." + count + ".database", database);
        p.setProperty("clients", String.valueOf(count + 1));
        save(this.database, p);
    }

    public void removeClientWithHost(String host, String database) throws Exception
    {
        FBJHost.checkHost(this.host);
        Properties p = FBJExecHandler.load(replicatorFile(this.database));
        int count = Integer.parseInt(p.getProperty("clients", "0"));
        for (int i = 0; i < count; i++) {
            if (host.equals(p.getProperty("client." + i + ".host")) && database.equals(p.getProperty("client." + i + ".database"))) {
                String[] keys = { "host", "database" };
                for (int j = i; j < count - 1; j++)
                    for (int k = 0; k < keys.length; k++)
                        p.setProperty("client." + j + "." + keys[k], p.getProperty("client." + (j + 1) + "." + keys[k]));
                for (int k = 0; k < keys.length; k++)
                    p.remove("client." + (count - 1) + "." + keys[k]);
                p.setProperty("clients", String.valueOf(count - 1));
                save(this.database, p);
                return;
            }
        }
        throw new Exception("FBExec: " + database + " on " + host + " is not a client of " + this.database);
    }

    static File replicatorsDir()
    {
        File dir = new File(FBJHost.stateDir(), "replicators");
        dir.mkdirs();
        return dir;
    }

    static File replicatorFile(String database)
    {
        return new File(replicatorsDir(), database + ".properties");
    }

    /** keeps the replicator's state and counts the change */
    private static synchronized void save(String database, Properties p) throws Exception
    {
        p.setProperty("changes", String.valueOf(Long.parseLong(p.getProperty("changes", "0")) + 1));
        FBJExecHandler.store(replicatorFile(database), p, "FrontBase stand-in: replicator of " + database);
    }
}
