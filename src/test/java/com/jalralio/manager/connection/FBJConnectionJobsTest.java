/*
 * Opens one connection window for the SessionJobs database, with a two-row _SYSTEM.author table,
 * repeatable read, deferred locking and autocommit. The tests then drive its panes (SQL
 * Interpreter, Database, Session, Usage, Backup, License) and the status pane. Results are checked
 * in the UI, in the SQL log, through the handler and over fresh connections. The static conn and
 * frame set in open() are shared by every test, so any test that changes session settings, commit
 * mode, password or rows puts them back in finally. Later tests rely on that opening state. The
 * helpers open the login panel and the Edit Settings dialog, run SQL through the interpreter and
 * read the connection window's SQL log.
 */
package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.monitor.FBJSimpleLoginPanel;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * M6 (log in, open the connection window) and the connection window's session jobs C1 (SQL
 * Interpreter), C2 (Database), C3 (status pane), C4 (Session), C5 (Usage), C6 (Backup) and C7
 * (License), through the manager's own panes against the stand-in; then the mistakes they check.
 */
public class FBJConnectionJobsTest extends FBJConnectionTestSupport
{
    static final String DB = "SessionJobs";
    /**
     * The default zone id, which the status and Session panes show while no zone has been chosen.
     */
    static final String ZONE = java.util.TimeZone.getDefault().getID();

