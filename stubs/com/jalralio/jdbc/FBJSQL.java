/*
 * Part of the FrontBase stand-in: the SQL text rules. FrontBase identifiers are
 * case-insensitive, quoted or not, so quoted identifiers are folded to upper case before H2 sees
 * them; FrontBase's INFORMATION_SCHEMA is served by the stand-in's own schema of views
 * (FBJCatalog), since H2's INFORMATION_SCHEMA has other tables and columns.
 */
package com.jalralio.jdbc;

import java.util.ArrayList;
import java.util.List;

class FBJSQL
{
    static final String CATALOG = "FBJ_INFORMATION_SCHEMA";

    /** the SQL statements of a text, split at the semicolons outside quotes, comments and a routine's BEGIN ... END */
    static List split(String sql)
    {
        List out = new ArrayList();
        StringBuilder cur = new StringBuilder();
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = closing(sql, i);
                cur.append(sql, i, end);
                i = end - 1;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int end = sql.indexOf('\n', i);
                i = (end < 0 ? n : end) - 1;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = (end < 0 ? n : end + 2) - 1;
            } else if (c == ';' && FBJRoutines.depth(cur) <= 0) {
                add(out, cur);
            } else
                cur.append(c);
        }
        add(out, cur);
        return out;
    }

    private static void add(List out, StringBuilder cur)
    {
        String s = cur.toString().trim();
        if (s.length() > 0)
            out.add(s);
        cur.setLength(0);
    }

    /** the index after the quoted text that starts at i (a doubled quote stays inside) */
    static int closing(String sql, int i)
    {
        char q = sql.charAt(i);
        int j = i + 1;
        while (j < sql.length()) {
            if (sql.charAt(j) == q) {
                if (j + 1 < sql.length() && sql.charAt(j + 1) == q)
                    j += 2;
                else
                    return j + 1;
            } else
                j++;
        }
        return j;
    }

    /** folds quoted identifiers to upper case and points INFORMATION_SCHEMA at the stand-in's catalog */
    static String fold(String sql)
    {
        StringBuilder out = new StringBuilder();
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int end = closing(sql, i);
                out.append(sql, i, end);
                i = end - 1;
            } else if (c == '"' || Character.isLetter(c) || c == '_') {
                int end;
                String name;
                if (c == '"') {
                    end = closing(sql, i);
                    name = sql.substring(i + 1, Math.max(i + 1, end - 1)).replace("\"\"", "\"").toUpperCase();
                } else {
                    end = i;
                    while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_' || sql.charAt(end) == '$'))
                        end++;
                    name = null;
                }
                int next = end;
                while (next < n && Character.isWhitespace(sql.charAt(next)))
                    next++;
                String word = name != null ? name : sql.substring(i, end);
                if (word.equalsIgnoreCase("INFORMATION_SCHEMA") && next < n && sql.charAt(next) == '.')
                    out.append(CATALOG);
                else if (name != null)
                    out.append('"').append(name.replace("\"", "\"\"")).append('"');
                else
                    out.append(word);
                i = end - 1;
            } else
                out.append(c);
        }
        return out.toString();
    }

    /** a FrontBase statement as H2 runs it */
    static String translate(String sql)
    {
        return FBJAdmin.rewrite(FBJObjects.rewrite(fold(sql)));
    }

    /** a name as FrontBase keeps it: a quoted name without its quotes, any name in upper case */
    static String name(String identifier)
    {
        identifier = identifier.trim();
        if (identifier.startsWith("\"") && identifier.endsWith("\"") && identifier.length() > 1)
            identifier = identifier.substring(1, identifier.length() - 1).replace("\"\"", "\"");
        return identifier.toUpperCase();
    }

    /** a name quoted for H2 */
    static String quote(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
