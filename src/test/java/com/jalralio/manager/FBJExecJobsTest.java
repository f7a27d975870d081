/*
 * Drives the manager's main window as a user would, by switching tabs, clicking menu items and
 * buttons and filling dialogs, and checks each outcome both in the Swing components and directly
 * through an FBJExecHandler on localhost, the state directory or the shared preferences. The
 * static start method runs once: it drops monitored-database preferences for databases the handler
 * no longer lists, then builds the single FBJManager that every test and helper reaches through
 * static fields. The helpers at the bottom wrap the recurring window paths: tab selection, the New
 * Database and Restore dialogs, the New Monitor picker and confirm-then-OK dialogs. They also look
 * up monitor-table entries by database name. Tests share the manager, the handler and the
 * preferences, so each uses its own database names, and some switch back to tab 0 or reset
 * preferences in a finally block.
 */
package com.jalralio.manager;

import static org.junit.Assert.*;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.autostart.FBJAutoStartPane;
import com.jalralio.manager.connection.FBJLicensePane;
import com.jalralio.manager.database.FBJShowOptionsPane;
import com.jalralio.manager.database.FBJStartAdvancedPane;
import com.jalralio.manager.monitor.FBJNewDatabasePane;
import com.jalralio.manager.monitor.FBJNewMonitorPane;
import com.jalralio.manager.monitor.FBJRestorePanel;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's FBExec jobs M1-M5 and M7-M11, through the manager's own panes and menus,
 * against the FBExec stand-in (a fresh state directory), and the mistakes those panes handle.
 */
public class FBJExecJobsTest extends FBJTestSupport
{
    /**
     * Built once in start() and never replaced; the helpers read its monitorPane and tabbedPane.
     */
    static FBJManager manager;
    /**
     * Sets up databases, autostart settings and backups behind the window's back, then reads back
     * status, port, options and replicators to check what the panes did.
     */
    static FBJExecHandler exec;
    /**
     * Root of the state directory named by the fbj.state system property; m5 checks that a deleted
     * database's folder under databases/ is gone from it.
     */
    static File state = new File(System.getProperty("fbj.state"));

    @BeforeClass
    public static void start() throws Exception
    {
        // The handler must exist before the loop, which asks it for the available databases; each
        // removed pair is name d[0] and host d[1], the same order monitored() checks.
        exec = new FBJExecHandler("localhost");
        // monitored databases left in the preferences by earlier runs are gone with their state
        for (String[] d : FBJManager.prefs.getMonitoredDatabases())
            if (!exec.availableDatabases().contains(d[0]))
                FBJManager.prefs.deleteMonitoredDatabase(d[0], d[1]);
        // invokeAndWait makes start() return only after the manager has been constructed on the
        // event thread, so no test can see a null manager.
        SwingUtilities.invokeAndWait(() -> manager = new FBJManager());
    }

    @Test
    public void m1MonitorAHostsDatabaseSeeItsStatusAndStopMonitoringIt() throws Exception
    {
        tab(0);
        exec.createDatabaseNamed("M1Db");
        // Clicked later rather than inline because the click opens the New Monitor dialog, which
        // the next line waits for and then answers.
        clickLater(button(manager.monitorPane, "Monitor"));
        pick((Dialog)window(w -> w instanceof FBJNewMonitorPane), "M1Db");
        FBJDatabaseEntry entry = entry("M1Db");
        // Created but never started, so the new entry first reads Stopped.
        assertEquals("Stopped", entry.getStatusString());
        assertTrue(monitored("M1Db"));

        // the status refresh of the monitored list follows the database
        exec.startDatabaseNamed("M1Db");
        // Polled, because the entry's status changes only when the monitored list refreshes after
        // the handler starts the database.
        until(() -> entry.getStatusString().equals("Running"));
        // The port column shows the handler's port number as text.
        assertEquals(String.valueOf(exec.portNumberForDatabaseNamed("M1Db")), entry.getPortString());

        select(entry);
        // De-monitor must remove the entry both from the table and from the preferences, as the
        // two checks below show.
        onEdt(() -> button(manager.monitorPane, "De-monitor").doClick());
        assertNull(entry("M1Db"));
        assertFalse(monitored("M1Db"));
    }