    @BeforeClass
    public static void open() throws Exception
    {
        conn = connect(DB);
        // One update holds three statements. The table lives in the _SYSTEM schema, which is the
        // default current schema in c4, so later queries name it unqualified.
        conn.executeUpdate("create table \"_SYSTEM\".author (id int primary key, name varchar(40));"
            + " insert into \"_SYSTEM\".author values (1, 'Jane Austen'), (2, 'Mark Twain');"
            + " set transaction isolation level repeatable read, locking deferred, read write;");
        // Autocommit on is the baseline that c1 and c3 restore in their finally blocks.
        conn.getConnection().setAutoCommit(true);
        frame = frame(conn, DB);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void m6LoginOpensTheConnectionWindow() throws Exception
    {
        String db = "SessionLogin";
        startDatabase(db);
        // An empty password, which is accepted for the freshly started database.
        FBJSimpleLoginPanel login = loginPanel(db, "");
        click(login, "Open");
        // The shared window is excluded, so only the window the login just opened matches.
        FBJConnectionFrame opened = (FBJConnectionFrame)window(w -> w instanceof FBJConnectionFrame && w != frame);
        assertEquals(db + " on localhost as _SYSTEM", opened.getTitle());
        assertFalse(login.isShowing());
        close(opened);
    }

    @Test
    public void c1SqlInterpreterShowsResultsAndLogsTheStatements() throws Exception
    {
        assertEquals("[Jane Austen] [Mark Twain]", query(frame, "select name from author order by id"));
        // The log records each statement followed by " -- ".
        assertTrue(log(), log().contains("select name from author order by id -- "));
    }

    @Test
    public void m13EditMenuCutsAndPastesInTheFocusedTextField() throws Exception
    {
        Container pane = show("SQL Interpreter");
        JTextPane sql = (JTextPane)find(pane, c -> c instanceof JTextPane && ((JTextPane)c).isEditable());
        // The frame is brought to the front, so the robot's click lands on the SQL text.
        onEdt(() -> { frame.toFront(); sql.setText("values 42"); });
        // a user's click puts the focus in the text, which the Edit menu acts on
        java.awt.Point at = sql.getLocationOnScreen();
        java.awt.Robot robot = new java.awt.Robot();
        // 20 by 8 pixels in from the pane's top-left corner falls inside its first line of text.
        robot.mouseMove(at.x + 20, at.y + 8);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        // The Edit menu acts on the focus owner, so the test waits until the click has given the
        // pane focus.
        until(() -> sql.isFocusOwner());
        onEdt(() -> sql.selectAll());
        editMenu("Cut");
        assertEquals("", sql.getText());
        // Paste restores the cut text through the clipboard.
        editMenu("Paste");
        assertEquals("values 42", sql.getText());
    }

    @Test
    public void c1DiscreteCommitModeCommitsAndRollsBack() throws Exception
    {
        Window edit = editSettings();
        // Unticking the checkbox switches the session to discrete commit.
        onEdt(() -> ((JCheckBox)find(edit, c -> c instanceof JCheckBox)).setSelected(false));
        click(edit, "OK");
        until(() -> !edit.isShowing());
        // A second window on its own connection sees only committed rows.
        FBJConnectionFrame other = frame(connect(DB), DB);
        try {
            Container pane = show("SQL Interpreter");
            execute(pane, "insert into author values (3, 'Tove Jansson')");
            execute(pane, "rollback");
            // After the rollback, the other session still counts two authors.
            assertEquals("[2]", query(other, "select count(*) from author"));
            execute(pane, "insert into author values (3, 'Tove Jansson')");
            execute(pane, "commit");
            assertEquals("[3]", query(other, "select count(*) from author"));
        } finally {
            close(other);
            // Autocommit goes back on before row 3 is deleted, so the delete commits.
            conn.getConnection().setAutoCommit(true);
            conn.executeUpdate("delete from author where id = 3");
        }
    }

    @Test
    public void c2DatabasePaneShowsTheDatabaseAndChangesItsPassword() throws Exception
    {
        Container pane = show("Database");
        String labels = labels(pane);
        // The labels come joined with |, so the data file path is followed by that separator.
        assertTrue(labels, labels.contains("/databases/" + DB + "/" + DB + ".mv.db|"));
        assertTrue(labels, labels.contains("Port:|" + new FBJExecHandler("localhost").portNumberForDatabaseNamed(DB) + "|"));

        click(pane, "Change Database Password");
        Window change = window(w -> w instanceof FBJDatabaseInfoPane.FBJChangeDatabasePasswordPanel);
        onEdt(() -> {
            for (Component p : findAll(change, c -> c instanceof JPasswordField))
                ((JPasswordField)p).setText("tulip");
        });
        click(change, "OK");
        until(() -> !change.isShowing());
        try {
            // A connection giving the new password opens, and one without it is refused.
            new FBJSharedConnection("localhost", DB, "_SYSTEM", "", "tulip", false).getConnection().close();
            assertRefused(() -> connect(DB), "Wrong database password");
        } finally {
            // The empty password is restored for every later connect(DB).
            conn.getConnection().setDatabasePassword("");
        }
    }

    @Test
    public void c3StatusPaneFollowsTheSession() throws Exception
    {
        FBJStatusPane status = (FBJStatusPane)find(frame.getContentPane(), c -> c instanceof FBJStatusPane);
        conn.getConnection().setAutoCommit(false);
        try {
            conn.executeUpdate("set transaction isolation level read committed, locking optimistic, read write");
            // The status pane lists isolation, access, locking, commit mode and zone in that
            // order.
            assertEquals("Read Committed|, |Read Write|, |Optimistic|, |Discrete Commit|" + ZONE + "|", labels(status));
        } finally {
            conn.getConnection().setAutoCommit(true);
            conn.executeUpdate("set transaction isolation level repeatable read, locking deferred, read write");
        }
        // Once the finally block has restored the settings, the pane shows the opening state
        // again.
        assertEquals("Repeatable Read|, |Read Write|, |Deferred|, |Auto Commit|" + ZONE + "|", labels(status));
    }

    @Test
    public void c4EditSettingsPutsTheNewSettingsInForceAndRestoresTheDefaults() throws Exception
    {
        Container pane = show("Session");
        Window edit = editSettings();
        // The combo boxes are, in order, schema, isolation, locking, updatability and time zone.
        List<Component> boxes = findAll(edit, c -> c instanceof JComboBox);
        onEdt(() -> {
            ((JComboBox)boxes.get(0)).setSelectedItem("PUBLIC");
            ((JComboBox)boxes.get(1)).setSelectedItem("Serializable");
            ((JComboBox)boxes.get(2)).setSelectedItem("Optimistic");
            ((JComboBox)boxes.get(3)).setSelectedItem("Read Only");
            ((JComboBox)boxes.get(4)).setSelectedItem("Europe/Paris");
            ((JCheckBox)find(edit, c -> c instanceof JCheckBox)).setSelected(false);
        });
        click(edit, "OK");
        until(() -> !edit.isShowing());
        try {
            assertEquals("Current User: |_SYSTEM|Current Schema: |PUBLIC|Isolation Level: |Serializable|"
                + "Locking Discipline: |Optimistic|Updatability: |Read Only|Commit Mode: |Discrete Commit|"
                + "Time Zone: |Europe/Paris|", labels(pane));
            assertEquals("PUBLIC", rows("values current_schema"));
            // Read Only makes the session refuse an insert.
            assertRefused(() -> conn.executeUpdate("insert into \"_SYSTEM\".author values (9, 'Nobody')"), "READ ONLY");
        } finally {
            // Schema and zone are set by hand, and Restore Defaults is clicked too; the assertion
            // after the finally block checks the full default state.
            Window defaults = editSettings();
            onEdt(() -> {
                ((JComboBox)findAll(defaults, c -> c instanceof JComboBox).get(0)).setSelectedItem("_SYSTEM");
                ((JComboBox)findAll(defaults, c -> c instanceof JComboBox).get(4)).setSelectedItem(ZONE);
                button(defaults, "Restore Defaults").doClick();
            });
            click(defaults, "OK");
            until(() -> !defaults.isShowing());
        }
        assertEquals("Current User: |_SYSTEM|Current Schema: |_SYSTEM|Isolation Level: |Repeatable Read|"
            + "Locking Discipline: |Deferred|Updatability: |Read Write|Commit Mode: |Auto Commit|"
            + "Time Zone: |" + ZONE + "|", labels(pane));
    }

    @Test
    public void c5UsageListsTheSessionsRefreshesWhileShownAndStopsAnAgent() throws Exception
    {
        // A second session gives the usage table two rows.
        FBJSharedConnection other = new FBJSharedConnection("localhost", DB, "_SYSTEM", "", "", false);
        FBJUsagePane pane = (FBJUsagePane)show("Usage");
        JTable table = (JTable)find(pane, c -> c instanceof JTable);
        assertEquals(2, table.getRowCount());
        onEdt(() -> {
            ((JTextField)find(pane, c -> c instanceof JTextField)).setText("0.2");
            ((JCheckBox)find(pane, c -> c instanceof JCheckBox)).setSelected(true);
        });
        int logged = count(log(), "extract usage");
        // Three more logged reads show that the periodic refresh is running.
        until(() -> count(log(), "extract usage") >= logged + 3);
        String[] read = new String[1];
        onEdt(() -> read[0] = painted(table, 1)); // on the event thread, between two refreshes
        String otherRow = read[0];
        assertTrue(otherRow, otherRow.startsWith("_SYSTEM@localhost|"));
        // The other session's row must end with the values from its own transaction info.
        FBJPList o = new FBJPList(other.getConnection().getTransactionInfo());
        assertTrue(otherRow, otherRow.endsWith("|_SYSTEM|NONE|YES|" + o.valueForKey("ISOLATION") + "|NO|"
            + o.valueForKey("LOCKING") + "|" + o.valueForKey("ACCESS") + "|NO"));

        onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            button(pane, "Force Quit Agent").doClick();
        });
        // Force Quit closes the selected agent's connection at once; the table drops to one row on
        // a later refresh.
        assertTrue(other.getConnection().isClosed());
        until(() -> table.getRowCount() == 1);

