/*
 * Wraps one database connection for the manager UI: it opens the connection, runs every SQL call
 * through a shared default statement or a new one, times each call and writes it to an optional
 * SQL log pane. Setup in init must run in order: driver load, connection, default statement,
 * timer, database info query, then transaction settings from the preferences. Result sets from
 * queries are kept in pendingResults until the caller closes them or the connection reports that
 * an open transaction has ended. It also observes the connection and offers a dialog-driven switch
 * to a serializable, pessimistic, read-write transaction before schema changes.
 */
package com.jalralio.manager.util;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.jdbc.FBJStatement;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.Component;
import java.net.InetAddress;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.text.StyledDocument;

public class FBJSharedConnection implements Observer, FBJConstants {

	private FBJConnection connection;
	private FBJStatement statement;
	private FBJTextPane sqlLog;
	private String database, host, user;
    private StyledDocument doc;
	private Vector dataTypes;
    /**
     * Result sets handed out by the query methods that are still open; each is closed either by
     * closeResultSet or in bulk by clearPendingResults.
     */
    private Vector pendingResults = new Vector();
    private String lastTransactionStatus = "";
    /**
     * True while the last observer notification reported an open transaction; cleared once a later
     * notification reports none.
     */
    private boolean transactionIsPending = false;
    private boolean isLocalHost;
    private FBJPList info;
    private FBJTimer execTimer;

	/**
	 * Takes host, database name and port mode from the entry and delegates to init.
	 */
	public FBJSharedConnection(FBJDatabaseEntry ent, String username, String password, String databasePass)
        throws Exception {
		init(ent.getHost(), ent.getDatabase(), username, password, databasePass,
                ent.usingPort());
	}

    public FBJSharedConnection(String host, String database, String username, String password, String databasePass,
            boolean usePort) throws Exception {
        init(host, database, username, password, databasePass, usePort);
    }

    private void init(String tempHost, String tempDatabase, String username, String password, String databasePass,
            boolean usePort) throws Exception {

        host = tempHost;
        user = username;

        // Loads the driver class by name so DriverManager can resolve the connection URL built
        // below.
        Class.forName("com.jalralio.jdbc.FBJDriver");

        connection = (FBJConnection)DriverManager.getConnection(getConnectionString(tempHost, tempDatabase, databasePass, usePort), username, password);

        statement = createStatement();

        // The timer must exist before getInformation, since executeQuery starts and stops it.
        execTimer = new FBJTimer();

        // Runs through executeQuery, which logs through doc; no log pane is attached yet, so
        // addToSqlLog swallows the resulting exception and nothing is logged.
        getInformation();

        statement.execute("set describe transaction true;");

        String iso = FBJManager.prefs.getIsolationLevel();
        String lck = FBJManager.prefs.getLockingDiscipline();
        String upt = FBJManager.prefs.getUpdatability();

        // With preference values "serializable", "pessimistic" and "read write" this builds "set
        // transaction isolation level serializable, locking pessimistic, read write;".
        String transactionSQL = "set transaction isolation level " + iso + ", locking " + lck + ", " + upt + ";";
        statement.executeUpdate(transactionSQL);

        // Only the exact preference text "Auto Commit" turns auto-commit on; any other mode leaves
        // it off.
        boolean autoCommit = FBJManager.prefs.getCommitMode().equals("Auto Commit");

        connection.setAutoCommit(autoCommit);

        // Registered last, so update only sees notifications sent after the connection is fully
        // set up.
        connection.addObserver(this);

        setIsLocalHost();
    }

	/**return the JDBC connection string*/
	public static String getConnectionString(String host, String database, String databasePass, boolean usePort)
	{
        String connection;

        // With host "h" and database "d", usePort gives "h:d" after the scheme and slashes,
        // otherwise "h/d"; a non-empty databasePass "p" then appends "/dbpasswd=p".
        if(usePort)
            connection = "jdbc:frontbase://"+host+":"+database;
        else
            connection = "jdbc:frontbase://"+host+"/"+database;

        if(databasePass != null && !databasePass.equals(""))
            connection += "/dbpasswd="+databasePass;

        return connection;
	}

