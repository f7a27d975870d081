/*
 * Stand-in for FrontBase's JDBC statement (the FrontBase driver is the maker's and cannot be had).
 * Each statement the manager sends is split into its SQL statements; the FrontBase-only ones are
 * answered by the stand-in from the database's state (FBJFrontBase), the others are handed on to
 * H2 after FrontBase's case-insensitive identifiers are folded (FBJSQL). getMessage() holds the
 * text answer (an FBJPList) of the last FrontBase-only statement.
 */
package com.jalralio.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;

public class FBJStatement implements Statement
{
    final FBJConnection conn;
    final Statement h2;
    ResultSet rs;
    int updateCount = -1;
    String message = "";

    FBJStatement(FBJConnection conn, Statement h2)
    {
        this.conn = conn;
        this.h2 = h2;
    }

    /** the text answer of the last FrontBase statement (extract ..., describe ...) */
    public String getMessage()
    {
        return message;
    }

    private void run(String sql) throws SQLException
    {
        rs = null;
        updateCount = -1;
        message = "";
        List statements = FBJSQL.split(sql);
        for (int i = 0; i < statements.size(); i++) {
            String one = (String)statements.get(i);
            conn.checkAccess(one);
            if (!FBJFrontBase.execute(this, one)) {
                if (h2.execute(FBJSQL.translate(one)))
                    rs = h2.getResultSet();
                else
                    updateCount = h2.getUpdateCount();
            }
            conn.statementDone(one);
        }
        rs = kept(rs);
    }

