/*
 * Part of the FrontBase stand-in: the FrontBase statements of views, domains, collations, routines
 * and privileges (extract view | domain | collation | procedure | function, the DDL H2 lacks,
 * grant, revoke), answered from the database's state, and the catalog views they need.
 *
 * - Views: create view is H2's, handed on without its "with [local | cascaded] check option",
 *   which H2 lacks; the check option and the query as written are kept in
 *   FBJ_INFORMATION_SCHEMA.VIEW_STATE. alter column name on a view's column re-creates the view
 *   with the new column names (H2 renames no view column).
 * - Domains are H2's: create domain is handed on (with FrontBase's data types as H2's, by
 *   FBJObjects.rewriteTypes); extract domain reads H2's INFORMATION_SCHEMA.DOMAINS. A view's
 *   columns and a domain's type are shown as FBJObjects shows a table's (columns, feType).
 * - Collations (create collation ... for ... from external('<file>'), which H2 lacks) and PSM
 *   routines (create procedure | function ... begin ... end: H2 runs no PSM) are kept as written
 *   in COLLATION_STATE and ROUTINE_STATE, and listed, shown, granted on and dropped from there.
 *   The collation's file must be on the server: an absolute path, or a name in the state
 *   directory's "collations" folder.
 * - Privileges (grant, revoke [grant option for] ... restrict | cascade) on tables, views and
 *   routines are kept in PRIVILEGE_STATE with their grantor and grant option (H2 keeps neither);
 *   select, insert, update and delete on tables and views are handed on to H2 too, so that they
 *   take effect there.
 * The catalog views, as FrontBase names them: VIEWS (TABLE_PK, SCHEMA_PK, TABLE_NAME,
 * VIEW_DEFINITION, CHECK_OPTION, IS_UPDATABLE), DOMAINS (DOMAIN_PK, SCHEMA_PK, DOMAIN_NAME),
 * COLLATIONS (COLLATION_PK, SCHEMA_PK, COLLATION_NAME, COLLATION_TYPE, EXTERNAL_NAME),
 * (DOMAIN_SCHEMA and COLLATION_SCHEMA repeat SCHEMA_PK, for FBJObjects' extract schema),
 * PSM_ROUTINES (PSM_DEFINITION_PK, SCHEMA_PK, ROUTINE_NAME, SPECIFIC_NAME, ROUTINE_TYPE
 * 'PROCEDURE' | 'FUNCTION', ROUTINE_PROFILE: the name as the Schema Objects pane lists it,
 * NAME(TYPE, ...)), TABLE_PRIVILEGES (TABLE_PK, GRANTOR_PK, GRANTEE_PK, PRIVILEGE_TYPE,
 * IS_GRANTABLE), EXECUTE_PRIVILEGES (ROUTINE_PK, SCHEMA_PK, GRANTOR_PK, GRANTEE_PK, IS_GRANTABLE).
 */
