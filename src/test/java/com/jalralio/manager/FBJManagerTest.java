/*
 * Checks the main window through one FBJManager built on the event thread before the tests. It
 * checks its tab and menu titles in order, that an isolation level chosen in Options is stored and
 * reaches a new connection, and the About box, the quit confirmation and the Window menu.
 */
package com.jalralio.manager;

import static org.junit.Assert.*;

import com.jalralio.manager.prefs.FBJPreferences;
import com.jalralio.manager.prefs.FBJPreferencesPanel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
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
        // The content pane is the tabbed pane itself, so this cast fails if the window's layout
        // changes.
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
        clickLater(menuItem(manager, "Tools", "Options"));
        JFrame prefs = (JFrame)window(w -> w instanceof FBJPreferencesPanel);
        // The isolation box is the one with four items and Serializable first.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox)find(prefs, c -> c instanceof JComboBox && ((JComboBox)c).getItemCount() == 4
                && "Serializable".equals(((JComboBox)c).getItemAt(0)))).setSelectedItem("Read Committed");
            button(prefs, "OK").doClick();
        });
        assertFalse(prefs.isShowing());
        // A new FBJPreferences reads the stored value back, which shows that OK saved it.
        assertEquals("Read Committed", new FBJPreferences().getIsolationLevel());

        FBJSharedConnection conn = connect("ManagerPrefs");
        // The transaction info of a connection opened afterwards reports the level in upper case.
        assertEquals("READ COMMITTED", new FBJPList(conn.getConnection().getTransactionInfo()).valueForKey("ISOLATION").toString());
        conn.getConnection().close();
    }

    @Test
    public void aboutQuitAndWindowMenu() throws Exception
    {
        clickLater(menuItem(manager, "Help", "About"));
        Dialog about = (Dialog)window(w -> w instanceof FBJAboutBox);
        SwingUtilities.invokeAndWait(() -> about.setVisible(false));

        // Quit asks first; answering No keeps the program
        clickLater(menuItem(manager, "File", "Close"));
        Dialog confirm = (Dialog)window(w -> w instanceof Dialog && "Really Quit?".equals(((Dialog)w).getTitle()));
        onEdt(() -> button(confirm, "No").doClick());
        // A fixed wait, because nothing signals that the window stayed open; it is checked after
        // 300 ms.
        Thread.sleep(300);
        assertTrue(manager.isShowing());

        // the Window menu lists the open windows, brings one to front and minimizes
        JFrame other = new JFrame("Other Window");
        // addFrame runs on the event thread with the frame shown, as FBJTableBrowserWindowListener
        // does on opening.
        SwingUtilities.invokeAndWait(() -> { FBJManager.menuBar.addFrame(other); other.setVisible(true); });
        JMenu window = menu(manager, "Window");
        // The items are read after the menu is selected; null items, which JMenu returns for
        // separators, are skipped.
        SwingUtilities.invokeAndWait(() -> window.setSelected(true));
        List texts = new ArrayList();
        for (int i = 0; i < window.getItemCount(); i++)
            if (window.getItem(i) != null)
                texts.add(window.getItem(i).getText());
        assertTrue(texts.toString(), texts.contains(manager.getTitle()) && texts.contains("Other Window"));
        clickLater(menuItem(manager, "Window", "Minimize"));
        // Only the ICONIFIED bit is compared, since other state bits may be set as well.
        assertEquals(Frame.ICONIFIED, manager.getExtendedState() & Frame.ICONIFIED);
        // The window is restored and the extra frame disposed, so later tests start from the
        // normal state.
        SwingUtilities.invokeAndWait(() -> { manager.setExtendedState(Frame.NORMAL); other.dispose(); });
    }
}
