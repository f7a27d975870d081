package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJTestSupport;
import com.jalralio.manager.monitor.FBJSimpleLoginPanel;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * M6 (log in, open the connection window) and the connection window's session jobs C1 (SQL
 * Interpreter), C2 (Database), C3 (status panes), C4 (Session), C5 (Usage), C6 (Backup) and C7
 * (License), through the manager's own panes against the stand-in; then the mistakes they check.
 */
public class FBJConnectionJobsTest extends FBJConnectionTestSupport
{
    static final String DB = "SessionJobs";
    static final String ZONE = java.util.TimeZone.getDefault().getID();
    static FBJSharedConnection conn;
    static FBJConnectionFrame frame;

    @BeforeClass
    public static void open() throws Exception
    {
        conn = connect(DB);
        conn.executeUpdate("create table \"_SYSTEM\".author (id int primary key, name varchar(40));"
            + " insert into \"_SYSTEM\".author values (1, 'Jane Austen'), (2, 'Mark Twain');"
            + " set transaction isolation level repeatable read, locking deferred, read write;");
        conn.getConnection().setAutoCommit(true);
        onEdt(() -> {
            frame = new FBJConnectionFrame(conn, new FBJDatabaseEntry("localhost", DB, false), "_SYSTEM", new char[0], new char[0]);
            frame.setVisible(true);
        });
    }