    @Test
    public void m2NewDatabaseWithItsCreateStartupAndAutostartOptions() throws Exception
    {
        tab(0);
        Dialog pane = newDatabase("M2Db");
        onEdt(() -> {
            // Advanced is clicked first so that the option buttons it reveals can be found and
            // toggled.
            button(pane, "Advanced").doClick();
            button(pane, "Row Level Privileges").doClick();
            button(pane, "Log SQL").doClick();
        });
        // The autostart box starts ticked, so the second database below needs one click to untick
        // it.
        assertTrue(button(pane, "Start database when computer starts").isSelected());
        click(pane, "Create");
        // The pane closing marks the end of the create, so the monitor table can be read
        // afterwards.
        until(() -> !pane.isShowing());
        Dialog unticked = newDatabase("M2NoAutostart");
        onEdt(() -> button(unticked, "Start database when computer starts").doClick());
        click(unticked, "Create");
        until(() -> !unticked.isShowing());

        FBJDatabaseEntry entry = entry("M2Db");
        // Stopped shows that creating the database did not start it.
        until(() -> entry.getStatusString().equals("Stopped"));
        select(entry);
        clickLater(menuItem(manager, "Database", "Show Options"));
        Dialog show = (Dialog)window(w -> w instanceof FBJShowOptionsPane);
        // Both options chosen at creation must come back ticked in Show Options.
        assertTrue(button(show, "Row Level Privileges").isSelected() && button(show, "Log SQL").isSelected());
        onEdt(() -> button(show, "Cancel").doClick());

        // the box ticked puts the database in the host's autostart settings, unticked not
        JTable autostart = (JTable)find(tab(2), c -> c instanceof JTable);
        assertEquals(Boolean.TRUE, autostart.getValueAt(row(autostart, "M2Db"), 1));
        assertEquals(Boolean.FALSE, autostart.getValueAt(row(autostart, "M2NoAutostart"), 1));
        // Back to the monitor tab, which the next test expects.
        tab(0);
    }

    @Test
    public void m3StartStartAdvancedAndShowOptions() throws Exception
    {
        tab(0);
        exec.createDatabaseNamed("M3Db");
        exec.createDatabaseNamed("M3Adv");
        // monitor() adds entries straight to the table, skipping the New Monitor dialog.
        FBJDatabaseEntry plain = monitor("M3Db"), advanced = monitor("M3Adv");

        select(plain);
        clickLater(menuItem(manager, "Database", "Start Database"));
        until(() -> plain.getStatusString().equals("Running"));
        // The handler's own status for the database must agree with the Running label seen above.
        assertEquals(2, exec.statusForDatabaseNamed("M3Db"));

        select(advanced);
        clickLater(menuItem(manager, "Database", "Start Advanced"));
        Dialog start = (Dialog)window(w -> w instanceof FBJStartAdvancedPane);
        // Both toggles and Start run in one event-thread task, so the options are set when Start
        // reads them.
        onEdt(() -> {
            button(start, "Log SQL").doClick();
            button(start, "Start database when computer starts").doClick();
            button(start, "Start").doClick();
        });
        assertEquals(2, exec.statusForDatabaseNamed("M3Adv"));
        // Ticking Log SQL is expected to reach the handler as the -logSQL option.
        assertTrue(exec.getOptionsForDatabaseNamed("M3Adv").contains("-logSQL"));
        // A non-null options string means the database is now in the host's autostart settings.
        assertNotNull(exec.getAutoStartInfo().getOptionsForDatabase("M3Adv"));

        clickLater(menuItem(manager, "Database", "Show Options"));
        Dialog show = (Dialog)window(w -> w instanceof FBJShowOptionsPane);
        // For the running database the option reads ticked but cannot be changed.
        assertTrue(button(show, "Log SQL").isSelected() && !button(show, "Log SQL").isEnabled());
        assertTrue(button(show, "Start database when computer starts").isSelected());
        onEdt(() -> button(show, "Cancel").doClick());

        // unticked for a database that starts with the computer, it no longer does
        exec.createDatabaseNamed("M3Auto");
        FBJAutoStartInfo autoStart = exec.getAutoStartInfo();
        // Autostart is set directly through the handler with empty options, so the Start Advanced
        // pane opens with its box already ticked.
        autoStart.addInfo("M3Auto", "");
        exec.setAutoStartInfo(autoStart, "localhost");
        FBJDatabaseEntry auto = monitor("M3Auto");
        select(auto);
        clickLater(menuItem(manager, "Database", "Start Advanced"));
        Dialog again = (Dialog)window(w -> w instanceof FBJStartAdvancedPane);
        onEdt(() -> {
            assertTrue(button(again, "Start database when computer starts").isSelected());
            button(again, "Start database when computer starts").doClick();
            button(again, "Start").doClick();
        });
        assertEquals(2, exec.statusForDatabaseNamed("M3Auto"));
        // Null options after unticking means the database was taken out of autostart.
        assertNull(exec.getAutoStartInfo().getOptionsForDatabase("M3Auto"));
    }

