/*
 * Drives the user, table cache and filter rule panes of one connection window by clicking their
 * real buttons and filling their dialogs, then checks the outcome in each pane's table and by
 * logging in afresh as the edited users. The class setup opens the window once on the database
 * named by DB, so every test shares that window, its connection and whatever users, tables and
 * rules earlier tests left there; each test works on user names of its own. Each helper runs one
 * dialog round trip: click the pane's button later on the event thread, wait for the dialog, fill
 * its fields inside onEdt, click its confirming button and wait until it closes.
 */
package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C16 (User), C17 (Table Cache) and C18 (Black & White List),
 * through the manager's own panes and dialogs in a connection window, against the stand-in
 * (a fresh state directory); then the rules and mistakes they rest on.
 */
public class FBJAdminJobsTest extends FBJConnectionTestSupport
{
    /**
     * The database behind the shared window, and the one that every fresh login in these tests
     * connects to.
     */
    static final String DB = "AdminJobs";

    /**
     * Runs once for the class, so all tests act on the same window and connection.
     */
    @BeforeClass
    public static void open() throws Exception
    {
        open(DB);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c16NewUserWithSchemaAndPasswordLogsInWithIt() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "carol", "tulip");
        // The user name shows upper-cased, with a schema of the same name; the first cell reads
        // lock when a password is set, and is empty without one (see the edit test below).
        assertTrue(rows(pane), rows(pane).contains("[lock|CAROL|CAROL]"));

