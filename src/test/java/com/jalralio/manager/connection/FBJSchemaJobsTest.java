/*
 * Drives the Schema pane, the Schema Objects pane and the File > Import wizard of one connection
 * window, checking each result both as the panes paint it and by direct queries on the shared
 * connection. The class setup opens the window once and sets the connection's transaction mode so
 * the panes do not ask for it. c9 and c19 first build their own schemas by SQL, while c8 creates
 * and drops SALES through the dialogs alone. Where an action fails, the test reads the message
 * with answerError and then cancels the dialog that stays open.
 */
package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.connection.objects.FBJShowTablePanel;
import com.jalralio.manager.connection.objects.FBJTableBrowser;
import com.jalralio.manager.util.FBJBrowser;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C8 (Schema), C9 (Schema Objects) and C19 (File > Import), through
 * the panes of a connection window and the dialogs they open, against the stand-in (a fresh
 * state directory).
 */
public class FBJSchemaJobsTest extends FBJConnectionTestSupport
{
    /**
     * The database name the class opens; the other test classes use their own names.
     */
    static final String DB = "SchemaJobs";

    @BeforeClass
    public static void open() throws Exception
    {
        // Sets the shared conn and frame that show, rows and importWizard all read.
        open(DB);
        // the transaction the panes ask for before they change a table, so that they do not ask
        conn.execute("set transaction isolation level serializable, locking pessimistic, read write");
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c8SchemaPaneListsCreatesAndDropsSchemas() throws Exception
    {
        Container pane = show("Schema");
        JTable table = (JTable)find(pane, c -> c instanceof JTable);
        // The New Schema dialog has no class of its own, so it is found as a JDialog with that
        // title.
        click(pane, "New Schema");
        Window create = window(w -> w instanceof JDialog && "New Schema".equals(((JDialog)w).getTitle()));
        // Typed as Sales but listed as SALES, which is the name the row lookup below uses.
        onEdt(() -> ((JTextComponent)find(create, c -> c instanceof JTextComponent)).setText("Sales"));
        click(create, "Create");
        until(() -> !create.isShowing());
        // listed with its owner, as the pane's table paints them (its result set is closed by now)
        assertEquals("SALES|_SYSTEM", painted(table, row(table, "SALES")));

        // the name again: the manager's own message, with FrontBase's reason
        click(pane, "New Schema");
        Window again = window(w -> w instanceof JDialog && "New Schema".equals(((JDialog)w).getTitle()));
        // The lower-case name still collides because names are upper-cased, as the quoted "SALES"
        // shows.
        onEdt(() -> ((JTextComponent)find(again, c -> c instanceof JTextComponent)).setText("sales"));
        click(again, "Create");
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Schema") && error.contains("\"SALES\" already exists"));
        click(again, "Cancel");

