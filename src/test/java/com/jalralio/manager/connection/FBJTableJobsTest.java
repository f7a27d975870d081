/*
 * Drives table work through one Schema Objects pane kept in a static field: new tables, unique,
 * foreign-key, check and index constraints added from a table's definition window, an edit of its
 * columns, a dropped check, rows with large objects in the table browser, and a drop question
 * dismissed with Escape. The class setup creates SHOP, sets the transaction mode and selects SHOP
 * and Tables once, and tests that create tables by SQL refresh the list before picking them.
 * Dialog rows are edited by writing into table models at fixed column positions, and clicks that
 * need a real mouse event go through clickCell.
 */
package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.objects.FBJEditTablePanel;
import com.jalralio.manager.connection.objects.FBJNewChecksPanel;
import com.jalralio.manager.connection.objects.FBJNewForeignKeyPanel;
import com.jalralio.manager.connection.objects.FBJNewIndexPanel;
import com.jalralio.manager.connection.objects.FBJNewTablePanel;
import com.jalralio.manager.connection.objects.FBJNewUniquePanel;
import com.jalralio.manager.connection.objects.FBJShowTablePanel;
import com.jalralio.manager.connection.objects.FBJTableBrowser;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJReadOnlyTable;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C10 (tables: create, show, edit, add and drop their parts) and C11
 * (the table browser), through the Schema Objects pane and the panels it opens, against the
 * stand-in; then the rule they rest on: a drop's question closed without a button cancels the drop.
 */
public class FBJTableJobsTest extends FBJConnectionTestSupport
{
    /**
     * The database name for this class's window.
     */
    static final String DB = "TableJobs";
    /**
     * Shared by every test and helper; its schema and kind are selected once in the class setup.
     */
    static FBJSchemaObjectsPane pane;

