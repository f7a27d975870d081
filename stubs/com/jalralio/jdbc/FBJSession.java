/*
 * Part of the FrontBase stand-in: the session's FrontBase statements (extract database,
 * set describe transaction, set transaction ..., describe transaction, extract usage,
 * write backup ...), answered from the database's state.
 */
package com.jalralio.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class FBJSession
{
    static final String[] ISOLATIONS = { "SERIALIZABLE", "REPEATABLE READ", "READ COMMITTED", "READ UNCOMMITTED", "VERSIONED" };
    static final String[] LOCKINGS = { "PESSIMISTIC", "OPTIMISTIC", "DEFERRED" };

    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        String s = sql.trim().replaceAll("\\s+", " ");
        String lower = s.toLowerCase();
        if (lower.startsWith("set describe transaction ")) {
            String value = lower.substring("set describe transaction ".length()).trim();
            if (!value.equals("true") && !value.equals("false"))
                throw syntax(s);
            st.conn.describeTransaction = value.equals("true");
            st.updateCount = 0;
        } else if (lower.startsWith("set transaction ")) {
            setTransaction(st.conn, s.substring("set transaction ".length()));
            st.updateCount = 0;
        } else if (lower.equals("describe transaction"))
            st.message = st.conn.getTransactionInfo();
        else if (lower.equals("extract database"))
            st.message = FBJPListText.dict(extractDatabase(st));
        else if (lower.equals("extract usage"))
            st.message = FBJPListText.array(extractUsage(st));
        else if (lower.equals("write backup") || lower.startsWith("write backup "))
            st.message = writeBackup(st, s.substring("write backup".length()).trim());
        else
            return false;
        return true;
    }

    private static SQLException syntax(String sql)
    {
        return new SQLException("Exception 1: Syntax error in: " + sql, "42000");
    }

    /** set transaction isolation level X, locking Y, read write|read only: any of them, in any order */
    private static void setTransaction(FBJConnection conn, String items) throws SQLException
    {
        String isolation = null, locking = null, access = null;
        String[] parts = items.split(",");
        for (int i = 0; i < parts.length; i++) {
            String item = parts[i].trim().toUpperCase();
            if (item.startsWith("ISOLATION LEVEL ") && isolation == null)
                isolation = oneOf(item.substring("ISOLATION LEVEL ".length()), ISOLATIONS, items);
            else if (item.startsWith("LOCKING ") && locking == null)
                locking = oneOf(item.substring("LOCKING ".length()), LOCKINGS, items);
            else if ((item.equals("READ WRITE") || item.equals("READ ONLY")) && access == null)
                access = item;
            else
                throw syntax("set transaction " + items);
        }
        conn.setTransaction(isolation, locking, access);
    }

    private static String oneOf(String value, String[] values, String items) throws SQLException
    {
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(value))
                return value;
        throw syntax("set transaction " + items);
    }

    /** the database's facts, from its files and its H2 store */
    private static Map extractDatabase(FBJStatement st) throws SQLException
    {
        String database = st.conn.database;
        String version = st.conn.getMetaData().getDatabaseProductVersion();
        File dir = FBJHost.databaseDir(database);
        long size = 0;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].getName().startsWith(database + "."))
                size += files[i].length();
        org.h2.mvstore.MVStore store = ((org.h2.engine.SessionLocal)st.conn.getSession()).getDatabase().getStore().getMvStore();
        long created = org.h2.mvstore.DataUtils.readHexLong(store.getStoreHeader(), "created", 0);
        long started = Long.parseLong(FBJHost.info(database).getProperty("started", String.valueOf(System.currentTimeMillis())));
        Map info = new LinkedHashMap();
        info.put("DB FILE", store.getFileStore().getFileName());
        // FB VERSION and DB VERSION name the H2 engine that this stub runs on and its version,
        // where a FrontBase server reports its own release.
        info.put("FB VERSION", "FrontBase stand-in on H2 " + version);
        info.put("DB VERSION", "H2 " + version.split(" ")[0]);
        info.put("DB SIZE", String.valueOf(size));
        info.put("PORT", String.valueOf(FBJHost.port(database)));
        info.put("CREATED", String.valueOf(created / 1000));
        info.put("UPTIME", String.valueOf(Math.max(0, System.currentTimeMillis() - started) / 1000));
        info.put("ENCRYPTED", "NO");
        info.put("MODE", st.conn.getMetaData().isReadOnly() ? "READ ONLY" : "READ WRITE");
        info.put("PLATFORM", System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        return info;
    }

    /**
     * the database's sessions (agents) as H2 lists them, with the FrontBase session of each one that
     * a connection of this process holds; a session without one is a NULL session
     */
    private static List extractUsage(FBJStatement st) throws SQLException
    {
        List usage = new ArrayList();
        long now = System.currentTimeMillis();
        Statement h2 = st.conn.h2Statement();
        try {
            ResultSet rs = h2.executeQuery("SELECT SESSION_ID, USER_NAME, SESSION_STATE, SLEEP_SINCE,"
                + " CONTAINS_UNCOMMITTED, ISOLATION_LEVEL FROM INFORMATION_SCHEMA.SESSIONS ORDER BY SESSION_ID");
            while (rs.next()) {
                int id = rs.getInt(1);
                FBJConnection conn = FBJConnection.forSession(st.conn.database, id);
                Timestamp sleep = rs.getTimestamp(4);
                Map agent = new LinkedHashMap();
                agent.put("ACID", String.valueOf(id));
                agent.put("USER", rs.getString(2));
                agent.put("HOST", conn != null ? conn.host : "localhost");
                agent.put("SESSION", String.valueOf(id));
                agent.put("SYSTEM_USER", System.getProperty("user.name"));
                agent.put("BUSY", "RUNNING".equals(rs.getString(3)) ? "YES" : "NO");
                agent.put("ATIME", String.valueOf(sleep == null ? 0 : Math.max(0, now - sleep.getTime()) / 1000));
                if (conn != null) {
                    Map tinfo = conn.transactionInfo();
                    agent.put("HAST", tinfo.get("HAST"));
                    agent.put("AUTOC", tinfo.get("AUTO COMMIT"));
                    agent.put("CALLS", String.valueOf(conn.calls));
                    agent.put("TCOUNT", String.valueOf(conn.transactions));
                    if ("YES".equals(tinfo.get("HAST")))
                        agent.put("TTIME", String.valueOf(Math.max(0, now - conn.transactionStart) / 1000));
                    agent.put("tinfo", tinfo);
                } else {
                    Map tinfo = new LinkedHashMap();
                    tinfo.put("USER", rs.getString(2));
                    tinfo.put("SCHEMA", "<NULL session>");
                    tinfo.put("ISOLATION", rs.getString(6));
                    tinfo.put("LOCKING", "PESSIMISTIC");
                    tinfo.put("ACCESS", "READ WRITE");
                    agent.put("HAST", rs.getBoolean(5) ? "YES" : "NO");
                    agent.put("TCOUNT", "0");
                    agent.put("tinfo", tinfo);
                }
                usage.add(agent);
            }
            rs.close();
        } finally {
            h2.close();
        }
        return usage;
    }

    /**
     * write backup [to 'name'] [compressed]: H2's backup of the database into the database's
     * backups on its host (FBJHost.writeBackup: B_<date>-<time>, which FBExec lists and restores
     * from); a name given is kept after the date (B_<date>-<time>-name); without compressed the
     * archive's entries are stored, not deflated
     */
    private static String writeBackup(FBJStatement st, String rest) throws SQLException
    {
        String name = null;
        if (rest.toLowerCase().startsWith("to ")) {
            rest = rest.substring(3).trim();
            if (!rest.startsWith("'"))
                throw syntax("write backup to " + rest);
            int end = FBJSQL.closing(rest, 0);
            name = rest.substring(1, Math.max(1, end - 1)).replace("''", "'");
            rest = rest.substring(end).trim();
        }
        boolean compressed = rest.equalsIgnoreCase("compressed");
        if (!compressed && rest.length() > 0)
            throw syntax("write backup " + rest);
        Statement h2 = st.conn.h2Statement();
        File file;
        try {
            file = FBJHost.writeBackup(st.conn.database, h2);
        } finally {
            h2.close();
        }
        try {
            if (name != null) {
                name = new File(name.trim()).getName();
                File named = new File(file.getParentFile(), file.getName() + (name.length() > 0 ? "-" + name : ""));
                if (!file.renameTo(named))
                    throw new IOException("could not name the backup " + named);
                file = named;
            }
            if (!compressed)
                store(file);
        } catch (IOException e) {
            throw new SQLException("Exception 2: The backup could not be written: " + e.getMessage(), "58030");
        }
        return FBJPListText.quote(file.getAbsolutePath());
    }

    /** rewrites a backup archive with its entries stored, not deflated */
    private static void store(File file) throws IOException
    {
        File tmp = new File(file.getParentFile(), "." + file.getName() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            out.setLevel(0);
            byte[] buf = new byte[65536];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(e.getName()));
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                out.closeEntry();
            }
        }
        if (!file.delete() || !tmp.renameTo(file))
            throw new IOException("could not replace " + file);
    }

    /** stops an agent (an H2 session of the database): its work is cancelled, or the session is closed */
    static void stopAgent(FBJConnection conn, String pid, boolean busyCondition) throws SQLException
    {
        int id;
        try {
            id = Integer.parseInt(pid.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Exception 3: There is no agent " + pid + ".", "42000");
        }
        Statement h2 = conn.h2Statement();
        try {
            // Agents here are H2 sessions of this database rather than FrontBase server agents;
            // with busyCondition the session's running statement is cancelled, otherwise the whole
            // session is aborted.
            ResultSet rs = h2.executeQuery((busyCondition ? "CALL CANCEL_SESSION(" : "CALL ABORT_SESSION(") + id + ")");
            boolean found = rs.next() && rs.getBoolean(1);
            rs.close();
            if (!found && !busyCondition)
                throw new SQLException("Exception 3: There is no agent " + pid + ".", "42000");
        } finally {
            h2.close();
        }
    }
}