        // row looks SALES up by name, so the selection does not depend on its place among the
        // listed schemas.
        onEdt(() -> table.setRowSelectionInterval(row(table, "SALES"), row(table, "SALES")));
        click(pane, "Drop Schema");
        answer("Drop Restrict");
        // The pane is awaited first; the direct query then confirms the schema is gone, an empty
        // string meaning no rows.
        until(() -> row(table, "SALES") < 0);
        assertEquals("", rows("select \"schema_name\" from information_schema.schemata where \"schema_name\" = 'SALES'"));
    }

    @Test
    public void c9SchemaObjectsPaneBrowsesEachKindOpensAndDeletes() throws Exception
    {
        // The collation's file is created under fbj.state and named by absolute path in the
        // external clause below.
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
        // The objects were created after the window opened, so the pane is refreshed before SHOP9
        // is selected.
        FBJSchemaObjectsPane pane = (FBJSchemaObjectsPane)show("Schema Objects");
        onEdt(pane::refreshValues);
        // lists[0] holds schemas and lists[1] kinds of objects, in the pane's component order.
        FBJBrowser[] lists = findAll(pane, c -> c instanceof FBJBrowser).toArray(new FBJBrowser[0]);
        select(lists[0], "SHOP9");
        // Each pair is a kind and its expected list; the kind is the assertion's message, so a
        // failure names the kind.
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
        // Only order 10 passes the view's amount > 50, and 99.5 is shown as 99.50 with the
        // column's scale of 2.
        assertEquals("[10|99.50]", rows((JTable)find(view, c -> c instanceof JTable)));
        view.dispose();

        select(lists[1], "Tables");
        FBJShowTablePanel definition = definition(pane, "ORDERS");
        // Only the showing JTable is taken, since the definition window holds one table per part.
        assertEquals("[1||ID|integer||||] [|box|CUSTOMER|integer||||] [|box|AMOUNT|decimal(8,2)||||]",
            rows((JTable)find(definition, c -> c instanceof JTable && c.isShowing())));
        definition.dispose();

        // a table another one refers to: restrict refuses (the manager's message), cascade drops it
        pick(pane, "CUSTOMER");
        // Restrict is refused because ORDERS refers to CUSTOMER; the same pick and Delete then go
        // through with Cascade.
        click(pane, "Delete");
        answer("Drop Restrict");
        String error = answerError();
        assertTrue(error, error.contains("Error Dropping Table") && error.contains("\"CUSTOMER\""));
        pick(pane, "CUSTOMER");
        click(pane, "Delete");
        answer("Drop Cascade");
        until(() -> listed(pane).toString().equals("[ORDERS]"));
    }

    @Test
    public void c19ImportPanelImportsATextFileIntoATable() throws Exception
    {
        conn.executeUpdate("create schema \"SHOP19\" authorization \"_SYSTEM\";"
            + " create table shop19.customer (id integer primary key, name varchar(30), email varchar(40));");
        File file = new File(System.getProperty("fbj.state"), "customers.txt");
        // Tab-separated rows; the second has a quoted name and an empty email, which are read back
        // as Ed and null.
        Files.write(file.toPath(), "4\tDora\tdora@example.org\n5\t\"Ed\"\t\n".getBytes("UTF-8"));
        Window wizard = importWizard(file, "SHOP19", "CUSTOMER");
        click(wizard, "Import");
        until(() -> !wizard.isShowing());
        assertEquals("4|Dora|dora@example.org 5|Ed|null", rows("select id, name, email from shop19.customer order by id"));

        // the same rows again break the primary key: the manager's message, and no row is added
        Window again = importWizard(file, "SHOP19", "CUSTOMER");
        click(again, "Import");
        String error = answerError();
        // The repeated first line breaks the primary key, and the count of 2 afterwards shows no
        // row of the file was added.
        assertTrue(error, error.contains("Error Importing Rows") && error.contains("line 1"));
        click(again, "Cancel");
        assertEquals("2", rows("select count(*) from shop19.customer"));
    }

    // ---------------------------------------------------------------- helpers

    static Window importWizard(File file, String schema, String table) throws Exception
    {
        // The menu item opens the wizard, so it is clicked later and the wizard awaited by class.
        clickLater(menuItem(frame, "File", "Import"));
        Window w = window(x -> x instanceof FBJImportPanel);
        // Each wizard page keeps its components, so only showing ones are searched: the file
        // field, then after two Next presses the schema combo and table list.
        onEdt(() -> ((JTextComponent)find(w, c -> c instanceof JTextComponent && c.isShowing())).setText(file.getPath()));
        click(w, "Next");
        click(w, "Next");
        onEdt(() -> ((JComboBox)find(w, c -> c instanceof JComboBox && c.isShowing())).setSelectedItem(schema));
        JTable tables = (JTable)find(w, c -> c instanceof JTable && c.isShowing());
        onEdt(() -> tables.setRowSelectionInterval(row(tables, table), row(tables, table)));
        click(w, "Next");
        return w;
    }
}
