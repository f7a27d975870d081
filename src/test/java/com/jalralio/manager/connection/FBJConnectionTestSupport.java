package com.jalralio.manager.connection;

import com.jalralio.manager.FBJTestSupport;
import com.jalralio.manager.connection.objects.FBJShowTablePanel;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.AfterClass;

/**
 * A connection window of the test class that runs now, on its database, and how its tests choose
 * its panes and read what they show.
 */
public class FBJConnectionTestSupport extends FBJTestSupport
{
    static FBJSharedConnection conn;
    static FBJConnectionFrame frame;

    /** connects to the database (started first) and opens the class's connection window on it */
    static void open(String db) throws Exception
    {
        conn = connect(db);
        frame = frame(conn, db);
    }

    @AfterClass
    public static void closeWindow() throws Exception
    {
        close(frame);
    }

    /** closes a connection window as a user does, which closes its connection */
    static void close(FBJConnectionFrame f) throws Exception
    {
        // Sends WINDOW_CLOSING, as a user's close does, instead of calling dispose, so the frame's
        // own closing handling runs. That handling closes the connection.
        onEdt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    }

    static FBJConnectionFrame frame(FBJSharedConnection c, String db) throws Exception
    {
        // A one-element array, because the lambda run on the EDT cannot assign a local. f[0] is
        // read only after onEdt has returned.
        FBJConnectionFrame[] f = new FBJConnectionFrame[1];
        onEdt(() -> {
            f[0] = new FBJConnectionFrame(c, new FBJDatabaseEntry("localhost", db, false), "_SYSTEM", new char[0], new char[0]);
            f[0].setVisible(true);
        });
        return f[0];
    }

    /** shows a pane of the connection window, chosen in its list as a user does */
    static Container show(String item) throws Exception
    {
        return show(frame, item);
    }

    static Container show(FBJConnectionFrame f, String item) throws Exception
    {
        JList list = (JList)find(f.getContentPane(), c -> c instanceof JList);
        onEdt(() -> list.setSelectedValue(item, false));
        // The content array follows the list's order. An item that is not in the list leaves the
        // index at -1, and the lookup throws.
        return f.content[list.getSelectedIndex()];
    }

    /** selects a row of one of the Schema Objects pane's lists (schemas, kinds of objects) */
    static void select(FBJBrowser b, Object value) throws Exception
    {
        onEdt(() -> {
            // Every row equal to the value is selected. A value that is not listed changes
            // nothing.
            for (int i = 0; i < b.getRowCount(); i++)
                if (value.equals(b.getValueAt(i)))
                    b.setRowSelection(i);
        });
    }

    /** the objects the Schema Objects pane lists */
    static List listed(Container pane)
    {
        // The first JList in the pane is its list of objects.
        JList objects = (JList)find(pane, c -> c instanceof JList);
        List names = new ArrayList();
        for (int i = 0; i < objects.getModel().getSize(); i++)
            names.add(objects.getModel().getElementAt(i));
        return names;
    }

    static void pick(Container pane, String name) throws Exception
    {
        // true also scrolls the list to the name.
        onEdt(() -> ((JList)find(pane, c -> c instanceof JList)).setSelectedValue(name, true));
    }

    /** a table's definition window, opened from the Schema Objects pane */
    static FBJShowTablePanel definition(Container pane, String table) throws Exception
    {
        pick(pane, table);
        click(pane, "Open Definition");
        return (FBJShowTablePanel)window(w -> w instanceof FBJShowTablePanel);
    }

    /** shows a part of a table's definition window (0 Column ... 8 SQL) */
    static void option(FBJShowTablePanel show, int index) throws Exception
    {
        onEdt(() -> ((JList)find(show, c -> c instanceof JList)).setSelectedIndex(index));
    }

    /** a table's row as its cells paint it, the cells joined by |, a cell that paints only an image as its name */
    static String painted(JTable t, int row)
    {
        StringBuilder b = new StringBuilder();
        for (int col = 0; col < t.getColumnCount(); col++) {
            Component c = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
            b.append(col > 0 ? "|" : "");
            // For an icon-only cell, the icon's path and .png are stripped from its description,
            // so "images/box.png" gives "box". A cell that is not a JLabel adds only its
            // separator.
            if (c instanceof JLabel && "".equals(((JLabel)c).getText()) && ((JLabel)c).getIcon() instanceof ImageIcon)
                b.append(((ImageIcon)((JLabel)c).getIcon()).getDescription().replaceAll(".*/|\\.png$", ""));
            else if (c instanceof JLabel)
                b.append(((JLabel)c).getText());
        }
        return b.toString();
    }

    /** every row of a table as painted, [a|b] [c|d] */
    static String rows(JTable t)
    {
        StringBuilder b = new StringBuilder();
        for (int row = 0; row < t.getRowCount(); row++)
            b.append(row > 0 ? " " : "").append("[").append(painted(t, row)).append("]");
        return b.toString();
    }

    /** an independent read of the database: the query's rows, a|b c|d */
    static String rows(String query) throws Exception
    {
        // A SQL NULL appends as "null", as in "5|Ed|null". A query with no rows gives "".
        ResultSet rs = conn.executeQuery(query);
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            b.append(b.length() > 0 ? " " : "");
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                b.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        return b.toString();
    }
}
