/*
 * Part of the FrontBase stand-in: the FrontBase-only statements that the manager sends, answered
 * from the H2 database's state. Each family keeps its own class: the session's statements
 * (FBJSession), the schema objects' (FBJObjects), the administration's (FBJAdmin).
 */
package com.jalralio.jdbc;

import java.sql.SQLException;

class FBJFrontBase
{
    /** true when the statement was a FrontBase-only one, now answered on st */
    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        return FBJSession.execute(st, sql) || FBJObjects.execute(st, sql) || FBJAdmin.execute(st, sql);
    }
}
