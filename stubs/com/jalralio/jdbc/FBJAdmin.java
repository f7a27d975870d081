/*
 * Part of the FrontBase stand-in: the administration's FrontBase statements and catalog tables (users,
 * table cache settings, black and white list), answered from the database's
 * state.
 */
package com.jalralio.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

class FBJAdmin
{
    static void install(Statement st) throws SQLException
    {
    }

    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        return false;
    }

    /** a folded statement as H2 runs it */
    static String rewrite(String sql)
    {
        return sql;
    }
}
