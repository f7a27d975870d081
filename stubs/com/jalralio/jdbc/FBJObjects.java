/*
 * Part of the FrontBase stand-in: the schema objects' FrontBase statements (extract table, view,
 * schema, domain, collation, procedure, function; the DDL H2 lacks), answered from the database's
 * state, and the catalog views they need.
 */
package com.jalralio.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

class FBJObjects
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
