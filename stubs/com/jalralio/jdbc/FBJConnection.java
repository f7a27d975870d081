/*
 * Stand-in for FrontBase's JDBC connection (the FrontBase driver is the maker's and cannot be
 * had): an H2 connection to the database's H2 file, with the FrontBase session that the manager
 * reads: the transaction settings (isolation, locking, access, commit mode, whether a transaction
 * is pending), the session time zone, the observers told of the transaction after each statement,
 * and the database's own calls (stop the database, set its password, write a BLOB or CLOB).
 */
package com.jalralio.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.TimeZone;

public class FBJConnection extends org.h2.jdbc.JdbcConnection
{
    final String database;
    final String host;
    private final String user;
    String isolation = "SERIALIZABLE";
    String locking = "PESSIMISTIC";
    String access = "READ WRITE";
    private boolean pending = false;
    private TimeZone timeZone = TimeZone.getDefault();
    /** set describe transaction: observers are told of the transaction after each statement */
    boolean describeTransaction = false;
    /** the H2 session of this connection (the agent id extract usage shows), its calls and transactions */
    final int sessionId;
    int calls = 0, transactions = 0;
    long transactionStart = 0;
    /** the open connections of this process, the ones extract usage finds by database and session */
    private static final List open = new ArrayList();
    private final Observable observers = new Observable() {
        public void notifyObservers(Object arg) { setChanged(); super.notifyObservers(arg); }
    };

    FBJConnection(String host, String database, String user, String password) throws SQLException
    {
        super(FBJHost.h2Url(database), new Properties(), user.toUpperCase(),
            password == null || password.length() == 0 ? "" : FBJPasswordDigest.digest(user.toUpperCase(), password), true);
        this.host = host;
        this.database = database;
        this.user = user.toUpperCase();
        Statement st = super.createStatement();
        FBJCatalog.install(st, this.user);
        java.sql.ResultSet rs = st.executeQuery("SELECT SESSION_ID()");
        rs.next();
        sessionId = rs.getInt(1);
        st.close();
        setTransaction(isolation, null, null);
        synchronized (open) {
            open.add(this);
        }
    }

    /** the open connection of this process to the database's H2 session, or null */
    static FBJConnection forSession(String database, int sessionId)
    {
        synchronized (open) {
            for (int i = 0; i < open.size(); i++) {
                FBJConnection c = (FBJConnection)open.get(i);
                if (c.database.equals(database) && c.sessionId == sessionId)
                    return c;
            }
        }
        return null;
    }

    public void close() throws SQLException
    {
        synchronized (open) {
            open.remove(this);
        }
        super.close();
    }

    /** a statement of H2's own on this session, for the stand-in's work */
    Statement h2Statement() throws SQLException
    {
        return super.createStatement();
    }

    /** the database's name: the catalog FrontBase connects to */
    public String getCatalog()
    {
        return database;
    }

    public Statement createStatement() throws SQLException
    {
        return new FBJStatement(this, super.createStatement());
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return new FBJDatabaseMetaData(this, super.getMetaData());
    }

    String getUserName()
    {
        return user;
    }

    public void addObserver(Observer o)
    {
        observers.addObserver(o);
    }

    /** the session's transaction, as the FBJPList text that the status panes read */
    public String getTransactionInfo()
    {
        return FBJPListText.dict(transactionInfo());
    }

    /** the session's transaction: whether one is pending, its settings, the session's user, schema and time zone */
    Map transactionInfo()
    {
        String schema = "";
        try {
            schema = getSchema();
        } catch (SQLException e) {
        }
        Map info = new LinkedHashMap();
        info.put("HAST", pending ? "YES" : "NO");
        info.put("ISOLATION", isolation);
        info.put("LOCKING", locking);
        info.put("ACCESS", access);
        info.put("AUTO COMMIT", getAutoCommitQuietly() ? "YES" : "NO");
        info.put("USER", user);
        info.put("SCHEMA", schema);
        info.put("TIME ZONE", timeZone.getID());
        return info;
    }

