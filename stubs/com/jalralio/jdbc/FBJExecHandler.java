/*
 * Stand-in for FrontBase's FBExec client (the real FBExec and its protocol are the maker's and
 * cannot be had). It serves this machine only (FBJHost.isLocal): the databases that FBJHost keeps
 * in the state directory are created (as H2 databases), listed with their status and port,
 * started (with options), deleted and restored from their backups; the autostart settings, the
 * backups and the replicators are kept as files there too, and the licence facts are read from
 * this machine. For any other host every call, the constructor included, fails as an unreachable
 * FBExec, and no traffic is sent.
 */
package com.jalralio.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipFile;

public class FBJExecHandler
{
    private static final int FIRST_PORT = 20020;

    private String host;

    public FBJExecHandler(String host) throws Exception
    {
        FBJHost.checkHost(host);
        this.host = host;
    }

    public void close() {}

    /** the names of the host's databases */
    public Vector availableDatabases() throws Exception
    {
        FBJHost.checkHost(host);
        Vector names = new Vector();
        String[] dirs = FBJHost.databasesDir().list();
        for (int i = 0; dirs != null && i < dirs.length; i++)
            if (FBJHost.exists(dirs[i]))
                names.add(dirs[i]);
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** 0 stopped, 1 starting, 2 running, 3 stopping; -1 for a database the host does not have */
    public int statusForDatabaseNamed(String database) throws Exception
    {
        FBJHost.checkHost(host);
        return FBJHost.status(database);
    }

    /** the port a running database listens on, 0 when it is not running */
    public int portNumberForDatabaseNamed(String database) throws Exception
    {
        FBJHost.checkHost(host);
        return FBJHost.port(database);
    }

    /** starts a database with the options it was last started with */
    public void startDatabaseNamed(String database) throws Exception
    {
        FBJHost.checkHost(host);
        checkExists(database);
        startDatabaseNamedWithOptions(database, FBJHost.info(database).getProperty("options", ""));
    }

    public void startDatabaseNamedWithOptions(String database, String options) throws Exception
    {
        startDatabaseNamedWithOptions(database, options, "");
    }

    /**
     * starts a database with startup options; "-create -restore[=backup] [-rollforward=NO]" first
     * creates the database from a backup (the latest of the database's own when none is named)
     */
    public void startDatabaseNamedWithOptions(String database, String options, String password) throws Exception
    {
        FBJHost.checkHost(host);
        checkName(database);
        boolean create = false;
        String restore = null;
        StringBuffer startup = new StringBuffer();
        String[] tokens = tokens(options);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals("-create"))
                create = true;
            else if (tokens[i].equals("-restore") || tokens[i].startsWith("-restore="))
                restore = tokens[i].substring("-restore".length());
            else if (tokens[i].startsWith("-rollforward="))
                ; // the stand-in keeps no transaction logs: a restore ends at the backup
            else if (tokens[i].equals("-rlpriv"))
                ; // a create option, kept with the database since its creation
            else
                startup.append(startup.length() > 0 ? " " : "").append(tokens[i]);
        }
        if (!FBJHost.exists(database) && !create)
            throw new Exception("FBExec: there is no database named " + database + " on " + host);
        if (FBJHost.status(database) == FBJHost.RUNNING)
            throw new Exception("FBExec: the database " + database + " is already running on " + host);
        int port = choosePort(database, startup.toString());
        if (restore != null)
            restore(database, restore.startsWith("=") ? restore.substring(1) : latestBackup(database));
        else if (!FBJHost.exists(database))
            create(database, "");
        Properties p = FBJHost.info(database);
        p.setProperty("options", startup.toString());
        p.setProperty("port", String.valueOf(port));
        p.setProperty("status", String.valueOf(FBJHost.RUNNING));
        FBJHost.saveInfo(database, p);
    }

    public void createDatabaseNamed(String database) throws Exception
    {
        createDatabaseNamedWithOptions(database, "");
    }

    /**
     * creates a new, stopped database: "-create" replaces a stopped database of the same name,
     * "-rlpriv" asks for row level privileges, the other options are kept for its start
     */
    public void createDatabaseNamedWithOptions(String database, String options) throws Exception
    {
        FBJHost.checkHost(host);
        checkName(database);
        boolean unconditionally = false;
        String rlpriv = "";
        StringBuffer startup = new StringBuffer();
        String[] tokens = tokens(options);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals("-create"))
                unconditionally = true;
            else if (tokens[i].equals("-rlpriv"))
                rlpriv = "-rlpriv";
            else
                startup.append(startup.length() > 0 ? " " : "").append(tokens[i]);
        }
        if (FBJHost.exists(database)) {
            if (!unconditionally)
                throw new Exception("FBExec: a database named " + database + " already exists on " + host);
            checkStopped(database);
            deleteFiles(FBJHost.databaseDir(database));
        }
        create(database, rlpriv);
        Properties p = FBJHost.info(database);
        p.setProperty("options", startup.toString());
        FBJHost.saveInfo(database, p);
    }

    /** deletes a stopped database (its backups stay) */
    public void deleteDatabaseNamed(String database) throws Exception
    {
        FBJHost.checkHost(host);
        checkExists(database);
        checkStopped(database);
        deleteFiles(FBJHost.databaseDir(database));
        Properties autostart = load(autoStartFile());
        if (autostart.remove(database) != null)
            store(autoStartFile(), autostart, "FrontBase stand-in: autostart");
        FBJReplicatorHandler.replicatorFile(database).delete();
    }

    /** the options the database was last started with, and the create option -rlpriv */
    public String getOptionsForDatabaseNamed(String database) throws Exception
    {
        FBJHost.checkHost(host);
        checkExists(database);
        Properties p = FBJHost.info(database);
        String options = p.getProperty("options", "");
        String create = p.getProperty("createOptions", "");
        return create.length() == 0 ? options : options.length() == 0 ? create : options + " " + create;
    }

    public FBJAutoStartInfo getAutoStartInfo() throws Exception
    {
        FBJHost.checkHost(host);
        FBJAutoStartInfo info = new FBJAutoStartInfo();
        Properties p = load(autoStartFile());
        for (Iterator it = new TreeMap(p).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            info.addInfo((String)e.getKey(), (String)e.getValue());
        }
        return info;
    }

    /** keeps which databases start with the host, and with what options */
    public void setAutoStartInfo(FBJAutoStartInfo info, String host) throws Exception
    {
        FBJHost.checkHost(this.host);
        FBJHost.checkHost(host);
        Properties p = new Properties();
        for (Iterator it = info.databases().iterator(); it.hasNext(); ) {
            String database = (String)it.next();
            String options = info.getOptionsForDatabase(database);
            p.setProperty(database, options == null ? "" : options);
        }
        store(autoStartFile(), p, "FrontBase stand-in: autostart");
    }

    /** the database's backups: ({FILE_NAME = ...; SIZE = ...; FULL_PATH = ...; }, ...) */
    public String getBackups(String database, String password) throws Exception
    {
        FBJHost.checkHost(host);
        ArrayList list = new ArrayList();
        File[] files = backups(database);
        for (int i = 0; i < files.length; i++) {
            Map backup = new LinkedHashMap();
            backup.put("FILE_NAME", files[i].getName());
            backup.put("SIZE", String.valueOf(files[i].length()));
            backup.put("FULL_PATH", files[i].getAbsolutePath());
            list.add(backup);
        }
        return FBJPListText.array(list);
    }

    public void deleteBackup(String database, String file, String password) throws Exception
    {
        FBJHost.checkHost(host);
        File backup = new File(FBJHost.backupsDir(database), file);
        if (file.indexOf('/') >= 0 || file.indexOf('\\') >= 0 || !backup.isFile())
            throw new Exception("FBExec: there is no backup " + file + " of " + database + " on " + host);
        if (!backup.delete())
            throw new Exception("FBExec: could not delete the backup " + backup);
    }

    /** the replicators: count$database$status$database$status..., status 0 when stopped */
    public String getReplicators() throws Exception
    {
        FBJHost.checkHost(host);
        StringBuffer list = new StringBuffer();
        String[] files = FBJReplicatorHandler.replicatorsDir().list();
        int count = 0;
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (!files[i].endsWith(".properties"))
                    continue;
                String database = files[i].substring(0, files[i].length() - ".properties".length());
                Properties p = load(FBJReplicatorHandler.replicatorFile(database));
                list.append('$').append(database).append('$').append(p.getProperty("status", "0"));
                count++;
            }
        }
        return count + list.toString();
    }

    /** the host's licence facts, read from this machine's name, address and platform: no licence is held */
    public String getLicenseInfo() throws Exception
    {
        FBJHost.checkHost(host);
        InetAddress local = InetAddress.getLocalHost();
        Map info = new LinkedHashMap();
        info.put("TYPE", "IP ADDRESS");
        info.put("IP", address(local) + " (" + local.getHostName() + ")");
        info.put("MAC", "");
        info.put("VERSION", "FrontBase stand-in, " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " " + System.getProperty("os.arch"));
        info.put("KIND", "No licence");
        info.put("EXPIRATION", "None");
        info.put("LICENSED OPTIONS", new ArrayList());
        info.put("LICENSABLE OPTIONS", new ArrayList());
        return FBJPListText.dict(info);
    }

    public String licenseString() throws Exception
    {
        FBJHost.checkHost(host);
        throw new Exception("FBExec: no licence is held on " + host);
    }

    public void setLicenseString(String license) throws Exception
    {
        FBJHost.checkHost(host);
        throw new Exception("FBExec: licence refused: the FrontBase stand-in on " + host
            + " holds no licence and accepts none");
    }

    // the host's own files and rules

    static File autoStartFile()
    {
        return new File(FBJHost.stateDir(), "autostart.properties");
    }

    static Properties load(File file) throws IOException
    {
        Properties p = new Properties();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    static void store(File file, Properties p, String comment) throws IOException
    {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, comment);
        }
    }

    private static String[] tokens(String options)
    {
        options = options == null ? "" : options.trim();
        return options.length() == 0 ? new String[0] : options.split("\\s+");
    }

    private void checkName(String database) throws Exception
    {
        if (database == null || database.length() == 0 || database.startsWith(".")
            || database.indexOf('/') >= 0 || database.indexOf('\\') >= 0)
            throw new Exception("FBExec: \"" + database + "\" is not a valid database name");
    }

    private void checkExists(String database) throws Exception
    {
        if (!FBJHost.exists(database))
            throw new Exception("FBExec: there is no database named " + database + " on " + host);
    }

    private void checkStopped(String database) throws Exception
    {
        if (FBJHost.status(database) != FBJHost.STOPPED)
            throw new Exception("FBExec: the database " + database + " is running on " + host + "; stop it first");
    }

    /** the port of -port=N, or the lowest free one; no two running databases share a port */
    private int choosePort(String database, String options) throws Exception
    {
        String[] tokens = tokens(options);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith("-port=") && tokens[i].length() > "-port=".length()) {
                int port;
                try {
                    port = Integer.parseInt(tokens[i].substring("-port=".length()));
                } catch (NumberFormatException e) {
                    port = 0;
                }
                if (port <= 0 || port > 65535)
                    throw new Exception("FBExec: " + tokens[i] + " is not a valid port");
                String other = FBJHost.databaseOnPort(port);
                if (other != null && !other.equals(database))
                    throw new Exception("FBExec: port " + port + " is in use by the database " + other);
                return port;
            }
        }
        int port = FIRST_PORT;
        while (FBJHost.databaseOnPort(port) != null)
            port++;
        return port;
    }

    /** a new H2 database with the user _SYSTEM and an empty password, stopped */
    private void create(String database, String createOptions) throws Exception
    {
        FBJHost.databaseDir(database).mkdirs();
        DriverManager.getConnection(FBJHost.h2Url(database), "_SYSTEM", "").close();
        Properties p = new Properties();
        p.setProperty("status", String.valueOf(FBJHost.STOPPED));
        p.setProperty("createOptions", createOptions);
        FBJHost.saveInfo(database, p);
    }

    /** the database's files replaced by (or made from) a backup's copy; the database is stopped */
    private void restore(String database, String backup) throws Exception
    {
        File file = new File(backup);
        boolean valid = false;
        if (file.isFile()) {
            try (ZipFile zip = new ZipFile(file)) {
                valid = zip.stream().anyMatch(e -> e.getName().endsWith(".mv.db"));
            } catch (IOException e) {
            }
        }
        if (!valid)
            throw new Exception("FBExec: " + backup + " is not a backup");
        Properties p = FBJHost.info(database);
        File copy = new File(FBJHost.databasesDir(), "." + database + ".restore");
        deleteFiles(copy);
        copy.mkdirs();
        org.h2.tools.Restore.execute(file.getAbsolutePath(), copy.getAbsolutePath(), database);
        deleteFiles(FBJHost.databaseDir(database));
        if (!copy.renameTo(FBJHost.databaseDir(database)))
            throw new Exception("FBExec: could not restore " + database + " from " + backup);
        p.setProperty("status", String.valueOf(FBJHost.STOPPED));
        FBJHost.saveInfo(database, p);
    }

    private String latestBackup(String database) throws Exception
    {
        File[] files = backups(database);
        if (files.length == 0)
            throw new Exception("FBExec: there is no backup of " + database + " on " + host);
        return files[files.length - 1].getAbsolutePath();
    }

    /** the backups of a database, oldest first (their names hold the time they were written) */
    private static File[] backups(String database)
    {
        File[] files = FBJHost.backupsDir(database).listFiles();
        ArrayList list = new ArrayList();
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].isFile() && files[i].getName().startsWith("B_"))
                list.add(files[i]);
        Collections.sort(list);
        return (File[])list.toArray(new File[list.size()]);
    }

    private static void deleteFiles(File file)
    {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            deleteFiles(files[i]);
        file.delete();
    }

    /** this machine's first address that is not a loopback one */
    private static String address(InetAddress local)
    {
        try {
            for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                NetworkInterface ni = (NetworkInterface)e.nextElement();
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (Enumeration a = ni.getInetAddresses(); a.hasMoreElements(); ) {
                    InetAddress address = (InetAddress)a.nextElement();
                    if (address instanceof java.net.Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
        }
        return local.getHostAddress();
    }
}