    @Test
    public void m4StopDatabase() throws Exception
    {
        tab(0);
        startDatabase("M4Db");
        FBJDatabaseEntry entry = monitor("M4Db");
        select(entry);
        clickLater(button(manager.monitorPane, "Stop"));
        // Confirms the prompt that Stop raises before the database is stopped.
        answer("OK");
        until(() -> entry.getStatusString().equals("Stopped"));
    }

    @Test
    public void m5DeleteAStoppedDatabase() throws Exception
    {
        tab(0);
        exec.createDatabaseNamed("M5Db");
        select(monitor("M5Db"));
        clickLater(button(manager.monitorPane, "Delete"));
        answer("OK");
        // Removal is polled because the delete runs after the confirmation is answered.
        until(() -> entry("M5Db") == null);
        assertFalse(exec.availableDatabases().contains("M5Db"));
        // Deleting must also remove the database's folder from the state directory.
        assertFalse(new File(state, "databases/M5Db").exists());
        assertFalse(monitored("M5Db"));
    }

    @Test
    public void m7RestoreABackupUnderANewName() throws Exception
    {
        FBJSharedConnection conn = connect("M7Db");
        conn.execute("create table t (x integer)");
        conn.execute("insert into t values (7)");
        conn.commit();
        // The SQL command writes a backup, which backups() then finds as a file; the first file is
        // used.
        conn.execute("write backup");
        File backup = backups("M7Db")[0];

        Dialog restore = restore("M7Copy");
        onEdt(() -> {
            ((AbstractButton)findAll(restore, c -> c instanceof JRadioButton).get(1)).doClick();
            ((JTextField)findAll(restore, c -> c instanceof FBJTextField).get(2)).setText(backup.getPath());
        });
        clickLater(button(restore, "Restore"));
        until(() -> !restore.isShowing());

        // The restored copy is expected to be running and to be added to the monitor table.
        assertEquals(2, exec.statusForDatabaseNamed("M7Copy"));
        assertNotNull(entry("M7Copy"));
        ResultSet rs = connect("M7Copy").executeQuery("select x from t");
        assertTrue(rs.next());
        // The row inserted before the backup must be in the copy.
        assertEquals(7, rs.getInt(1));
    }

