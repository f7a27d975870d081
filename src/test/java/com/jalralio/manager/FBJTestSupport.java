package com.jalralio.manager;

import static org.junit.Assert.*;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.function.ThrowingRunnable;

/**
 * What the tests share: a fresh stand-in state directory for the run (in the folder that the
 * build names by the system property fbj.state), running databases on this machine, and the
 * ways the tests find, click, answer and read the manager's real components.
 */
public class FBJTestSupport
{
    static {
        // Runs once per JVM, before any test of a subclass, so every test in the run shares one
        // state directory named after the process id. For example, fbj.state=build/state and pid
        // 4711 give build/state/run-4711.
        try {
            File state = new File(System.getProperty("fbj.state"), "run-" + ProcessHandle.current().pid());
            // Later reads of fbj.state, as in backups, see the run directory rather than the
            // folder the build named.
            System.setProperty("fbj.state", state.getPath());
            // Reverse path order puts children before their parents, so files are deleted before
            // the directories that hold them, and a rerun with the same pid starts empty.
            if (state.exists())
                Files.walk(state.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            state.mkdirs();
        } catch (Exception e) {
            // A failure here fails the loading of every test class that extends this one.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** creates (once) and starts a database on this machine through the FBExec stand-in */
    protected static void startDatabase(String name) throws Exception
    {
        FBJExecHandler exec = new FBJExecHandler("localhost");
        // The database is created only when absent, so test classes can call this again for the
        // same name.
        if (!exec.availableDatabases().contains(name))
            exec.createDatabaseNamed(name);
        if (exec.statusForDatabaseNamed(name) != 2)
            exec.startDatabaseNamed(name);
    }

    /** a running database's connection as _SYSTEM, as the login panes open it */
    protected static FBJSharedConnection connect(String name) throws Exception
    {
        startDatabase(name);
        return login(name, "_SYSTEM", "");
    }

    protected static FBJSharedConnection login(String database, String user, String password) throws Exception
    {
        // The empty fifth argument is the one a changed database password must match. A test that
        // sets one has to clear it again, or every later login here is refused.
        return new FBJSharedConnection("localhost", database, user, password, "", false);
    }

    /** the work is refused with an SQLException that gives the reason */
    protected static void assertRefused(ThrowingRunnable work, String reason)
    {
        // The assertion fails if nothing is thrown or another exception type is thrown. The
        // message also serves as the failure text.
        String message = assertThrows(SQLException.class, work).getMessage();
        assertTrue(message, message.contains(reason));
    }

    /** a database's backup files in the stand-in's state directory, oldest first */
    protected static File[] backups(String database)
    {
        File[] files = new File(System.getProperty("fbj.state"), "backups/" + database).listFiles();
        // Files are sorted by name, so "oldest first" holds only while the names sort in the order
        // they were written.
        Arrays.sort(files);
        return files;
    }

    // ---------------------------------------------------------------- the real components

    protected static Component find(Container c, Predicate<Component> p)
    {
        // The search is depth first, in component order: a match is taken before its own
        // descendants, and earlier siblings before later ones.
        List<Component> found = findAll(c, p);
        return found.isEmpty() ? null : found.get(0);
    }

    protected static List<Component> findAll(Container c, Predicate<Component> p)
    {
        List<Component> found = new ArrayList<>();
        // Only c's descendants are tested, never c itself.
        for (Component child : c.getComponents()) {
            if (p.test(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(findAll((Container)child, p));
        }
        return found;
    }

    /** the shown button with this text or action command, or null */
    protected static AbstractButton button(Container c, String text)
    {
        // isShowing skips buttons in hidden cards or closed dialogs. The action command also finds
        // buttons whose text differs.
        return (AbstractButton)find(c, x -> x instanceof AbstractButton && x.isShowing()
            && (text.equals(((AbstractButton)x).getText()) || text.equals(((AbstractButton)x).getActionCommand())));
    }

    /** clicks later on the event thread, as a user's click that may open a modal dialog */
    protected static void clickLater(AbstractButton b) throws Exception
    {
        assertTrue(b.getText() + " is disabled", b.isEnabled());
        // invokeLater keeps the test thread free when the click opens a modal dialog, whose nested
        // event loop would otherwise hold it.
        SwingUtilities.invokeLater(b::doClick);
        // This gives the click time to start. Callers still wait for its result with window or
        // until.
        Thread.sleep(300);
    }

    protected static void click(Container c, String text) throws Exception
    {
        AbstractButton b = button(c, text);
        assertNotNull("no button " + text, b);
        clickLater(b);
    }

    protected static void onEdt(Runnable r) throws Exception
    {
        // Must not be called on the event thread itself. Exceptions thrown by r come back wrapped.
        SwingUtilities.invokeAndWait(r);
    }

    protected static void until(BooleanSupplier condition) throws Exception
    {
        // Waits at most 150 × 100 ms, about 15 s. The last check counts a condition that turned
        // true during the final sleep.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** the shown window that the predicate picks, once it is shown */
    protected static Window window(Predicate<Window> p) throws Exception
    {
        // Window.getWindows also lists disposed windows, hence the isShowing test. Gives up after
        // about 15 s.
        for (int i = 0; i < 150; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    protected static JMenu menu(JFrame f, String name)
    {
        for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
            if (f.getJMenuBar().getMenu(i).getText().equals(name))
                return f.getJMenuBar().getMenu(i);
        throw new AssertionError("no menu " + name);
    }

    /** a menu's item, after the menu is opened and closed as a user does (it sets its items then) */
    protected static JMenuItem menuItem(JFrame f, String menu, String prefix) throws Exception
    {
        JMenu m = menu(f, menu);
        // Selecting and then deselecting fires the menu listeners that set the items, on the event
        // thread, as a user's opening would.
        onEdt(() -> { m.setSelected(true); m.setSelected(false); });
        // getItem gives null for separators.
        for (int i = 0; i < m.getItemCount(); i++)
            if (m.getItem(i) != null && m.getItem(i).getText().startsWith(prefix))
                return m.getItem(i);
        throw new AssertionError("no " + prefix + " in " + menu);
    }

    /** answers the manager's question (FBJMessageDialog) with one of its buttons */
    protected static void answer(String button) throws Exception
    {
        Window question = window(w -> w instanceof FBJMessageDialog);
        click(question, button);
        // Waiting for it to close keeps the next window search from finding this one again.
        until(() -> !question.isShowing());
    }

    /** the text of the error dialog shown now (FBJErrorDialog), answered with its OK */
    protected static String answerError() throws Exception
    {
        Window error = window(w -> w instanceof JDialog && find(w, c -> c instanceof JOptionPane) != null);
        // Read before OK closes the dialog.
        String text = texts(error);
        click(error, "OK");
        until(() -> !error.isShowing());
        return text;
    }

    /** the texts of the labels outside tables, each followed by | */
    protected static String labels(Container c)
    {
        StringBuilder b = new StringBuilder();
        // Cell renderers sit inside the table while it paints, so labels under a JTable are left
        // out.
        for (Component l : findAll(c, x -> x instanceof JLabel && SwingUtilities.getAncestorOfClass(JTable.class, x) == null))
            b.append(((JLabel)l).getText()).append('|');
        return b.toString();
    }

    /** the labels' and texts' contents, each as <text> */
    protected static String texts(Container c)
    {
        StringBuilder b = new StringBuilder();
        for (Component k : findAll(c, x -> x instanceof JLabel || x instanceof JTextComponent)) {
            String t = k instanceof JLabel ? ((JLabel)k).getText() : ((JTextComponent)k).getText();
            if (t != null && t.length() > 0)
                b.append("<").append(t).append("> ");
        }
        return b.toString();
    }

    /** the row whose first cell holds the value, or -1 */
    protected static int row(JTable t, Object first)
    {
        // Compares the model value, not the rendered text. first must not be null.
        for (int i = 0; i < t.getRowCount(); i++)
            if (first.equals(t.getValueAt(i, 0)))
                return i;
        return -1;
    }
}