    @AfterClass
    public static void close() throws Exception
    {
        onEdt(() -> frame.dispose());
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void m6LoginOpensTheConnectionWindow() throws Exception
    {
        String db = "SessionLogin";
        startDatabase(db);
        FBJSimpleLoginPanel login = loginPanel(db, "");
        clickLater(button(login, "Open"));
        JFrame opened = (JFrame)window(w -> w instanceof FBJConnectionFrame && w != frame);
        assertEquals(db + " on localhost as _SYSTEM", opened.getTitle());
        assertFalse(login.isShowing());
        onEdt(() -> opened.dispatchEvent(new WindowEvent(opened, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void c1SqlInterpreterShowsResultsAndLogsTheStatements() throws Exception
    {
        Container pane = show("SQL Interpreter");
        execute(pane, "select name from author order by id");
        FBJResultSetFrame result = (FBJResultSetFrame)window(w -> w instanceof FBJResultSetFrame);
        JTable rows = (JTable)find(result.getContentPane(), c -> c instanceof JTable);
        assertEquals(2, rows.getRowCount());
        assertEquals("Mark Twain", rows.getValueAt(1, 0));
        onEdt(() -> result.dispose());
        assertTrue(log(), log().contains("select name from author order by id -- "));
    }

    @Test
    public void m13EditMenuCutsAndPastesInTheFocusedTextField() throws Exception
    {
        Container pane = show("SQL Interpreter");
        JTextPane sql = (JTextPane)find(pane, c -> c instanceof JTextPane && ((JTextPane)c).isEditable());
        onEdt(() -> { frame.toFront(); sql.setText("values 42"); });
        // a user's click puts the focus in the text, which the Edit menu acts on
        java.awt.Point at = sql.getLocationOnScreen();
        java.awt.Robot robot = new java.awt.Robot();
        robot.mouseMove(at.x + 20, at.y + 8);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        until(() -> sql.isFocusOwner());
        onEdt(() -> sql.selectAll());
        editMenu("Cut");
        assertEquals("", sql.getText());
        editMenu("Paste");
        assertEquals("values 42", sql.getText());
    }

    /** opens the Edit menu, as its items are set then for the focused text, and clicks an item */
    static void editMenu(String item) throws Exception
    {
        javax.swing.JMenu edit = frame.getJMenuBar().getMenu(1);
        onEdt(() -> { edit.setSelected(false); edit.setSelected(true); });
        onEdt(() -> {
            for (int i = 0; i < edit.getItemCount(); i++)
                if (edit.getItem(i) != null && edit.getItem(i).getText().equals(item)) {
                    assertTrue(item + " is disabled", edit.getItem(i).isEnabled());
                    edit.getItem(i).doClick();
                }
            edit.setSelected(false);
        });
    }

    @Test
    public void c1DiscreteCommitModeCommitsAndRollsBack() throws Exception
    {
        Container pane = show("SQL Interpreter");
        conn.getConnection().setAutoCommit(false);
        try {
            execute(pane, "insert into author values (3, 'Tove Jansson')");
            assertEquals("YES", info("HAST"));
            execute(pane, "rollback");
            assertEquals("NO", info("HAST"));
            assertEquals(2, countFromAnotherSession());
            execute(pane, "insert into author values (3, 'Tove Jansson')");
            execute(pane, "commit");
            assertEquals(3, countFromAnotherSession());
        } finally {
            conn.executeUpdate("delete from author where id = 3");
            conn.getConnection().setAutoCommit(true);
        }
    }

    @Test
    public void c2DatabasePaneShowsTheDatabaseAndChangesItsPassword() throws Exception
    {
        Container pane = show("Database");
        String labels = labels(pane);
        assertTrue(labels, labels.contains("/databases/" + DB + "/" + DB + ".mv.db|"));
        assertTrue(labels, labels.contains("Port:|" + new FBJExecHandler("localhost").portNumberForDatabaseNamed(DB) + "|"));
        assertEquals(DB, conn.getDatabaseName());

        FBJDatabaseInfoPane.FBJChangeDatabasePasswordPanel change = ((FBJDatabaseInfoPane)pane).new FBJChangeDatabasePasswordPanel(frame);
        for (Component p : findAll(change.getContentPane(), c -> c instanceof JPasswordField))
            ((JPasswordField)p).setText("tulip");
        change.actionPerformed(new ActionEvent(change, 0, "OK"));
        try {
            new FBJSharedConnection("localhost", DB, "_SYSTEM", "", "tulip", false).getConnection().close();
            try {
                connect(DB);
                fail("opened without the database password");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Wrong database password"));
            }
        } finally {
            conn.getConnection().setDatabasePassword("");
        }
    }

    @Test
    public void c3StatusPanesFollowTheSession() throws Exception
    {
        FBJStatusPane status = (FBJStatusPane)find(frame.getContentPane(), c -> c instanceof FBJStatusPane);
        FBJTransactionStatusPane transaction = new FBJTransactionStatusPane(conn);
        conn.executeUpdate("set transaction isolation level read committed, locking optimistic, read write");
        conn.getConnection().setAutoCommit(false);
        try {
            conn.executeUpdate("update author set name = name where id = 1");
            assertEquals("Read Committed|, |Read Write|, |Optimistic|, |Discrete Commit|" + ZONE + "|", labels(status));
            assertEquals("Transaction pending|", labels(transaction));
            conn.commit();
            assertEquals("|", labels(transaction));
        } finally {
            conn.getConnection().setAutoCommit(true);
            conn.executeUpdate("set transaction isolation level repeatable read, locking deferred, read write");
        }
        assertEquals("Repeatable Read|, |Read Write|, |Deferred|, |Auto Commit|" + ZONE + "|", labels(status));
    }

    @Test
    public void c4EditSettingsPutsTheNewSettingsInForce() throws Exception
    {
        FBJSessionPane pane = (FBJSessionPane)show("Session");
        FBJSessionPane.FBJEditSessionPanel edit = editSettings(pane);
        List<Component> boxes = findAll(edit.getContentPane(), c -> c instanceof JComboBox);
        onEdt(() -> {
            ((JComboBox)boxes.get(0)).setSelectedItem("PUBLIC");
            ((JComboBox)boxes.get(1)).setSelectedItem("Serializable");
            ((JComboBox)boxes.get(2)).setSelectedItem("Optimistic");
            ((JComboBox)boxes.get(3)).setSelectedItem("Read Only");
            ((JComboBox)boxes.get(4)).setSelectedItem("Europe/Paris");
            ((JCheckBox)find(edit.getContentPane(), c -> c instanceof JCheckBox)).setSelected(false);
            edit.actionPerformed(new ActionEvent(edit, 0, "OK"));
        });
        try {
            assertEquals("Current User: |_SYSTEM|Current Schema: |PUBLIC|Isolation Level: |Serializable|"
                + "Locking Discipline: |Optimistic|Updatability: |Read Only|Commit Mode: |Discrete Commit|"
                + "Time Zone: |Europe/Paris|", labels(pane));
            ResultSet schema = conn.executeQuery("values current_schema");
            schema.next();
            assertEquals("PUBLIC", schema.getString(1));
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getConnection().getTransactionIsolation());
            assertEquals("Europe/Paris", conn.getConnection().getSessionTimeZone().getID());
            try {
                conn.executeUpdate("insert into \"_SYSTEM\".author values (9, 'Nobody')");
                fail("a read only session inserted a row");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("READ ONLY"));
            }
        } finally {
            FBJSessionPane.FBJEditSessionPanel defaults = editSettings(pane);
            onEdt(() -> {
                ((JComboBox)findAll(defaults.getContentPane(), c -> c instanceof JComboBox).get(0)).setSelectedItem("_SYSTEM");
                ((JComboBox)findAll(defaults.getContentPane(), c -> c instanceof JComboBox).get(4)).setSelectedItem(ZONE);
                defaults.actionPerformed(new ActionEvent(defaults, 0, "Restore Defaults"));
                defaults.actionPerformed(new ActionEvent(defaults, 0, "OK"));
            });
        }
        assertEquals("{HAST = NO; ISOLATION = \"REPEATABLE READ\"; LOCKING = DEFERRED; ACCESS = \"READ WRITE\"; "
            + "\"AUTO COMMIT\" = YES; USER = _SYSTEM; SCHEMA = _SYSTEM; \"TIME ZONE\" = " + ZONE + "; }",
            conn.getConnection().getTransactionInfo());
    }

    @Test
    public void c5UsageListsTheSessionsRefreshesWhileShownAndStopsAnAgent() throws Exception
    {
        FBJSharedConnection other = new FBJSharedConnection("localhost", DB, "_SYSTEM", "", "", false);
        FBJUsagePane pane = (FBJUsagePane)show("Usage");
        JTable table = (JTable)find(pane, c -> c instanceof JTable);
        assertEquals(2, table.getRowCount());
        onEdt(() -> {
            ((JTextField)find(pane, c -> c instanceof JTextField)).setText("0.2");
            ((JCheckBox)find(pane, c -> c instanceof JCheckBox)).setSelected(true);
        });
        int logged = count(log(), "extract usage");
        until(() -> count(log(), "extract usage") >= logged + 3);
        String[] read = new String[1];
        onEdt(() -> read[0] = row(table, 1)); // on the event thread, between two refreshes
        String otherRow = read[0];
        assertTrue(otherRow, otherRow.startsWith("_SYSTEM@localhost|"));
        FBJPList o = new FBJPList(other.getConnection().getTransactionInfo());
        assertTrue(otherRow, otherRow.endsWith("|_SYSTEM|NONE|YES|" + o.valueForKey("ISOLATION") + "|NO|"
            + o.valueForKey("LOCKING") + "|" + o.valueForKey("ACCESS") + "|NO"));

        onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            button(pane, "Force Quit Agent").doClick();
        });
        assertTrue(other.getConnection().isClosed());
        until(() -> table.getRowCount() == 1);

        show("Database");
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
        FBJConnectionFrame window = openFrame("SessionUsage");
        Container pane = show(window, "Usage");
        onEdt(() -> {
            ((JTextField)find(pane, c -> c instanceof JTextField)).setText("0.2");
            ((JCheckBox)find(pane, c -> c instanceof JCheckBox)).setSelected(true);
        });
        Thread.sleep(500);
        Thread refresh = refreshThread(pane);
        assertTrue(refresh.isAlive());
        onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        refresh.join(2000);
        assertFalse(refresh.isAlive());
    }

    @Test
    public void c6BackupWritesABackupThatFBExecListsAndRestores() throws Exception
    {
        FBJBackupPane pane = (FBJBackupPane)show("Backup");
        assertTrue(button(pane, "Perform Full Backup").isEnabled());
        onEdt(() -> pane.performBackup("before-reprint", true));
        assertEquals("Backup complete|", labels(pane));

        FBJExecHandler exec = new FBJExecHandler("localhost");
        FBJPList backups = new FBJPList(exec.getBackups(DB, ""));
        assertEquals(1, backups.size());
        String name = backups.valueAtIndex(0).valueForKey("FILE_NAME").toString();
        assertTrue(name, name.matches("B_\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d-before-reprint"));

        exec.startDatabaseNamedWithOptions("SessionCopy", "-create -restore=" + backups.valueAtIndex(0).valueForKey("FULL_PATH"));
        FBJSharedConnection copy = new FBJSharedConnection("localhost", "SessionCopy", "_SYSTEM", "", "", false);
        ResultSet rs = copy.executeQuery("select count(*) from \"_SYSTEM\".author");
        rs.next();
        assertEquals(2, rs.getInt(1));
        copy.getConnection().close();
    }

    @Test
    public void c7LicensePaneShowsTheHostsLicenceFacts() throws Exception
    {
        Container pane = show("License");
        FBJPList facts = new FBJPList(new FBJExecHandler("localhost").getLicenseInfo());
        String labels = labels(pane);
        assertTrue(labels, labels.contains("IP Address:|" + facts.valueForKey("IP") + "|"));
        assertTrue(labels, labels.contains("|" + facts.valueForKey("VERSION") + "|"));
        assertTrue(labels, labels.contains("|" + facts.valueForKey("KIND") + "|"));
    }

    // ---------------------------------------------------------------- the mistakes they check

    @Test
    public void m6WrongPasswordOrStoppedDatabaseShowsTheLoginError() throws Exception
    {
        FBJSimpleLoginPanel login = loginPanel(DB, "wrong");
        clickLater(button(login, "Open"));
        String error = answerError();
        assertTrue(error, error.contains("An error occurred while opening the connection"));
        assertTrue(error, error.contains("Wrong user name or password"));

        new FBJExecHandler("localhost").createDatabaseNamed("SessionStopped");
        onEdt(() -> login.dispose());
        FBJSimpleLoginPanel stopped = loginPanel("SessionStopped", "");
        clickLater(button(stopped, "Open"));
        error = answerError();
        assertTrue(error, error.contains("The database SessionStopped is not running"));
        onEdt(() -> stopped.dispose());
    }

    @Test
    public void c1SqlErrorIsShownAndLogged() throws Exception
    {
        Container pane = show("SQL Interpreter");
        setSql(pane, "select * from no_such_table");
        clickLater(button(pane, "Execute SQL"));
        String error = answerError();
        assertTrue(error, error.contains("An error occurred while executing the SQL statement"));
        assertTrue(error, error.contains("NO_SUCH_TABLE"));
        assertTrue(log(), log().contains("================\nTable \"NO_SUCH_TABLE\" not found"));
    }

    // ---------------------------------------------------------------- helpers

    static FBJSimpleLoginPanel loginPanel(String db, String password) throws Exception
    {
        FBJSimpleLoginPanel[] login = new FBJSimpleLoginPanel[1];
        onEdt(() -> login[0] = new FBJSimpleLoginPanel(null, new FBJDatabaseEntry("localhost", db, false)));
        SwingUtilities.invokeLater(() -> login[0].setVisible(true));
        window(w -> w == login[0]);
        onEdt(() -> {
            ((JComboBox)find(login[0], c -> c instanceof JComboBox)).setSelectedItem("_SYSTEM");
            ((JPasswordField)findAll(login[0], c -> c instanceof JPasswordField).get(0)).setText(password);
        });
        return login[0];
    }

    static FBJConnectionFrame openFrame(String db) throws Exception
    {
        FBJSharedConnection c = connect(db);
        FBJConnectionFrame[] f = new FBJConnectionFrame[1];
        onEdt(() -> {
            f[0] = new FBJConnectionFrame(c, new FBJDatabaseEntry("localhost", db, false), "_SYSTEM", new char[0], new char[0]);
            f[0].setVisible(true);
        });
        return f[0];
    }

    static FBJSessionPane.FBJEditSessionPanel editSettings(FBJSessionPane pane) throws Exception
    {
        FBJPList i = new FBJPList(conn.getConnection().getTransactionInfo());
        FBJSessionPane.FBJEditSessionPanel[] edit = new FBJSessionPane.FBJEditSessionPanel[1];
        onEdt(() -> edit[0] = pane.new FBJEditSessionPanel(frame, "_SYSTEM", i.valueForKey("SCHEMA").toString(),
            cap(i, "ISOLATION"), cap(i, "LOCKING"), cap(i, "ACCESS"), i.valueForKey("TIME ZONE").toString(),
            i.valueForKey("AUTO COMMIT").toString()));
        return edit[0];
    }

    static String cap(FBJPList info, String key)
    {
        return com.jalralio.manager.util.FBJCommon.capitalizeString(info.valueForKey(key).toString());
    }

    static String info(String key)
    {
        return new FBJPList(conn.getConnection().getTransactionInfo()).valueForKey(key).toString();
    }

    static int countFromAnotherSession() throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:frontbase://localhost/" + DB, "_SYSTEM", "")) {
            ResultSet rs = c.createStatement().executeQuery("select count(*) from \"_SYSTEM\".author");
            rs.next();
            return rs.getInt(1);
        }
    }

    static Thread refreshThread(Container usage) throws Exception
    {
        java.lang.reflect.Field f = FBJUsagePane.class.getDeclaredField("refreshThread");
        f.setAccessible(true);
        return (Thread)f.get(usage);
    }

    static void setSql(Container pane, String sql) throws Exception
    {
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
        JTextPane log = (JTextPane)find(frame.getContentPane(), c -> c instanceof JTextPane && !((JTextPane)c).isEditable()
            && SwingUtilities.getAncestorOfClass(FBJSQLPane.class, c) == null);
        return log.getText();
    }

    static int count(String text, String part)
    {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** the texts of a pane's labels, each followed by | */
    static String labels(Container pane)
    {
        StringBuilder b = new StringBuilder();
        for (Component c : findAll(pane, c -> c instanceof JLabel && !(SwingUtilities.getAncestorOfClass(JTable.class, c) != null)))
            b.append(((JLabel)c).getText()).append('|');
        return b.toString();
    }

    static String row(JTable t, int r)
    {
        StringBuilder b = new StringBuilder();
        for (int col = 0; col < t.getColumnCount(); col++)
            b.append(col > 0 ? "|" : "").append(((JLabel)t.prepareRenderer(t.getCellRenderer(r, col), r, col)).getText());
        return b.toString();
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
        return f.content[list.getSelectedIndex()];
    }

}