    /** the transaction settings of set transaction; the isolation level is H2's too (VERSIONED is its SNAPSHOT) */
    void setTransaction(String isolation, String locking, String access) throws SQLException
    {
        if (isolation != null) {
            int level = isolation.equals("READ UNCOMMITTED") ? TRANSACTION_READ_UNCOMMITTED
                : isolation.equals("READ COMMITTED") ? TRANSACTION_READ_COMMITTED
                : isolation.equals("REPEATABLE READ") ? TRANSACTION_REPEATABLE_READ
                : isolation.equals("VERSIONED") ? org.h2.engine.Constants.TRANSACTION_SNAPSHOT : TRANSACTION_SERIALIZABLE;
            super.setTransactionIsolation(level);
            this.isolation = isolation;
        }
        if (locking != null)
            this.locking = locking;
        if (access != null)
            this.access = access;
    }

    private boolean getAutoCommitQuietly()
    {
        try {
            return getAutoCommit();
        } catch (SQLException e) {
            return true;
        }
    }

    /** a read only transaction refuses what would change the database */
    void checkAccess(String sql) throws SQLException
    {
        String word = sql.trim().split("\\s+")[0].toLowerCase();
        if (access.equalsIgnoreCase("READ ONLY") && (word.equals("insert") || word.equals("update")
            || word.equals("delete") || word.equals("create") || word.equals("drop") || word.equals("alter")
            || word.equals("grant") || word.equals("revoke")))
            throw new SQLException("Exception 163: The transaction is READ ONLY.", "25006");
    }

    /** after each statement: a transaction is pending until commit or rollback, and observers are told */
    void statementDone(String sql)
    {
        String word = sql.trim().split("\\s+")[0].toLowerCase();
        boolean session = word.equals("set") || word.equals("describe") || word.equals("extract") || word.equals("write");
        if (word.equals("drop"))
            FBJRoutines.dropped(this);
        calls++;
        if (word.equals("commit") || word.equals("rollback")) {
            if (pending)
                transactions++;
            pending = false;
        } else if (!session && !getAutoCommitQuietly()) {
            if (!pending)
                transactionStart = System.currentTimeMillis();
            pending = true;
        } else if (!session)
            transactions++;
        told();
    }

    /** observers are told of the transaction when the session describes it (set describe transaction true) */
    private void told()
    {
        if (describeTransaction)
            observers.notifyObservers(getTransactionInfo());
    }

    public void commit() throws SQLException
    {
        super.commit();
        statementDone("commit");
    }

    public void rollback() throws SQLException
    {
        super.rollback();
        statementDone("rollback");
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        if (autoCommit && pending)
            transactions++;
        super.setAutoCommit(autoCommit);
        if (autoCommit)
            pending = false;
        told();
    }

    public TimeZone getSessionTimeZone()
    {
        return timeZone;
    }

    public void setSessionTimeZone(TimeZone zone) throws SQLException
    {
        Statement st = super.createStatement();
        st.execute("SET TIME ZONE '" + zone.getID().replace("'", "''") + "'");
        st.close();
        timeZone = zone;
        told();
    }

    /** stops the database this connection is connected to */
    public void stopDatabase() throws SQLException
    {
        try {
            FBJHost.setStatus(database, FBJHost.STOPPED);
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
        Statement st = super.createStatement();
        st.execute("SHUTDOWN");
    }

    /** sets the password asked for when connecting to the database (an empty one asks for none) */
    public void setDatabasePassword(String password) throws SQLException
    {
        try {
            Properties p = FBJHost.info(database);
            p.setProperty("dbpasswd", password == null ? "" : password);
            FBJHost.saveInfo(database, p);
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
    }

    /** the CLOB's text, as the literal that an insert or update writes */
    public String writeCLOB(String text)
    {
        return "'" + text.replace("'", "''") + "'";
    }

    /** the BLOB's bytes, as the literal that an insert or update writes */
    public String writeBLOB(InputStream in, int length) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(length);
        byte[] buf = new byte[8192];
        for (int n; bytes.size() < length && (n = in.read(buf)) > 0; )
            bytes.write(buf, 0, n);
        StringBuilder hex = new StringBuilder("X'");
        byte[] b = bytes.toByteArray();
        for (int i = 0; i < b.length; i++)
            hex.append(String.format("%02X", b[i] & 0xff));
        return hex.append("'").toString();
    }

    public void stopAgent(String pid) throws SQLException
    {
        FBJSession.stopAgent(this, pid, false);
    }

    public void stopAgentsBusyCondition(String pid) throws SQLException
    {
        FBJSession.stopAgent(this, pid, true);
    }
}
