package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.jdbc.FBJPasswordDigest;
import com.jalralio.manager.FBJTestSupport;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C16 (User), C17 (Table Cache) and C18 (Black & White List),
 * through the manager's own panes and dialogs in a connection window, against the stand-in
 * (a fresh state directory); then the rules and mistakes they rest on.
 */
public class FBJAdminJobsTest extends FBJConnectionTestSupport
{
    static final String DB = "AdminJobs";
    static FBJSharedConnection conn;
    static FBJConnectionFrame frame;

    @BeforeClass
    public static void open() throws Exception
    {
        conn = connect(DB);
        onEdt(() -> {
            frame = new FBJConnectionFrame(conn, new FBJDatabaseEntry("localhost", DB, false), "_SYSTEM", new char[0], new char[0]);
            frame.setVisible(true);
        });
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c16NewUserWithSchemaAndPasswordLogsInWithIt() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "carol", "tulip");
        assertTrue(rows(pane), rows(pane).contains("[lock|CAROL|CAROL]"));

        FBJSharedConnection carol = login("carol", "tulip");
        assertEquals("CAROL", carol.getCurrentSchema());
        carol.getConnection().close();
        assertRefused("carol", "tulips");
    }

    @Test
    public void c17TableCacheSettingsAreEditedAndReadBack() throws Exception
    {
        conn.executeUpdate("create table \"_SYSTEM\".orders (id int primary key); create table \"_SYSTEM\".parts (id int);");
        Container pane = show("Table Cache");
        assertTrue(rows(pane), rows(pane).contains("[ORDERS|0|0|0|No|No] [PARTS|0|0|0|No|No]"));

        select(pane, "ORDERS");
        clickLater(button(pane, "Edit"));
        JDialog edit = dialog("Edit Table Cache");
        onEdt(() -> {
            List<Component> limits = findAll(edit, c -> c instanceof JFormattedTextField);
            String[] values = { "100", "5000", "25" };
            for (int i = 0; i < 3; i++) {
                ((JFormattedTextField)limits.get(i)).setText(values[i]);
                try {
                    ((JFormattedTextField)limits.get(i)).commitEdit();
                } catch (java.text.ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
            button(edit, "Persistent").doClick();
        });
        clickLater(button(edit, "Update"));
        until(() -> !edit.isShowing());

        show("User");
        pane = show("Table Cache");
        assertTrue(rows(pane), rows(pane).contains("[ORDERS|100|5000|25|Yes|No] [PARTS|0|0|0|No|No]"));
    }

    @Test
    public void c18FilterRulesAreAddedEditedAndDropped() throws Exception
    {
        Container pane = show("Black & White List");
        newRule(pane, "192.168.7.0", "255.255.255.0", "White Listed", false);
        newRule(pane, "10.9.8.7", "255.255.255.255", "Black Listed", true);
        assertEquals("[10.9.8.7|255.255.255.255|No|Yes] [192.168.7.0|255.255.255.0|Yes|No]", rows(pane));

        select(pane, "10.9.8.7");
        clickLater(button(pane, "Edit Filter Rule"));
        JDialog edit = (JDialog)window(w -> w instanceof FBJBlackAndWhiteListPane.FBJEditFilterRulePanel);
        onEdt(() -> {
            ((JTextField)findAll(edit, c -> c instanceof JTextField).get(1)).setText("255.255.0.0");
            button(edit, "White Listed").doClick();
        });
        clickLater(button(edit, "Update"));
        until(() -> !edit.isShowing());
        assertEquals("[10.9.8.7|255.255.0.0|Yes|Yes] [192.168.7.0|255.255.255.0|Yes|No]", rows(pane));

        select(pane, "192.168.7.0");
        clickLater(button(pane, "Drop Filter Rule"));
        until(() -> rows(pane).equals("[10.9.8.7|255.255.0.0|Yes|Yes]"));
        show("User");
        assertEquals("[10.9.8.7|255.255.0.0|Yes|Yes]", rows(show("Black & White List")));
    }

    // ------------------------------------------------- the rules and mistakes

    @Test
    public void editUserChangesPasswordAndSchemaAndAnEmptyPasswordClearsIt() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "dave", "first");
        editUser(pane, "DAVE", "PUBLIC", "second");
        assertTrue(rows(pane), rows(pane).contains("[lock|DAVE|PUBLIC]"));
        assertRefused("dave", "first");
        FBJSharedConnection dave = login("dave", "second");
        assertEquals("PUBLIC", dave.getCurrentSchema());
        dave.getConnection().close();

        // no password: the pane sends the digest of an empty one, which clears the password
        editUser(pane, "DAVE", "PUBLIC", "");
        assertTrue(rows(pane), rows(pane).contains("[|DAVE|PUBLIC]"));
        login("dave", "").getConnection().close();
    }

    @Test
    public void dropUserCancelKeepsItRestrictIsRefusedWhileItOwnsASchemaCascadeDropsBoth() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "erin", "");
        dropUser(pane, "ERIN", "Cancel");
        assertTrue(rows(pane), rows(pane).contains("|ERIN|ERIN]"));

        dropUser(pane, "ERIN", "Drop Restrict");
        String error = answerError();
        assertTrue(error, error.contains("Error Dropping User") && error.contains("owns the schema \"ERIN\""));
        assertTrue(rows(pane), rows(pane).contains("|ERIN|ERIN]"));

        dropUser(pane, "ERIN", "Drop Cascade");
        until(() -> !rows(pane).contains("ERIN"));
        assertFalse(exists("select schema_name from information_schema.schemata where schema_name = 'ERIN'"));
        assertRefused("erin", "");
    }

    @Test
    public void aUserNameAlreadyTakenEndsInTheManagersMessage() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "frank", "");
        clickLater(button(pane, "New User"));
        JDialog create = dialog("New User");
        onEdt(() -> ((JTextField)find(create, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("Frank"));
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Adding User") && error.contains("User \"FRANK\" already exists"));
        assertTrue(create.isShowing());
        onEdt(() -> button(create, "Cancel").doClick());
    }

    @Test
    public void aUserOtherThanSystemSeesAndEditsOnlyItself() throws Exception
    {
        Container pane = show("User");
        newUser(pane, "gina", "pw");
        conn.executeUpdate("create table \"GINA\".notes (id int); create table \"_SYSTEM\".secrets (id int);");
        FBJSharedConnection gina = login("gina", "pw");
        try {
            ResultSet rs = gina.executeQuery("select user_name from information_schema.users;");
            assertTrue(rs.next());
            assertEquals("GINA", rs.getString(1));
            assertFalse(rs.next());

            gina.executeUpdate("alter table notes set cache (1,2,3); alter user \"gina\" set passwd '"
                + FBJPasswordDigest.digest("GINA", "pw2") + "';");
            assertTrue(exists("select * from information_schema.table_cache_settings where table_pk = 'GINA.NOTES' and percent = 3"));
            for (String sql : new String[] { "alter table \"_SYSTEM\".secrets set cache (1,2,3)",
                    "alter user \"_SYSTEM\" set passwd '" + FBJPasswordDigest.digest("_SYSTEM", "x") + "'",
                    "set default schema \"GINA\" for user \"_SYSTEM\"", "create user \"hal\"",
                    "delete from information_schema.black_and_white_list" })
                assertRefused(gina, sql);
        } finally {
            gina.getConnection().close();
        }
        login("gina", "pw2").getConnection().close();
        login("_SYSTEM", "").getConnection().close();
    }

    @Test
    public void statementsTheStandInChecks() throws Exception
    {
        // cache settings: only of a base table that exists, preserve and prepare read back as set
        assertRefused(conn, "alter table \"_SYSTEM\".nowhere set cache (1,2,3)");
        assertRefused(conn, "set default schema \"NOWHERE\" for user \"_SYSTEM\"");
        conn.executeUpdate("create table \"_SYSTEM\".stock (id int); alter table \"_SYSTEM\".stock set prepare true;");
        assertTrue(exists("select * from information_schema.table_cache_settings where table_pk = '_SYSTEM.STOCK' and preload = 'YES' and persistent is null"));
        conn.executeUpdate("alter table \"_SYSTEM\".stock set prepare false; alter table \"_SYSTEM\".stock set preserve true;");
        assertTrue(exists("select * from information_schema.table_cache_settings where table_pk = '_SYSTEM.STOCK' and preload = 'NO' and persistent = 'YES'"));

        // the filter rules' index column follows the order the rules were made in
        conn.executeUpdate("insert into information_schema.black_and_white_list (ip_addr, netmask, white_listed, secure) values ('172.16.0.9', '255.255.255.255', 'NO', 'NO'), ('172.16.0.1', '255.255.255.255', 'NO', 'NO'); update black and white cache;");
        ResultSet rs = conn.executeQuery("select ip_addr, index \"FBEAHostFilterIndexColumn\" from information_schema.black_and_white_list where ip_addr like '172.%' order by \"FBEAHostFilterIndexColumn\";");
        List<String> order = new ArrayList<>();
        long last = 0;
        while (rs.next()) {
            order.add(rs.getString(1));
            assertTrue(rs.getLong(2) > last);
            last = rs.getLong(2);
        }
        assertEquals(List.of("172.16.0.9", "172.16.0.1"), order);
        conn.executeUpdate("delete from information_schema.black_and_white_list where ip_addr like '172.%'; update black and white cache;");
    }

    // ---------------------------------------------------------------- helpers

    static FBJSharedConnection login(String user, String password) throws Exception
    {
        return new FBJSharedConnection("localhost", DB, user, password, "", false);
    }

    static void assertRefused(String user, String password) throws Exception
    {
        try {
            login(user, password).getConnection().close();
            fail(user + " logged in with " + password);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
        }
    }

    static void assertRefused(FBJSharedConnection c, String sql) throws Exception
    {
        try {
            c.executeUpdate(sql);
            fail("done: " + sql);
        } catch (SQLException e) {
        }
    }

    static boolean exists(String query) throws Exception
    {
        return conn.executeQuery(query).next();
    }

    static void newUser(Container pane, String name, String password) throws Exception
    {
        clickLater(button(pane, "New User"));
        JDialog create = dialog("New User");
        onEdt(() -> {
            ((JTextField)find(create, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText(name);
            for (Component p : findAll(create, c -> c instanceof JPasswordField))
                ((JPasswordField)p).setText(password);
        });
        clickLater(button(create, "Create"));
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
        Window question = window(w -> w instanceof com.jalralio.manager.util.FBJMessageDialog);
        clickLater(button((Container)question, answer));
        until(() -> !question.isShowing());
    }

    static void newRule(Container pane, String address, String netmask, String list, boolean secure) throws Exception
    {
        clickLater(button(pane, "New Filter Rule"));
        JDialog create = (JDialog)window(w -> w instanceof FBJBlackAndWhiteListPane.FBJENewFilterRulePanel);
        onEdt(() -> {
            List<Component> fields = findAll(create, c -> c instanceof JTextField);
            ((JTextField)fields.get(0)).setText(address);
            ((JTextField)fields.get(1)).setText(netmask);
            button(create, list).doClick();
            if (secure)
                button(create, "Secure").doClick();
        });
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
    }

    /** shows a pane of the connection window, chosen in its list as a user does */
    static Container show(String item) throws Exception
    {
        JList list = (JList)find(frame.getContentPane(), c -> c instanceof JList);
        onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (item.equals(list.getModel().getElementAt(i)))
                    list.setSelectedIndex(i);
        });
        return frame.content[list.getSelectedIndex()];
    }

    /** the rows as the pane's table shows them: [cell|cell|...], a lock icon as "lock" */
    static String rows(Container pane)
    {
        JTable t = (JTable)find(pane, c -> c instanceof JTable);
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < t.getRowCount(); r++) {
            b.append(r > 0 ? " [" : "[");
            for (int col = 0; col < t.getColumnCount(); col++) {
                JLabel cell = (JLabel)t.prepareRenderer(t.getCellRenderer(r, col), r, col);
                b.append(col > 0 ? "|" : "").append(cell.getIcon() != null ? "lock" : cell.getText());
            }
            b.append("]");
        }
        return b.toString();
    }

    static void select(Container pane, String first) throws Exception
    {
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
            return (JDialog)window(w -> w instanceof Dialog && title.equals(((Dialog)w).getTitle()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