    @BeforeClass
    public static void open() throws Exception
    {
        open(DB);
        conn.executeUpdate("create schema \"SHOP\" authorization \"_SYSTEM\";");
        // the transaction the panes ask for before they change a table, so that they do not ask
        conn.execute("set transaction isolation level serializable, locking pessimistic, read write");
        pane = (FBJSchemaObjectsPane)show("Schema Objects");
        // lists[0] holds schemas and lists[1] kinds; selecting SHOP and Tables here is what the
        // tests' pick calls rely on.
        FBJBrowser[] lists = findAll(pane, c -> c instanceof FBJBrowser).toArray(new FBJBrowser[0]);
        select(lists[0], "SHOP");
        select(lists[1], "Tables");
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c10NewTableWithItsConstraintsIsShownEditedAndWrittenAsSQL() throws Exception
    {
        // Each column is a name, a type, and for some a width or precision and a scale; newTable
        // places these by type.
        newTable("CUSTOMER", new String[][] { { "ID", "integer" }, { "EMAIL", "varchar", "60" } });
        newTable("ORDERS", new String[][] { { "ID", "integer" }, { "CUSTOMER_ID", "integer" }, { "AMOUNT", "decimal", "10", "2" } });
        assertEquals("[CUSTOMER, ORDERS]", listed(pane).toString());

        FBJShowTablePanel show = definition(pane, "CUSTOMER");
        // Part 3 is the unique constraints; row 1 of the panel's column table is EMAIL, which the
        // model check below confirms.
        Window unique = create(show, 3, FBJNewUniquePanel.class);
        onEdt(() -> ((JTable)find(unique, c -> c instanceof FBJReadOnlyTable)).setRowSelectionInterval(1, 1));
        click(unique, "Add");
        click(unique, "Create Unique Constraint");
        show.dispose();

        show = definition(pane, "ORDERS");
        // Part 2 is the foreign keys; row 1 is CUSTOMER_ID, referring to CUSTOMER's ID, and
        // Cascade shows up in the SQL as on update cascade.
        Window fk = create(show, 2, FBJNewForeignKeyPanel.class);
        onEdt(() -> ((JTable)find(fk, c -> c instanceof FBJReadOnlyTable)).setRowSelectionInterval(1, 1));
        FBJBrowser[] refd = findAll(fk, c -> c instanceof FBJBrowser).toArray(new FBJBrowser[0]);
        select(refd[0], "SHOP");
        select(refd[1], "CUSTOMER");
        onEdt(() -> ((JList)find(fk, c -> c instanceof JList)).setSelectedValue("ID", false));
        onEdt(() -> ((JTextComponent)find(fk, c -> c instanceof JTextComponent)).setText("ORDER_CUSTOMER"));
        click(fk, "Cascade");
        click(fk, "Create Foreign Key Constraint");
        // Part 4 is checks and part 5 indexes; only the last panel is awaited, so its closing also
        // follows the earlier creates.
        Window check = create(show, 4, FBJNewChecksPanel.class);
        onEdt(() -> ((JTextArea)find(check, c -> c instanceof JTextArea)).setText("\"AMOUNT\" > 0"));
        click(check, "Create Check Constraint");
        Window index = create(show, 5, FBJNewIndexPanel.class);
        onEdt(() -> ((JTable)find(index, c -> c instanceof JTable)).setRowSelectionInterval(1, 1));
        click(index, "Add");
        click(index, "Create Index");
        until(() -> !index.isShowing());

        // every part, as the SQL pane writes the table again
        option(show, 8);
        // Part 8 writes the table as SQL; the primary key on ID matches newTable's click on the
        // first row's first cell.
        String sql = ((JTextPane)find(show, c -> c instanceof JTextPane && c.isShowing())).getText();
        assertTrue(sql, sql.startsWith("create table \"SHOP\".\"ORDERS\"\n(\n        \"ID\" integer,\n        \"CUSTOMER_ID\" integer,\n"
            + "        \"AMOUNT\" decimal(10,2),\n        primary key  (\"ID\"),\n        check (\"AMOUNT\" > 0)\n);\n"
            + "alter table \"SHOP\".\"ORDERS\" add constraint \"SHOP\".\"ORDER_CUSTOMER\" foreign key (\"CUSTOMER_ID\") references"
            + " \"CUSTOMER\" (\"ID\") on update cascade;\ncreate index on \"SHOP\".\"ORDERS\" (\"CUSTOMER_ID\");"));
        // The unique constraint is checked through FBJTableDefinition, not the window, since the
        // SQL above covers ORDERS only.
        assertEquals("[EMAIL]", ((com.jalralio.manager.connection.model.FBJUniqueDefinition)new FBJTableDefinition("SHOP",
            "CUSTOMER", conn).uniqueDefinitions().get(0)).columnNames().toString());

        // edit: a new column, another name, a wider amount
        option(show, 0);
        click(show, "Edit");
        Window edit = window(w -> w instanceof FBJEditTablePanel);
        // The edit grid is told apart by its having at least ten columns; Add appends row 3 after
        // the three existing columns.
        JTable t = (JTable)find(edit, c -> c instanceof JTable && ((JTable)c).getColumnCount() >= 10);
        onEdt(() -> button(edit, "Add").doClick());
        // Column 2 takes the name and 3 the type, as in newTable; 12 in column 6 widens AMOUNT to
        // decimal(12,2) while its scale stays 2.
        onEdt(() -> { t.getModel().setValueAt("SHIPPED", 3, 2); t.getModel().setValueAt("date", 3, 3); });
        onEdt(() -> t.getModel().setValueAt("TOTAL", 2, 2));
        onEdt(() -> t.getModel().setValueAt("12", 2, 6));
        click(edit, "Update");
        until(() -> !edit.isShowing());
        assertEquals("[1||ID|integer||||] [|box|CUSTOMER_ID|integer||||] [|box|TOTAL|decimal(12,2)||||] [|box|SHIPPED|date||||]",
            rows((JTable)find(show, c -> c instanceof JTable && c.isShowing())));

        // drop the check from its panel
        option(show, 4);
        JTable checks = (JTable)find(show, c -> c instanceof JTable && c.isShowing());
        onEdt(() -> checks.setRowSelectionInterval(0, 0));
        click(show, "Drop");
        answer("Drop Restrict");
        // Waiting for an empty checks table shows the drop went through without reopening the
        // window.
        until(() -> checks.getRowCount() == 0);
        show.dispose();
    }

    @Test
    public void c11TableBrowserInsertsUpdatesAndDeletesRowsWithLobs() throws Exception
    {
        // NOTES has a not-null title and one CLOB and one BLOB column for the upload steps below.
        conn.executeUpdate("create table shop.notes (id integer primary key, title varchar(20) not null, body clob, pic blob);");
        // Created by SQL after setup, so the list is refreshed before NOTES is picked.
        onEdt(() -> pane.refreshObjectList("SHOP", "Tables"));
        pick(pane, "NOTES");
        click(pane, "Open Content");
        FBJTableBrowser browser = (FBJTableBrowser)window(w -> w instanceof FBJTableBrowser);
        JTable rows = (JTable)find(browser, c -> c instanceof JTable);

        File body = new File(System.getProperty("fbj.state"), "body.txt"), pic = new File(System.getProperty("fbj.state"), "pic.bin");
        Files.write(body.toPath(), "Deliver before noon.".getBytes("UTF-8"));
        // Only the length matters: 3000 bytes paint as 2.9 KB (3000 / 1024 is about 2.93), and the
        // 20-character body paints as 20 bytes.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)(i * 7);
        Files.write(pic.toPath(), bytes);
        Window insert = rowDialog(browser, "Insert Row");
        JTable values = (JTable)find(insert, c -> c instanceof JTable);
        // The value column is 3; rows 0 to 3 are id, title, body and pic in table order.
        onEdt(() -> { values.setValueAt("1", 0, 3); values.setValueAt("First", 1, 3); });
        // a click on a large object's value chooses its file; the value cell shows the upload
        Vector<Integer> updated = new Vector<>();
        // The listener records each model event's column; one event per upload, both in column 3,
        // gives [3, 3].
        values.getModel().addTableModelListener(e -> updated.add(e.getColumn()));
        upload(values, 2, body);
        upload(values, 3, pic);
        assertEquals("[3, 3]", updated.toString());
        assertTrue(painted(values, 2), painted(values, 2).contains("CLOB : Upload"));
        click(insert, "Insert");
        until(() -> rows.getRowCount() == 1);
        // the large objects stay readable after the browser's result set is closed
        assertTrue(painted(rows, 0), painted(rows, 0).matches("1\\|First\\|.*CLOB : Download \\(20 bytes\\).*BLOB : Download \\(2.9 KB\\).*"));
        assertEquals("Deliver before noon.|3000", rows("select body, octet_length(pic) from shop.notes"));

        // a row that breaks a constraint: the manager's own message
        Window bad = rowDialog(browser, "Insert Row");
        // Reusing id 1 breaks the primary key, and the dialog stays open after the error until
        // Cancel.
        onEdt(() -> ((JTable)find(bad, c -> c instanceof JTable)).setValueAt("1", 0, 3));
        click(bad, "Insert");
        String error = answerError();
        assertTrue(error, error.contains("Error Inserting Row") && error.contains("PRIMARY KEY"));
        click(bad, "Cancel");

        onEdt(() -> rows.setRowSelectionInterval(0, 0));
        Window update = rowDialog(browser, "Update Row");
        onEdt(() -> ((JTable)find(update, c -> c instanceof JTable)).setValueAt("Renamed", 1, 3));
        click(update, "Update");
        // The update is awaited through the painted row, since the browser repaints it from the
        // database.
        until(() -> painted(rows, 0).startsWith("1|Renamed|"));
        onEdt(() -> rows.setRowSelectionInterval(0, 0));
        click(browser, "Delete Row");
        until(() -> rows.getRowCount() == 0);
        // The direct count confirms Delete Row removed the row from the table, not just from the
        // browser.
        assertEquals("0", rows("select count(*) from shop.notes"));
        browser.dispose();
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void aDropQuestionClosedWithEscapeIsCancelled() throws Exception
    {
        // The finally drops CODES whether or not an assertion fails, so it cannot be listed by
        // another test.
        conn.executeUpdate("create table shop.codes (id integer, code char(4)); alter table shop.codes add unique (code);");
        onEdt(() -> pane.refreshObjectList("SHOP", "Tables"));
        try {
            FBJShowTablePanel show = definition(pane, "CODES");
            option(show, 3);
            JTable uniques = (JTable)find(show, c -> c instanceof JTable && c.isShowing());
            onEdt(() -> uniques.setRowSelectionInterval(0, 0));
            click(show, "Drop");
            // Escape closes the question without a button: the answer is Cancel
            JDialog question = (JDialog)window(w -> w instanceof FBJMessageDialog);
            JRootPane root = question.getRootPane();
            // The KeyEvent is dispatched straight to the question's root pane as an Escape press,
            // with no button pressed.
            onEdt(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
            until(() -> !question.isShowing());
            show.dispose();

            FBJShowTablePanel again = definition(pane, "CODES");
            option(again, 3);
            // Reopening the definition shows the unique constraint is still there, so the Escape
            // cancelled the drop.
            assertEquals(1, ((JTable)find(again, c -> c instanceof JTable && c.isShowing())).getRowCount());
            again.dispose();
        } finally {
            conn.executeUpdate("drop table shop.codes cascade;");
        }
    }

    // ---------------------------------------------------------------- helpers

    static void newTable(String name, String[][] columns) throws Exception
    {
        // The new-table grid is the one with exactly eleven columns.
        click(pane, "New Table");
        Window d = window(w -> w instanceof FBJNewTablePanel);
        onEdt(() -> ((JTextComponent)find(d, c -> c instanceof JTextComponent)).setText(name));
        JTable t = (JTable)find(d, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 11);
        for (int i = 0; i < columns.length; i++) {
            // r is copied so the lambda captures a fixed row index.
            int r = i;
            // Add and the value writes run in one onEdt block, so the new row exists before its
            // cells are set; column 6 takes a decimal's precision, 5 any other width, and 7 the
            // scale.
            onEdt(() -> {
                button(d, "Add").doClick();
                t.getModel().setValueAt(columns[r][0], r, 2);
                t.getModel().setValueAt(columns[r][1], r, 3);
                if (columns[r].length > 2)
                    t.getModel().setValueAt(columns[r][2], r, columns[r][1].equals("decimal") ? 6 : 5);
                if (columns[r].length > 3)
                    t.getModel().setValueAt(columns[r][3], r, 7);
            });
        }
        // The only step touching the first row's first cell, which the definitions later show as
        // the key on ID.
        clickCell(t, 0, 0);
        click(d, "Create");
        until(() -> !d.isShowing());
    }

    /** a user's click on a table's cell */
    static void clickCell(JTable t, int row, int col) throws Exception
    {
        // The click is posted with invokeLater and not awaited, so a dialog it opens cannot block
        // the test thread; the fixed 300 ms pause gives it time to run.
        SwingUtilities.invokeLater(() -> {
            Rectangle r = t.getCellRect(row, col, false);
            // The event hits the centre of the cell's rectangle with one BUTTON1 click, as a
            // user's click would.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        Thread.sleep(300);
    }

    /** the definition's part, and the panel its Create opens */
    static Window create(FBJShowTablePanel show, int part, Class panel) throws Exception
    {
        option(show, part);
        click(show, "Create");
        // The panel is awaited by its class, so the same helper serves every kind of constraint.
        return window(w -> panel.isInstance(w));
    }

    static Window rowDialog(FBJTableBrowser browser, String button) throws Exception
    {
        click(browser, button);
        // Both Insert Row and Update Row open the same FBJEditTableRow dialog.
        return window(w -> w instanceof FBJTableBrowser.FBJEditTableRow);
    }

    /** clicks a large object's value, and chooses the file in the file dialog that opens */
    static void upload(JTable values, int row, File file) throws Exception
    {
        clickCell(values, row, 3);
        // The file dialog is awaited, then given a pause before the test changes it.
        FileDialog chooser = (FileDialog)window(w -> w instanceof FileDialog);
        Thread.sleep(300);
        onEdt(() -> {
            // With directory and file set, hiding the dialog ends it as a user's choice would, and
            // the pause after lets the panel act on it.
            chooser.setDirectory(file.getParent() + File.separator);
            chooser.setFile(file.getName());
            chooser.setVisible(false);
        });
        Thread.sleep(300);
    }
}
