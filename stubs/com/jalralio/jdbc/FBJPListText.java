/*
 * Part of the FrontBase stand-in: writes the FBJPList text ({KEY = value; ...}, (a, b)) in which
 * FrontBase answers extract, describe and FBExec calls, on one line, as FBJPList parses it.
 */
package com.jalralio.jdbc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FBJPListText
{
    /** a string value, quoted unless it is one plain word (a quote inside gets a backslash) */
    static String quote(String s)
    {
        if (s == null)
            s = "";
        if (s.length() > 0 && s.matches("[A-Za-z0-9_.:/@+-]+"))
            return s;
        return "\"" + s.replace("\"", "\\\"") + "\"";
    }

    /** a dictionary of strings, lists and maps */
    static String dict(Map m)
    {
        StringBuilder b = new StringBuilder("{");
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            b.append(quote((String)e.getKey())).append(" = ").append(value(e.getValue())).append("; ");
        }
        return b.append("}").toString();
    }

    static String array(List l)
    {
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < l.size(); i++)
            b.append(i > 0 ? ", " : "").append(value(l.get(i)));
        return b.append(")").toString();
    }

    static String value(Object v)
    {
        if (v instanceof Map)
            return dict((Map)v);
        if (v instanceof List)
            return array((List)v);
        return quote(v == null ? "" : v.toString());
    }
}