    /**
     * a result set whose meta data stays readable after it is closed, as FrontBase's does (the
     * manager's result tables read the column types while they paint, after the last row closed
     * it, and fetch again from it)
     */
    static ResultSet kept(final ResultSet rs) throws SQLException
    {
        if (rs == null || java.lang.reflect.Proxy.isProxyClass(rs.getClass()))
            return rs;
        final java.sql.ResultSetMetaData md = rs.getMetaData();
        final int n = md.getColumnCount();
        final java.util.Map answers = new java.util.HashMap();
        java.lang.reflect.Method[] methods = java.sql.ResultSetMetaData.class.getMethods();
        for (int m = 0; m < methods.length; m++)
            if (methods[m].getParameterCount() == 1 && methods[m].getParameterTypes()[0] == int.class)
                for (int i = 1; i <= n; i++)
                    try {
                        answers.put(methods[m].getName() + ":" + i, methods[m].invoke(md, Integer.valueOf(i)));
                    } catch (Exception e) {
                    }
        final java.sql.ResultSetMetaData copy = (java.sql.ResultSetMetaData)java.lang.reflect.Proxy.newProxyInstance(
            FBJStatement.class.getClassLoader(), new Class[] { java.sql.ResultSetMetaData.class }, (p, m, args) -> {
                if (m.getName().equals("getColumnCount"))
                    return Integer.valueOf(n);
                if (args != null && args.length == 1 && answers.containsKey(m.getName() + ":" + args[0]))
                    return answers.get(m.getName() + ":" + args[0]);
                try {
                    return m.invoke(md, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        return (ResultSet)java.lang.reflect.Proxy.newProxyInstance(FBJStatement.class.getClassLoader(),
            new Class[] { ResultSet.class }, (p, m, args) -> {
                if (m.getName().equals("getMetaData"))
                    return copy;
                if (m.getName().equals("equals"))
                    return Boolean.valueOf(p == args[0]);
                if (m.getName().equals("hashCode"))
                    return Integer.valueOf(System.identityHashCode(p));
                // a closed result set has no more rows, and takes a fetch size as FrontBase's does
                if (m.getName().equals("next") && rs.isClosed())
                    return Boolean.FALSE;
                if (m.getName().equals("setFetchSize") && rs.isClosed())
                    return null;
                try {
                    return m.invoke(rs, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    public boolean execute(String sql) throws SQLException { run(sql); return rs != null; }
    /**
     * Returns null when the last statement gave no result set, whereas JDBC's executeQuery never
     * returns null and throws instead.
     */
    public ResultSet executeQuery(String sql) throws SQLException { run(sql); return rs; }
    /**
     * A query, or a FrontBase-only statement that set no count, yields 0 here rather than the
     * SQLException that JDBC's executeUpdate throws for a statement that produces a result set.
     */
    public int executeUpdate(String sql) throws SQLException { run(sql); return Math.max(updateCount, 0); }
    public ResultSet getResultSet() throws SQLException { return rs; }
    public int getUpdateCount() throws SQLException { return rs != null ? -1 : updateCount; }
    /**
     * Drops the current result without closing it and always answers false, whereas JDBC's
     * getMoreResults closes the current ResultSet.
     */
    public boolean getMoreResults() throws SQLException { rs = null; updateCount = -1; return false; }
    public Connection getConnection() throws SQLException { return conn; }

    public void close() throws SQLException { h2.close(); }
    public int getMaxFieldSize() throws SQLException { return h2.getMaxFieldSize(); }
    public void setMaxFieldSize(int a0) throws SQLException { h2.setMaxFieldSize(a0); }
    public int getMaxRows() throws SQLException { return h2.getMaxRows(); }
    public void setMaxRows(int a0) throws SQLException { h2.setMaxRows(a0); }
    public void setEscapeProcessing(boolean a0) throws SQLException { h2.setEscapeProcessing(a0); }
    public int getQueryTimeout() throws SQLException { return h2.getQueryTimeout(); }
    public void setQueryTimeout(int a0) throws SQLException { h2.setQueryTimeout(a0); }
    public void cancel() throws SQLException { h2.cancel(); }
    public SQLWarning getWarnings() throws SQLException { return h2.getWarnings(); }
    public void clearWarnings() throws SQLException { h2.clearWarnings(); }
    public void setCursorName(String a0) throws SQLException { h2.setCursorName(a0); }
    public void setFetchDirection(int a0) throws SQLException { h2.setFetchDirection(a0); }
    public int getFetchDirection() throws SQLException { return h2.getFetchDirection(); }
    public void setFetchSize(int a0) throws SQLException { h2.setFetchSize(a0); }
    public int getFetchSize() throws SQLException { return h2.getFetchSize(); }
    public int getResultSetConcurrency() throws SQLException { return h2.getResultSetConcurrency(); }
    public int getResultSetType() throws SQLException { return h2.getResultSetType(); }
    /**
     * Batches and the execute and executeUpdate forms with a second argument below pass the SQL to
     * H2 as given, without the splitting, access check, FrontBase-only statements or identifier
     * folding that run applies.
     */
    public void addBatch(String a0) throws SQLException { h2.addBatch(a0); }
    public void clearBatch() throws SQLException { h2.clearBatch(); }
    public int[] executeBatch() throws SQLException { return h2.executeBatch(); }
    public boolean getMoreResults(int a0) throws SQLException { return h2.getMoreResults(a0); }
    public ResultSet getGeneratedKeys() throws SQLException { return h2.getGeneratedKeys(); }
    public int executeUpdate(String a0, int a1) throws SQLException { return h2.executeUpdate(a0, a1); }
    public int executeUpdate(String a0, int[] a1) throws SQLException { return h2.executeUpdate(a0, a1); }
    public int executeUpdate(String a0, String[] a1) throws SQLException { return h2.executeUpdate(a0, a1); }
    public boolean execute(String a0, int a1) throws SQLException { return h2.execute(a0, a1); }
    public boolean execute(String a0, int[] a1) throws SQLException { return h2.execute(a0, a1); }
    public boolean execute(String a0, String[] a1) throws SQLException { return h2.execute(a0, a1); }
    public int getResultSetHoldability() throws SQLException { return h2.getResultSetHoldability(); }
    public boolean isClosed() throws SQLException { return h2.isClosed(); }
    public void setPoolable(boolean a0) throws SQLException { h2.setPoolable(a0); }
    public boolean isPoolable() throws SQLException { return h2.isPoolable(); }
    public void closeOnCompletion() throws SQLException { h2.closeOnCompletion(); }
    public boolean isCloseOnCompletion() throws SQLException { return h2.isCloseOnCompletion(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { return h2.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return h2.isWrapperFor(iface); }
}
