package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.FBJTestSupport;
import com.jalralio.manager.connection.objects.FBJShowTablePanel;
import com.jalralio.manager.connection.objects.FBJTableBrowser;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C8 (Schema), C9 (Schema Objects) and C19 (File > Import), through
 * the panes of a connection window and the dialogs they open, against the stand-in (a fresh
 * state directory); then the rules they rest on: drop restrict and cascade, the import's options.
 */
public class FBJSchemaJobsTest extends FBJConnectionTestSupport
{
    static final String DB = "SchemaJobs";
    static FBJSharedConnection conn;
    static FBJConnectionFrame frame;

    @BeforeClass
    public static void open() throws Exception
    {
        conn = connect(DB);
        frame = frame(conn, DB);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c8SchemaPaneListsCreatesAndDropsSchemas() throws Exception
    {
        FBJSchemaPane pane = (FBJSchemaPane)pane(frame, "Schema");
        JTable table = (JTable)find(pane, c -> c instanceof JTable);
        click(pane, "New Schema");
        Window create = window(w -> w instanceof JDialog && "New Schema".equals(((JDialog)w).getTitle()));
        onEdt(() -> ((JTextComponent)find(create, c -> c instanceof JTextComponent)).setText("Sales"));
        click(create, "Create");
        until(() -> !create.isShowing());
        // listed with its owner, as the pane's table paints them (its result set is closed by now)
        assertEquals("SALES|_SYSTEM", shown(table, "SALES"));

        // the name again: the manager's own message, with FrontBase's reason
        click(pane, "New Schema");
        Window again = window(w -> w instanceof JDialog && "New Schema".equals(((JDialog)w).getTitle()));
        onEdt(() -> ((JTextComponent)find(again, c -> c instanceof JTextComponent)).setText("sales"));
        click(again, "Create");
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Schema") && error.contains("\"SALES\" already exists"));
        click(again, "Cancel");

