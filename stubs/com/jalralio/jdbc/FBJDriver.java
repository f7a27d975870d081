/*
 * Stand-in for FrontBase's JDBC driver (the maker's, cannot be had). It serves
 * jdbc:frontbase://host/database and jdbc:frontbase://host:port (with /dbpasswd=... for a
 * database password) for the running databases of this machine that the FBExec stand-in keeps
 * (FBJHost), and hands the SQL work on to H2. Any other host is refused without traffic.
 */
package com.jalralio.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class FBJDriver implements Driver
{
    static final String PREFIX = "jdbc:frontbase://";

    static {
        try {
            DriverManager.registerDriver(new FBJDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(PREFIX.length());
        String dbPassword = "";
        int i = rest.indexOf("/dbpasswd=");
        if (i >= 0) {
            dbPassword = rest.substring(i + "/dbpasswd=".length());
            rest = rest.substring(0, i);
        }
        String host, database;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            host = rest.substring(0, slash);
            database = rest.substring(slash + 1);
        } else {
            int colon = rest.lastIndexOf(':');
            host = colon < 0 ? rest : rest.substring(0, colon);
            database = null;
            try {
                database = FBJHost.databaseOnPort(Integer.parseInt(rest.substring(colon + 1)));
            } catch (NumberFormatException e) {
            }
        }
        if (!FBJHost.isLocal(host))
            throw new SQLException("Exception 1: Could not connect to host " + host + ".", "08001");
        if (!FBJHost.exists(database) || FBJHost.status(database) != FBJHost.RUNNING)
            throw new SQLException("Exception 2: The database " + (database == null ? rest : database)
                + " is not running on host " + host + ".", "08001");
        if (!FBJHost.info(database).getProperty("dbpasswd", "").equals(dbPassword))
            throw new SQLException("Exception 3: Wrong database password.", "28000");
        String user = info.getProperty("user", "_SYSTEM");
        try {
            return new FBJConnection(host, database, user.length() == 0 ? "_SYSTEM" : user, info.getProperty("password", ""));
        } catch (SQLException e) {
            if (e.getErrorCode() == org.h2.api.ErrorCode.WRONG_USER_OR_PASSWORD)
                throw new SQLException("Exception 4: Wrong user name or password for the database " + database + ".", "28000");
            throw e;
        }
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 4; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
