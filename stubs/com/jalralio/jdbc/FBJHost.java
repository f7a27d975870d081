/*
 * Stand-in for a FrontBase host (FBExec's side): the state that FBExec keeps on this machine.
 * The FrontBase server and FBExec are the maker's and cannot be had; this stand-in keeps each
 * database as an H2 database file, with its status, port and options, in a state directory
 * named by the system property "fbj.state" (default: ~/.fbjmanager-standin). Only this machine
 * is served: any other host name is answered as an unreachable FBExec, and no traffic is sent.
 */
package com.jalralio.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

class FBJHost
{
    static final int STOPPED = 0, RUNNING = 2;

    static File stateDir()
    {
        File dir = new File(System.getProperty("fbj.state",
            new File(System.getProperty("user.home"), ".fbjmanager-standin").getPath()));
        dir.mkdirs();
        return dir;
    }

    /** true when the name is this machine: localhost, a loopback address, its own name or address */
    static boolean isLocal(String host)
    {
        if (host == null || host.trim().length() == 0)
            return false;
        host = host.trim();
        if (host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1"))
            return true;
        try {
            InetAddress local = InetAddress.getLocalHost();
            if (host.equalsIgnoreCase(local.getHostName()) || host.equals(local.getHostAddress())
                || host.equalsIgnoreCase(local.getCanonicalHostName()))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    static void checkHost(String host) throws IOException
    {
        if (!isLocal(host))
            throw new IOException("Could not connect to FBExec on host " + host);
    }

    static File databasesDir()
    {
        File dir = new File(stateDir(), "databases");
        dir.mkdirs();
        return dir;
    }

    static File databaseDir(String database)
    {
        return new File(databasesDir(), database);
    }

    static boolean exists(String database)
    {
        return database != null && new File(databaseDir(database), "info.properties").exists();
    }

    /** the JDBC URL of the H2 database that holds the FrontBase database */
    static String h2Url(String database)
    {
        return "jdbc:h2:file:" + new File(databaseDir(database), database).getAbsolutePath()
            + ";LOCK_TIMEOUT=10000";
    }

    static synchronized Properties info(String database)
    {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(databaseDir(database), "info.properties"))) {
            p.load(in);
        } catch (IOException e) {
        }
        return p;
    }

    static synchronized void saveInfo(String database, Properties p) throws IOException
    {
        // a running database keeps when it was started (its uptime)
        if (!String.valueOf(RUNNING).equals(p.getProperty("status")))
            p.remove("started");
        else if (p.getProperty("started") == null)
            p.setProperty("started", String.valueOf(System.currentTimeMillis()));
        databaseDir(database).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(databaseDir(database), "info.properties"))) {
            p.store(out, "FrontBase stand-in: database " + database);
        }
    }

    static int status(String database)
    {
        if (!exists(database))
            return -1;
        return Integer.parseInt(info(database).getProperty("status", String.valueOf(STOPPED)));
    }

    static int port(String database)
    {
        return status(database) == RUNNING ? Integer.parseInt(info(database).getProperty("port", "0")) : 0;
    }

    /** the running database that listens on a port, or null */
    static String databaseOnPort(int port)
    {
        String[] names = databasesDir().list();
        for (int i = 0; names != null && i < names.length; i++)
            if (port != 0 && port(names[i]) == port)
                return names[i];
        return null;
    }

    static void setStatus(String database, int status) throws IOException
    {
        Properties p = info(database);
        p.setProperty("status", String.valueOf(status));
        saveInfo(database, p);
    }

    /** the directory that keeps a database's backups, one file B_yyyy_MM_dd-HH_mm_ss each */
    static File backupsDir(String database)
    {
        return new File(new File(stateDir(), "backups"), database);
    }

    /**
     * writes a backup of a running database (write backup): H2's BACKUP TO, over a statement of
     * one of its own connections, into a new file of the database's backups; returns that file
     */
    static synchronized File writeBackup(String database, Statement h2) throws SQLException
    {
        File dir = backupsDir(database);
        dir.mkdirs();
        SimpleDateFormat name = new SimpleDateFormat("'B_'yyyy_MM_dd-HH_mm_ss");
        long time = System.currentTimeMillis();
        File file;
        while ((file = new File(dir, name.format(new Date(time)))).exists())
            time += 1000;
        h2.execute("BACKUP TO '" + file.getAbsolutePath().replace("'", "''") + "'");
        return file;
    }
}