        show("Database");
        // With another pane shown, the log count must stay still for a second, which shows the
        // refresh pauses.
        int left = count(log(), "extract usage");
        Thread.sleep(1000);
        assertEquals(left, count(log(), "extract usage"));

        // shown again, with its refresh still ticked, it refreshes again
        show("Usage");
        int back = count(log(), "extract usage");
        until(() -> count(log(), "extract usage") >= back + 3);
    }

    @Test
    public void c5UsageRefreshStopsWhenTheWindowCloses() throws Exception
    {
        FBJConnectionFrame window = frame(connect("SessionUsage"), "SessionUsage");
        Container pane = show(window, "Usage");
        onEdt(() -> {
            ((JTextField)find(pane, c -> c instanceof JTextField)).setText("0.2");
            ((JCheckBox)find(pane, c -> c instanceof JCheckBox)).setSelected(true);
        });
        Thread.sleep(500);
        // The refresh thread is a private field, read by reflection to check that it exits.
        Thread refresh = refreshThread(pane);
        assertTrue(refresh.isAlive());
        close(window);
        // Up to 2 seconds is allowed for the thread to stop after its window closes.
        refresh.join(2000);
        assertFalse(refresh.isAlive());
    }

    @Test
    public void c6BackupWritesABackupUnderTheGivenName() throws Exception
    {
        Container pane = show("Backup");
        click(pane, "Perform Full Backup");
        Window confirm = window(w -> w instanceof FBJBackupPane.ConfirmBackupPanel);
        onEdt(() -> ((JTextField)find(confirm, c -> c instanceof JTextField)).setText("before-reprint"));
        click(confirm, "Begin Backup");
        until(() -> labels(pane).equals("Backup complete|"));
        File[] written = backups(DB);
        // Exactly one backup file, so no earlier test in this class may back up SessionJobs.
        assertEquals(1, written.length);
        // The name is B_, a timestamp of digit groups, then the name typed in the confirm dialog.
        assertTrue(written[0].getName(), written[0].getName().matches("B_\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d-before-reprint"));
    }

    @Test
    public void c7LicensePaneShowsTheHostsLicenceFacts() throws Exception
    {
        Container pane = show("License");
        // The expected values are the handler's licence info, read by the keys IP, VERSION and
        // KIND.
        FBJPList facts = new FBJPList(new FBJExecHandler("localhost").getLicenseInfo());
        String labels = labels(pane);
        assertTrue(labels, labels.contains("IP Address:|" + facts.valueForKey("IP") + "|"));
        assertTrue(labels, labels.contains("|" + facts.valueForKey("VERSION") + "|"));
        assertTrue(labels, labels.contains("|" + facts.valueForKey("KIND") + "|"));
    }

    // ---------------------------------------------------------------- the mistakes they check

    @Test
    public void m6WrongPasswordShowsTheLoginError() throws Exception
    {
        FBJSimpleLoginPanel login = loginPanel(DB, "wrong");
        click(login, "Open");
        String error = answerError();
        assertTrue(error, error.contains("An error occurred while opening the connection"));
        assertTrue(error, error.contains("Wrong user name or password"));
        // The error leaves the login panel open, so it is disposed here.
        onEdt(() -> login.dispose());
    }

    @Test
    public void c2DatabasePaneShowsTheErrorEachTimeTheDatabaseCannotBeRead() throws Exception
    {
        String db = "SessionInfoLost";
        FBJSharedConnection lost = connect(db);
        FBJConnectionFrame f = frame(lost, db);
        try {
            // Stopping the database makes the Database pane's information fetch fail.
            lost.getConnection().stopDatabase();
            JList list = (JList)find(f.getContentPane(), c -> c instanceof JList);
            for (int i = 0; i < 2; i++) {
                // The test switches to another pane and then back; the second switch is posted
                // later because it raises the error dialog that answerError() waits for.
                onEdt(() -> list.setSelectedValue("SQL Interpreter", false));
                // Two rounds show that the error appears each time the pane is shown, not only the
                // first time.
                SwingUtilities.invokeLater(() -> list.setSelectedValue("Database", false));
                String error = answerError();
                assertTrue(error, error.contains("An error occurred while fetching the database information"));
            }
            // shown again, the pane asked once more and is still there
            until(() -> f.content[list.getSelectedIndex()].isShowing());
        } finally {
            close(f);
        }
    }

    @Test
    public void c1SqlErrorIsShownAndLogged() throws Exception
    {
        Container pane = show("SQL Interpreter");
        setSql(pane, "select * from no_such_table");
        click(pane, "Execute SQL");
        String error = answerError();
        assertTrue(error, error.contains("An error occurred while executing the SQL statement"));
        assertTrue(error, error.contains("NO_SUCH_TABLE"));
        // The log shows a row of equals signs before the database's error text.
        assertTrue(log(), log().contains("================\nTable \"NO_SUCH_TABLE\" not found"));
    }

    // ---------------------------------------------------------------- helpers

    static FBJSimpleLoginPanel loginPanel(String db, String password) throws Exception
    {
        FBJSimpleLoginPanel[] login = new FBJSimpleLoginPanel[1];
        // Built on the event thread with no owner window, for a localhost entry.
        onEdt(() -> login[0] = new FBJSimpleLoginPanel(null, new FBJDatabaseEntry("localhost", db, false)));
        // Shown with invokeLater so the test thread is not held while the panel is visible; the
        // next line waits for it.
        SwingUtilities.invokeLater(() -> login[0].setVisible(true));
        window(w -> w == login[0]);
        onEdt(() -> {
            ((JComboBox)find(login[0], c -> c instanceof JComboBox)).setSelectedItem("_SYSTEM");
            ((JPasswordField)findAll(login[0], c -> c instanceof JPasswordField).get(0)).setText(password);
        });
        return login[0];
    }

    /** Session > Edit Settings, the dialog it opens */
    static Window editSettings() throws Exception
    {
        click(show("Session"), "Edit Settings");
        return window(w -> w instanceof FBJSessionPane.FBJEditSessionPanel);
    }

    /** opens the Edit menu, as its items are set then for the focused text, and clicks an item */
    static void editMenu(String item) throws Exception
    {
        JMenuItem i = menuItem(frame, "Edit", item);
        // A disabled item would do nothing when clicked, so the test fails with the item's name
        // instead.
        assertTrue(item + " is disabled", i.isEnabled());
        onEdt(i::doClick);
    }

    /** a query typed and executed in a connection window's SQL Interpreter: its rows as the result window shows them */
    static String query(FBJConnectionFrame f, String sql) throws Exception
    {
        execute(show(f, "SQL Interpreter"), sql);
        // Executing a query opens a result window, whose table is read and then disposed so the
        // next query's window is the only match.
        FBJResultSetFrame result = (FBJResultSetFrame)window(w -> w instanceof FBJResultSetFrame);
        String rows = rows((JTable)find(result.getContentPane(), c -> c instanceof JTable));
        onEdt(result::dispose);
        return rows;
    }

    static Thread refreshThread(Container usage) throws Exception
    {
        // The reflection lookup throws if FBJUsagePane has no field of that name.
        java.lang.reflect.Field f = FBJUsagePane.class.getDeclaredField("refreshThread");
        f.setAccessible(true);
        return (Thread)f.get(usage);
    }

    static void setSql(Container pane, String sql) throws Exception
    {
        // The editable text pane is the SQL input; the log pane is not editable.
        onEdt(() -> ((JTextPane)find(pane, c -> c instanceof JTextPane && ((JTextPane)c).isEditable())).setText(sql));
    }

    static void execute(Container pane, String sql) throws Exception
    {
        setSql(pane, sql);
        onEdt(() -> button(pane, "Execute SQL").doClick());
    }

    /** the connection window's SQL log */
    static String log()
    {
        // Skips non-editable panes inside the SQL pane, leaving the window's log.
        JTextPane log = (JTextPane)find(frame.getContentPane(), c -> c instanceof JTextPane && !((JTextPane)c).isEditable()
            && SwingUtilities.getAncestorOfClass(FBJSQLPane.class, c) == null);
        return log.getText();
    }

    static int count(String text, String part)
    {
        // A limit of -1 keeps trailing empty strings, so a match at the very end counts. "a x b x"
        // split on "x" gives three pieces, which is 2 matches, whereas the default limit gives 1.
        // quote() makes the part literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

}