        // A separate login with the name as typed and its password must succeed and land in the
        // new schema.
        FBJSharedConnection carol = login(DB, "carol", "tulip");
        assertEquals("CAROL", carol.getCurrentSchema());
        // Closed so no extra session stays open on the shared database.
        carol.getConnection().close();
        // A password one letter off must fail with the login error text.
        assertRefused("carol", "tulips");
    }

    @Test
    public void c17TableCacheSettingsAreEditedAndReadBack() throws Exception
    {
        // Both statements go in one call, separated by a semicolon; ORDERS gets a primary key and
        // PARTS gets none.
        conn.executeUpdate("create table \"_SYSTEM\".orders (id int primary key); create table \"_SYSTEM\".parts (id int);");
        Container pane = show("Table Cache");
        // New tables list zero for all three limits and No for both flags, in name order.
        assertTrue(rows(pane), rows(pane).contains("[ORDERS|0|0|0|No|No] [PARTS|0|0|0|No|No]"));

        select(pane, "ORDERS");
        clickLater(button(pane, "Edit"));
        // clickLater returns while the dialog may still be opening, so dialog polls for it by
        // title.
        JDialog edit = dialog("Edit Table Cache");
        onEdt(() -> {
            // The first three formatted fields in component order are the three limits, which come
            // back as 100, 5000 and 25 in the second to fourth cells.
            List<Component> limits = findAll(edit, c -> c instanceof JFormattedTextField);
            String[] values = { "100", "5000", "25" };
            for (int i = 0; i < 3; i++) {
                ((JFormattedTextField)limits.get(i)).setText(values[i]);
                // setText alone leaves a formatted field's value unchanged until commitEdit, so
                // the dialog could read the old number.
                try {
                    ((JFormattedTextField)limits.get(i)).commitEdit();
                } catch (java.text.ParseException e) {
                    // ParseException is checked and the lambda is a Runnable, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
            // Ticking Persistent is what turns the first flag cell from No to Yes.
            button(edit, "Persistent").doClick();
        });
        clickLater(button(edit, "Update"));
        until(() -> !edit.isShowing());

        // Showing another pane and then Table Cache again makes the assertion read the pane as
        // freshly shown, not just the row the dialog touched.
        show("User");
        pane = show("Table Cache");
        assertTrue(rows(pane), rows(pane).contains("[ORDERS|100|5000|25|Yes|No] [PARTS|0|0|0|No|No]"));
    }

    @Test
    public void c18FilterRulesAreAddedEditedAndDropped() throws Exception
    {
        Container pane = show("Black & White List");
        // The third cell is the white-listed flag and the fourth is secure: this rule reads
        // Yes|No, the next one No|Yes.
        newRule(pane, "192.168.7.0", "255.255.255.0", "White Listed", false);
        newRule(pane, "10.9.8.7", "255.255.255.255", "Black Listed", true);
        assertEquals("[10.9.8.7|255.255.255.255|No|Yes] [192.168.7.0|255.255.255.0|Yes|No]", rows(pane));

        select(pane, "10.9.8.7");
        clickLater(button(pane, "Edit Filter Rule"));
        // The filter rule dialogs are found by their class rather than by title.
        JDialog edit = (JDialog)window(w -> w instanceof FBJBlackAndWhiteListPane.FBJEditFilterRulePanel);
        onEdt(() -> {
            ((JTextField)findAll(edit, c -> c instanceof JTextField).get(1)).setText("255.255.0.0");
            // Turns the third cell from No to Yes, while secure stays Yes.
            button(edit, "White Listed").doClick();
        });
        clickLater(button(edit, "Update"));
        until(() -> !edit.isShowing());
        assertEquals("[10.9.8.7|255.255.0.0|Yes|Yes] [192.168.7.0|255.255.255.0|Yes|No]", rows(pane));

        select(pane, "192.168.7.0");
        clickLater(button(pane, "Drop Filter Rule"));
        // The drop asks no question, so the test only polls until the row is gone.
        until(() -> rows(pane).equals("[10.9.8.7|255.255.0.0|Yes|Yes]"));
        show("User");
        // The dropped rule is still absent after the pane is shown again.
        assertEquals("[10.9.8.7|255.255.0.0|Yes|Yes]", rows(show("Black & White List")));
    }

    // ------------------------------------------------- the rules and mistakes

    @Test
    public void editUserChangesPasswordAndSchemaAndAnEmptyPasswordClearsIt() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "dave", "first");
        // The name is passed upper-cased because select matches the rendered cell text, which
        // reads DAVE.
        editUser(pane, "DAVE", "PUBLIC", "second");
        assertTrue(rows(pane), rows(pane).contains("[lock|DAVE|PUBLIC]"));
        assertRefused("dave", "first");
        FBJSharedConnection dave = login(DB, "dave", "second");
        assertEquals("PUBLIC", dave.getCurrentSchema());
        dave.getConnection().close();

        // no password: the pane sends the digest of an empty one, which clears the password
        editUser(pane, "DAVE", "PUBLIC", "");
        // An empty first cell marks a user without a password, and logging in with an empty one
        // now succeeds.
        assertTrue(rows(pane), rows(pane).contains("[|DAVE|PUBLIC]"));
        login(DB, "dave", "").getConnection().close();
    }

    @Test
    public void dropUserCancelKeepsItRestrictIsRefusedWhileItOwnsASchemaCascadeDropsBoth() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "erin", "");
        // Cancel on the manager's question leaves the user and its schema in the table.
        dropUser(pane, "ERIN", "Cancel");
        assertTrue(rows(pane), rows(pane).contains("|ERIN|ERIN]"));

        dropUser(pane, "ERIN", "Drop Restrict");
        // Restrict is refused while the user owns its schema; the error dialog carries both the
        // manager's heading and the database's reason.
        String error = answerError();
        assertTrue(error, error.contains("Error Dropping User") && error.contains("owns the schema \"ERIN\""));
        assertTrue(rows(pane), rows(pane).contains("|ERIN|ERIN]"));

        dropUser(pane, "ERIN", "Drop Cascade");
        until(() -> !rows(pane).contains("ERIN"));
        // rows of a query with no match gives an empty string, so the schema went with the user.
        assertEquals("", rows("select schema_name from information_schema.schemata where schema_name = 'ERIN'"));
        // After the cascade, even the empty password is refused like a wrong one.
        assertRefused("erin", "");
    }

    @Test
    public void aUserNameAlreadyTakenEndsInTheManagersMessage() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "frank", "");
        clickLater(button(pane, "New User"));
        JDialog create = dialog("New User");
        // Frank differs from frank only in case, yet it collides with FRANK already in the table.
        onEdt(() -> ((JTextField)find(create, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("Frank"));
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Adding User") && error.contains("User \"FRANK\" already exists"));
        // After the error the New User dialog stays open; it is cancelled so that no modal dialog
        // lingers for later tests.
        assertTrue(create.isShowing());
        onEdt(() -> button(create, "Cancel").doClick());
    }

    // ---------------------------------------------------------------- helpers

    static void assertRefused(String user, String password) throws Exception
    {
        // Every refused login here fails with the same message, whether the user exists or not.
        assertRefused(() -> login(DB, user, password), "Wrong user name or password");
    }

    static void newUser(Container pane, String name, String password) throws Exception
    {
        clickLater(button(pane, "New User"));
        JDialog create = dialog("New User");
        onEdt(() -> {
            ((JTextField)find(create, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText(name);
            // Every password field gets the same text, so any pair that must match does.
            for (Component p : findAll(create, c -> c instanceof JPasswordField))
                ((JPasswordField)p).setText(password);
        });
        clickLater(button(create, "Create"));
        // The dialog stays open on an error, as the duplicate-name test shows, so its closing
        // means the user was created.
        until(() -> !create.isShowing());
    }

    static void editUser(Container pane, String name, String schema, String password) throws Exception
    {
        select(pane, name);
        clickLater(button(pane, "Edit User"));
        JDialog edit = dialog("Edit User");
        onEdt(() -> {
            ((JComboBox)find(edit, c -> c instanceof JComboBox)).setSelectedItem(schema);
            for (Component p : findAll(edit, c -> c instanceof JPasswordField))
                ((JPasswordField)p).setText(password);
        });
        clickLater(button(edit, "Update"));
        until(() -> !edit.isShowing());
    }

    static void dropUser(Container pane, String name, String answer) throws Exception
    {
        select(pane, name);
        clickLater(button(pane, "Drop User"));
        // answer waits for the manager's question dialog, clicks the named button and waits until
        // the dialog closes.
        answer(answer);
    }

    static void newRule(Container pane, String address, String netmask, String list, boolean secure) throws Exception
    {
        clickLater(button(pane, "New Filter Rule"));
        JDialog create = (JDialog)window(w -> w instanceof FBJBlackAndWhiteListPane.FBJENewFilterRulePanel);
        onEdt(() -> {
            List<Component> fields = findAll(create, c -> c instanceof JTextField);
            ((JTextField)fields.get(0)).setText(address);
            ((JTextField)fields.get(1)).setText(netmask);
            // list is the text of a button in the dialog, White Listed or Black Listed.
            button(create, list).doClick();
            if (secure)
                button(create, "Secure").doClick();
        });
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
    }

    /** the rows as the pane's table shows them: [cell|cell|...] */
    static String rows(Container pane)
    {
        // The first table in the pane, rendered as [cell|cell|...] rows.
        return rows((JTable)find(pane, c -> c instanceof JTable));
    }

    static void select(Container pane, String first) throws Exception
    {
        // Columns 0 and 1 are both tried because the user table holds its lock mark in column 0
        // and the name in column 1; the text is read from the rendered label, so it matches what
        // is shown, the last match wins, and no match leaves the selection as it was.
        JTable t = (JTable)find(pane, c -> c instanceof JTable);
        onEdt(() -> {
            for (int r = 0; r < t.getRowCount(); r++)
                for (int col = 0; col < 2; col++)
                    if (first.equals(((JLabel)t.prepareRenderer(t.getCellRenderer(r, col), r, col)).getText()))
                        t.setRowSelectionInterval(r, r);
        });
    }

    static JDialog dialog(String title)
    {
        try {
            // Polls up to about 15 seconds (150 tries 100 ms apart) for a showing Dialog with
            // exactly this title; window's checked exception becomes an AssertionError, so the
            // method declares none.
            return (JDialog)window(w -> w instanceof Dialog && title.equals(((Dialog)w).getTitle()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
