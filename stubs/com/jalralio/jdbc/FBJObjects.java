/*
 * Part of the FrontBase stand-in: the schema objects' FrontBase statements (extract table, view,
 * schema, domain, collation, procedure, function; the DDL H2 lacks), answered from the database's
 * state, and the catalog views they need.
 *
 * Tables live in H2. What H2 has no place for is kept as state in FBJ_INFORMATION_SCHEMA: a
 * table's index mode (TABLE_OPTIONS), a column's collation and normalization (COLUMN_OPTIONS),
 * a constraint's deferrability, match option and check condition as written (CONSTRAINT_OPTIONS), the full-text (look-see)
 * indexes (LOOK_SEE_INDEXES). Names H2 makes up for unnamed constraints and indexes
 * (CONSTRAINT_xx, INDEX_xx) are shown as FrontBase's internal names (_Cxxxxxxxxxx,
 * _Ixxxxxxxxxx: 12 characters); a column's NOT NULL is shown as FrontBase keeps it, a check
 * "COL" IS NOT NULL named _CNnnnnnnnnn after the column's position. A row's `index` is H2's
 * _ROWID_. INSERT ... FROM INPUT(...) imports a text file.
 *
 * Procedures, functions, domains and collations are FBJRoutines' (extract schema lists them from
 * its catalog views PSM_ROUTINES (ROUTINE_PROFILE, the name with its parameter types), DOMAINS and
 * COLLATIONS; a column's collation must be one of COLLATIONS).
 */
package com.jalralio.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the schema-object statements from an H2 database rather than from a FrontBase server,
 * keeping what H2 cannot hold in the catalog tables that install creates; install must run before
 * any other call reads or writes those tables. execute folds the statement, reads it with the
 * nested Parser and tries its leading words in turn, seeking back to the start after a branch that
 * declines. A matched statement is rewritten and run on the statement's own H2 statement through
 * run, or answered with a map built from INFORMATION_SCHEMA and the state tables and handed to
 * FBJPListText.dict as the message; other statements go on to FBJRoutines. A full-text index added
 * here is only a row in LOOK_SEE_INDEXES, so no index over the column's text is built for
 * searching.
 */
class FBJObjects
{
    static final String C = FBJSQL.CATALOG;

    static void install(Statement st) throws SQLException
    {
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".TABLE_OPTIONS (TABLE_SCHEMA VARCHAR, TABLE_NAME VARCHAR,"
            + " INDEX_MODE VARCHAR, PRIMARY KEY (TABLE_SCHEMA, TABLE_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".COLUMN_OPTIONS (TABLE_SCHEMA VARCHAR, TABLE_NAME VARCHAR,"
            + " COLUMN_NAME VARCHAR, COLLATION VARCHAR, NORMALIZED BOOLEAN DEFAULT FALSE,"
            + " PRIMARY KEY (TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".CONSTRAINT_OPTIONS (CONSTRAINT_SCHEMA VARCHAR, CONSTRAINT_NAME VARCHAR,"
            + " IS_DEFERRABLE BOOLEAN, INITIALLY_DEFERRED BOOLEAN, MATCH_OPTION VARCHAR, CHECK_CLAUSE VARCHAR,"
            + " PRIMARY KEY (CONSTRAINT_SCHEMA, CONSTRAINT_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".LOOK_SEE_INDEXES (TABLE_SCHEMA VARCHAR, TABLE_NAME VARCHAR,"
            + " INDEX_NAME VARCHAR, DOCUMENT_COLUMN VARCHAR, INDEX_TYPE VARCHAR, METHOD_ARGS VARCHAR,"
            + " PRIMARY KEY (TABLE_SCHEMA, INDEX_NAME))");
        st.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON " + C + ".TABLE_OPTIONS, " + C + ".COLUMN_OPTIONS, "
            + C + ".CONSTRAINT_OPTIONS, " + C + ".LOOK_SEE_INDEXES TO PUBLIC");
        FBJRoutines.install(st);
    }

    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        String f = FBJSQL.fold(sql);
        Parser p = new Parser(f);
        if (p.accept("EXTRACT", "TABLE")) {
            String[] q = p.qname(st.conn.getSchema());
            st.message = FBJPListText.dict(extractTable(st.conn, q[0], q[1]));
            return true;
        }
        if (p.accept("EXTRACT", "SCHEMA")) {
            String schema = p.atEnd() ? st.conn.getSchema() : p.ident();
            st.message = FBJPListText.dict(extractSchema(st.conn, schema));
            return true;
        }
        if (p.accept("ALTER", "TABLE") && alterTable(st, p, f))
            return true;
        p.seek(0);
        if (p.accept("ALTER", "COLUMN") && alterColumn(st, p))
            return true;
        p.seek(0);
        if (p.accept("CREATE", "TABLE")) {
            createTable(st, p, f);
            return true;
        }
        if (p.accept("DROP", "TABLE")) {
            String[] q = p.qname(st.conn.getSchema());
            run(st, FBJSQL.translate(sql));
            forgetTable(st.conn, q[0], q[1]);
            return true;
        }
        if (p.accept("DROP", "SCHEMA")) {
            String schema = p.ident();
            // H2 knows nothing of the routines and collations kept as state: restrict refuses them here
            if (!p.accept("CASCADE") && !rows(st.conn, "SELECT 1 FROM " + C + ".ROUTINE_STATE WHERE SCHEMA_NAME = ? UNION ALL SELECT 1 FROM "
                    + C + ".COLLATION_STATE WHERE SCHEMA_NAME = ?", schema, schema).isEmpty())
                throw new SQLException("Exception 291: Schema " + FBJSQL.quote(schema) + " is not empty.", "2BP01");
            run(st, FBJSQL.translate(sql));
            forgetSchema(st.conn, schema);
            return true;
        }
        if (p.accept("DROP", "INDEX")) {
            String[] q = p.qname(st.conn.getSchema());
            run(st, "DROP INDEX " + FBJSQL.quote(q[0]) + "." + FBJSQL.quote(indexH2Name(st.conn, q[0], q[1])));
            return true;
        }
        if (p.accept("INSERT", "INTO")) {
            String[] q = p.qname(st.conn.getSchema());
            if (p.accept("FROM", "INPUT")) {
                importInput(st, q[0], q[1], p);
                return true;
            }
            return FBJRoutines.execute(st, sql);
        }
        if (p.is("SELECT") && selectsViewIndex(st.conn, p)) {
            st.rs = null;
            if (st.h2.execute(FBJAdmin.rewrite(replaceIndex(f, "ROWNUM()"))))
                st.rs = st.h2.getResultSet();
            return true;
        }
        return FBJRoutines.execute(st, sql);
    }

    /** a folded statement as H2 runs it: FrontBase's type names H2 lacks, a row's index */
    static String rewrite(String sql)
    {
        Parser p = new Parser(sql);
        if (p.is("CREATE") || p.is("ALTER"))
            sql = rewriteTypes(sql);
        else if (p.is("SELECT") || p.is("UPDATE") || p.is("DELETE"))
            sql = replaceIndex(sql, "_ROWID_");
        return sql;
    }

    // ---------------------------------------------------------------- extract table

