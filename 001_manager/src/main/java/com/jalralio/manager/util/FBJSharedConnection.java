/*
 * Wraps one JDBC connection and its default statement for the manager. It writes every SQL string
 * it runs to an optional styled log pane and tracks the result sets it hands out. init loads the
 * driver, connects, and applies the isolation, locking, updatability and commit mode from
 * FBJManager.prefs. It then registers as an observer of the connection. Every non-null result set
 * from the query methods goes into pendingResults. update closes them all when the observed
 * transaction status turns from pending to not pending, and closeResultSet drops a single one
 * earlier. Until setSQLLog is called, logging fails inside addToSqlLog, the error is swallowed,
 * and nothing is recorded.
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
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class FBJSharedConnection implements Observer, FBJConstants
{

    private FBJConnection connection;
    private FBJStatement statement;
    private JTextPane sqlLog;
    private String database;
    private String host;
    private String user;
    private StyledDocument doc;
    private Vector dataTypes;
    /**
     * The result sets handed out so far and not yet closed, either one at a time by closeResultSet
     * or all at once by clearPendingResults.
     */
    private Vector pendingResults = new Vector();
    private String lastTransactionStatus = "";
    /**
     * Set when an observed notification reports HAST as YES; it stays set until a later
     * notification reports another value.
     */
    private boolean transactionIsPending = false;
    /**
     * Computed once at the end of init from the host name.
     */
    private boolean isLocalHost;

    /**
     * upass is passed to the driver as the user and stored as the user name. dpass is the
     * password, and databasePass goes into the URL.
     */
    public FBJSharedConnection( FBJDatabaseEntry entry, String upass
                        , String dpass, String databasePass) throws Exception
    {
          init( entry.getHost(), entry.getDatabase(), upass, dpass
                    , databasePass, entry.usingPort());
    }

    public FBJSharedConnection(String host, String database, String upass
                        , String dpass, String databasePass, boolean usingPort )
                         throws Exception
    {
        init( host, database, upass, dpass, databasePass, usingPort );
    }

    private void init(String host, String database, String upass
                    , String dpass, String databasePass, boolean usingPort )
                         throws Exception
    {
        this.host = host;
        this.user = upass;
        // Loading the driver class lets DriverManager find it for the URL built below.
        Class.forName("com.jalralio.jdbc.FBJDriver");
        connection = (FBJConnection)DriverManager.getConnection(
                    getConnectionString(host, database, databasePass, usingPort)
                    , upass, dpass );
        // The database name is read back from the live connection's catalog rather than taken from
        // the argument.
        this.database = connection.getCatalog();
        statement = createStatement();
        statement.execute("set describe transaction true;");

        // Example: the preferences produce "set transaction isolation level <isolation>, locking
        // <discipline>, <updatability>;" which runs on the shared statement.
        String isolation = "set transaction isolation level " +
                FBJManager.prefs.getIsolationLevel() +
                ", locking " + FBJManager.prefs.getLockingDiscipline()
                + ", " + FBJManager.prefs.getUpdatability() + ";";
        statement.executeUpdate(isolation);
        // Auto-commit is on only when the preference is exactly "Auto Commit"; any other value
        // leaves commits manual.
        connection.setAutoCommit(
                    FBJManager.prefs.getCommitMode().equals("Auto Commit"));
        // From here on, update receives the connection's notifications.
        connection.addObserver(this);

        setIsLocalHost();

    }

    /**
     * Example: host db1 and name sales give "//db1:sales" after the scheme when usingPort is true,
     * and "//db1/sales" when it is false. A non-empty dPass p then adds "/dbpasswd=p"; a null or
     * empty dPass adds nothing.
     */
    public static String getConnectionString(String host, String dbName, String dPass
                                    , boolean usingPort){
        String s;
        if(usingPort){
            s = "jdbc:frontbase://" + host + ":" + dbName;
        }else{
            s = "jdbc:frontbase://" + host + "/" + dbName;
        }

        if(dPass != null && !dPass.equals(""))
            s = s + "/dbpasswd=" + dPass;

        return s;

    }

    /**
     * arg is parsed as FBJPList text and a null arg is ignored. A HAST of YES marks a transaction
     * as pending. The first other value after that closes every tracked result set and clears the
     * flag.
     */
    public void update(Observable obj, Object arg){
        if(arg != null){
            String hast = new FBJPList((String) arg).valueForKey("HAST").toString();

            if(hast.equals("YES"))
                transactionIsPending = true;
            else if(transactionIsPending){
                clearPendingResults();
                transactionIsPending = false;
            }


        }

    }

    
    /**
     * A failed close is printed and the loop moves on, so one bad result set does not stop the
     * others from closing. The list is emptied at the end in every case.
     */
    private void clearPendingResults(){

        if(pendingResults != null){
            ResultSet rs;
            for(int i=0; i < pendingResults.size(); i++){
                rs = (ResultSet) pendingResults.elementAt(i);
                try{
                    rs.close();
                } catch (Exception e){

                    System.out.println(e.getMessage());
                }
            }
            pendingResults.removeAllElements();
        }
    }

    /**
     * The result set leaves the tracking list even when close throws.
     */
    public void closeResultSet(ResultSet rs){
        try{
            rs.close();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
        pendingResults.remove(rs);        
    }
    

    /**
     * Each call makes a new statement, separate from the shared one that init creates.
     */
    public FBJStatement createStatement() throws Exception{
        return (FBJStatement)connection.createStatement();
        
    }

    public String getDatabaseName(){
        return this.database;
    }
    
    public String getHostName(){
        return this.host;
    }
    
    public String getUserName(){
        return this.user;
    }
    
    public FBJConnection getConnection(){
        return this.connection;
    }

    public FBJStatement getStatement(){
        return this.statement;
    }

    /**
     * Any failure is printed and turned into an empty string, so callers never see an exception
     * here.
     */
    public String getCurrentSchema(){
        try{
            FBJDatabaseMetaData dmd =
                            (FBJDatabaseMetaData)connection.getMetaData();
            return dmd.getCurrentSchema();
        }catch (Exception e){
            e.printStackTrace();
            System.out.println(e.getMessage());
            return "";
        }
    }

    public Vector getDataTypes(){
        return dataTypes;
    }

    public void setSQLLog(JTextPane sqlLog){
        this.sqlLog = sqlLog;
        doc = this.sqlLog.getStyledDocument();
    }

    /**
     * Appends at the end of the pane using the named style ("regular" or "error"). Every exception
     * is ignored, including the one raised before setSQLLog has run.
     */
    private void addToSqlLog(String s, String type){
        try{
            doc.insertString(doc.getLength(), s, doc.getStyle(type));
        }catch(Exception e){
        }
    }

    /**
     * Walks the getNextException chain and writes one message per line. The whole block goes to
     * the log in the "error" style between separator lines. A null or non-SQL exception returns an
     * empty string and logs nothing.
     */
    public String formatSQLException(Exception e) {
        StringBuffer sb = new StringBuffer();
            
        if (e != null && e instanceof SQLException ){
            SQLException sqlEx = (SQLException) e ;
            while (sqlEx != null) {
                //turn each \" into a plain "
                sb.append(sqlEx.getMessage()
                        .replaceAll("\\\\\\\"", "\\\"")
                        + "\n");
                sqlEx = sqlEx.getNextException();
            }
            addToSqlLog("================\n" + sb.toString() + "\n" + 
                        "================\n", "error");
        }
        return sb.toString();
    }

    public void commit() throws Exception{
        addToSqlLog("commit;\n", "regular");
        connection.commit();
    }

    public void rollback() throws Exception{
        addToSqlLog("rollback;\n", "regular");
        connection.rollback();
    }

    /**
     * Uses the shared statement, so running another query through it can close the previous result
     * set under the usual JDBC rule of one open result per statement.
     */
    public ResultSet executeQuery(String sql) throws Exception{
        addToSqlLog(sql + "\n", "regular");

        ResultSet rs = statement.executeQuery(sql);
        if (rs != null)
            pendingResults.add(rs);

        return rs;
    }

    /**
     * A fresh statement keeps this result set apart from the shared statement, and its fetch size
     * comes from the preferences.
     */
    public ResultSet executeConcurrentQuery(String sql) throws Exception{
        addToSqlLog(sql + "\n", "regular");

        FBJStatement statement = createStatement();

        statement.setFetchSize(FBJManager.prefs.getFetchLimit());

        ResultSet rs = statement.executeQuery(sql);
        if (rs != null)
            pendingResults.add(rs);

        return rs;
    }

    public int getFetchSize() throws Exception{
        return statement.getFetchSize();
    }

    /**
     * The SQL is logged before it runs. On failure the error is logged and null is returned
     * instead of throwing.
     */
    public ResultSet executeQueryAndCatch(String sql){
        try{
            addToSqlLog(sql + "\n", "regular");

            ResultSet rs = statement.executeQuery(sql);
            if (rs != null)
                pendingResults.add(rs);

            return rs;
        }catch (Exception e) {
            formatSQLException(e);
            return null;
        }
    }

    public int executeUpdate(String sql) throws Exception{
        addToSqlLog(sql + "\n", "regular");
        return statement.executeUpdate(sql);
    }

    /**
     * Returns -1 on failure, which cannot be confused with a real update count because those are
     * never negative.
     */
    public int executeUpdateAndCatch(String sql) {
        try{
            addToSqlLog(sql + "\n", "regular");
            return statement.executeUpdate(sql);
        }catch (Exception e) {
            formatSQLException(e);
            return -1;
        }
    }

    /**
     * execute returns true only when the first result is a result set. For updates and other
     * statements this returns null.
     */
    public ResultSet executeConcurrent(String sql) throws Exception{

        ResultSet rs = null;
        addToSqlLog(sql + "\n", "regular");

        FBJStatement statement = createStatement();

        statement.setFetchSize(FBJManager.prefs.getFetchLimit());

        if(statement.execute(sql)){
            rs = statement.getResultSet();
            if (rs != null)
                pendingResults.add(rs);      
        }
  
        return rs;
    }

    
    /**
     * The caller's statement gets its fetch size overwritten with the preference value before the
     * SQL runs.
     */
    public ResultSet executeConcurrent(FBJStatement statement, String sql)
                               throws Exception{

        ResultSet rs = null;
        addToSqlLog(sql + "\n", "regular");

        statement.setFetchSize(FBJManager.prefs.getFetchLimit());
        if(statement.execute(sql)){
            rs = statement.getResultSet();
            if (rs != null)
                pendingResults.add(rs);      
        }
        
        
        
        return rs;
    }
    

    public boolean execute(String sql) throws Exception{
        addToSqlLog(sql + "\n", "regular");

        return statement.execute(sql);
    }

    /**
     * Returns false both on failure and on a successful statement with no result set.
     */
    public boolean executeAndCatch(String sql) {
        try{
            addToSqlLog(sql + "\n", "regular");
            return statement.execute(sql);
        }catch (Exception e) {
            formatSQLException(e);
            return false;
        }
    }
    
    /**
     * Returns 0 without any dialog when the transaction is already SERIALIZABLE, PESSIMISTIC and
     * READ WRITE. Otherwise action 0 to 15 picks the phrase shown in the dialog, and any other
     * action returns -1 before a dialog appears. The result is 1 on Cancel, -1 if a statement
     * fails, and 0 once the settings are switched. Example: action 3 with another isolation level
     * shows "drop the primary key constraint of".
     */
    public int promptForTransactionChange(JFrame f, int action){
        FBJPList pl = new FBJPList(connection.getTransactionInfo());
        String is = pl.valueForKey("ISOLATION").toString();
        String lck = pl.valueForKey("LOCKING").toString();
        String access = pl.valueForKey("ACCESS").toString();

        if(!is.equals("SERIALIZABLE")
        || !lck.equals("PESSIMISTIC")
        || !access.equals("READ WRITE"))
        {            
            Object[] s = new Object[1];
            switch(action){
                case 0:
                    s[0] = "edit the columns of";
                    break;
                case 1: 
                    s[0] = "drop the columns of";
                    break;
                case 2:
                    s[0] = "create the primary key constraint of";
                    break;
                case 3:
                    s[0] = "drop the primary key constraint of";
                    break;
                case 4:
                    s[0] = "create a unique constraint for";
                    break;
                case 5:
                    s[0] = "drop the unique constraints of";
                    break;
                case 6:
                    s[0] = "create a check constraint for";
                    break;
                case 7:
                    s[0] = "drop the check constraints of";
                    break;
                case 8:
                    s[0] = "create a foreign key constraint of";
                    break;
                case 9:
                    s[0] = "drop the foreign key constraints of";
                    break;
                case 10:
                    s[0] = "change the index mode of";
                    break;
                case 11:
                    s[0] = "create an index of";
                    break;
                case 12:
                    s[0] = "drop an index of";
                    break;
                case 13:
                    s[0] = "create a full text index of";
                    break;
                case 14:
                    s[0] = "create";
                    break;
                case 15:
                    s[0] = "drop";
                    break;
                default:
                    return -1;
            }
            Object val = new FBJMessageDialog(f, 16, s).getValue();
            if(val.equals("Cancel")){
                return 1;
            }
            
            executeAndCatch("describe transaction");
            String hast = pl.valueForKey("HAST").toString();
            // When HAST is YES a second dialog asks what to do with the open transaction. Commit
            // or Rollback runs the matching statement, and any other non-Cancel answer runs
            // neither.
            if(hast.equals("YES")){
                val = new FBJMessageDialog(f, 17, s).getValue();
                if(val.equals("Cancel")){
                    return 1;
                }

                try{
                    if(val.equals("Commit")){
                        execute("COMMIT;");
                    } else if(val.equals("Rollback")){
                        execute("ROLLBACK;");
                    }

                }catch (Exception e){
                    formatSQLException(e);
                    return -1;
                }
            }
            
            try{
                // Switches to the settings checked above so that the requested action can go
                // ahead.
                execute("set transaction isolation level serializable, locking pessimistic, read write;");
            }catch (Exception e){
                formatSQLException(e);
                return -1;
            }
        }
        return 0;

    }

    /**
     * The title is followed by a blank line and then the formatted messages. The dialog type here
     * is always 0.
     */
    public void showErrorDialog(Component c, Exception e, String title){
        if(e instanceof SQLException){
            new FBJErrorDialog(c, title + "\n\n"
                                    + this.formatSQLException(e)
                                    , 0);
        }else{
            System.out.println(e.getMessage());
        }
    }
 
    public void showErrorDialog(Component c, Exception e, int type){
        if(e instanceof SQLException){
            new FBJErrorDialog(c, this.formatSQLException(e), type);
        }else{
            System.out.println(e.getMessage());
        }
    }
    
    public boolean isLocalHost(){

        return isLocalHost;
    }
    

    private void setIsLocalHost(){

        isLocalHost = false;

        if (host.compareToIgnoreCase("localhost") == 0 || host.equals("127.0.0.1")){
            isLocalHost = true;
        }else{
            try{
                InetAddress localhost = InetAddress.getLocalHost();
                InetAddress inetAddr[] = InetAddress.getAllByName(host);

                for(int i=0; i<inetAddr.length; i++){
                    if (inetAddr[i].equals(localhost)){
                        isLocalHost = true;
                        break;
                    }
                }
                
            }catch(Exception e){
                System.out.println(e.getMessage());
            }    
        }
    }

}