package com.jalralio.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FBJRoutines
{
    static final String C = FBJSQL.CATALOG;
    static final String[] TABLE_PRIVILEGES = { "SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES" };
    static final String H2_PRIVILEGES = " SELECT INSERT UPDATE DELETE ";
    static final String TABLE_KEYS = "SELECT TABLE_SCHEMA || '.' || TABLE_NAME FROM INFORMATION_SCHEMA.TABLES";
    static final Pattern CHECK_OPTION = Pattern.compile("(?is)(.*?)\\s+WITH\\s+(?:(LOCAL|CASCADED)\\s+)?CHECK\\s+OPTION\\s*");
    static final Pattern PARAMETER = Pattern.compile("(?is)\\s*(?:(IN|OUT|INOUT)\\s+)?:?\\s*(\"(?:[^\"]|\"\")*\"|[A-Za-z_][A-Za-z0-9_$]*)\\s+(.+?)\\s*");
    static final Pattern TYPE = Pattern.compile("(?is)\\s*([A-Za-z]+(?:\\s+[A-Za-z]+)*)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?\\s*");
    static final Pattern ROUTINE = Pattern.compile("(?is)\\s*CREATE\\s+(PROCEDURE|FUNCTION)\\b.*");

    static void install(Statement st) throws SQLException
    {
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".VIEW_STATE (SCHEMA_NAME VARCHAR, VIEW_NAME VARCHAR,"
            + " VIEW_DEFINITION VARCHAR, CHECK_OPTION VARCHAR, PRIMARY KEY (SCHEMA_NAME, VIEW_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".COLLATION_STATE (SCHEMA_NAME VARCHAR, COLLATION_NAME VARCHAR,"
            + " CHARACTER_SET VARCHAR, EXTERNAL_NAME VARCHAR, PRIMARY KEY (SCHEMA_NAME, COLLATION_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".ROUTINE_STATE (SCHEMA_NAME VARCHAR, SPECIFIC_NAME VARCHAR,"
            + " ROUTINE_NAME VARCHAR, ROUTINE_TYPE VARCHAR, PARAMETER_LIST VARCHAR, PROFILE VARCHAR, RETURN_TYPE VARCHAR,"
            + " BODY VARCHAR, ROUTINE_OWNER VARCHAR, PRIMARY KEY (SCHEMA_NAME, SPECIFIC_NAME))");
        st.execute("CREATE TABLE IF NOT EXISTS " + C + ".PRIVILEGE_STATE (OBJECT_TYPE VARCHAR, OBJECT_PK VARCHAR,"
            + " GRANTOR VARCHAR, GRANTEE VARCHAR, PRIVILEGE_TYPE VARCHAR, IS_GRANTABLE VARCHAR,"
            + " PRIMARY KEY (OBJECT_TYPE, OBJECT_PK, GRANTOR, GRANTEE, PRIVILEGE_TYPE))");
        st.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON " + C + ".VIEW_STATE, " + C + ".COLLATION_STATE, "
            + C + ".ROUTINE_STATE, " + C + ".PRIVILEGE_STATE TO PUBLIC");
        st.execute("CREATE OR REPLACE VIEW " + C + ".VIEWS AS SELECT V.TABLE_SCHEMA || '.' || V.TABLE_NAME AS TABLE_PK,"
            + " V.TABLE_SCHEMA AS SCHEMA_PK, V.TABLE_NAME, COALESCE(S.VIEW_DEFINITION, V.VIEW_DEFINITION) AS VIEW_DEFINITION,"
            + " COALESCE(S.CHECK_OPTION, V.CHECK_OPTION) AS CHECK_OPTION, V.IS_UPDATABLE FROM INFORMATION_SCHEMA.VIEWS V"
            + " LEFT JOIN " + C + ".VIEW_STATE S ON S.SCHEMA_NAME = V.TABLE_SCHEMA AND S.VIEW_NAME = V.TABLE_NAME"
            + " WHERE V.TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', '" + C + "')");
        st.execute("CREATE OR REPLACE VIEW " + C + ".DOMAINS AS SELECT DOMAIN_SCHEMA || '.' || DOMAIN_NAME AS DOMAIN_PK,"
            + " DOMAIN_SCHEMA AS SCHEMA_PK, DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.DOMAINS");
        st.execute("CREATE OR REPLACE VIEW " + C + ".COLLATIONS AS SELECT SCHEMA_NAME || '.' || COLLATION_NAME AS COLLATION_PK,"
            + " SCHEMA_NAME AS SCHEMA_PK, SCHEMA_NAME AS COLLATION_SCHEMA, COLLATION_NAME, 'EXTERNAL' AS COLLATION_TYPE, EXTERNAL_NAME"
            + " FROM " + C + ".COLLATION_STATE");
        st.execute("CREATE OR REPLACE VIEW " + C + ".PSM_ROUTINES AS SELECT SCHEMA_NAME || '.' || SPECIFIC_NAME AS PSM_DEFINITION_PK,"
            + " SCHEMA_NAME AS SCHEMA_PK, ROUTINE_NAME, SPECIFIC_NAME, ROUTINE_TYPE, ROUTINE_NAME || PROFILE AS ROUTINE_PROFILE"
            + " FROM " + C + ".ROUTINE_STATE");
        st.execute("CREATE OR REPLACE VIEW " + C + ".TABLE_PRIVILEGES AS SELECT OBJECT_PK AS TABLE_PK, GRANTOR AS GRANTOR_PK,"
            + " GRANTEE AS GRANTEE_PK, PRIVILEGE_TYPE, IS_GRANTABLE FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = 'TABLE'");
        st.execute("CREATE OR REPLACE VIEW " + C + ".EXECUTE_PRIVILEGES AS SELECT P.OBJECT_PK AS ROUTINE_PK, R.SCHEMA_NAME AS SCHEMA_PK,"
            + " P.GRANTOR AS GRANTOR_PK, P.GRANTEE AS GRANTEE_PK, P.IS_GRANTABLE FROM " + C + ".PRIVILEGE_STATE P JOIN "
            + C + ".ROUTINE_STATE R ON R.SCHEMA_NAME || '.' || R.SPECIFIC_NAME = P.OBJECT_PK WHERE P.OBJECT_TYPE = 'ROUTINE'");
        purge(st);
    }

    /** after a drop (of a table, view, schema or user): the state of what is gone goes with it */
    static void dropped(FBJConnection conn)
    {
        try {
            Statement st = conn.h2Statement();
            purge(st);
            st.close();
        } catch (SQLException e) {
        }
    }

    private static void purge(Statement st) throws SQLException
    {
        st.execute("DELETE FROM " + C + ".VIEW_STATE S WHERE NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.VIEWS V"
            + " WHERE V.TABLE_SCHEMA = S.SCHEMA_NAME AND V.TABLE_NAME = S.VIEW_NAME)");
        st.execute("DELETE FROM " + C + ".COLLATION_STATE WHERE SCHEMA_NAME NOT IN (SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA)");
        st.execute("DELETE FROM " + C + ".ROUTINE_STATE WHERE SCHEMA_NAME NOT IN (SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA)");
        st.execute("DELETE FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = 'TABLE' AND OBJECT_PK NOT IN (" + TABLE_KEYS + ")"
            + " OR OBJECT_TYPE = 'ROUTINE' AND OBJECT_PK NOT IN (SELECT SCHEMA_NAME || '.' || SPECIFIC_NAME FROM " + C + ".ROUTINE_STATE)");
        // H2 shows a user who is not an administrator only their own user
        if (FBJAdmin.isAdmin(st))
            st.execute("DELETE FROM " + C + ".PRIVILEGE_STATE WHERE GRANTOR NOT IN (SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS)"
                + " OR GRANTEE <> 'PUBLIC' AND GRANTEE NOT IN (SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS)");
    }

    static boolean execute(FBJStatement st, String sql) throws SQLException
    {
        Scan s = new Scan(sql);
        if (s.words("EXTRACT", "VIEW"))
            st.message = FBJPListText.dict(extractView(st, s));
        else if (s.words("EXTRACT", "DOMAIN"))
            st.message = FBJPListText.dict(extractDomain(st, s));
        else if (s.words("EXTRACT", "COLLATION"))
            st.message = FBJPListText.dict(extractCollation(st, s));
        else if (s.words("EXTRACT", "PROCEDURE") || s.words("EXTRACT", "FUNCTION"))
            st.message = FBJPListText.dict(extractRoutine(st, s, s.last()));
        else if (s.words("CREATE", "VIEW"))
            createView(st, s);
        else if (s.words("CREATE", "COLLATION"))
            createCollation(st, s);
        else if (s.words("DROP", "COLLATION"))
            dropCollation(st, s);
        else if (s.words("CREATE", "PROCEDURE") || s.words("CREATE", "FUNCTION"))
            createRoutine(st, s, s.last());
        else if (s.words("DROP", "PROCEDURE") || s.words("DROP", "FUNCTION"))
            dropRoutine(st, s, s.last());
        else if (s.word("GRANT"))
            grant(st, s);
        else if (s.word("REVOKE"))
            revoke(st, s);
        else if (!s.words("ALTER", "COLUMN", "NAME") || !renameViewColumn(st, s))
            return false;
        if (st.message.length() == 0)
            st.updateCount = 0;
        return true;
    }

    /**
     * the depth of BEGIN ... END blocks open at the end of a create procedure | function text (0
     * for any other statement): a semicolon inside them does not end the statement
     */
    static int depth(CharSequence text)
    {
        String s = text.toString();
        if (!ROUTINE.matcher(s).matches())
            return 0;
        int depth = 0;
        String previous = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"')
                i = FBJSQL.closing(s, i) - 1;
            else if (Character.isLetterOrDigit(c) || c == '_') {
                int end = wordEnd(s, i);
                String word = s.substring(i, end).toUpperCase();
                if (word.equals("BEGIN") || word.equals("CASE") && !previous.equals("END"))
                    depth++;
                else if (word.equals("END")) {
                    int next = end;
                    while (next < s.length() && Character.isWhitespace(s.charAt(next)))
                        next++;
                    String following = s.substring(next, wordEnd(s, next)).toUpperCase();
                    if (!following.matches("IF|WHILE|LOOP|FOR|REPEAT"))
                        depth--;
                }
                previous = word;
                i = end - 1;
            }
        }
        return depth;
    }

    private static int wordEnd(String s, int i)
    {
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$'))
            i++;
        return i;
    }

    // ---------------------------------------------------------------- views

    private static Map extractView(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        s.end();
        List row = row(st.conn, "SELECT VIEW_DEFINITION, CHECK_OPTION, IS_UPDATABLE FROM " + C + ".VIEWS"
            + " WHERE SCHEMA_PK = ? AND TABLE_NAME = ?", name);
        if (row == null)
            throw notFound("View", name);
        Map m = new LinkedHashMap();
        m.put("CATALOG", st.conn.database);
        m.put("CHECK_OPTION", row.get(1));
        m.put("IS_UPDATABLE", row.get(2));
        m.put("VIEW_DEF", row.get(0));
        m.put("COLUMNS", FBJObjects.columns(st.conn, name[0], name[1]));
        return m;
    }

    /** create view: H2's, without the check option, which is kept with the query as written */
    private static void createView(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        if (s.peek('('))
            s.skipParenthesis();
        if (!s.word("AS"))
            throw s.syntax();
        int at = s.p;
        String query = s.rest(), option = "NONE";
        Matcher m = CHECK_OPTION.matcher(query);
        if (m.matches()) {
            query = m.group(1);
            option = m.group(2) == null ? "CASCADED" : m.group(2).toUpperCase();
        }
        st.h2.execute(FBJSQL.translate(s.sql.substring(0, at) + " " + query));
        update(st.conn, "MERGE INTO " + C + ".VIEW_STATE KEY (SCHEMA_NAME, VIEW_NAME) VALUES (?, ?, ?, ?)",
            new Object[] { name[0], name[1], query.trim(), option });
    }

    /** alter column name "schema"."view"."column" to new: the view again, with the new column name */
    private static boolean renameViewColumn(FBJStatement st, Scan s) throws SQLException
    {
        String[] view;
        String column, newName;
        try {
            String first = s.name();
            s.expect('.');
            String second = s.name();
            if (s.sym('.')) {
                view = new String[] { first, second };
                column = s.name();
            } else {
                view = new String[] { st.conn.getSchema(), first };
                column = second;
            }
            if (!s.word("TO"))
                return false;
            newName = s.name();
            s.end();
        } catch (SQLException e) {
            return false;
        }
        List row = row(st.conn, "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", view);
        if (row == null)
            return false;
        List columns = FBJObjects.columns(st.conn, view[0], view[1]);
        StringBuilder names = new StringBuilder();
        boolean found = false;
        for (int i = 0; i < columns.size(); i++) {
            String name = (String)((Map)columns.get(i)).get("NAME");
            if (name.equals(column)) {
                name = newName;
                found = true;
            }
            names.append(i > 0 ? ", " : "").append(FBJSQL.quote(name));
        }
        if (!found)
            throw new SQLException("Exception 252: Column " + FBJSQL.quote(column) + " not found in view "
                + qualified(view) + ".", "42S22");
        st.h2.execute("CREATE OR REPLACE VIEW " + qualified(view) + " (" + names + ") AS " + row.get(0));
        return true;
    }

    // ---------------------------------------------------------------- domains and collations

    private static Map extractDomain(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        s.end();
        List rows = FBJObjects.rows(st.conn, "SELECT DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE,"
            + " DATETIME_PRECISION, INTERVAL_TYPE, DECLARED_DATA_TYPE, DECLARED_NUMERIC_PRECISION FROM INFORMATION_SCHEMA.DOMAINS"
            + " WHERE DOMAIN_SCHEMA = ? AND DOMAIN_NAME = ?", name[0], name[1]);
        if (rows.size() == 0)
            throw notFound("Domain", name);
        Object[] r = (Object[])rows.get(0);
        String[] type = FBJObjects.feType((String)r[0], (Number)r[1], (Number)r[2], (Number)r[3], (Number)r[4], (String)r[5],
            (String)r[6], (Number)r[7]);
        Map m = new LinkedHashMap();
        m.put("DATATYPE", type[0]);
        if (type[1] != null)
            m.put("WIDTH", type[1]);
        if (type[2] != null)
            m.put("SCALE", type[2]);
        return m;
    }

    private static Map extractCollation(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        s.end();
        List row = row(st.conn, "SELECT COLLATION_TYPE, EXTERNAL_NAME FROM " + C + ".COLLATIONS WHERE SCHEMA_PK = ? AND COLLATION_NAME = ?", name);
        if (row == null)
            throw notFound("Collation", name);
        Map m = new LinkedHashMap();
        m.put("TYPE", row.get(0));
        m.put("EXT_NAME", row.get(1));
        return m;
    }

    /** create collation "schema"."name" for "information_schema"."sql_text" from external('file') */
    private static void createCollation(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        if (!s.word("FOR"))
            throw s.syntax();
        String[] set = s.qualified(st.conn);
        if (!s.word("FROM") || !s.word("EXTERNAL"))
            throw s.syntax();
        s.expect('(');
        String file = s.string();
        s.expect(')');
        s.end();
        mayCreateIn(st.conn, name[0]);
        if (row(st.conn, "SELECT 1 FROM " + C + ".COLLATION_STATE WHERE SCHEMA_NAME = ? AND COLLATION_NAME = ?", name) != null)
            throw new SQLException("Exception 237: Collation " + qualified(name) + " already exists.", "42S01");
        File f = new File(file);
        if (!f.isAbsolute())
            f = new File(new File(FBJHost.stateDir(), "collations"), file);
        if (!f.isFile())
            throw new SQLException("Exception 238: The collation file " + file + " was not found on the server.", "42000");
        update(st.conn, "INSERT INTO " + C + ".COLLATION_STATE VALUES (?, ?, ?, ?)",
            new Object[] { name[0], name[1], set[0] + "." + set[1], file });
    }

    private static void dropCollation(FBJStatement st, Scan s) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        if (!s.word("RESTRICT"))
            s.word("CASCADE");
        s.end();
        mayCreateIn(st.conn, name[0]);
        if (update(st.conn, "DELETE FROM " + C + ".COLLATION_STATE WHERE SCHEMA_NAME = ? AND COLLATION_NAME = ?", name) == 0)
            throw notFound("Collation", name);
    }

    // ---------------------------------------------------------------- procedures and functions

    /**
     * create procedure | function "schema"."name" ([IN | OUT | INOUT] :name type, ...) [returns type]
     * begin ... end, kept as written
     */
    private static void createRoutine(FBJStatement st, Scan s, String kind) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        if (!s.peek('('))
            throw s.syntax();
        int open = s.p;
        s.skipParenthesis();
        String parameters = s.sql.substring(open + 1, s.p - 1).trim();
        String profile = profile(parameters(parameters));
        String returns = null;
        if (kind.equals("FUNCTION")) {
            if (!s.word("RETURNS"))
                throw s.syntax();
            int from = s.p;
            s.toWord("BEGIN");
            returns = typeName(s.sql.substring(from, s.p));
        }
        if (!s.word("BEGIN"))
            throw s.syntax();
        Matcher m = Pattern.compile("(?is)(.*)\\bEND\\s*").matcher(s.sql.substring(s.p));
        if (!m.matches())
            throw s.syntax();
        String body = m.group(1).replaceAll("^[ \\t]*\\r?\\n", "").replaceAll("\\s+$", "");
        mayCreateIn(st.conn, name[0]);
        if (routines(st.conn, name, null, profile).size() > 0)
            throw new SQLException("Exception 372: A routine " + qualified(name) + profile + " already exists.", "42S01");
        String specific = name[1];
        for (int i = 2; row(st.conn, "SELECT 1 FROM " + C + ".ROUTINE_STATE WHERE SCHEMA_NAME = ? AND SPECIFIC_NAME = ?",
            new String[] { name[0], specific }) != null; i++)
            specific = name[1] + "_" + i;
        update(st.conn, "INSERT INTO " + C + ".ROUTINE_STATE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { name[0],
            specific, name[1], kind, parameters, profile, returns, body, st.conn.getUserName() });
    }

    /** the parameters of a parameter list: {MODE, NAME, DATATYPE, WIDTH, SCALE} each */
    static List parameters(String list) throws SQLException
    {
        List out = new ArrayList();
        if (list.trim().length() == 0)
            return out;
        int depth = 0, from = 0;
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '"')
                i = FBJSQL.closing(list, i) - 1;
            else if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0) {
                Matcher m = PARAMETER.matcher(list.substring(from, i));
                if (!m.matches())
                    throw new SQLException("Exception 4: Syntax error in the parameter " + list.substring(from, i).trim() + ".", "42000");
                Map p = new LinkedHashMap();
                p.put("MODE", m.group(1) == null ? "IN" : m.group(1).toUpperCase());
                p.put("NAME", FBJSQL.name(m.group(2)));
                Matcher t = type(m.group(3));
                p.put("DATATYPE", t.group(1).toUpperCase().replaceAll("\\s+", " "));
                if (t.group(2) != null)
                    p.put("WIDTH", t.group(2));
                if (t.group(3) != null)
                    p.put("SCALE", t.group(3));
                out.add(p);
                from = i + 1;
            }
        }
        return out;
    }

    private static Matcher type(String type) throws SQLException
    {
        Matcher t = TYPE.matcher(type);
        if (!t.matches())
            throw new SQLException("Exception 4: Syntax error in the data type " + type.trim() + ".", "42000");
        return t;
    }

    /** a data type as written, in the form FrontBase shows it: INTEGER, CHARACTER VARYING(10), DECIMAL(8,2) */
    static String typeName(String type) throws SQLException
    {
        Matcher t = type(type);
        return t.group(1).toUpperCase().replaceAll("\\s+", " ")
            + (t.group(2) == null ? "" : "(" + t.group(2) + (t.group(3) == null ? "" : "," + t.group(3)) + ")");
    }

    /** the routine's profile, as the Schema Objects pane lists it after its name: (INTEGER, CHARACTER VARYING(10)) */
    static String profile(List parameters)
    {
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < parameters.size(); i++) {
            Map p = (Map)parameters.get(i);
            b.append(i > 0 ? ", " : "").append(p.get("DATATYPE"));
            if (p.get("WIDTH") != null)
                b.append("(").append(p.get("WIDTH")).append(p.get("SCALE") == null ? "" : "," + p.get("SCALE")).append(")");
        }
        return b.append(")").toString();
    }

    /** the routines (SPECIFIC_NAME, PARAMETER_LIST, RETURN_TYPE, BODY, PROFILE) of a name, a kind (or any) and a profile (or any) */
    private static List routines(Connection conn, String[] name, String kind, String profile) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement("SELECT SPECIFIC_NAME, PARAMETER_LIST, RETURN_TYPE, BODY, PROFILE FROM "
            + C + ".ROUTINE_STATE WHERE SCHEMA_NAME = ? AND ROUTINE_NAME = ? AND (? IS NULL OR ROUTINE_TYPE = ?)");
        ps.setString(1, name[0]);
        ps.setString(2, name[1]);
        ps.setString(3, kind);
        ps.setString(4, kind);
        List out = new ArrayList();
        for (ResultSet rs = ps.executeQuery(); rs.next(); ) {
            if (profile == null || same(profile, rs.getString(5))) {
                List row = new ArrayList();
                for (int i = 1; i <= 5; i++)
                    row.add(rs.getString(i));
                out.add(row);
            }
        }
        ps.close();
        return out;
    }

    /** two profiles name the same types: INT is INTEGER, VARCHAR is CHARACTER VARYING, ... */
    private static boolean same(String profile, String other)
    {
        return canonical(profile).equals(canonical(other));
    }

    private static String canonical(String profile)
    {
        String p = " " + profile.toUpperCase().replaceAll("([(),])", " $1 ").replaceAll("\\s+", " ") + " ";
        for (int i = 0; i < SYNONYMS.length; i += 2)
            p = p.replace(" " + SYNONYMS[i] + " ", " " + SYNONYMS[i + 1] + " ");
        return p;
    }

    static final String[] SYNONYMS = { "INT", "INTEGER", "BIGINT", "LONGINT", "DEC", "DECIMAL", "DOUBLE", "DOUBLE PRECISION",
        "DOUBLE PRECISION PRECISION", "DOUBLE PRECISION", "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "CHARACTER VARYING",
        "CHAR", "CHARACTER", "NCHAR VARYING", "NATIONAL CHARACTER VARYING", "NCHAR", "NATIONAL CHARACTER",
        "NATIONAL CHAR", "NATIONAL CHARACTER" };

    /** the routine a statement names: "schema"."name", with its profile (types) when there are several */
    private static List routine(FBJStatement st, Scan s, String kind) throws SQLException
    {
        String[] name = s.qualified(st.conn);
        String profile = null;
        if (s.peek('(')) {
            int open = s.p;
            s.skipParenthesis();
            profile = typesOf(s.sql.substring(open, s.p));
        }
        List found = routines(st.conn, name, kind, profile);
        if (found.size() == 0)
            throw notFound(kind.equals("PROCEDURE") ? "Procedure" : "Function", name);
        if (found.size() > 1)
            throw new SQLException("Exception 373: There are several routines " + qualified(name) + ": name one with its parameter types.", "42000");
        List row = (List)found.get(0);
        row.add(0, name[0]);
        return row;
    }

    /** a profile as written ((INT, VARCHAR ( 10 ))) in the form the routines keep */
    private static String typesOf(String profile) throws SQLException
    {
        String inner = profile.substring(1, profile.length() - 1).trim();
        List parameters = new ArrayList();
        if (inner.length() > 0) {
            int depth = 0, from = 0;
            for (int i = 0; i <= inner.length(); i++) {
                char c = i < inner.length() ? inner.charAt(i) : ',';
                if (c == '(')
                    depth++;
                else if (c == ')')
                    depth--;
                else if (c == ',' && depth == 0) {
                    Map p = new LinkedHashMap();
                    p.put("DATATYPE", typeName(inner.substring(from, i)));
                    parameters.add(p);
                    from = i + 1;
                }
            }
        }
        return profile(parameters);
    }

    private static Map extractRoutine(FBJStatement st, Scan s, String kind) throws SQLException
    {
        List row = routine(st, s, kind);
        s.end();
        Map m = new LinkedHashMap();
        m.put("SPECIFIC_NAME", row.get(1));
        m.put("PARAMETERS", parameters((String)row.get(2)));
        if (kind.equals("FUNCTION"))
            m.put("DATATYPE", row.get(3));
        m.put("BODY", row.get(4));
        return m;
    }

    /** drop procedure | function: restrict refuses while another routine calls it, cascade drops those too */
    private static void dropRoutine(FBJStatement st, Scan s, String kind) throws SQLException
    {
        List row = routine(st, s, kind);
        boolean cascade = s.word("CASCADE");
        if (!cascade)
            s.word("RESTRICT");
        s.end();
        String schema = (String)row.get(0);
        mayCreateIn(st.conn, schema);
        List drop = new ArrayList();
        drop.add(Arrays.asList(new String[] { schema, (String)row.get(1) }));
        for (int i = 0; i < drop.size(); i++) {
            List key = (List)drop.get(i);
            String name = (String)row(st.conn, "SELECT ROUTINE_NAME FROM " + C + ".ROUTINE_STATE WHERE SCHEMA_NAME = ? AND SPECIFIC_NAME = ?",
                key.toArray()).get(0);
            Pattern call = Pattern.compile("(?is).*(?<![A-Za-z0-9_$])\"?" + Pattern.quote(name) + "\"?\\s*\\(.*");
            List users = rows(st.conn, "SELECT SCHEMA_NAME, SPECIFIC_NAME, BODY FROM " + C + ".ROUTINE_STATE", new Object[0]);
            for (int j = 0; j < users.size(); j++) {
                List user = ((List)users.get(j)).subList(0, 2);
                if (drop.contains(user) || !call.matcher((String)((List)users.get(j)).get(2)).matches())
                    continue;
                if (!cascade)
                    throw new SQLException("Exception 374: Cannot drop " + qualified(new String[] { schema, name })
                        + " restrict: the routine " + qualified((String[])user.toArray(new String[2])) + " uses it.", "2BP01");
                drop.add(new ArrayList(user));
            }
        }
        for (int i = 0; i < drop.size(); i++) {
            List key = (List)drop.get(i);
            update(st.conn, "DELETE FROM " + C + ".ROUTINE_STATE WHERE SCHEMA_NAME = ? AND SPECIFIC_NAME = ?", key.toArray());
            update(st.conn, "DELETE FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = 'ROUTINE' AND OBJECT_PK = ?",
                new Object[] { key.get(0) + "." + key.get(1) });
        }
    }

    // ---------------------------------------------------------------- privileges

    /** what a grant or revoke names: the object's type and keys, its name, the privileges and the grantees */
    private static class Privileges
    {
        String type;
        String[] name;
        List keys = new ArrayList(), privileges = new ArrayList(), grantees = new ArrayList();
    }

    /** <privileges> on [table] name | on procedure | function name[(types)] (to | from) grantee, ... */
    private static Privileges privileges(FBJStatement st, Scan s, String to) throws SQLException
    {
        Privileges p = new Privileges();
        if (s.word("ALL")) {
            s.word("PRIVILEGES");
            for (int i = 0; i < TABLE_PRIVILEGES.length; i++)
                p.privileges.add(TABLE_PRIVILEGES[i]);
        } else {
            do {
                String word = s.name();
                if (!word.matches("SELECT|INSERT|UPDATE|DELETE|REFERENCES|EXECUTE"))
                    throw s.syntax();
                p.privileges.add(word);
            } while (s.sym(','));
        }
        if (!s.word("ON"))
            throw s.syntax();
        if (s.word("PROCEDURE") || s.word("FUNCTION")) {
            String kind = s.last();
            if (!p.privileges.equals(java.util.Collections.singletonList("EXECUTE")))
                throw s.syntax();
            p.type = "ROUTINE";
            p.name = s.qualified(st.conn);
            String profile = null;
            if (s.peek('(')) {
                int open = s.p;
                s.skipParenthesis();
                profile = typesOf(s.sql.substring(open, s.p));
            }
            List found = routines(st.conn, p.name, kind, profile);
            if (found.size() == 0)
                throw notFound(kind.equals("PROCEDURE") ? "Procedure" : "Function", p.name);
            for (int i = 0; i < found.size(); i++)
                p.keys.add(p.name[0] + "." + ((List)found.get(i)).get(0));
        } else {
            s.word("TABLE");
            p.name = s.qualified(st.conn);
            if (p.privileges.contains("EXECUTE"))
                throw s.syntax();
            if (row(st.conn, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", p.name) == null)
                throw notFound("Table", p.name);
            p.type = "TABLE";
            p.keys.add(p.name[0] + "." + p.name[1]);
        }
        if (!s.word(to))
            throw s.syntax();
        do {
            String grantee = s.name();
            // H2 shows a user who is not an administrator only their own user: the others are taken on trust
            if (!grantee.equals("PUBLIC") && admin(st.conn) && row(st.conn, "SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?",
                new String[] { grantee }) == null)
                throw new SQLException("Exception 211: User " + FBJSQL.quote(grantee) + " does not exist.", "42000");
            p.grantees.add(grantee);
        } while (s.sym(','));
        return p;
    }

    /** grant ... [with grant option]: by the session's user, who owns the object's schema or holds the privilege with grant option */
    private static void grant(FBJStatement st, Scan s) throws SQLException
    {
        Privileges p = privileges(st, s, "TO");
        boolean option = s.words("WITH", "GRANT", "OPTION");
        s.end();
        String me = st.conn.getUserName();
        for (int k = 0; k < p.keys.size(); k++)
            for (int i = 0; i < p.privileges.size(); i++)
                if (!mayGrant(st.conn, p.name[0], p.type, (String)p.keys.get(k), (String)p.privileges.get(i)))
                    throw new SQLException("Exception 215: The user " + FBJSQL.quote(me) + " may not grant "
                        + p.privileges.get(i) + " on " + qualified(p.name) + ".", "42501");
        String h2 = h2Privileges(p.privileges);
        for (int j = 0; p.type.equals("TABLE") && h2.length() > 0 && j < p.grantees.size(); j++)
            st.h2.execute("GRANT " + h2 + " ON " + qualified(p.name) + " TO " + quoted(p.grantees.subList(j, j + 1)));
        for (int k = 0; k < p.keys.size(); k++)
            for (int i = 0; i < p.privileges.size(); i++)
                for (int j = 0; j < p.grantees.size(); j++) {
                    Object[] key = { p.type, p.keys.get(k), me, p.grantees.get(j), p.privileges.get(i) };
                    if (update(st.conn, "UPDATE " + C + ".PRIVILEGE_STATE SET IS_GRANTABLE = 'YES' WHERE OBJECT_TYPE = ?"
                        + " AND OBJECT_PK = ? AND GRANTOR = ? AND GRANTEE = ? AND PRIVILEGE_TYPE = ? AND " + option, key) == 0
                        && row(st.conn, "SELECT 1 FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = ? AND OBJECT_PK = ?"
                        + " AND GRANTOR = ? AND GRANTEE = ? AND PRIVILEGE_TYPE = ?", key) == null)
                        update(st.conn, "INSERT INTO " + C + ".PRIVILEGE_STATE VALUES (?, ?, ?, ?, ?, '" + (option ? "YES" : "NO") + "')", key);
                }
    }

    private static boolean mayGrant(FBJConnection conn, String schema, String type, String key, String privilege) throws SQLException
    {
        String me = conn.getUserName();
        return admin(conn) || row(conn, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ? AND SCHEMA_OWNER = ?",
            new String[] { schema, me }) != null
            || row(conn, "SELECT 1 FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = ? AND OBJECT_PK = ? AND GRANTEE IN (?, 'PUBLIC')"
            + " AND PRIVILEGE_TYPE = ? AND IS_GRANTABLE = 'YES'", new String[] { type, key, me, privilege }) != null;
    }

    /**
     * revoke [grant option for] ... from ... restrict | cascade: the session user's grants (any
     * grant, for an administrator); restrict refuses while the grantee has granted the privilege
     * on, cascade revokes those grants too
     */
    private static void revoke(FBJStatement st, Scan s) throws SQLException
    {
        boolean optionOnly = s.words("GRANT", "OPTION", "FOR");
        Privileges p = privileges(st, s, "FROM");
        boolean cascade = s.word("CASCADE");
        if (!cascade)
            s.word("RESTRICT");
        s.end();
        boolean admin = admin(st.conn);
        String me = st.conn.getUserName();
        List revoked = new ArrayList(), dependent = new ArrayList();
        for (int k = 0; k < p.keys.size(); k++)
            for (int i = 0; i < p.privileges.size(); i++)
                for (int j = 0; j < p.grantees.size(); j++) {
                    String[] key = { p.type, (String)p.keys.get(k), (String)p.grantees.get(j), (String)p.privileges.get(i), me };
                    List found = rows(st.conn, "SELECT OBJECT_TYPE, OBJECT_PK, GRANTOR, GRANTEE, PRIVILEGE_TYPE FROM " + C
                        + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = ? AND OBJECT_PK = ? AND GRANTEE = ? AND PRIVILEGE_TYPE = ?"
                        + " AND (GRANTOR = ? OR " + admin + ")", key);
                    if (found.size() == 0)
                        throw new SQLException("Exception 216: No " + key[3] + " privilege on " + qualified(p.name)
                            + " was granted to " + FBJSQL.quote(key[2]) + (admin ? "" : " by " + FBJSQL.quote(me)) + ".", "42000");
                    revoked.addAll(found);
                }
        // the grants that rest on a revoked grant option: the grantee's own grants of the privilege, and theirs in turn
        List from = new ArrayList(revoked);
        for (int i = 0; i < from.size(); i++) {
            List r = (List)from.get(i);
            List on = rows(st.conn, "SELECT OBJECT_TYPE, OBJECT_PK, GRANTOR, GRANTEE, PRIVILEGE_TYPE FROM " + C
                + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = ? AND OBJECT_PK = ? AND GRANTOR = ? AND PRIVILEGE_TYPE = ?",
                new String[] { (String)r.get(0), (String)r.get(1), (String)r.get(3), (String)r.get(4) });
            on.removeAll(from);
            if (on.size() > 0 && !cascade)
                throw new SQLException("Exception 217: Cannot revoke " + r.get(4) + " on " + qualified(p.name) + " from "
                    + FBJSQL.quote((String)r.get(3)) + " restrict: " + FBJSQL.quote((String)r.get(3)) + " has granted it to "
                    + FBJSQL.quote((String)((List)on.get(0)).get(3)) + ".", "2BP01");
            from.addAll(on);
            dependent.addAll(on);
        }
        List gone = new ArrayList(dependent);
        if (!optionOnly)
            gone.addAll(revoked);
        for (int i = 0; i < gone.size(); i++)
            update(st.conn, "DELETE FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = ? AND OBJECT_PK = ? AND GRANTOR = ?"
                + " AND GRANTEE = ? AND PRIVILEGE_TYPE = ?", ((List)gone.get(i)).toArray());
        if (optionOnly)
            for (int i = 0; i < revoked.size(); i++)
                update(st.conn, "UPDATE " + C + ".PRIVILEGE_STATE SET IS_GRANTABLE = 'NO' WHERE OBJECT_TYPE = ? AND OBJECT_PK = ?"
                    + " AND GRANTOR = ? AND GRANTEE = ? AND PRIVILEGE_TYPE = ?", ((List)revoked.get(i)).toArray());
        // H2 loses a right that no grant holds any more
        for (int i = 0; i < gone.size(); i++) {
            List r = (List)gone.get(i);
            String privilege = (String)r.get(4), table = (String)r.get(1);
            if (r.get(0).equals("TABLE") && H2_PRIVILEGES.contains(" " + privilege + " ")
                && row(st.conn, "SELECT 1 FROM " + C + ".PRIVILEGE_STATE WHERE OBJECT_TYPE = 'TABLE' AND OBJECT_PK = ?"
                + " AND GRANTEE = ? AND PRIVILEGE_TYPE = ?", new Object[] { table, r.get(3), privilege }) == null) {
                String[] name = (String[])row(st.conn, "SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA || '.' || TABLE_NAME = ?", new Object[] { table }).toArray(new String[2]);
                st.h2.execute("REVOKE " + privilege + " ON " + qualified(name) + " FROM " + FBJSQL.quote((String)r.get(3)));
            }
        }
    }

    private static String h2Privileges(List privileges)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < privileges.size(); i++)
            if (H2_PRIVILEGES.contains(" " + privileges.get(i) + " "))
                b.append(b.length() > 0 ? ", " : "").append(privileges.get(i));
        return b.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** objects H2 does not keep are made in a schema by its owner or an administrator */
    private static void mayCreateIn(FBJConnection conn, String schema) throws SQLException
    {
        List row = row(conn, "SELECT SCHEMA_OWNER FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", new String[] { schema });
        if (row == null)
            throw new SQLException("Exception 210: Schema " + FBJSQL.quote(schema) + " does not exist.", "3F000");
        if (!admin(conn) && !conn.getUserName().equals(row.get(0)))
            throw new SQLException("Exception 214: The user " + FBJSQL.quote(conn.getUserName()) + " does not own the schema "
                + FBJSQL.quote(schema) + ".", "42501");
    }

    private static boolean admin(FBJConnection conn) throws SQLException
    {
        Statement h2 = conn.h2Statement();
        boolean admin = FBJAdmin.isAdmin(h2);
        h2.close();
        return admin;
    }

    static String qualified(String[] name)
    {
        return FBJSQL.quote(name[0]) + "." + FBJSQL.quote(name[1]);
    }

    private static String quoted(List names)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < names.size(); i++)
            b.append(i > 0 ? ", " : "").append(names.get(i).equals("PUBLIC") ? "PUBLIC" : FBJSQL.quote((String)names.get(i)));
        return b.toString();
    }

    private static SQLException notFound(String what, String[] name)
    {
        return new SQLException("Exception 60: " + what + " " + qualified(name) + " does not exist.", "42S02");
    }

    /** the first row of a query, its values as strings, or null */
    private static List row(Connection conn, String sql, Object[] values) throws SQLException
    {
        List rows = rows(conn, sql, values);
        return rows.size() == 0 ? null : (List)rows.get(0);
    }

    private static List rows(Connection conn, String sql, Object[] values) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        ResultSet rs = ps.executeQuery();
        List rows = new ArrayList();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            List row = new ArrayList();
            for (int i = 1; i <= n; i++)
                row.add(rs.getString(i));
            rows.add(row);
        }
        ps.close();
        return rows;
    }

    private static int update(Connection conn, String sql, Object[] values) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        int n = ps.executeUpdate();
        ps.close();
        return n;
    }

    /** reads a FrontBase statement: words, names (quoted or not), strings and symbols */
    private static class Scan
    {
        final String sql;
        int p;
        private String last;

        Scan(String sql)
        {
            this.sql = sql;
        }

        void skip()
        {
            while (p < sql.length() && Character.isWhitespace(sql.charAt(p)))
                p++;
        }

        /** the next word, if it is w */
        boolean word(String w)
        {
            skip();
            int end = wordEnd(sql, p);
            if (end > p && sql.substring(p, end).equalsIgnoreCase(w)) {
                p = end;
                last = w;
                return true;
            }
            return false;
        }

        boolean words(String a, String b)
        {
            int from = p;
            if (word(a) && word(b))
                return true;
            p = from;
            return false;
        }

        boolean words(String a, String b, String c)
        {
            int from = p;
            if (word(a) && word(b) && word(c))
                return true;
            p = from;
            return false;
        }

        /** the last word read */
        String last()
        {
            return last;
        }

        boolean peek(char c)
        {
            skip();
            return p < sql.length() && sql.charAt(p) == c;
        }

        boolean sym(char c)
        {
            if (!peek(c))
                return false;
            p++;
            return true;
        }

        void expect(char c) throws SQLException
        {
            if (!sym(c))
                throw syntax();
        }

        /** a name as FrontBase keeps it: a quoted name without its quotes, any name in upper case */
        String name() throws SQLException
        {
            skip();
            int end = p < sql.length() && sql.charAt(p) == '"' ? FBJSQL.closing(sql, p) : wordEnd(sql, p);
            if (end == p)
                throw syntax();
            String name = FBJSQL.name(sql.substring(p, end));
            p = end;
            return name;
        }

        /** schema.name, or name in the session's schema */
        String[] qualified(FBJConnection conn) throws SQLException
        {
            String first = name();
            if (sym('.'))
                return new String[] { first, name() };
            return new String[] { conn.getSchema(), first };
        }

        String string() throws SQLException
        {
            if (!peek('\''))
                throw syntax();
            int end = FBJSQL.closing(sql, p);
            String s = sql.substring(p + 1, end - 1).replace("''", "'");
            p = end;
            return s;
        }

        void skipParenthesis() throws SQLException
        {
            int depth = 0;
            for (; p < sql.length(); p++) {
                char c = sql.charAt(p);
                if (c == '\'' || c == '"')
                    p = FBJSQL.closing(sql, p) - 1;
                else if (c == '(')
                    depth++;
                else if (c == ')' && --depth == 0) {
                    p++;
                    return;
                }
            }
            throw syntax();
        }

        /** moves to the next word w outside quotes */
        void toWord(String w) throws SQLException
        {
            for (; p < sql.length(); p++) {
                char c = sql.charAt(p);
                if (c == '\'' || c == '"')
                    p = FBJSQL.closing(sql, p) - 1;
                else if (Character.isLetter(c) && (p == 0 || wordEnd(sql, p - 1) == p - 1)) {
                    int end = wordEnd(sql, p);
                    if (sql.substring(p, end).equalsIgnoreCase(w))
                        return;
                    p = end - 1;
                }
            }
            throw syntax();
        }

        String rest()
        {
            skip();
            return sql.substring(p);
        }

        void end() throws SQLException
        {
            skip();
            if (p < sql.length())
                throw syntax();
        }

        SQLException syntax()
        {
            return new SQLException("Exception 4: Syntax error near: " + sql.substring(Math.min(p, sql.length())).trim()
                + " in: " + sql.trim(), "42000");
        }
    }
}