    static Map extractTable(Connection c, String schema, String table) throws SQLException
    {
        List t = rows(c, "SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table);
        if (t.isEmpty() || !"BASE TABLE".equals(((Object[])t.get(0))[0]))
            throw new SQLException("Exception 248: Table " + FBJSQL.quote(schema) + "." + FBJSQL.quote(table) + " does not exist.", "42S02");
        Map m = new LinkedHashMap();
        m.put("SCHEMA", schema);
        m.put("NAME", table);
        m.put("COLUMNS", columns(c, schema, table));

        List pk = new ArrayList(), fks = new ArrayList(), uniques = new ArrayList(), checks = new ArrayList();
        Set pkColumns = new HashSet();
        List cons = rows(c, "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
            + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY CONSTRAINT_NAME", schema, table);
        for (int i = 0; i < cons.size(); i++) {
            Object[] r = (Object[])cons.get(i);
            String name = (String)r[0], type = (String)r[1];
            Map d = constraint(c, schema, name);
            if (type.equals("PRIMARY KEY")) {
                d.put("COLUMNS", keyColumns(c, schema, name));
                pkColumns.addAll((List)d.get("COLUMNS"));
                pk.add(d);
            } else if (type.equals("UNIQUE")) {
                d.put("COLUMNS", keyColumns(c, schema, name));
                uniques.add(d);
            } else if (type.equals("CHECK")) {
                String written = value(c, "SELECT CHECK_CLAUSE FROM " + C + ".CONSTRAINT_OPTIONS"
                    + " WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME = ?", schema, name);
                d.put("COND", written != null ? written : value(c, "SELECT CHECK_CLAUSE FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS"
                    + " WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME = ?", schema, name));
                checks.add(d);
            } else if (type.equals("FOREIGN KEY")) {
                d.put("COLUMNS", keyColumns(c, schema, name));
                Object[] ref = (Object[])rows(c, "SELECT R.UNIQUE_CONSTRAINT_SCHEMA, R.UNIQUE_CONSTRAINT_NAME, U.TABLE_NAME,"
                    + " R.UPDATE_RULE, R.DELETE_RULE FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R"
                    + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS U ON U.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA"
                    + " AND U.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME"
                    + " WHERE R.CONSTRAINT_SCHEMA = ? AND R.CONSTRAINT_NAME = ?", schema, name).get(0);
                d.put("REFD_SCHEMA", ref[0]);
                d.put("REFD_NAME", feName((String)ref[1]));
                d.put("REFD_TABLE", ref[2]);
                d.put("REFD_COLUMNS", keyColumns(c, (String)ref[0], (String)ref[1]));
                d.put("UPDATE RULE", rule((String)ref[3]));
                d.put("DELETE RULE", rule((String)ref[4]));
                String match = value(c, "SELECT MATCH_OPTION FROM " + C + ".CONSTRAINT_OPTIONS"
                    + " WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME = ?", schema, name);
                d.put("MATCH OPTION", match == null ? "NONE" : match);
                fks.add(d);
            }
        }
        // FrontBase keeps a column's NOT NULL as a check of its own
        List nn = rows(c, "SELECT COLUMN_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ?"
            + " AND TABLE_NAME = ? AND IS_NULLABLE = 'NO' ORDER BY ORDINAL_POSITION", schema, table);
        for (int i = 0; i < nn.size(); i++) {
            Object[] r = (Object[])nn.get(i);
            if (pkColumns.contains(r[0]))
                continue;
            Map d = new LinkedHashMap();
            d.put("NAME", notNullName(((Number)r[1]).intValue()));
            d.put("CHECK TIME", "INITIALLY IMMEDIATE");
            d.put("DEFERRABLE", "NO");
            d.put("COND", FBJSQL.quote((String)r[0]) + " IS NOT NULL");
            checks.add(d);
        }
        if (!pk.isEmpty())
            m.put("PRIMARY KEY", pk.get(0));
        m.put("FOREIGN KEY", fks);
        m.put("UNIQUE", uniques);
        m.put("CHECK", checks);

        List indexes = new ArrayList();
        List ix = rows(c, "SELECT INDEX_NAME, IS_GENERATED FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = ?"
            + " AND TABLE_NAME = ? ORDER BY INDEX_NAME", schema, table);
        for (int i = 0; i < ix.size(); i++) {
            Object[] r = (Object[])ix.get(i);
            Map d = new LinkedHashMap();
            d.put("NAME", Boolean.TRUE.equals(r[1]) ? r[0] : feIndexName((String)r[0]));
            d.put("COLUMNS", column(rows(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS WHERE INDEX_SCHEMA = ?"
                + " AND INDEX_NAME = ? ORDER BY ORDINAL_POSITION", schema, r[0])));
            d.put("TYPE", Boolean.TRUE.equals(r[1]) ? "IMPLICIT" : "EXPLICIT");
            indexes.add(d);
        }
        m.put("INDEXES", indexes);
        String mode = value(c, "SELECT INDEX_MODE FROM " + C + ".TABLE_OPTIONS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table);
        m.put("INDEX MODE", mode == null ? "PRESERVE SPACE" : mode);

        List lookSee = new ArrayList();
        List ls = rows(c, "SELECT INDEX_NAME, DOCUMENT_COLUMN, INDEX_TYPE, METHOD_ARGS FROM " + C + ".LOOK_SEE_INDEXES"
            + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY INDEX_NAME", schema, table);
        for (int i = 0; i < ls.size(); i++) {
            Object[] r = (Object[])ls.get(i);
            Map d = new LinkedHashMap();
            d.put("NAME", r[0]);
            d.put("DOCUMENT COLUMN", r[1]);
            d.put("TYPE", r[2]);
            d.put("METHOD ARGS", r[3]);
            lookSee.add(d);
        }
        m.put("LOOK SEE", lookSee);
        return m;
    }

    /** the COLUMNS of extract table (and of a view's extract): name, FrontBase type, width, scale, default, ... */
    static List columns(Connection c, String schema, String table) throws SQLException
    {
        List out = new ArrayList();
        List cols = rows(c, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE,"
            + " DATETIME_PRECISION, INTERVAL_TYPE, DECLARED_DATA_TYPE, DECLARED_NUMERIC_PRECISION, COLUMN_DEFAULT,"
            + " DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
            + " ORDER BY ORDINAL_POSITION", schema, table);
        for (int i = 0; i < cols.size(); i++) {
            Object[] r = (Object[])cols.get(i);
            Map d = new LinkedHashMap();
            d.put("NAME", r[0]);
            if (r[11] != null) {
                d.put("DATATYPE", r[11]);
                d.put("DOMAIN_SCHEMA", r[10]);
            } else {
                String[] type = feType((String)r[1], (Number)r[2], (Number)r[3], (Number)r[4], (Number)r[5],
                    (String)r[6], (String)r[7], (Number)r[8]);
                d.put("DATATYPE", type[0]);
                d.put("CODE", type[3]);
                if (type[1] != null)
                    d.put("WIDTH", type[1]);
                if (type[2] != null)
                    d.put("SCALE", type[2]);
            }
            if (r[9] != null)
                d.put("DEFAULT", r[9]);
            List o = rows(c, "SELECT COLLATION, NORMALIZED FROM " + C + ".COLUMN_OPTIONS WHERE TABLE_SCHEMA = ?"
                + " AND TABLE_NAME = ? AND COLUMN_NAME = ?", schema, table, r[0]);
            Object[] opt = o.isEmpty() ? new Object[2] : (Object[])o.get(0);
            d.put("NORMALIZE", Boolean.TRUE.equals(opt[1]) ? "YES" : "NO");
            if (opt[0] != null)
                d.put("COLLATION", opt[0]);
            out.add(d);
        }
        return out;
    }

    /** FrontBase's name of an H2 type (as the manager's FBJDataTypes name it), its width, scale and code */
    static String[] feType(String type, Number length, Number precision, Number scale, Number dtPrecision,
                           String interval, String declared, Number declaredPrecision)
    {
        String name, width = null, sc = null;
        int code;
        if (type.equals("INTEGER")) { name = "integer"; code = 4; }
        else if (type.equals("SMALLINT")) { name = "smallint"; code = 5; }
        else if (type.equals("TINYINT")) { name = "tinyint"; code = -6; }
        else if (type.equals("BIGINT")) { name = "longint"; code = -5; }
        else if (type.equals("NUMERIC") || type.equals("DECFLOAT")) {
            name = "DECIMAL".equals(declared) ? "decimal" : "numeric";
            code = 2;
            width = str(precision);
            sc = str(scale);
        }
        else if (type.equals("REAL") || type.equals("DOUBLE PRECISION")) {
            code = type.equals("REAL") ? 7 : 8;
            if ("FLOAT".equals(declared)) {
                name = "float";
                width = str(declaredPrecision);
            } else
                name = type.equals("REAL") ? "real" : "double precision";
        }
        else if (type.equals("CHARACTER")) { name = "character"; code = 1; width = str(length); }
        else if (type.equals("BINARY")) { name = "bit"; code = -2; width = String.valueOf(length.longValue() * 8); }
        else if (type.equals("BINARY VARYING")) { name = "bit varying"; code = -3; width = String.valueOf(length.longValue() * 8); }
        else if (type.equals("DATE")) { name = "date"; code = 91; }
        else if (type.equals("TIME")) { name = "time"; code = 92; width = str(dtPrecision); }
        else if (type.equals("TIME WITH TIME ZONE")) { name = "time with time zone"; code = 2013; }
        else if (type.equals("TIMESTAMP")) { name = "timestamp"; code = 93; width = str(dtPrecision); }
        else if (type.equals("TIMESTAMP WITH TIME ZONE")) { name = "timestamp with time zone"; code = 2014; }
        else if (type.equals("INTERVAL")) {
            code = 1111;
            name = interval != null && (interval.startsWith("YEAR") || interval.startsWith("MONTH"))
                ? "interval year to month" : "interval day to second";
        }
        else if (type.equals("BOOLEAN")) { name = "boolean"; code = 16; }
        else if (type.equals("BINARY LARGE OBJECT")) { name = "blob"; code = 2004; }
        else if (type.equals("CHARACTER LARGE OBJECT")) { name = "clob"; code = 2005; }
        else {
            // CHARACTER VARYING, and what H2 has beyond FrontBase's types, shown as text
            name = "varchar";
            code = 12;
            width = length == null || length.longValue() > Integer.MAX_VALUE ? null : str(length);
        }
        return new String[] { name, width, sc, String.valueOf(code) };
    }

    private static String str(Number n)
    {
        return n == null ? null : String.valueOf(n.longValue());
    }

    /** NAME, CHECK TIME, DEFERRABLE of a constraint (FrontBase's name; deferrability kept as state) */
    private static Map constraint(Connection c, String schema, String name) throws SQLException
    {
        Map d = new LinkedHashMap();
        d.put("NAME", feName(name));
        List o = rows(c, "SELECT IS_DEFERRABLE, INITIALLY_DEFERRED FROM " + C + ".CONSTRAINT_OPTIONS"
            + " WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME = ?", schema, name);
        Object[] r = o.isEmpty() ? new Object[2] : (Object[])o.get(0);
        d.put("CHECK TIME", Boolean.TRUE.equals(r[1]) ? "INITIALLY DEFERRED" : "INITIALLY IMMEDIATE");
        d.put("DEFERRABLE", Boolean.TRUE.equals(r[0]) ? "YES" : "NO");
        return d;
    }

    private static List keyColumns(Connection c, String schema, String name) throws SQLException
    {
        return column(rows(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = ?"
            + " AND CONSTRAINT_NAME = ? ORDER BY ORDINAL_POSITION", schema, name));
    }

    private static String rule(String h2)
    {
        return h2 == null || h2.equals("RESTRICT") ? "NO ACTION" : h2;
    }

    // ---------------------------------------------------------------- FrontBase's internal names

    /** an H2 made-up constraint name as FrontBase's internal one (_C and ten characters), others as they are */
    static String feName(String h2)
    {
        return internal(h2, "CONSTRAINT_", "_C");
    }

    static String feIndexName(String h2)
    {
        return internal(h2, "INDEX_", "_I");
    }

    private static String internal(String h2, String prefix, String fe)
    {
        if (!h2.startsWith(prefix))
            return h2;
        String rest = h2.substring(prefix.length());
        if (rest.length() == 0 || rest.length() > 10 || !rest.matches("[0-9A-F_]+") || rest.startsWith("0"))
            return h2;
        return fe + "0000000000".substring(rest.length()) + rest;
    }

    static String notNullName(int ordinal)
    {
        String n = String.valueOf(ordinal);
        return "_CN" + "000000000".substring(Math.min(9, n.length())) + n;
    }

    /** the H2 name of a table's constraint named as extract table shows it; null for a column's NOT NULL */
    static String constraintH2Name(Connection c, String schema, String table, String name) throws SQLException
    {
        List cons = rows(c, "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = ?"
            + " AND TABLE_NAME = ?", schema, table);
        for (int i = 0; i < cons.size(); i++) {
            String h2 = (String)((Object[])cons.get(i))[0];
            if (h2.equals(name) || feName(h2).equals(name))
                return h2;
        }
        if (notNullColumn(c, schema, table, name) != null)
            return null;
        return name;
    }

    /** the column whose NOT NULL a _CN name stands for */
    static String notNullColumn(Connection c, String schema, String table, String name) throws SQLException
    {
        if (!name.matches("_CN[0-9]{9}"))
            return null;
        return value(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
            + " AND ORDINAL_POSITION = ? AND IS_NULLABLE = 'NO'", schema, table, Integer.valueOf(name.substring(3)));
    }

    static String indexH2Name(Connection c, String schema, String name) throws SQLException
    {
        List ix = rows(c, "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_SCHEMA = ?", schema);
        for (int i = 0; i < ix.size(); i++) {
            String h2 = (String)((Object[])ix.get(i))[0];
            if (h2.equals(name) || feIndexName(h2).equals(name))
                return h2;
        }
        return name;
    }

    // ---------------------------------------------------------------- extract schema

    static Map extractSchema(Connection c, String schema) throws SQLException
    {
        String owner = value(c, "SELECT SCHEMA_OWNER FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", schema);
        if (owner == null || schema.equals(C))
            throw new SQLException("Exception 247: Schema " + FBJSQL.quote(schema) + " does not exist.", "3F000");
        Map m = new LinkedHashMap();
        m.put("NAME", schema);
        m.put("OWNER", owner);
        if (schema.equals("INFORMATION_SCHEMA")) {
            // FrontBase's INFORMATION_SCHEMA is the stand-in's catalog of views
            m.put("TABLES", new ArrayList());
            m.put("VIEWS", column(rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
                + " AND TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME", C)));
        } else {
            m.put("TABLES", column(rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
                + " AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME", schema)));
            m.put("VIEWS", column(rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
                + " AND TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME", schema)));
        }
        List procedures = new ArrayList(), functions = new ArrayList();
        List r = rows(c, "SELECT ROUTINE_PROFILE, ROUTINE_TYPE FROM " + C + ".PSM_ROUTINES WHERE SCHEMA_PK = ?"
            + " ORDER BY ROUTINE_PROFILE", schema);
        for (int i = 0; i < r.size(); i++) {
            Object[] row = (Object[])r.get(i);
            (String.valueOf(row[1]).equalsIgnoreCase("FUNCTION") ? functions : procedures).add(row[0]);
        }
        m.put("PROCEDURES", procedures);
        m.put("FUNCTIONS", functions);
        m.put("DOMAINS", column(rows(c, "SELECT DOMAIN_NAME FROM " + C + ".DOMAINS WHERE DOMAIN_SCHEMA = ? ORDER BY DOMAIN_NAME", schema)));
        m.put("COLLATIONS", column(rows(c, "SELECT COLLATION_NAME FROM " + C + ".COLLATIONS WHERE COLLATION_SCHEMA = ? ORDER BY COLLATION_NAME", schema)));
        return m;
    }

    // ---------------------------------------------------------------- alter table

    private static boolean alterTable(FBJStatement st, Parser p, String f) throws SQLException
    {
        Connection c = st.conn;
        String[] q = p.qname(st.conn.getSchema());
        String schema = q[0], table = q[1];
        String qt = FBJSQL.quote(schema) + "." + FBJSQL.quote(table);
        int bodyStart = p.pos();
        if (p.accept("SET", "INDEX")) {
            String mode = p.accept("PRESERVE", "SPACE") ? "PRESERVE SPACE" : p.accept("PRESERVE", "TIME") ? "PRESERVE TIME" : null;
            if (mode == null)
                throw syntax(f);
            checkTable(c, schema, table);
            update(c, "MERGE INTO " + C + ".TABLE_OPTIONS KEY (TABLE_SCHEMA, TABLE_NAME) VALUES (?, ?, ?)", schema, table, mode);
            st.updateCount = 0;
            return true;
        }
        if (p.accept("SET", "COLUMN")) {
            boolean match = !p.accept("NO");
            if (!p.accept("MATCH"))
                throw syntax(f);
            List cols = p.identList();
            checkTable(c, schema, table);
            for (int i = 0; i < cols.size(); i++) {
                checkColumn(c, schema, table, (String)cols.get(i));
                columnOption(c, schema, table, (String)cols.get(i), "NORMALIZED", Boolean.valueOf(match));
            }
            st.updateCount = 0;
            return true;
        }
        if (p.accept("ADD", "INDEX")) {
            addLookSee(st, p, f, schema, table);
            return true;
        }
        if (p.accept("DROP", "INDEX")) {
            String[] n = p.qname(schema);
            if (update(c, "DELETE FROM " + C + ".LOOK_SEE_INDEXES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND INDEX_NAME = ?",
                    schema, table, n[1]) == 0)
                throw new SQLException("Exception 290: Full text index " + FBJSQL.quote(n[0]) + "." + FBJSQL.quote(n[1])
                    + " of table " + qt + " does not exist.", "42S12");
            st.updateCount = 0;
            return true;
        }
        if (p.accept("DROP", "CONSTRAINT")) {
            String[] n = p.qname(schema);
            String option = p.accept("CASCADE") ? " CASCADE" : p.accept("RESTRICT") ? " RESTRICT" : "";
            String h2 = constraintH2Name(c, schema, table, n[1]);
            if (h2 == null)
                run(st, "ALTER TABLE " + qt + " ALTER COLUMN " + FBJSQL.quote(notNullColumn(c, schema, table, n[1])) + " SET NULL");
            else {
                run(st, "ALTER TABLE " + qt + " DROP CONSTRAINT " + FBJSQL.quote(n[0]) + "." + FBJSQL.quote(h2) + option);
                update(c, "DELETE FROM " + C + ".CONSTRAINT_OPTIONS WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME = ?", n[0], h2);
            }
            return true;
        }
        if (p.accept("DROP", "COLUMN")) {
            dropColumn(st, p, schema, table);
            return true;
        }
        if (p.is("ADD")) {
            int save = p.pos();
            p.accept("ADD");
            String name = null;
            if (p.accept("CONSTRAINT"))
                name = p.qname(schema)[1];
            if (p.is("CHECK") || p.is("UNIQUE") || p.is("PRIMARY") || p.is("FOREIGN")) {
                addConstraint(st, p, f, schema, table, name, bodyStart);
                return true;
            }
            p.seek(save);
        }
        return false;
    }

    /** alter table ... add [constraint n] check|unique|primary key|foreign key ..., with what H2 lacks kept as state */
    private static void addConstraint(FBJStatement st, Parser p, String f, String schema, String table, String name,
                                      int bodyStart) throws SQLException
    {
        Connection c = st.conn;
        boolean isCheck = p.is("CHECK");
        Boolean deferrable = null, deferred = null;
        String match = null;
        int from = p.tokenStart(p.pos());
        StringBuilder h2 = new StringBuilder(f.substring(0, from));
        List cut = new ArrayList();
        while (!p.atEnd()) {
            int at = p.pos();
            if (p.depth() == 0 && p.accept("MATCH")) {
                match = p.word();
                cut.add(new int[] { p.tokenStart(at), p.tokenEnd(p.pos() - 1) });
            } else if (p.depth() == 0 && p.accept("NOT", "DEFERRABLE")) {
                deferrable = Boolean.FALSE;
                cut.add(new int[] { p.tokenStart(at), p.tokenEnd(p.pos() - 1) });
            } else if (p.depth() == 0 && p.accept("DEFERRABLE")) {
                deferrable = Boolean.TRUE;
                cut.add(new int[] { p.tokenStart(at), p.tokenEnd(p.pos() - 1) });
            } else if (p.depth() == 0 && p.accept("INITIALLY")) {
                deferred = Boolean.valueOf(p.word().equals("DEFERRED"));
                cut.add(new int[] { p.tokenStart(at), p.tokenEnd(p.pos() - 1) });
            } else
                p.next();
        }
        for (int i = 0; i < cut.size(); i++) {
            int[] r = (int[])cut.get(i);
            h2.append(f, from, r[0]);
            from = r[1];
        }
        h2.append(f.substring(from));
        if (Boolean.TRUE.equals(deferred) && !Boolean.TRUE.equals(deferrable))
            throw new SQLException("Exception 283: A constraint that is INITIALLY DEFERRED must be DEFERRABLE.", "42000");
        String qt = FBJSQL.quote(schema) + "." + FBJSQL.quote(table);
        String notNull = isCheck && name == null ? isNotNull(f.substring(p.tokenStart(bodyStart))) : null;
        if (notNull != null && deferrable == null) {
            checkColumn(c, schema, table, notNull);
            run(st, "ALTER TABLE " + qt + " ALTER COLUMN " + FBJSQL.quote(notNull) + " SET NOT NULL");
            return;
        }
        String clause = null;
        if (isCheck) {
            // the condition as written, between the parentheses after CHECK
            Parser b = new Parser(h2.toString());
            while (!b.atEnd() && !b.is("CHECK"))
                b.next();
            b.next();
            int open = b.pos();
            while (!b.atEnd() && !(b.is(")") && b.depth() == 1))
                b.next();
            clause = h2.substring(b.tokenEnd(open), b.tokenStart(b.pos())).trim();
        }
        List before = column(rows(c, "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = ?"
            + " AND TABLE_NAME = ?", schema, table));
        run(st, rewriteTypes(h2.toString()));
        if (deferrable == null && deferred == null && match == null && clause == null)
            return;
        List after = column(rows(c, "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = ?"
            + " AND TABLE_NAME = ?", schema, table));
        after.removeAll(before);
        for (int i = 0; i < after.size(); i++)
            update(c, "MERGE INTO " + C + ".CONSTRAINT_OPTIONS KEY (CONSTRAINT_SCHEMA, CONSTRAINT_NAME) VALUES (?, ?, ?, ?, ?, ?)",
                schema, after.get(i), Boolean.valueOf(Boolean.TRUE.equals(deferrable)),
                Boolean.valueOf(Boolean.TRUE.equals(deferred)), match, clause);
    }

    /** the column of a constraint body check ("C" IS NOT NULL) written on its own, else null */
    private static String isNotNull(String body)
    {
        Parser p = new Parser(body);
        if (!p.accept("ADD", "CHECK") || !p.accept("("))
            return null;
        String col = p.ident();
        if (col == null || !p.accept("IS", "NOT", "NULL", ")") || !p.atEnd())
            return null;
        return col;
    }

    /** alter table ... drop column c restrict|cascade: restrict refuses a column other constraints use */
    private static void dropColumn(FBJStatement st, Parser p, String schema, String table) throws SQLException
    {
        Connection c = st.conn;
        String col = p.ident();
        boolean cascade = p.accept("CASCADE");
        p.accept("RESTRICT");
        checkColumn(c, schema, table, col);
        String qt = FBJSQL.quote(schema) + "." + FBJSQL.quote(table);
        List users = rows(c, "SELECT DISTINCT U.CONSTRAINT_SCHEMA, U.CONSTRAINT_NAME, T.TABLE_SCHEMA, T.TABLE_NAME"
            + " FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE U JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS T"
            + " ON T.CONSTRAINT_SCHEMA = U.CONSTRAINT_SCHEMA AND T.CONSTRAINT_NAME = U.CONSTRAINT_NAME"
            + " WHERE U.TABLE_SCHEMA = ? AND U.TABLE_NAME = ? AND U.COLUMN_NAME = ?", schema, table, col);
        for (int i = 0; i < users.size(); i++) {
            Object[] r = (Object[])users.get(i);
            String other = value(c, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = ?"
                + " AND CONSTRAINT_NAME = ? AND NOT (TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?)", r[0], r[1], schema, table, col);
            if (Integer.parseInt(other) == 0)
                continue;
            if (!cascade)
                throw new SQLException("Exception 273: Column " + FBJSQL.quote(col) + " is used by constraint "
                    + FBJSQL.quote((String)r[0]) + "." + FBJSQL.quote(feName((String)r[1])) + ".", "2BP01");
            run(st, "ALTER TABLE " + FBJSQL.quote((String)r[2]) + "." + FBJSQL.quote((String)r[3]) + " DROP CONSTRAINT "
                + FBJSQL.quote((String)r[0]) + "." + FBJSQL.quote((String)r[1]) + " CASCADE");
        }
        if (cascade) {
            List ix = rows(c, "SELECT DISTINCT I.INDEX_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS I JOIN INFORMATION_SCHEMA.INDEXES X"
                + " ON X.INDEX_SCHEMA = I.INDEX_SCHEMA AND X.INDEX_NAME = I.INDEX_NAME WHERE I.TABLE_SCHEMA = ? AND I.TABLE_NAME = ?"
                + " AND I.COLUMN_NAME = ? AND X.IS_GENERATED = FALSE", schema, table, col);
            for (int i = 0; i < ix.size(); i++)
                run(st, "DROP INDEX " + FBJSQL.quote(schema) + "." + FBJSQL.quote((String)((Object[])ix.get(i))[0]));
        }
        run(st, "ALTER TABLE " + qt + " DROP COLUMN " + FBJSQL.quote(col));
        update(c, "DELETE FROM " + C + ".COLUMN_OPTIONS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?", schema, table, col);
        update(c, "DELETE FROM " + C + ".LOOK_SEE_INDEXES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND"
            + " (DOCUMENT_COLUMN = ? OR DOCUMENT_COLUMN = ?)", schema, table, col, "EXTERNAL " + col);
    }

    /** alter table ... add index "n" ('method args') on [external] "c" [type 'x' | type in "c"]: a full text index, kept as state */
    private static void addLookSee(FBJStatement st, Parser p, String f, String schema, String table) throws SQLException
    {
        Connection c = st.conn;
        String[] n = p.qname(schema);
        String args = "";
        if (p.accept("(")) {
            args = p.string();
            if (args == null || !p.accept(")"))
                throw syntax(f);
        }
        if (!p.accept("ON"))
            throw syntax(f);
        boolean external = p.accept("EXTERNAL");
        String col = p.ident();
        String type = "";
        if (p.accept("TYPE")) {
            if (p.accept("IN"))
                type = "IN " + p.ident();
            else
                type = "'" + p.string() + "'";
        }
        if (col == null || !p.atEnd())
            throw syntax(f);
        checkColumn(c, schema, table, col);
        String dataType = value(c, "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
            + " AND COLUMN_NAME = ?", schema, table, col);
        if (dataType.indexOf("CHARACTER") < 0)
            throw new SQLException("Exception 291: A full text index needs a character column; " + FBJSQL.quote(col) + " is " + dataType + ".", "42000");
        if (value(c, "SELECT INDEX_NAME FROM " + C + ".LOOK_SEE_INDEXES WHERE TABLE_SCHEMA = ? AND INDEX_NAME = ?", n[0], n[1]) != null)
            throw new SQLException("Exception 292: Full text index " + FBJSQL.quote(n[0]) + "." + FBJSQL.quote(n[1]) + " already exists.", "42S11");
        update(c, "INSERT INTO " + C + ".LOOK_SEE_INDEXES VALUES (?, ?, ?, ?, ?, ?)", schema, table, n[1],
            (external ? "EXTERNAL " : "") + col, type, args);
        st.updateCount = 0;
    }

    // ---------------------------------------------------------------- alter column

    /** alter column name s.t.c to n; alter column s.t.c to <type | domain | collate x> */
    private static boolean alterColumn(FBJStatement st, Parser p) throws SQLException
    {
        Connection c = st.conn;
        boolean rename = p.accept("NAME");
        List parts = p.qnameParts();
        if (parts.size() < 2 || !p.accept("TO"))
            return false;
        String col = (String)parts.get(parts.size() - 1);
        String table = (String)parts.get(parts.size() - 2);
        String schema = parts.size() > 2 ? (String)parts.get(parts.size() - 3) : st.conn.getSchema();
        if (!"BASE TABLE".equals(value(c, "SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
                + " AND TABLE_NAME = ?", schema, table)))
            return false;
        checkColumn(c, schema, table, col);
        String qt = FBJSQL.quote(schema) + "." + FBJSQL.quote(table);
        if (rename) {
            String to = p.ident();
            run(st, "ALTER TABLE " + qt + " ALTER COLUMN " + FBJSQL.quote(col) + " RENAME TO " + FBJSQL.quote(to));
            update(c, "UPDATE " + C + ".COLUMN_OPTIONS SET COLUMN_NAME = ? WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?",
                to, schema, table, col);
            // a check's condition as written names the old column: H2's (renamed) text is shown instead
            update(c, "UPDATE " + C + ".CONSTRAINT_OPTIONS SET CHECK_CLAUSE = NULL WHERE CONSTRAINT_SCHEMA = ? AND CONSTRAINT_NAME IN"
                + " (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND COLUMN_NAME = ?)", schema, schema, table, to);
            update(c, "UPDATE " + C + ".LOOK_SEE_INDEXES SET DOCUMENT_COLUMN = ? WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND DOCUMENT_COLUMN = ?", to, schema, table, col);
            update(c, "UPDATE " + C + ".LOOK_SEE_INDEXES SET DOCUMENT_COLUMN = ? WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND DOCUMENT_COLUMN = ?", "EXTERNAL " + to, schema, table, "EXTERNAL " + col);
            return true;
        }
        if (p.accept("COLLATE")) {
            List coll = p.qnameParts();
            boolean byDefault = coll.get(coll.size() - 1).equals("DEFAULT_COLLATION");
            columnOption(c, schema, table, col, "COLLATION", byDefault ? null : collation(c, coll));
            st.updateCount = 0;
            return true;
        }
        String type = p.rest();
        run(st, rewriteTypes("ALTER TABLE " + qt + " ALTER COLUMN " + FBJSQL.quote(col) + " SET DATA TYPE " + type));
        return true;
    }

    // ---------------------------------------------------------------- create table

    /** create table: H2 makes it; the columns' collations (which H2 lacks) are kept as state */
    private static void createTable(FBJStatement st, Parser p, String f) throws SQLException
    {
        Connection c = st.conn;
        String[] q = p.qname(st.conn.getSchema());
        StringBuilder h2 = new StringBuilder();
        Map collations = new LinkedHashMap();
        int from = 0;
        if (p.accept("(")) {
            while (!p.atEnd() && p.depth() > 0) {
                // one element of the table's list: a column definition or a table constraint
                String col = null;
                if (!(p.is("CONSTRAINT") || p.is("PRIMARY") || p.is("UNIQUE") || p.is("CHECK") || p.is("FOREIGN")))
                    col = p.ident();
                while (!p.atEnd() && !(p.depth() == 1 && (p.is(",") || p.is(")")))) {
                    int at = p.pos();
                    if (col != null && p.depth() == 1 && p.accept("COLLATE")) {
                        collations.put(col, collation(c, p.qnameParts()));
                        h2.append(f, from, p.tokenStart(at));
                        from = p.tokenEnd(p.pos() - 1);
                    } else
                        p.next();
                }
                p.next();
            }
        }
        h2.append(f.substring(from));
        forgetTable(c, q[0], q[1]);
        run(st, rewriteTypes(h2.toString()));
        for (Object col : collations.keySet())
            columnOption(c, q[0], q[1], (String)col, "COLLATION", collations.get(col));
    }

    /** a collation as a column names it (as written: NAME or SCHEMA.NAME), which must be one of the catalog's */
    private static String collation(Connection c, List parts) throws SQLException
    {
        String schema = parts.size() > 1 ? (String)parts.get(0) : c.getSchema();
        String name = (String)parts.get(parts.size() - 1);
        if (value(c, "SELECT COLLATION_NAME FROM " + C + ".COLLATIONS WHERE COLLATION_SCHEMA = ?"
                + " AND COLLATION_NAME = ?", schema, name) == null)
            throw new SQLException("Exception 239: Collation " + FBJSQL.quote(schema) + "." + FBJSQL.quote(name) + " does not exist.", "42S02");
        return parts.size() > 1 ? schema + "." + name : name;
    }

    // ---------------------------------------------------------------- state

    private static void columnOption(Connection c, String schema, String table, String col, String option, Object value) throws SQLException
    {
        if (update(c, "UPDATE " + C + ".COLUMN_OPTIONS SET " + option + " = ? WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND COLUMN_NAME = ?", value, schema, table, col) == 0)
            update(c, "INSERT INTO " + C + ".COLUMN_OPTIONS (TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, " + option + ")"
                + " VALUES (?, ?, ?, ?)", schema, table, col, value);
    }

    /** forgets the state kept for a table (dropped, or made anew) */
    static void forgetTable(Connection c, String schema, String table) throws SQLException
    {
        if (value(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table) != null)
            return;
        update(c, "DELETE FROM " + C + ".TABLE_OPTIONS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table);
        update(c, "DELETE FROM " + C + ".COLUMN_OPTIONS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table);
        update(c, "DELETE FROM " + C + ".LOOK_SEE_INDEXES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, table);
        forgetConstraints(c, schema);
    }

    private static void forgetConstraints(Connection c, String schema) throws SQLException
    {
        update(c, "DELETE FROM " + C + ".CONSTRAINT_OPTIONS O WHERE CONSTRAINT_SCHEMA = ? AND NOT EXISTS (SELECT 1 FROM"
            + " INFORMATION_SCHEMA.TABLE_CONSTRAINTS T WHERE T.CONSTRAINT_SCHEMA = O.CONSTRAINT_SCHEMA"
            + " AND T.CONSTRAINT_NAME = O.CONSTRAINT_NAME)", schema);
    }

    static void forgetSchema(Connection c, String schema) throws SQLException
    {
        if (value(c, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", schema) != null)
            return;
        update(c, "DELETE FROM " + C + ".TABLE_OPTIONS WHERE TABLE_SCHEMA = ?", schema);
        update(c, "DELETE FROM " + C + ".COLUMN_OPTIONS WHERE TABLE_SCHEMA = ?", schema);
        update(c, "DELETE FROM " + C + ".LOOK_SEE_INDEXES WHERE TABLE_SCHEMA = ?", schema);
        forgetConstraints(c, schema);
    }

    private static void checkTable(Connection c, String schema, String table) throws SQLException
    {
        if (value(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND TABLE_TYPE = 'BASE TABLE'", schema, table) == null)
            throw new SQLException("Exception 248: Table " + FBJSQL.quote(schema) + "." + FBJSQL.quote(table) + " does not exist.", "42S02");
    }

    private static void checkColumn(Connection c, String schema, String table, String col) throws SQLException
    {
        checkTable(c, schema, table);
        if (col == null || value(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " AND COLUMN_NAME = ?", schema, table, col) == null)
            throw new SQLException("Exception 249: Column " + FBJSQL.quote(String.valueOf(col)) + " of table "
                + FBJSQL.quote(schema) + "." + FBJSQL.quote(table) + " does not exist.", "42S22");
    }

    // ---------------------------------------------------------------- import

    /** insert into t from input(file = '[<]path', rsep = ..., csep = ..., skip = n, rdq, rsq, stop, unique = "c", columns = (...)) */
    private static void importInput(FBJStatement st, String schema, String table, Parser p) throws SQLException
    {
        Connection c = st.conn;
        checkTable(c, schema, table);
        Map o = new LinkedHashMap();
        if (!p.accept("("))
            throw syntax("INPUT");
        while (!p.atEnd() && !p.is(")")) {
            String key = p.word();
            if (key == null || !p.accept("="))
                throw syntax("INPUT");
            if (p.is("(")) {
                p.accept("(");
                o.put(key, p.identList0());
            } else if (p.isString())
                o.put(key, p.string());
            else if (p.isQuoted())
                o.put(key, p.ident());
            else
                o.put(key, p.word());
            p.accept(",");
        }
        String file = (String)o.get("FILE");
        if (file == null)
            throw syntax("INPUT");
        if (file.startsWith("<"))
            file = file.substring(1);
        String text;
        try (InputStream in = new FileInputStream(new File(file))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                b.write(buf, 0, n);
            text = new String(b.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new SQLException("Exception 310: Could not read the input file " + file + ": " + e.getMessage(), "58030");
        }
        String rsep = unescape(o.containsKey("RSEP") ? (String)o.get("RSEP") : "\\n");
        String csep = unescape(o.containsKey("CSEP") ? (String)o.get("CSEP") : "\\t");
        int skip = o.containsKey("SKIP") ? Integer.parseInt((String)o.get("SKIP")) : 0;
        boolean rdq = "TRUE".equals(o.get("RDQ")), rsq = "TRUE".equals(o.get("RSQ"));
        boolean stop = !"FALSE".equals(o.get("STOP"));
        String unique = (String)o.get("UNIQUE");
        List cols = (List)o.get("COLUMNS");
        if (cols == null)
            cols = column(rows(c, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
                + " ORDER BY ORDINAL_POSITION", schema, table));
        for (int i = 0; i < cols.size(); i++)
            checkColumn(c, schema, table, (String)cols.get(i));
        String qt = FBJSQL.quote(schema) + "." + FBJSQL.quote(table);
        StringBuilder sql = new StringBuilder("INSERT INTO " + qt + " (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(FBJSQL.quote((String)cols.get(i)));
            marks.append(i > 0 ? ", ?" : "?");
        }
        long next = 0;
        if (unique != null) {
            checkColumn(c, schema, table, unique);
            sql.append(", ").append(FBJSQL.quote(unique));
            marks.append(", ?");
            try {
                String max = value(c, "SELECT MAX(" + FBJSQL.quote(unique) + ") FROM " + qt);
                next = max == null ? 0 : new BigDecimal(max.trim()).longValue();
            } catch (NumberFormatException e) {
                next = Long.parseLong(value(c, "SELECT COUNT(*) FROM " + qt));
            }
        }
        sql.append(") VALUES (").append(marks).append(")");

        List lines = new ArrayList(Arrays.asList(text.split(java.util.regex.Pattern.quote(rsep), -1)));
        if (!lines.isEmpty() && ((String)lines.get(lines.size() - 1)).length() == 0)
            lines.remove(lines.size() - 1);
        boolean auto = c.getAutoCommit();
        Savepoint sp = null;
        if (auto)
            c.setAutoCommit(false);
        else
            sp = c.setSavepoint();
        int done = 0;
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int l = skip; l < lines.size(); l++) {
                String line = (String)lines.get(l);
                if (rsep.equals("\n") && line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);
                String[] fields = line.split(java.util.regex.Pattern.quote(csep), -1);
                for (int i = 0; i < cols.size(); i++) {
                    String v = i < fields.length ? fields[i] : "";
                    if (rdq && v.length() > 1 && v.startsWith("\"") && v.endsWith("\""))
                        v = v.substring(1, v.length() - 1).replace("\"\"", "\"");
                    if (rsq && v.length() > 1 && v.startsWith("'") && v.endsWith("'"))
                        v = v.substring(1, v.length() - 1).replace("''", "'");
                    ps.setString(i + 1, v.length() == 0 ? null : v);
                }
                if (unique != null)
                    ps.setString(cols.size() + 1, String.valueOf(++next));
                Savepoint row = stop ? null : c.setSavepoint();
                try {
                    ps.executeUpdate();
                    done++;
                } catch (SQLException e) {
                    if (stop)
                        throw new SQLException("Exception 311: Import stopped at line " + (l + 1) + " of " + file + ": "
                            + e.getMessage(), e.getSQLState(), e);
                    c.rollback(row);
                    next--;
                }
            }
            if (auto)
                c.commit();
        } catch (SQLException e) {
            if (auto)
                c.rollback();
            else
                c.rollback(sp);
            throw e;
        } finally {
            if (auto)
                c.setAutoCommit(true);
        }
        st.updateCount = done;
    }

    private static String unescape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
            } else
                b.append(ch);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- a row's index

    /** true when a select names the row index of a view (a view has no _ROWID_; its index is the row's number) */
    private static boolean selectsViewIndex(Connection c, Parser p) throws SQLException
    {
        boolean index = false;
        String[] from = null;
        while (!p.atEnd()) {
            if (p.isWord("INDEX") && !p.prevIs(".") && !p.nextIs("("))
                index = true;
            if (p.depth() == 0 && p.accept("FROM")) {
                from = p.qname(c.getSchema());
                break;
            }
            p.next();
        }
        return index && from != null && "VIEW".equals(value(c, "SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", from[0], from[1]));
    }

    /** a statement with FrontBase's row column `index` named as H2 has it */
    static String replaceIndex(String sql, String to)
    {
        Parser p = new Parser(sql);
        StringBuilder out = new StringBuilder();
        int from = 0;
        while (!p.atEnd()) {
            if (p.isWord("INDEX") && !p.prevIs(".") && !p.nextIs("(")) {
                out.append(sql, from, p.tokenStart(p.pos())).append(to);
                from = p.tokenEnd(p.pos());
            }
            p.next();
        }
        return out.append(sql.substring(from)).toString();
    }

    /** FrontBase's type names that H2 lacks: LONGINT, BIT(n), BIT VARYING(n) (bits kept in bytes) */
    static String rewriteTypes(String sql)
    {
        Parser p = new Parser(sql);
        StringBuilder out = new StringBuilder();
        int from = 0;
        while (!p.atEnd()) {
            int at = p.pos();
            if (p.isWord("LONGINT")) {
                out.append(sql, from, p.tokenStart(at)).append("BIGINT");
                from = p.tokenEnd(at);
            } else if (p.isWord("BIT") && (p.nextIs("(") || p.nextIsWord("VARYING") || p.prevIsQuoted())) {
                p.next();
                boolean varying = p.accept("VARYING");
                long bits = 1;
                if (p.is("(")) {
                    p.accept("(");
                    bits = Long.parseLong(p.word());
                    p.accept(")");
                }
                out.append(sql, from, p.tokenStart(at)).append(varying ? "VARBINARY(" : "BINARY(").append((bits + 7) / 8).append(")");
                from = p.tokenEnd(p.pos() - 1);
                continue;
            }
            p.next();
        }
        return out.append(sql.substring(from)).toString();
    }

    // ---------------------------------------------------------------- H2 helpers

    static void run(FBJStatement st, String h2sql) throws SQLException
    {
        st.rs = null;
        st.h2.execute(h2sql);
        st.updateCount = 0;
    }

    /** the rows of a query on H2 (no FrontBase folding), each an Object[] */
    static List rows(Connection c, String sql, Object... args) throws SQLException
    {
        List out = new ArrayList();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] r = new Object[n];
                    for (int i = 0; i < n; i++)
                        r[i] = rs.getObject(i + 1);
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** the first column of the first row, as text, or null */
    static String value(Connection c, String sql, Object... args) throws SQLException
    {
        List r = rows(c, sql, args);
        Object v = r.isEmpty() ? null : ((Object[])r.get(0))[0];
        return v == null ? null : v.toString();
    }

    static int update(Connection c, String sql, Object... args) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** the first column of rows, as a list of strings */
    static List column(List rows)
    {
        List out = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            Object v = ((Object[])rows.get(i))[0];
            out.add(v == null ? null : v.toString());
        }
        return out;
    }

    private static SQLException syntax(String sql)
    {
        return new SQLException("Exception 363: Syntax error in " + sql, "42000");
    }

    // ---------------------------------------------------------------- a small SQL reader

    /** the tokens of a folded statement: words, quoted names, string literals, numbers, signs */
    static final class Parser
    {
        private final String sql;
        private final List start = new ArrayList(), end = new ArrayList(), kind = new ArrayList();
        private int[] depths;
        private int pos = 0;

        Parser(String sql)
        {
            this.sql = sql;
            int n = sql.length();
            for (int i = 0; i < n; ) {
                char c = sql.charAt(i);
                int e;
                char k;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                } else if (c == '\'' || c == '"') {
                    e = FBJSQL.closing(sql, i);
                    k = c == '\'' ? 's' : 'q';
                } else if (Character.isLetter(c) || c == '_') {
                    e = i;
                    while (e < n && (Character.isLetterOrDigit(sql.charAt(e)) || sql.charAt(e) == '_' || sql.charAt(e) == '$'))
                        e++;
                    k = 'w';
                } else if (Character.isDigit(c)) {
                    e = i;
                    while (e < n && (Character.isDigit(sql.charAt(e)) || sql.charAt(e) == '.'))
                        e++;
                    k = 'n';
                } else {
                    e = i + 1;
                    k = 'p';
                }
                start.add(Integer.valueOf(i));
                end.add(Integer.valueOf(e));
                kind.add(Character.valueOf(k));
                i = e;
            }
            depths = new int[start.size() + 1];
            for (int t = 0, d = 0; t < start.size(); t++) {
                depths[t] = d;
                if (text(t).equals("("))
                    d++;
                else if (text(t).equals(")"))
                    d--;
                depths[t + 1] = d;
            }
        }

        int pos() { return pos; }
        void seek(int p) { pos = p; }
        boolean atEnd() { return pos >= start.size() || (pos == start.size() - 1 && text(pos).equals(";")); }
        int tokenStart(int i) { return i < start.size() ? ((Integer)start.get(i)).intValue() : sql.length(); }
        int tokenEnd(int i) { return i < end.size() ? ((Integer)end.get(i)).intValue() : sql.length(); }
        private char kind(int i) { return i >= 0 && i < kind.size() ? ((Character)kind.get(i)).charValue() : ' '; }
        private String text(int i) { return sql.substring(tokenStart(i), tokenEnd(i)); }

        void next()
        {
            if (pos < start.size())
                pos++;
        }

        /** parentheses open before the current token */
        int depth()
        {
            return depths[Math.min(pos, start.size())];
        }

        boolean isWord(String w) { return !atEnd() && kind(pos) == 'w' && text(pos).equalsIgnoreCase(w); }
        boolean nextIs(String s) { return pos + 1 < start.size() && text(pos + 1).equals(s); }
        boolean nextIsWord(String w) { return kind(pos + 1) == 'w' && text(pos + 1).equalsIgnoreCase(w); }
        boolean prevIs(String s) { return pos > 0 && text(pos - 1).equals(s); }
        boolean prevIsQuoted() { return kind(pos - 1) == 'q'; }
        boolean isString() { return !atEnd() && kind(pos) == 's'; }
        boolean isQuoted() { return !atEnd() && kind(pos) == 'q'; }

        /** the current token is this word or sign */
        boolean is(String w)
        {
            if (atEnd())
                return false;
            return kind(pos) == 'w' ? text(pos).equalsIgnoreCase(w) : kind(pos) == 'p' && text(pos).equals(w);
        }

        /** takes these words and signs in a row, or nothing */
        boolean accept(String... words)
        {
            int save = pos;
            for (int i = 0; i < words.length; i++) {
                if (!is(words[i])) {
                    pos = save;
                    return false;
                }
                pos++;
            }
            return true;
        }

        /** a word or number, upper case */
        String word()
        {
            if (atEnd() || (kind(pos) != 'w' && kind(pos) != 'n'))
                return null;
            return text(pos++).toUpperCase();
        }

        /** a name: a word in upper case, a quoted name without its quotes */
        String ident()
        {
            if (atEnd() || (kind(pos) != 'w' && kind(pos) != 'q'))
                return null;
            return FBJSQL.name(text(pos++));
        }

        String string()
        {
            if (!isString())
                return null;
            String t = text(pos++);
            return t.substring(1, t.length() - 1).replace("''", "'");
        }

        List qnameParts()
        {
            List parts = new ArrayList();
            parts.add(ident());
            while (is(".")) {
                pos++;
                parts.add(ident());
            }
            return parts;
        }

        /** schema and name of a name that may be qualified */
        String[] qname(String schema)
        {
            List parts = qnameParts();
            if (parts.size() > 1)
                return new String[] { (String)parts.get(parts.size() - 2), (String)parts.get(parts.size() - 1) };
            return new String[] { schema, (String)parts.get(0) };
        }

        /** ( name, name, ... ) */
        List identList()
        {
            if (!accept("("))
                return new ArrayList();
            return identList0();
        }

        List identList0()
        {
            List out = new ArrayList();
            while (!atEnd() && !is(")")) {
                out.add(ident());
                accept(",");
            }
            accept(")");
            return out;
        }

        /** the text from the current token on, without a closing semicolon */
        String rest()
        {
            String r = sql.substring(tokenStart(pos)).trim();
            pos = start.size();
            return r.endsWith(";") ? r.substring(0, r.length() - 1) : r;
        }
    }
}