    @Test
    public void m8LicenceFactsShownAndSetLicenceRefused() throws Exception
    {
        FBJLicensePane pane = (FBJLicensePane)tab(1);
        String shown = labels(pane);
        // The label text is passed as the failure message, so a failing check shows what the pane
        // displayed.
        assertTrue(shown, shown.contains(InetAddress.getLocalHost().getHostName()) && shown.contains(System.getProperty("os.name"))
            && shown.contains("No licence"));

        clickLater(button(pane, "Edit License"));
        // The licence dialog is recognised by its Set License button rather than by its type.
        Dialog set = (Dialog)window(w -> w instanceof Dialog && button((Dialog)w, "Set License") != null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A refused licence shows up only on standard output, so output goes to a buffer with
        // autoflush while the button is clicked.
        System.setOut(new PrintStream(printed, true));
        try {
            onEdt(() -> {
                ((JTextArea)find(set, c -> c instanceof JTextArea)).setText("L".repeat(64));
                ((JTextField)find(set, c -> c instanceof JTextField)).setText("C".repeat(16));
                button(set, "Set License").doClick();
            });
        } finally {
            // Restored in finally, so a failing click cannot leave later output going to the
            // buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("licence refused"));
        // A refusal leaves the dialog open and the licence pane's labels unchanged.
        assertTrue(set.isShowing());
        assertEquals(shown, labels(pane));
        onEdt(() -> button(set, "Cancel").doClick());
    }

    @Test
    public void m9AutostartApplyKeptAfterRestartAndPromptOnLeaving() throws Exception
    {
        exec.createDatabaseNamed("M9Db");
        FBJAutoStartPane pane = (FBJAutoStartPane)tab(2);
        JTable table = (JTable)find(pane, c -> c instanceof JTable);
        int row = row(table, "M9Db");
        onEdt(() -> {
            // The row is selected first, so the Log SQL toggle applies to M9Db.
            table.setRowSelectionInterval(row, row);
            table.setValueAt(Boolean.TRUE, row, 1);
            button(pane, "Log SQL").doClick();
            button(pane, "Apply Changes").doClick();
        });
        // Trimmed because only the option itself is compared, not any spacing around it.
        assertEquals("-logSQL", autostarts("M9Db").trim());

        // read back by a new pane, as after the program restarts
        FBJAutoStartPane[] again = new FBJAutoStartPane[1];
        // A fresh pane with update() reads the settings back from the host instead of from the
        // first pane's memory.
        onEdt(() -> { again[0] = new FBJAutoStartPane(manager); again[0].update(); });
        JTable readBack = (JTable)find(again[0], c -> c instanceof JTable);
        assertEquals(Boolean.TRUE, readBack.getValueAt(row(readBack, "M9Db"), 1));

        // a change left unapplied is offered for saving when the tab is left
        onEdt(() -> table.setValueAt(Boolean.FALSE, row, 1));
        // Posted with invokeLater because leaving the tab raises a prompt, which answer() then
        // confirms.
        SwingUtilities.invokeLater(() -> manager.tabbedPane.setSelectedIndex(0));
        answer("OK");
        // Confirming the prompt saves the unticked state, so the database drops out of autostart.
        until(() -> autostarts("M9Db") == null);
    }

    @Test
    public void m10ReplicatorStartedClientsAddedAndRemovedStopped() throws Exception
    {
        exec.createDatabaseNamed("M10Db");
        exec.createDatabaseNamed("M10Client");
        tab(0);
        clickLater(button(manager.monitorPane, "Monitor"));
        // Monitoring the client first puts it in the preferences, and Add Client's picker later
        // offers it.
        pick((Dialog)window(w -> w instanceof FBJNewMonitorPane), "M10Client");
        assertTrue(monitored("M10Client"));
        Container pane = tab(3);
        // The two tables are told apart by column count: one column for the databases, four for
        // the clients.
        JTable databases = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 1);
        JTable clients = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 4);
        onEdt(() -> databases.setRowSelectionInterval(row(databases, "M10Db"), row(databases, "M10Db")));
        // Before the replicator starts, the pane reports M10Db as not a valid master.
        assertTrue(labels(pane).contains("Not a valid replication master"));

        clickLater(button(pane, "Start Replicator"));
        until(() -> button(pane, "Stop Replicator").isEnabled());
        // While started, the handler lists the replicator with a trailing 1; after Stop the same
        // entry ends in 0, as checked at the end.
        assertTrue(exec.getReplicators().contains("$M10Db$1"));
        assertTrue(labels(pane).contains("Master Version"));

        // a database monitored already is offered as a client too
        clickLater(button(pane, "Add Client"));
        pick((Dialog)window(w -> w instanceof FBJNewMonitorPane), "M10Client");
        until(() -> clients.getRowCount() == 1);
        assertEquals("M10Client", clients.getValueAt(0, 0));
        // Client columns read name, host and status in that order.
        assertEquals("localhost", clients.getValueAt(0, 1));
        assertEquals("Stopped", clients.getValueAt(0, 2));

        onEdt(() -> clients.setRowSelectionInterval(0, 0));
        clickLater(button(pane, "Remove Client"));
        until(() -> clients.getRowCount() == 0);
        clickLater(button(pane, "Stop Replicator"));
        until(() -> labels(pane).contains("Replicator stopped"));
        assertTrue(exec.getReplicators().contains("$M10Db$0"));
    }

