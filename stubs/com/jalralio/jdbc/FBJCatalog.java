/*
 * Part of the FrontBase stand-in: FrontBase's INFORMATION_SCHEMA, as views (and state tables) in
 * the stand-in's own schema FBJ_INFORMATION_SCHEMA of each H2 database, with the tables and
 * columns that the manager's queries name. The primary keys FrontBase joins on are the names:
 * SCHEMA_PK is the schema's name, USER_PK the user's, TABLE_PK "schema.table".
 */
package com.jalralio.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

class FBJCatalog
{
    static final String HIDDEN = "('" + FBJSQL.CATALOG + "')";

    static void install(Statement st, String user) throws SQLException
    {
        String c = FBJSQL.CATALOG;
        if (!FBJAdmin.isAdmin(st)) {
            // only _SYSTEM changes the catalog (at its logins); its views are readable by every user
            useDefaultSchema(st, user);
            return;
        }
        st.execute("CREATE SCHEMA IF NOT EXISTS " + c);
        st.execute("CREATE SCHEMA IF NOT EXISTS \"_SYSTEM\"");
        st.execute("CREATE TABLE IF NOT EXISTS " + c + ".USER_SETTINGS (USER_NAME VARCHAR PRIMARY KEY, DEFAULT_SCHEMA VARCHAR, PASSWD VARCHAR)");
        st.execute("CREATE OR REPLACE VIEW " + c + ".SCHEMATA AS SELECT SCHEMA_NAME AS SCHEMA_PK, SCHEMA_NAME,"
            + " SCHEMA_OWNER AS SCHEMA_OWNER_PK, SCHEMA_OWNER FROM INFORMATION_SCHEMA.SCHEMATA"
            + " WHERE SCHEMA_NAME NOT IN " + HIDDEN);
        st.execute("CREATE OR REPLACE VIEW " + c + ".USERS AS SELECT U.USER_NAME AS USER_PK, U.USER_NAME,"
            + " COALESCE(S.DEFAULT_SCHEMA, (SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = U.USER_NAME)) AS DEFAULT_SCHEMA, S.PASSWD AS PASSWORD"
            + " FROM INFORMATION_SCHEMA.USERS U LEFT JOIN " + c + ".USER_SETTINGS S ON S.USER_NAME = U.USER_NAME");
        st.execute("CREATE OR REPLACE VIEW " + c + ".TABLES AS SELECT TABLE_SCHEMA || '.' || TABLE_NAME AS TABLE_PK,"
            + " TABLE_SCHEMA AS SCHEMA_PK, TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', '" + c + "')");
        FBJObjects.install(st);
        FBJAdmin.install(st);
        java.util.List views = new java.util.ArrayList();
        java.sql.ResultSet v = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '" + c + "' AND TABLE_TYPE = 'VIEW'");
        while (v.next())
            views.add(v.getString(1));
        for (int i = 0; i < views.size(); i++)
            st.execute("GRANT SELECT ON " + c + "." + FBJSQL.quote((String)views.get(i)) + " TO PUBLIC");
        useDefaultSchema(st, user);
    }

    private static void useDefaultSchema(Statement st, String user) throws SQLException
    {
        String c = FBJSQL.CATALOG;
        java.sql.ResultSet rs = st.executeQuery("SELECT DEFAULT_SCHEMA FROM " + c + ".USERS WHERE USER_NAME = '" + user.replace("'", "''") + "'");
        String schema = rs.next() ? rs.getString(1) : null;
        rs.close();
        if (schema != null)
            st.execute("SET SCHEMA " + FBJSQL.quote(schema));
    }
}