    /**
     * The connection sends a property-list string; null arguments carry no state and are ignored.
     */
    public void update(Observable o, Object arg) {
        if(arg == null)
            return;

        FBJPList p = new FBJPList((String)arg);

        // once a pending transaction has ended, the open result sets are closed
        if(p.valueForKey("HAST").toString().equals("YES"))
            transactionIsPending = true;
        else {
            // Result sets are closed only on the first "no transaction" notice that follows an
            // open one, so repeated closed notices do nothing.
            if(transactionIsPending) {
                    clearPendingResults();
                transactionIsPending = false;
            }
        }
    }

    /**
     * A failing close is printed and skipped, so the rest are still closed and the list is always
     * emptied.
     */
    private void clearPendingResults() {
        if(pendingResults != null) {
            for(int i=0;i<pendingResults.size();i++) {
                ResultSet set = (ResultSet)pendingResults.elementAt(i);
                try {
                    set.close();
                }catch(Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            pendingResults.removeAllElements();
        }
    }

    /**
     * Reads the database description from the statement's message after the query, not from the
     * result set, and keeps it for getDBFile.
     */
    private void getInformation() throws Exception {
    	executeQuery("extract database");
    	info = new FBJPList(getStatement().getMessage());
    }

    /**
     * The set is dropped from tracking even when close throws.
     */
    public void closeResultSet(ResultSet set) {
        try {
            set.close();
        }catch(Exception e) {
            System.out.println(e.getMessage());
        }

        pendingResults.remove(set);
    }

	public FBJStatement createStatement() throws Exception
	{
    	// Each call creates a new statement; only the one from init is kept as the shared default.
    	return (FBJStatement)connection.createStatement();
	}

    public String getDBFile() {
        return info.valueForKey("DB FILE").toString();
    }

    /**
     * For "C:\dbs\Sales.fb" or "/dbs/Sales.fb" the later of the two separator positions is used
     * and the text up to the first dot after it gives "Sales". With no dot after that separator,
     * indexOf returns -1 and substring throws.
     */
    public String getDatabaseName() {
        String dbFile = getDBFile();
        int lastSlash1 = dbFile.lastIndexOf("\\");
        int lastSlash2 = dbFile.lastIndexOf("/");

        int lastSlash = lastSlash1;

        if(lastSlash2 > lastSlash1)
            lastSlash = lastSlash2;

        String dbName = dbFile.substring(lastSlash + 1, dbFile.indexOf(".", lastSlash));

        return dbName;
    }

	public String getHostName()
	{
		return host;
	}

	public String getUserName()
	{
		return user;
	}

	public FBJConnection getConnection()
	{
		return connection;
	}

	public FBJStatement getStatement()
	{
		return statement;
	}

	/**
	 * Returns an empty string when the metadata lookup fails.
	 */
	public String getCurrentSchema()
	{
    	try{
    	return ((FBJDatabaseMetaData) getConnection().getMetaData()).getCurrentSchema();
		}catch(Exception e){e.printStackTrace();System.out.println(e.getMessage());return "";}

	}

	public Vector getDataTypes()
	{
		return dataTypes;
	}

	/**
	 * Must be called before anything is logged; until then doc is null and addToSqlLog drops every
	 * entry.
	 */
	public void setSQLLog(FBJTextPane log)
	{
		this.sqlLog = log;
        doc = sqlLog.getStyledDocument();
	}

    /**
     * The attribute names a style defined in the log document, such as "regular" or "error".
     */
    private void addToSqlLog(String s, String attribute) {
        try {
            doc.insertString(doc.getLength(), s, doc.getStyle(attribute));
        }catch(Exception e) {}
    }

    /**
     * Walks the chained SQLExceptions one message per line, turning each backslash-quote pair into
     * a plain quote, and logs the block between rule lines under the "error" style. Non-SQL
     * exceptions give an empty string and no log entry.
     */
    public String formatSQLException(Exception e){
    	StringBuffer buffer = new StringBuffer();

    	if(e != null && e instanceof SQLException){
    	    SQLException excp = (SQLException) e;
	    	while (excp != null){
	    		buffer.append(excp.getMessage().replaceAll("\\\\\\\"", "\\\"") + "\n");
	    		excp = excp.getNextException();
    		}

            addToSqlLog("================\n" +
            buffer.toString() + "\n" +
            "================\n"
            , "error");
	    }

		return buffer.toString();
	}

	public void commit() throws Exception {
		addToSqlLog("commit;\n", "regular");
		connection.commit();
	}

	public void rollback() throws Exception {
		addToSqlLog("rollback;\n", "regular");
		connection.rollback();
	}

	/**
	 * Uses the shared statement, so running another query on it may close a set returned earlier;
	 * the query is logged with its time whether it succeeds or fails.
	 */
	public ResultSet executeQuery(String query) throws Exception{
    	ResultSet set = null;

    	try{
            execTimer.start();
	    	set = statement.executeQuery(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

            if(set != null)
                pendingResults.add(set);

	    	return set;
    	}catch(Exception e){
            execTimer.stop();
            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

    		throw e;
    	}
	}

	/**
	 * Runs on a new statement so the returned set can stay open while the shared statement runs
	 * other queries.
	 */
	public ResultSet executeConcurrentQuery(String query) throws Exception{
    	ResultSet set = null;

        FBJStatement tempStatement = createStatement();

    	try{
            execTimer.start();
	    	set = tempStatement.executeQuery(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

            if(set != null)
                pendingResults.add(set);

	    	return set;
    	}catch(Exception e){
            execTimer.stop();
            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

    		throw e;
    	}
	}

    public int getFetchSize() throws Exception {
        return statement.getFetchSize();
    }

	/**
	 * Same as executeQuery but returns null on failure after logging the error text.
	 */
	public ResultSet executeQueryAndCatch(String query) {
    	ResultSet set = null;

    	try{
            execTimer.start();
	    	set = statement.executeQuery(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

            if(set != null)
                pendingResults.add(set);

	    	return set;
    	}catch(Exception e){
            execTimer.stop();
            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

    		formatSQLException(e);
            return null;
    	}
	}

	/**
	 * Returns the update count; failures are logged with their time and rethrown.
	 */
	public int executeUpdate(String query) throws Exception {
    	int val = 0;

    	try{
            execTimer.start();
	    	val = statement.executeUpdate(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

    		return val;
    	}catch(Exception e){
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

   			val = -1;
    		throw e;
    	}
	}

    /**
     * Returns -1 on failure after logging the error, otherwise the update count.
     */
    public int executeUpdateAndCatch(String query) {
    	int val = 0;

    	try {
            execTimer.start();
	    	val = statement.executeUpdate(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");
		}catch(Exception e){
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

    		formatSQLException(e);
   			val = -1;
    	}

    	return val;
	}

    public ResultSet executeConcurrent(String query) throws Exception {
    	return executeConcurrent(createStatement(), query);
    }

	/**
	 * Applies the fetch limit from the preferences before running, and uses execute so any
	 * statement kind is accepted; the result is null when it produced no result set.
	 */
	public ResultSet executeConcurrent(FBJStatement concurrentStatement,  String query) throws Exception {
        ResultSet set = null;

        concurrentStatement.setFetchSize(FBJManager.prefs.getFetchLimit());

        try{
            execTimer.start();
            concurrentStatement.execute(query);
            set = concurrentStatement.getResultSet();
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

            if(set != null)
                pendingResults.add(set);

            return set;
        }catch(Exception e){
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");
            throw e;
        }
	}

	/**
	 * Returns whether the first result is a result set; failures are logged and rethrown.
	 */
	public boolean execute(String query) throws Exception {
		boolean val = false;

		try {
            execTimer.start();
			val = statement.execute(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

			return val;
		} catch(Exception e) {
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

            throw e;
		}
	}

	/**
	 * Returns false on failure, the same value as a successful statement without a result set, so
	 * callers cannot tell the two apart from the result.
	 */
	public boolean executeAndCatch(String query){
		boolean val = false;

		try {
            execTimer.start();
			val = statement.execute(query);
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");
		}catch(Exception e){
            execTimer.stop();

            addToSqlLog(query+ " -- " + getExecutionTime() + "\n", "regular");

			formatSQLException(e);
		}

		return val;
	}

	/**
	 * Returns 0 when the transaction already is serializable, pessimistic and read-write or was
	 * switched to it, 1 when the user cancels, and -1 for an unknown type or a failed commit,
	 * rollback or switch.
	 */
	public int promptForTransactionChange(JFrame frame, int type) {
        FBJPList results = new FBJPList(connection.getTransactionInfo());

        String iso = results.valueForKey("ISOLATION").toString();
        String lck = results.valueForKey("LOCKING").toString();
        String acc = results.valueForKey("ACCESS").toString();

        if(iso.equals("SERIALIZABLE") &&
           lck.equals("PESSIMISTIC") &&
           acc.equals("READ WRITE")
           ) {
            return 0;
        }else {
            Object[] args = new Object[1];

			// Each type 0 to 15 picks the verb phrase that the dialog inserts into its message,
			// for example type 3 gives "drop the primary key constraint of".
			switch(type) {
				case 0:
					args[0] = "edit the columns of";
					break;
				case 1:
					args[0] = "drop the columns of";
					break;
				case 2:
					args[0] = "create the primary key constraint of";
					break;
				case 3:
					args[0] = "drop the primary key constraint of";
					break;
				case 4:
					args[0] = "create a unique constraint for";
					break;
				case 5:
					args[0] = "drop the unique constraints of";
					break;
				case 6:
					args[0] = "create a check constraint for";
					break;
				case 7:
					args[0] = "drop the check constraints of";
					break;
				case 8:
					args[0] = "create a foreign key constraint of";
					break;
				case 9:
					args[0] = "drop the foreign key constraints of";
					break;
				case 10:
					args[0] = "change the index mode of";
					break;
				case 11:
					args[0] = "create an index of";
					break;
				case 12:
					args[0] = "drop an index of";
					break;
				case 13:
					args[0] = "create a full text index of";
					break;
				case 14:
					args[0] = "create";
					break;
				case 15:
					args[0] = "drop";
					break;
				default:
					return -1;
			}

			Object ans;

			FBJMessageDialog dialog = new FBJMessageDialog(frame, 16, args);

            ans = dialog.getValue();

            if(ans.equals("Cancel"))
                return 1;

            executeAndCatch("describe transaction");

            // When the fetched transaction info shows an open transaction, the user has to commit
            // or roll back before the isolation level is changed.
            if(results.valueForKey("HAST").toString().equals("YES")) {
				dialog = new FBJMessageDialog(frame, 17, args);

                ans = dialog.getValue();

                if(ans.equals("Cancel"))
                    return 1;

                try {
                    if(ans.equals("Commit"))
                        execute("COMMIT;");
                    else
                    if(ans.equals("Rollback"))
                        execute("ROLLBACK;");
                }catch(Exception e) {
                    formatSQLException(e);
                    return -1;
                }
            }

            try {
                execute("set transaction isolation level serializable, locking pessimistic, read write;");
            }catch(Exception e) {
                formatSQLException(e);
                return -1;
            }
        }

        return 0;
	}

    /**
     * Only SQL exceptions open a dialog, whose text is the message followed by the formatted
     * chain; other exceptions are printed to standard output.
     */
    public void showErrorDialog(Component parent, Exception e, String message) {
        if(e instanceof SQLException)
            new FBJErrorDialog(parent, message + "\n\n" + formatSQLException(e), 0);
        else
            System.out.println(e.getMessage());
    }

    public void showErrorDialog(Component parent, Exception e, int type) {
        if(e instanceof SQLException)
            new FBJErrorDialog(parent, formatSQLException(e), type);
        else
            System.out.println(e.getMessage());
    }

    public boolean isLocalHost() {
        return isLocalHost;
    }

    public String getExecutionTime() {
        return execTimer.toString();
    }

    public String getMetaExecutionTime(FBJStatement st) {
            return "";
    }

    public void stopAgent(String pid) throws Exception {
        connection.stopAgent(pid);
    }

    public void stopAgentsBusyCondition(String pid) throws Exception {
        connection.stopAgentsBusyCondition(pid);
    }

    private void setIsLocalHost() {
        isLocalHost = false;

        if(!(host.compareToIgnoreCase("localhost") == 0 || host.equals("127.0.0.1"))) {
            try {
                InetAddress localhost = InetAddress.getLocalHost();

                InetAddress[] addrs = InetAddress.getAllByName(host);

                for(int i=0;i<addrs.length;i++) {
                    InetAddress addy = addrs[i];
                    if(addy.equals(localhost)) {
                        isLocalHost = true;
                        break;
                    }
                }
            }catch(Exception e) {
                System.out.println(e.getMessage());
                return;
            }
        }else {
            isLocalHost = true;
        }
    }
}
