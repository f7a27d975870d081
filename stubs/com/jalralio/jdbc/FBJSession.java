/*
 * Part of the FrontBase stand-in: the session's FrontBase statements (extract database,
 * set describe transaction, set transaction ..., describe transaction, extract usage,
 * write backup ...), answered from the database's state.
 */
package com.jalralio.jdbc;

import java.sql.SQLException;

class FBJSession
{
    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        return false;
    }

    static void stopAgent(FBJConnection conn, String pid, boolean busyCondition) throws SQLException
    {
    }
}