        onEdt(() -> table.setRowSelectionInterval(row(table, "SALES"), row(table, "SALES")));
        click(pane, "Drop Schema");
        answer("Drop Restrict");
        until(() -> row(table, "SALES") < 0);
        assertNull(column("select \"schema_name\" from information_schema.schemata where \"schema_name\" = 'SALES'"));
    }

    @Test
    public void c9SchemaObjectsPaneBrowsesEachKindOpensAndDeletes() throws Exception
    {
        File coll = new File(System.getProperty("fbj.state"), "c9.coll");
        coll.createNewFile();
        conn.executeUpdate("create schema \"SHOP9\" authorization \"_SYSTEM\";"
            + " create table shop9.customer (id integer primary key, name varchar(30));"
            + " create table shop9.orders (id integer primary key, customer integer references shop9.customer (id), amount decimal(8,2));"
            + " insert into shop9.customer values (1, 'Ann'); insert into shop9.orders values (10, 1, 99.5), (11, 1, 3);"
            + " create view shop9.big_orders as select id, amount from shop9.orders where amount > 50;"
            + " create domain shop9.money as decimal(10,2);"
            + " create procedure shop9.cleanup (IN :days INTEGER) begin delete from shop9.orders; end;"
            + " create function shop9.twice (IN :x INTEGER) returns integer begin return :x * 2; end;"
            + " create collation shop9.plain for information_schema.sql_text from external('" + coll.getAbsolutePath() + "');");
        FBJSchemaObjectsPane pane = (FBJSchemaObjectsPane)pane(frame, "Schema Objects");
        onEdt(pane::refreshValues);
        FBJBrowser[] lists = findAll(pane, c -> c instanceof FBJBrowser).toArray(new FBJBrowser[0]);
        select(lists[0], "SHOP9");
        String[][] kinds = { { "Tables", "[CUSTOMER, ORDERS]" }, { "Views", "[BIG_ORDERS]" }, { "Procedures", "[CLEANUP(INTEGER)]" },
            { "Functions", "[TWICE(INTEGER)]" }, { "Domains", "[MONEY]" }, { "Collations", "[PLAIN]" } };
        for (String[] kind : kinds) {
            select(lists[1], kind[0]);
            assertEquals(kind[0], kind[1], listed(pane).toString());
        }

        select(lists[1], "Views");
        pick(pane, "BIG_ORDERS");
        click(pane, "Open Content");
        FBJTableBrowser view = (FBJTableBrowser)window(w -> w instanceof FBJTableBrowser);
        assertEquals("[10|99.50]", cells((JTable)find(view, c -> c instanceof JTable)));
        view.dispose();

        select(lists[1], "Tables");
        pick(pane, "ORDERS");
        click(pane, "Open Definition");
        FBJShowTablePanel definition = (FBJShowTablePanel)window(w -> w instanceof FBJShowTablePanel);
        assertEquals("[1||ID|integer||||] [||CUSTOMER|integer||||] [||AMOUNT|decimal(8,2)||||]",
            cells((JTable)find(definition, c -> c instanceof JTable && c.isShowing())));
        definition.dispose();

        // a table another one refers to: restrict refuses (the manager's message), cascade drops it
        pick(pane, "CUSTOMER");
        click(pane, "Delete");
        answer("Drop Restrict");
        String error = answerError();
        assertTrue(error, error.contains("Error Dropping Table") && error.contains("\"CUSTOMER\""));
        pick(pane, "CUSTOMER");
        click(pane, "Delete");
        answer("Drop Cascade");
        until(() -> listed(pane).toString().equals("[ORDERS]"));
        conn.executeQuery("extract table shop9.orders");
        assertEquals(0, new FBJPList(conn.getStatement().getMessage()).valueForKey("FOREIGN KEY").size());
    }

    @Test
    public void c19ImportPanelImportsATextFileIntoATable() throws Exception
    {
        conn.executeUpdate("create schema \"SHOP19\" authorization \"_SYSTEM\";"
            + " create table shop19.customer (id integer primary key, name varchar(30), email varchar(40));");
        File file = new File(System.getProperty("fbj.state"), "customers.txt");
        Files.write(file.toPath(), "4\tDora\tdora@example.org\n5\t\"Ed\"\t\n".getBytes("UTF-8"));
        Window wizard = importWizard(file, "SHOP19", "CUSTOMER");
        click(wizard, "Import");
        until(() -> !wizard.isShowing());
        assertEquals("4|Dora|dora@example.org 5|Ed|null", rows("select id, name, email from shop19.customer order by id"));

        // the same rows again break the primary key: the manager's message, and no row is added
        Window again = importWizard(file, "SHOP19", "CUSTOMER");
        click(again, "Import");
        String error = answerError();
        assertTrue(error, error.contains("Error Importing Rows") && error.contains("line 1"));
        click(again, "Cancel");
        assertEquals("2", column("select count(*) from shop19.customer"));
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void dropRestrictRefusesWhatIsUsedAndCascadeDropsItsUsers() throws Exception
    {
        conn.executeUpdate("create schema \"DROPS\" authorization \"_SYSTEM\";"
            + " create table drops.p (a integer primary key, b integer, c varchar(10) not null, d varchar(20));"
            + " create table drops.q (x integer, y integer, constraint drops.q_p foreign key (x) references drops.p (a));"
            + " alter table drops.p add check (b > 0); create index on drops.p (b, c);"
            + " alter table drops.p add index \"WORDS\" ('casefold') on \"D\";");
        FBJPList p = extract("drops.p");
        String pk = p.valueForKey("PRIMARY KEY").valueForKey("NAME").toString();
        assertTrue(pk, pk.matches("_C[0-9A-F_]{10}"));

        // a constraint: restrict refuses while the foreign key uses the primary key; cascade takes both
        assertRefused("alter table drops.p drop constraint \"DROPS\".\"" + pk + "\" restrict", "Q_P");
        conn.execute("alter table drops.p drop constraint \"DROPS\".\"" + pk + "\" cascade");
        assertNull(extract("drops.p").valueForKey("PRIMARY KEY"));
        assertEquals(0, extract("drops.q").valueForKey("FOREIGN KEY").size());

        // a column: restrict refuses while a constraint uses it with other columns; cascade drops them
        String check = checkNamed(extract("drops.p"), "b > 0");
        conn.execute("alter table drops.p add unique (b, c)");
        assertRefused("alter table drops.p drop column b restrict", "is used by constraint");
        conn.execute("alter table drops.p drop column b cascade");
        FBJPList after = extract("drops.p");
        assertEquals(0, after.valueForKey("UNIQUE").size());
        assertNull(checkNamed(after, "b > 0"));
        assertNotNull(check);

        // a column's NOT NULL is a check of its own, dropped by its internal name
        String notNull = checkNamed(after, "\"C\" IS NOT NULL");
        assertEquals("_CN000000002", notNull);
        conn.execute("alter table drops.p drop constraint \"DROPS\".\"" + notNull + "\" cascade");
        assertNull(checkNamed(extract("drops.p"), "\"C\" IS NOT NULL"));

        // the full text index, kept as state, is dropped as written
        conn.execute("alter table drops.p drop index \"DROPS\".\"WORDS\"");
        assertEquals(0, extract("drops.p").valueForKey("LOOK SEE").size());
        assertRefused("alter table drops.p drop index \"DROPS\".\"WORDS\"", "does not exist");

        // a schema: restrict refuses while it holds objects, cascade drops them and their state
        assertRefused("drop schema \"DROPS\" restrict", "DROPS");
        conn.execute("alter table drops.p set index preserve time");
        conn.execute("drop schema \"DROPS\" cascade");
        conn.executeUpdate("create schema \"DROPS\" authorization \"_SYSTEM\"; create table drops.p (a integer);");
        assertEquals("PRESERVE SPACE", extract("drops.p").valueForKey("INDEX MODE").toString());
        conn.execute("drop schema \"DROPS\" cascade");

        // the routines kept as state count as the schema's objects too
        conn.executeUpdate("create schema \"DROPS\" authorization \"_SYSTEM\";"
            + " create procedure drops.nothing() begin end;");
        assertRefused("drop schema \"DROPS\" restrict", "not empty");
        conn.execute("drop schema \"DROPS\" cascade");
    }

    @Test
    public void importSkipsQuotesGeneratesUniqueValuesAndStopsOrGoesOn() throws Exception
    {
        conn.executeUpdate("create schema \"IMP\" authorization \"_SYSTEM\";"
            + " create table imp.item (no integer primary key, name varchar(20), price decimal(6,2) check (price >= 0));");
        File file = new File(System.getProperty("fbj.state"), "items.txt");
        Files.write(file.toPath(), "name;price\r\n'Nut';0.10\r\nBolt;-1\r\n'Washer';0.05\r\n".getBytes("UTF-8"));
        String input = "insert into \"IMP\".\"ITEM\" from input(file = '<" + file.getAbsolutePath().replace("'", "''")
            + "', type = 'Access', rsep = '\\n', csep = ';', skip = 1, check = true, rdq = true, rsq = true, unique = \"NO\","
            + " columns = (\"NAME\",\"PRICE\"), stop = ";
        // stop on error: the bad line stops the import, and no row is kept
        assertRefused(input + "true)", "line 3");
        assertEquals("0", column("select count(*) from imp.item"));
        // go on after an error: the other lines are kept, each with a unique number of its own
        assertEquals(2, conn.executeUpdate(input + "false)"));
        assertEquals("1|Nut|0.10 2|Washer|0.05", rows("select no, name, price from imp.item order by no"));
        assertEquals(2, conn.executeUpdate(input + "false)"));
        assertEquals("3|Nut 4|Washer", rows("select no, name from imp.item where no > 2 order by no"));
        assertRefused("insert into \"IMP\".\"ITEM\" from input(file = '<" + file.getAbsolutePath() + ".none')", "Could not read");
    }

    // ---------------------------------------------------------------- helpers

    static FBJConnectionFrame frame(FBJSharedConnection c, String db) throws Exception
    {
        // the transaction the panes ask for before they change a table, so that they do not ask
        c.execute("set transaction isolation level serializable, locking pessimistic, read write");
        FBJConnectionFrame[] f = new FBJConnectionFrame[1];
        onEdt(() -> {
            f[0] = new FBJConnectionFrame(c, new FBJDatabaseEntry("localhost", db, false), "_SYSTEM", new char[0], new char[0]);
            f[0].setVisible(true);
        });
        return f[0];
    }

    /** selects a pane in the connection window's list and returns it */
    static Component pane(FBJConnectionFrame f, String name) throws Exception
    {
        JList list = (JList)find(f, c -> c instanceof JList && ((JList)c).getModel().getSize() == 11);
        onEdt(() -> list.setSelectedValue(name, true));
        Class type = name.equals("Schema") ? FBJSchemaPane.class : FBJSchemaObjectsPane.class;
        return find(f, c -> type.isInstance(c) && c.isShowing());
    }

    static Window importWizard(File file, String schema, String table) throws Exception
    {
        JMenuItem item = null;
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            for (int j = 0; m != null && j < m.getItemCount(); j++)
                if (m.getItem(j) != null && "Import...".equals(m.getItem(j).getText()))
                    item = m.getItem(j);
        }
        clickLater(item);
        Window w = window(x -> x instanceof FBJImportPanel);
        onEdt(() -> ((JTextComponent)find(w, c -> c instanceof JTextComponent && c.isShowing())).setText(file.getPath()));
        click(w, "Next");
        click(w, "Next");
        onEdt(() -> ((JComboBox)find(w, c -> c instanceof JComboBox && c.isShowing())).setSelectedItem(schema));
        JTable tables = (JTable)find(w, c -> c instanceof JTable && c.isShowing());
        onEdt(() -> tables.setRowSelectionInterval(row(tables, table), row(tables, table)));
        click(w, "Next");
        return w;
    }

    static void select(FBJBrowser b, Object value) throws Exception
    {
        onEdt(() -> {
            for (int i = 0; i < b.getRowCount(); i++)
                if (value.equals(b.getValueAt(i)))
                    b.setRowSelection(i);
        });
    }

    static JList objects(Container pane)
    {
        return (JList)find(pane, c -> c instanceof JList);
    }

    static List listed(Container pane)
    {
        JList l = objects(pane);
        List out = new ArrayList();
        for (int i = 0; i < l.getModel().getSize(); i++)
            out.add(l.getModel().getElementAt(i));
        return out;
    }

    static void pick(Container pane, String name) throws Exception
    {
        onEdt(() -> objects(pane).setSelectedValue(name, true));
    }

    static int row(JTable t, Object first)
    {
        for (int i = 0; i < t.getRowCount(); i++)
            if (first.equals(t.getValueAt(i, 0)))
                return i;
        return -1;
    }

    /** a table's row as its cells paint it, the cells joined by | */
    static String shown(JTable t, Object first)
    {
        return painted(t, row(t, first));
    }

    static String painted(JTable t, int row)
    {
        StringBuilder b = new StringBuilder();
        for (int col = 0; col < t.getColumnCount(); col++) {
            Component c = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
            b.append(col > 0 ? "|" : "").append(c instanceof JLabel ? ((JLabel)c).getText() : "");
        }
        return b.toString();
    }

    /** every row of a table as painted, [a|b] [c|d] */
    static String cells(JTable t)
    {
        StringBuilder b = new StringBuilder();
        for (int row = 0; row < t.getRowCount(); row++)
            b.append(row > 0 ? " " : "").append("[").append(painted(t, row)).append("]");
        return b.toString();
    }

    static FBJPList extract(String table) throws Exception
    {
        conn.executeQuery("extract table " + table);
        return new FBJPList(conn.getStatement().getMessage());
    }

    static String checkNamed(FBJPList table, String condition)
    {
        FBJPList checks = table.valueForKey("CHECK");
        for (int i = 0; i < checks.size(); i++)
            if (checks.valueAtIndex(i).valueForKey("COND").toString().replace("\\\"", "\"").equals(condition))
                return checks.valueAtIndex(i).valueForKey("NAME").toString();
        return null;
    }

    static void assertRefused(String sql, String reason) throws Exception
    {
        try {
            conn.execute(sql);
            fail("not refused: " + sql);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }

    static String column(String query) throws Exception
    {
        ResultSet rs = conn.executeQuery(query);
        return rs.next() ? rs.getString(1) : null;
    }

    static String rows(String query) throws Exception
    {
        ResultSet rs = conn.executeQuery(query);
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            b.append(b.length() > 0 ? " " : "");
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                b.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        return b.toString();
    }

    /** answers the confirmation the pane shows */
    static void answer(String button) throws Exception
    {
        Window md = window(w -> w instanceof FBJMessageDialog);
        click(md, button);
    }

    /** the text of the error dialog shown, which is then closed */
    static String answerError() throws Exception
    {
        Window e = window(w -> w instanceof JDialog && find(w, c -> c instanceof JOptionPane) != null);
        String text = texts(e);
        click(e, "OK");
        return text;
    }

    static String texts(Container c)
    {
        StringBuilder b = new StringBuilder();
        for (Component k : findAll(c, k -> k instanceof JLabel || k instanceof JTextComponent)) {
            String t = k instanceof JLabel ? ((JLabel)k).getText() : ((JTextComponent)k).getText();
            if (t != null && t.length() > 0)
                b.append("<").append(t).append("> ");
        }
        return b.toString();
    }

    static AbstractButton button(Container c, String text)
    {
        AbstractButton b = (AbstractButton)find(c, k -> k instanceof AbstractButton && k.isShowing()
            && (text.equals(((AbstractButton)k).getText()) || text.equals(((AbstractButton)k).getActionCommand())));
        assertNotNull("no button " + text, b);
        return b;
    }

    static void click(Container c, String text) throws Exception
    {
        clickLater(button(c, text));
    }

    /** clicks later on the event thread, as a user's click that may open a modal dialog */
    static void clickLater(AbstractButton b) throws Exception
    {
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(300);
    }

}