    @Test
    public void m11BackupsCreatedListedExpiredAndDeleted() throws Exception
    {
        // The connection creates M11Db with a table, so its backups have contents.
        connect("M11Db").execute("create table t (x integer)");
        Container pane = tab(4);
        JTable databases = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 1);
        JTable backups = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 3);
        onEdt(() -> databases.setRowSelectionInterval(row(databases, "M11Db"), row(databases, "M11Db")));
        // Two backups are made one at a time; count copies i into an effectively final local for
        // the lambda.
        for (int i = 1; i <= 2; i++) {
            clickLater(button(pane, "Create Backup"));
            confirm("Create Backup", "Backup complete");
            int count = i;
            until(() -> backups.getRowCount() == count);
        }
        File[] files = backups("M11Db");
        assertEquals(2, files.length);
        try (ZipFile zip = new ZipFile(files[0])) {
            // Each backup is a zip holding the database's .mv.db file.
            assertNotNull(zip.getEntry("M11Db.mv.db"));
        }
        // a backup of more than 2 GB is listed with its size
        try (RandomAccessFile big = new RandomAccessFile(files[0], "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, which is more than the int maximum of
            // 2,147,483,647, so the size column must handle a long to show 3.0 GB.
            big.setLength(3L << 30);
        }
        onEdt(() -> {
            button(pane, "Refresh").doClick();
            // Read through the renderer on the event thread right after Refresh; the enlarged
            // files[0] sits in row 1 because the newest backup is listed first.
            assertEquals("3.0 GB", ((JLabel)backups.prepareRenderer(backups.getCellRenderer(1, 1), 1, 1)).getText());
        });
        assertEquals(files[1].getName(), backups.getValueAt(0, 0));

        // With a limit of 3 and two backups, nothing has expired. At a limit of 1, the older
        // backup in row 1 becomes expired.
        FBJManager.prefs.setUseBackupExpiryLimit(true);
        FBJManager.prefs.setBackupExpiryLimit(3);
        try {
            // fewer backups than the limit: none has expired
            onEdt(() -> button(pane, "Refresh").doClick());
            assertEquals(Arrays.asList(Boolean.FALSE, Boolean.FALSE), Arrays.asList(backups.getValueAt(0, 2), backups.getValueAt(1, 2)));
            assertFalse(button(pane, "Delete Expired Backups").isEnabled());
            FBJManager.prefs.setBackupExpiryLimit(1);
            onEdt(() -> button(pane, "Refresh").doClick());
            assertEquals(Boolean.TRUE, backups.getValueAt(1, 2));
            clickLater(button(pane, "Delete Expired Backups"));
            confirm("Delete Expired Backups", "Deletion complete");
        } finally {
            // Switched off in finally so other tests see no expiry; the limit value itself stays
            // at 1.
            FBJManager.prefs.setUseBackupExpiryLimit(false);
        }
        // Deleting expired backups removes only the older file and leaves one row.
        until(() -> backups.getRowCount() == 1);
        assertFalse(files[0].exists());

        onEdt(() -> backups.setRowSelectionInterval(0, 0));
        clickLater(button(pane, "Delete Backup"));
        confirm("Delete Backup", "Deletion complete");
        until(() -> backups.getRowCount() == 0);
        assertFalse(files[1].exists());
    }

    @Test
    public void m11RestoreABackupRefusedWhileRunningThenDoneWhenStopped() throws Exception
    {
        FBJSharedConnection conn = connect("M11Res");
        conn.execute("create table t (x integer)");
        conn.execute("insert into t values (1)");
        conn.commit();
        conn.execute("write backup");
        // This second row is written after the backup, so a restore from the backup must drop it.
        conn.execute("insert into t values (2)");
        conn.commit();

        Container pane = tab(4);
        JTable databases = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 1);
        JTable backups = (JTable)find(pane, c -> c instanceof JTable && ((JTable)c).getColumnCount() == 3);
        onEdt(() -> {
            button(pane, "Refresh").doClick();
            databases.setRowSelectionInterval(row(databases, "M11Res"), row(databases, "M11Res"));
            backups.setRowSelectionInterval(0, 0);
        });
        clickLater(button(pane, "Restore Backup"));
        // The restore is refused while the database runs; the dialog's message says it is already
        // running.
        confirm("Restore Backup", "is already running");

        conn.getConnection().stopDatabase();
        // The row is selected again before the second restore attempt.
        onEdt(() -> backups.setRowSelectionInterval(0, 0));
        clickLater(button(pane, "Restore Backup"));
        confirm("Restore Backup", "Restore complete");
        assertEquals(2, exec.statusForDatabaseNamed("M11Res"));
        ResultSet rs = connect("M11Res").executeQuery("select count(*) from t");
        assertTrue(rs.next());
        // A count of 1 shows that the backup's contents replaced the later insert.
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void newDatabaseAndRestoreMistakesShowThePanesMessages() throws Exception
    {
        // an empty name: the pane offers no Create
        Dialog pane = newDatabase("");
        // With an empty name, Create is disabled.
        assertFalse(button(pane, "Create").isEnabled());

        // a name in use: FBExec refuses, the pane shows its error
        exec.createDatabaseNamed("Taken");
        // The same pane is reused with a name the handler already holds.
        onEdt(() -> ((JTextField)find(pane, c -> c instanceof FBJTextField)).setText("Taken"));
        click(pane, "Create");
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Database") && error.contains("already exists"));

        // the latest backup of a database that has none
        Dialog restore = restore("NoBackups");
        click(restore, "Restore");
        error = answerError();
        // With no file chosen, the restore takes the latest backup, and NoBackups has none.
        assertTrue(error, error.contains("Error Restoring Database") && error.contains("no backup of NoBackups"));
        // A failed restore must leave no database behind.
        assertFalse(exec.availableDatabases().contains("NoBackups"));
        onEdt(() -> button(restore, "Cancel").doClick());
    }

    @Test
    public void aHostThatIsNotThisMachineIsAnUnreachableFBExec() throws Exception
    {
        String host = "dbhost.example";
        // Registering the host makes the licence and autostart combo boxes offer it.
        FBJManager.prefs.addRegisteredHostName(host);

        Container licence = tab(1);
        onEdt(() -> ((JComboBox)find(licence, c -> c instanceof JComboBox)).setSelectedItem(host));
        assertTrue(showingLabel(licence, "No FBExec found on host"));

        Container autostart = tab(2);
        onEdt(() -> ((JComboBox)find(autostart, c -> c instanceof JComboBox)).setSelectedItem(host));
        assertTrue(showingLabel(autostart, "The host is unknown or there are no databases"));
        // Switched back to localhost so later uses of the autostart tab read this machine.
        onEdt(() -> ((JComboBox)find(autostart, c -> c instanceof JComboBox)).setSelectedItem("localhost"));
        tab(0);
    }

    // the manager's windows, as a user reaches them

    /** picks localhost and one of its databases in a New Monitor pane, and clicks OK */
    static void pick(Dialog pick, String database) throws Exception
    {
        // Row 0 of the host table is taken to be localhost.
        onEdt(() -> ((JTable)find(pick, c -> c instanceof JTable)).setRowSelectionInterval(0, 0));
        onEdt(() -> {
            ((JList)find(pick, c -> c instanceof JList)).setSelectedValue(database, true);
            button(pick, "OK").doClick();
        });
        until(() -> !pick.isShowing());
    }

    /** answers the dialog whose message holds the text (the button then reads OK) */
    static void confirm(String command, String message) throws Exception
    {
        // A confirm dialog is recognised by having both the command's button and a Cancel button.
        Dialog d = (Dialog)window(w -> w instanceof Dialog && button((Dialog)w, command) != null && button((Dialog)w, "Cancel") != null);
        onEdt(() -> button(d, command).doClick());
        // Polls up to 150 times 100 ms, which is 15 seconds, until the message is shown and an
        // enabled OK button has replaced the command's button.
        for (int i = 0; i < 150 && !(texts(d).contains(message) && button(d, "OK") != null && button(d, "OK").isEnabled()); i++)
            Thread.sleep(100);
        // Asserted after the wait, so a timeout fails with the dialog's text as the message.
        assertTrue(texts(d), texts(d).contains(message));
        onEdt(() -> button(d, "OK").doClick());
        until(() -> !d.isShowing());
    }

    static Container tab(int index) throws Exception
    {
        // Selecting the index that is already selected changes nothing, so the tab is first moved
        // to 0 to make the pane see a fresh selection.
        if (index != 0 && manager.tabbedPane.getSelectedIndex() == index)
            tab(0); // the pane reads its host again when it is selected
        SwingUtilities.invokeLater(() -> manager.tabbedPane.setSelectedIndex(index));
        // Waits until both the selection and the tab's component are in place.
        until(() -> manager.tabbedPane.getSelectedIndex() == index && manager.tabbedPane.getComponentAt(index) != null);
        // The empty event-thread task lets events queued by the switch run before the pane is
        // returned.
        onEdt(() -> {});
        return (Container)manager.tabbedPane.getComponentAt(index);
    }

    /** File > New Database, its pane with the name typed */
    static Dialog newDatabase(String name) throws Exception
    {
        clickLater(menuItem(manager, "File", "New Database"));
        Dialog pane = (Dialog)window(w -> w instanceof FBJNewDatabasePane);
        // The name field is the FBJTextField whose default text is New.
        onEdt(() -> ((JTextField)find(pane, c -> c instanceof FBJTextField && "New".equals(((FBJTextField)c).getText()))).setText(name));
        return pane;
    }

    /** File > Restore, its pane with localhost and the new database's name typed */
    static Dialog restore(String name) throws Exception
    {
        clickLater(menuItem(manager, "File", "Restore"));
        Dialog restore = (Dialog)window(w -> w instanceof FBJRestorePanel);
        onEdt(() -> {
            // Field 0 takes the host and field 1 the new database's name; m7 fills field 2 itself.
            List<Component> fields = findAll(restore, c -> c instanceof FBJTextField);
            ((JTextField)fields.get(0)).setText("localhost");
            ((JTextField)fields.get(1)).setText(name);
        });
        return restore;
    }

    static FBJMonitorTable table()
    {
        return (FBJMonitorTable)find(manager.monitorPane, c -> c instanceof FBJMonitorTable);
    }

    static FBJDatabaseEntry monitor(String database) throws Exception
    {
        FBJDatabaseEntry entry = new FBJDatabaseEntry("localhost", database, false);
        onEdt(() -> table().addElement(entry));
        // The element is returned by lookup from the table, so select() can later match it by
        // identity.
        return entry(database);
    }

    static FBJDatabaseEntry entry(String database)
    {
        // Returns the first entry with that name, or null, which m1 and m5 use to detect removal.
        FBJMonitorTable table = table();
        for (int i = 0; i < table.getRowCount(); i++)
            if (((FBJDatabaseEntry)table.getElementAt(i)).getDatabase().equals(database))
                return (FBJDatabaseEntry)table.getElementAt(i);
        return null;
    }

    static void select(FBJDatabaseEntry entry) throws Exception
    {
        onEdt(() -> {
            FBJMonitorTable table = table();
            for (int i = 0; i < table.getRowCount(); i++)
                if (table.getElementAt(i) == entry)
                    table.setRowSelectionInterval(i, i);
        });
    }

    static String autostarts(String database)
    {
        try {
            return exec.getAutoStartInfo().getOptionsForDatabase(database);
        } catch (Exception e) {
            // The checked exception is wrapped, so the method can be called inside until()
            // lambdas.
            throw new AssertionError(e);
        }
    }

    static boolean monitored(String database)
    {
        // Only localhost entries count; d[0] is the database name and d[1] the host.
        return Arrays.stream(FBJManager.prefs.getMonitoredDatabases()).anyMatch(d -> d[0].equals(database) && d[1].equals("localhost"));
    }

    static boolean showingLabel(Container c, String text)
    {
        // The text must match exactly and the label must be showing, so hidden labels on other
        // cards do not count.
        return find(c, x -> x instanceof JLabel && text.equals(((JLabel)x).getText()) && x.isShowing()) != null;
    }
}
