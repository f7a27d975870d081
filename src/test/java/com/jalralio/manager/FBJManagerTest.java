package com.jalralio.manager;

import static org.junit.Assert.*;

import com.jalralio.manager.prefs.FBJPreferences;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main window: the program's start, M12 (Options) and M13 (About, Quit, Window menu). */
public class FBJManagerTest extends FBJTestSupport
{
    static FBJManager manager;

    @BeforeClass
    public static void start() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> manager = new FBJManager());
    }

    @Test
    public void startOpensTheMainWindowWithItsTabsAndMenus() throws Exception
    {
        assertTrue(manager.isShowing());
        JTabbedPane tabs = (JTabbedPane)manager.getContentPane();
        List titles = new ArrayList();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTitleAt(i));
        assertEquals(List.of("Monitored Databases", "License Management", "Autostart Management",
            "Replication Management", "Backup Management"), titles);
        List menus = new ArrayList();
        for (int i = 0; i < manager.getJMenuBar().getMenuCount(); i++)
            menus.add(manager.getJMenuBar().getMenu(i).getText());
        assertEquals(List.of("File", "Edit", "Database", "Tools", "Window", "Help"), menus);
    }

    @Test
    public void optionsAreKeptAndTakeEffectOnTheNextConnection() throws Exception
    {
        click(item("Tools", "Options"));
        JFrame prefs = (JFrame)waitFor(w -> w instanceof JFrame && w != manager && w.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox)find(prefs, c -> c instanceof JComboBox && ((JComboBox)c).getItemCount() == 4
                && "Serializable".equals(((JComboBox)c).getItemAt(0)))).setSelectedItem("Read Committed");
            ((AbstractButton)find(prefs, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton)c).getText()))).doClick();
        });
        assertFalse(prefs.isShowing());
        assertEquals("Read Committed", new FBJPreferences().getIsolationLevel());

        FBJSharedConnection conn = connect("ManagerPrefs");
        assertEquals("READ COMMITTED", new FBJPList(conn.getConnection().getTransactionInfo()).valueForKey("ISOLATION").toString());
        conn.getConnection().close();
    }

    @Test
    public void aboutQuitAndWindowMenu() throws Exception
    {
        click(item("Help", "About"));
        Dialog about = (Dialog)waitFor(w -> w instanceof FBJAboutBox && w.isShowing());
        SwingUtilities.invokeAndWait(() -> about.setVisible(false));

        // Quit asks first; answering No keeps the program
        click(item("File", "Close"));
        Dialog confirm = (Dialog)waitFor(w -> w instanceof Dialog && "Really Quit?".equals(((Dialog)w).getTitle()) && w.isShowing());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(confirm, c -> c instanceof AbstractButton && "No".equals(((AbstractButton)c).getText()))).doClick());
        Thread.sleep(300);
        assertTrue(manager.isShowing());

        // the Window menu lists the open windows, brings one to front and minimizes
        JFrame other = new JFrame("Other Window");
        SwingUtilities.invokeAndWait(() -> { FBJManager.menuBar.addFrame(other); other.setVisible(true); });
        JMenu window = menu("Window");
        SwingUtilities.invokeAndWait(() -> window.setSelected(true));
        List texts = new ArrayList();
        for (int i = 0; i < window.getItemCount(); i++)
            if (window.getItem(i) != null)
                texts.add(window.getItem(i).getText());
        assertTrue(texts.toString(), texts.contains(manager.getTitle()) && texts.contains("Other Window"));
        click(item("Window", "Minimize"));
        assertEquals(Frame.ICONIFIED, manager.getExtendedState() & Frame.ICONIFIED);
        SwingUtilities.invokeAndWait(() -> { manager.setExtendedState(Frame.NORMAL); other.dispose(); });
    }

    static JMenu menu(String name)
    {
        JMenuBar bar = manager.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(name))
                return bar.getMenu(i);
        throw new AssertionError("no menu " + name);
    }

    static JMenuItem item(String menu, String prefix)
    {
        JMenu m = menu(menu);
        for (int i = 0; i < m.getItemCount(); i++)
            if (m.getItem(i) != null && m.getItem(i).getText().startsWith(prefix))
                return m.getItem(i);
        throw new AssertionError("no item " + prefix + " in " + menu);
    }

    /** clicks later on the event thread, as a user's click that may open a modal dialog */
    static void click(AbstractButton b) throws Exception
    {
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(300);
    }

    static Window waitFor(Predicate<Window> p) throws Exception
    {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (p.test(w))
                    return w;
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    static Component find(Container c, Predicate<Component> p)
    {
        for (Component child : c.getComponents()) {
            if (p.test(child))
                return child;
            if (child instanceof Container) {
                Component found = find((Container)child, p);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
