package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.FBJTestSupport;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.connection.model.FBJRoutineDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;
import com.jalralio.manager.connection.objects.FBJNewCollationPanel;
import com.jalralio.manager.connection.objects.FBJNewDomainPanel;
import com.jalralio.manager.connection.objects.FBJNewFunctionPanel;
import com.jalralio.manager.connection.objects.FBJNewProcedurePanel;
import com.jalralio.manager.connection.objects.FBJNewViewPanel;
import com.jalralio.manager.connection.objects.FBJShowCollationPanel;
import com.jalralio.manager.connection.objects.FBJShowDomainPanel;
import com.jalralio.manager.connection.objects.FBJShowRoutinePanel;
import com.jalralio.manager.connection.objects.FBJShowViewPanel;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection window's jobs C12 (views), C13 (domains and collations), C14 (procedures and
 * functions) and C15 (privileges), through the Schema Objects pane of a connection window and
 * the panels it opens, against the stand-in (a fresh state directory); then the rules and
 * mistakes they rest on.
 */
public class FBJRoutineJobsTest extends FBJConnectionTestSupport
{
    static final String DB = "RoutineJobs";
    static FBJSharedConnection conn;
    static FBJConnectionFrame frame;

    @BeforeClass
    public static void open() throws Exception
    {
        conn = connect(DB);
        conn.executeUpdate("create table \"_SYSTEM\".items (id integer primary key, title varchar(40), price decimal(8,2));"
            + " create user \"BOB\"; create user \"ANN\";");
        File collations = new File(System.getProperty("fbj.state"), "collations");
        collations.mkdirs();
        new File(collations, "german.coll").createNewFile();
        onEdt(() -> {
            frame = new FBJConnectionFrame(conn, new FBJDatabaseEntry("localhost", DB, false), "_SYSTEM", new char[0], new char[0]);
            frame.setVisible(true);
        });
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c12NewViewIsListedAndShownWithItsColumnsAndCheckOption() throws Exception
    {
        Container pane = kind("Views");
        Window create = open(pane, "New View", FBJNewViewPanel.class);
        type(create, 0, "cheap_items");
        type(create, 1, "select id, title as name, price from items where price < 10");
        onEdt(() -> button(create, "Local").doClick());
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
        assertTrue(listed(pane).toString(), listed(pane).contains("CHEAP_ITEMS"));

        pick(pane, "CHEAP_ITEMS");
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowViewPanel.class);
        String text = texts(show);
        assertTrue(text, text.contains("<select id, title as name, price from items where price < 10>")
            && text.contains("<Check Option: Local>") && text.contains("<Updatable: No>"));
        assertEquals("[ID|integer] [NAME|varchar(40)] [PRICE|decimal(8,2)]", rows((JTable)find(show, c -> c instanceof JTable)));
        show.dispose();
    }

    @Test
    public void c13NewDomainAndCollationAreListedAndShown() throws Exception
    {
        Container pane = kind("Domains");
        Window domain = open(pane, "New Domain", FBJNewDomainPanel.class);
        type(domain, 0, "money");
        onEdt(() -> {
            JComboBox types = (JComboBox)find(domain, c -> c instanceof JComboBox);
            for (int i = 0; i < types.getItemCount(); i++)
                if (((FBJDataType)types.getItemAt(i)).name().equals("decimal"))
                    types.setSelectedIndex(i);
        });
        type(domain, 2, "10");
        type(domain, 3, "2");
        type(domain, 4, "0");
        clickLater(button(domain, "Create"));
        until(() -> !domain.isShowing());
        pick(pane, "MONEY");
        JFrame shown = (JFrame)open(pane, "Open Definition", FBJShowDomainPanel.class);
        assertTrue(texts(shown), texts(shown).contains("<Data Type: > <decimal(10,2)>"));
        shown.dispose();

        pane = kind("Collations");
        Window collation = open(pane, "New Collation", FBJNewCollationPanel.class);
        type(collation, 0, "german");
        type(collation, 1, "german.coll");
        clickLater(button(collation, "Create"));
        until(() -> !collation.isShowing());
        pick(pane, "GERMAN");
        shown = (JFrame)open(pane, "Open Definition", FBJShowCollationPanel.class);
        assertTrue(texts(shown), texts(shown).contains("<Collation Type: > <EXTERNAL> <External Name: > <german.coll>"));
        shown.dispose();
    }

    @Test
    public void c14NewProcedureAndFunctionAreListedWithTheirProfilesAndShownAsWritten() throws Exception
    {
        Container pane = kind("Procedures");
        Window create = open(pane, "New Procedure", FBJNewProcedurePanel.class);
        type(create, 0, "CREATE PROCEDURE \"_SYSTEM\".\"ADD_ITEM\" (IN :title VARCHAR(40), IN :price DECIMAL(8,2))\n"
            + "BEGIN\n  INSERT INTO items (title, price) VALUES (:title, :price);\n  COMMIT;\nEND");
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
        assertEquals("[ADD_ITEM(VARCHAR(40), DECIMAL(8,2))]", listed(pane).toString());
        pick(pane, "ADD_ITEM(VARCHAR(40), DECIMAL(8,2))");
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowRoutinePanel.class);
        assertTrue(texts(show), texts(show).contains("<Specific Name: > <ADD_ITEM>")
            && texts(show).contains("<PROCEDURE ADD_ITEM (IN :TITLE VARCHAR(40), IN :PRICE DECIMAL(8, 2))\nBEGIN\n"
            + "  INSERT INTO items (title, price) VALUES (:title, :price);\n  COMMIT;\nEND>"));
        show.dispose();

        pane = kind("Functions");
        Window function = open(pane, "New Function", FBJNewFunctionPanel.class);
        type(function, 0, "CREATE FUNCTION \"_SYSTEM\".\"WITH_TAX\" (:price DECIMAL(8,2)) RETURNS DECIMAL(8,2)\n"
            + "BEGIN\n  RETURN :price * 1.2;\nEND");
        clickLater(button(function, "Create"));
        until(() -> !function.isShowing());
        assertEquals("[WITH_TAX(DECIMAL(8,2))]", listed(pane).toString());
        FBJRoutineDefinition definition = new FBJRoutineDefinition("_SYSTEM", "WITH_TAX(DECIMAL(8,2))", false, conn);
        assertEquals("FUNCTION WITH_TAX (IN :PRICE DECIMAL(8, 2)) RETURNS DECIMAL(8,2)\nBEGIN\n  RETURN :price * 1.2;\nEND",
            definition.getDefinition());
    }

    @Test
    public void c15GrantAndRevokeOnAViewTakeEffectForTheGrantee() throws Exception
    {
        conn.executeUpdate("create view \"_SYSTEM\".titles as select title from items;");
        JFrame show = showView("TITLES");
        FBJPrivilegeTable privileges = (FBJPrivilegeTable)find(show, c -> c instanceof FBJPrivilegeTable);
        clickLater(button(show, "Grant"));
        JDialog grant = (JDialog)window(w -> w instanceof com.jalralio.manager.util.FBJGrantPanel);
        onEdt(() -> {
            ((JList)find(grant, c -> c instanceof JList)).setSelectedValue("BOB", true);
            for (String p : new String[] { "Insert", "Update", "Delete", "References" })
                button(grant, p).setSelected(false);
        });
        clickLater(button(grant, "Grant"));
        until(() -> !grant.isShowing());
        assertEquals("[BOB|_SYSTEM|SELECT|NO]", rows(privileges));
        FBJSharedConnection bob = login("BOB");
        assertTrue(bob.executeQuery("select * from \"_SYSTEM\".titles;") != null);

        onEdt(() -> privileges.setRowSelectionInterval(0, 0));
        clickLater(button(show, "Revoke"));
        JDialog revoke = (JDialog)window(w -> w instanceof com.jalralio.manager.util.FBJRevokePanel);
        clickLater(button(revoke, "Revoke Restrict"));
        until(() -> !revoke.isShowing());
        assertEquals("", rows(privileges));
        assertRefused(bob, "select * from \"_SYSTEM\".titles;");
        bob.getConnection().close();
        show.dispose();
    }

    // ------------------------------------------------- the rules and mistakes

    @Test
    public void aViewNameAlreadyTakenEndsInTheManagersMessage() throws Exception
    {
        conn.executeUpdate("create view \"_SYSTEM\".taken as select id from items;");
        Window create = open(kind("Views"), "New View", FBJNewViewPanel.class);
        type(create, 0, "Taken");
        type(create, 1, "select title from items");
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Creating View") && error.contains("\"TAKEN\" already exists"));
        onEdt(() -> button(create, "Cancel").doClick());
    }

    @Test
    public void checkOptionsAreKeptAsWrittenAndAViewColumnIsRenamed() throws Exception
    {
        conn.executeUpdate("create view \"_SYSTEM\".v_none as select id from items;"
            + " create view \"_SYSTEM\".v_std as select id, title from items where id > 0 with check option;"
            + " create view \"_SYSTEM\".v_cascaded as select id from items with cascaded check option;");
        assertEquals("None", new FBJViewDefinition("_SYSTEM", "V_NONE", conn).checkOption());
        assertEquals("Cascaded", new FBJViewDefinition("_SYSTEM", "V_STD", conn).checkOption());
        assertEquals("Cascaded", new FBJViewDefinition("_SYSTEM", "V_CASCADED", conn).checkOption());

        JFrame show = showView("V_STD");
        onEdt(() -> ((JTabbedPane)find(show, c -> c instanceof JTabbedPane)).setSelectedIndex(0));
        JTable columns = (JTable)find(show, c -> c instanceof JTable && !(c instanceof FBJPrivilegeTable));
        onEdt(() -> columns.setRowSelectionInterval(1, 1));
        clickLater(button(show, "Rename View Column"));
        JDialog rename = (JDialog)window(w -> w instanceof JDialog && "Change Column Name".equals(((JDialog)w).getTitle()));
        type(rename, 0, "label");
        clickLater(button(rename, "Rename"));
        until(() -> !rename.isShowing());
        assertEquals("[ID|integer] [LABEL|varchar(40)]", rows(columns));
        FBJViewDefinition v = new FBJViewDefinition("_SYSTEM", "V_STD", conn);
        assertEquals("select id, title from items where id > 0", v.definition());
        assertEquals("Cascaded", v.checkOption());
        show.dispose();
    }

    @Test
    public void aRoutineBodyKeepsItsSemicolonsAndOverloadsAreToldApartByTheirTypes() throws Exception
    {
        // one text, three statements: the routine's semicolons inside BEGIN ... END (and CASE, IF) stay in it
        conn.executeUpdate("create procedure \"_SYSTEM\".tally (in :n integer, out :s varchar(10))\nbegin\n"
            + "  declare :i integer;\n  if :n > 0 then\n    begin\n      set :i = :n;\n    end;\n  end if;\n"
            + "  case when :n > 1 then set :s = 'many'; else set :s = 'one'; end case;\nend;\n"
            + "create procedure \"_SYSTEM\".tally (in :label character varying (5))\nbegin\n  set :label = 'x;y';\nend;\n"
            + "create table \"_SYSTEM\".after_tally (id int);");
        assertTrue(conn.executeQuery("select * from \"_SYSTEM\".after_tally;") != null);
        FBJRoutineDefinition first = new FBJRoutineDefinition("_SYSTEM", "TALLY(INTEGER, VARCHAR(10))", true, conn);
        assertEquals("TALLY", first.specificName());
        assertTrue(first.getDefinition(), first.getDefinition().startsWith("PROCEDURE TALLY (IN :N INTEGER, OUT :S VARCHAR(10))\nBEGIN\n"
            + "  declare :i integer;") && first.getDefinition().endsWith("else set :s = 'one'; end case;\nEND"));
        FBJRoutineDefinition second = new FBJRoutineDefinition("_SYSTEM", "TALLY(CHARACTER VARYING(5))", true, conn);
        assertEquals("TALLY_2", second.specificName());
        assertEquals("PROCEDURE TALLY (IN :LABEL CHARACTER VARYING(5))\nBEGIN\n  set :label = 'x;y';\nEND", second.getDefinition());

        conn.executeUpdate("drop procedure \"_SYSTEM\".\"TALLY\"(CHARACTER VARYING(5)) restrict;");
        List procedures = listed(kind("Procedures"));
        assertTrue(procedures.toString(), procedures.contains("TALLY(INTEGER, VARCHAR(10))") && !procedures.contains("TALLY(CHARACTER VARYING(5))"));

        assertRefused(conn, "create function \"_SYSTEM\".nothing_returned (:x int) begin return :x; end;");
        assertRefused(conn, "drop procedure \"_SYSTEM\".tally(date) restrict;");
        // INT is INTEGER, CHARACTER VARYING is VARCHAR: the profile is taken
        Window create = open(kind("Procedures"), "New Procedure", FBJNewProcedurePanel.class);
        type(create, 0, "CREATE PROCEDURE \"_SYSTEM\".\"TALLY\" (IN :x INT, OUT :y CHARACTER VARYING(10)) BEGIN END");
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Procedure") && error.contains("\"TALLY\"(INT, CHARACTER VARYING(10)) already exists"));
        onEdt(() -> button(create, "Cancel").doClick());
    }

    @Test
    public void dropRestrictIsRefusedWhileAnotherRoutineCallsItCascadeDropsTheCallerAndItsPrivileges() throws Exception
    {
        conn.executeUpdate("create function \"_SYSTEM\".base_rate () returns decimal(4,2) begin return 0.2; end;"
            + " create procedure \"_SYSTEM\".apply_rate (inout :v decimal(8,2)) begin set :v = :v * base_rate(); end;"
            + " grant execute on procedure \"_SYSTEM\".apply_rate to \"ANN\";");
        try {
            conn.executeUpdate("drop function \"_SYSTEM\".base_rate() restrict;");
            fail("dropped while used");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"_SYSTEM\".\"APPLY_RATE\" uses it"));
        }
        conn.executeUpdate("drop function \"_SYSTEM\".base_rate() cascade;");
        assertFalse(listed(kind("Functions")).toString().contains("BASE_RATE"));
        assertFalse(listed(kind("Procedures")).toString().contains("APPLY_RATE"));
        assertFalse(conn.executeQuery("select * from information_schema.execute_privileges where routine_pk = '_SYSTEM.APPLY_RATE';").next());
    }

    @Test
    public void grantOptionsChainAndRevokeRestrictIsRefusedWhileTheGranteeGrantedItOn() throws Exception
    {
        conn.executeUpdate("create procedure \"_SYSTEM\".audit () begin end;"
            + " grant execute on procedure \"_SYSTEM\".audit to \"BOB\" with grant option;");
        FBJSharedConnection bob = login("BOB"), ann = login("ANN");
        bob.executeUpdate("grant execute on procedure \"_SYSTEM\".audit to \"ANN\";");
        assertRefused(ann, "grant execute on procedure \"_SYSTEM\".audit to \"BOB\";");
        FBJRoutineDefinition audit = new FBJRoutineDefinition("_SYSTEM", "AUDIT()", true, conn);
        assertEquals("[ANN|BOB|EXECUTE|NO] [BOB|_SYSTEM|EXECUTE|YES]", rows(new FBJPrivilegeTable(conn.executeQuery(audit.getPrivilegeSQL()))));

        try {
            conn.executeUpdate("revoke execute on procedure \"_SYSTEM\".audit from \"BOB\" restrict;");
            fail("revoked restrict");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("has granted it to \"ANN\""));
        }
        conn.executeUpdate("revoke grant option for execute on procedure \"_SYSTEM\".audit from \"BOB\" cascade;");
        assertEquals("[BOB|_SYSTEM|EXECUTE|NO]", rows(new FBJPrivilegeTable(conn.executeQuery(audit.getPrivilegeSQL()))));
        assertRefused(bob, "grant execute on procedure \"_SYSTEM\".audit to \"ANN\";");
        bob.getConnection().close();
        ann.getConnection().close();
    }

    @Test
    public void tablePrivilegesGoWithTheTableAndAllIncludesReferences() throws Exception
    {
        conn.executeUpdate("create table \"_SYSTEM\".ledger (id int); grant all privileges on \"_SYSTEM\".ledger to \"ANN\";");
        String sql = "select privilege_type from information_schema.table_privileges where table_pk = '_SYSTEM.LEDGER' order by 1;";
        assertEquals("[DELETE, INSERT, REFERENCES, SELECT, UPDATE]", column(sql));
        conn.executeUpdate("drop table \"_SYSTEM\".ledger; create table \"_SYSTEM\".ledger (id int);");
        assertEquals("[]", column(sql));
        FBJSharedConnection ann = login("ANN");
        assertRefused(ann, "select * from \"_SYSTEM\".ledger;");
        ann.getConnection().close();
    }

    @Test
    public void aCollationFileNotOnTheServerOrANameTakenEndsInTheManagersMessage() throws Exception
    {
        conn.executeUpdate("create collation \"_SYSTEM\".nordic for \"information_schema\".\"sql_text\" from external('german.coll');");
        Container pane = kind("Collations");
        String[][] attempts = { { "french", "french.coll", "The collation file french.coll was not found on the server" },
            { "Nordic", "german.coll", "Collation \"_SYSTEM\".\"NORDIC\" already exists" } };
        for (String[] attempt : attempts) {
            Window create = open(pane, "New Collation", FBJNewCollationPanel.class);
            type(create, 0, attempt[0]);
            type(create, 1, attempt[1]);
            clickLater(button(create, "Create"));
            String error = answerError();
            assertTrue(error, error.contains("Error Creating Collation") && error.contains(attempt[2]));
        }
        assertFalse(listed(pane).contains("FRENCH"));
        conn.executeUpdate("drop collation \"_SYSTEM\".nordic;");
        assertFalse(listed(kind("Collations")).contains("NORDIC"));
    }

    // ---------------------------------------------------------------- helpers

    static FBJSharedConnection login(String user) throws Exception
    {
        return new FBJSharedConnection("localhost", DB, user, "", "", false);
    }

    static void assertRefused(FBJSharedConnection c, String sql) throws Exception
    {
        try {
            c.executeUpdate(sql);
            fail("done: " + sql);
        } catch (SQLException e) {
        }
    }

    static String column(String query) throws Exception
    {
        List values = new ArrayList();
        for (ResultSet rs = conn.executeQuery(query); rs.next(); )
            values.add(rs.getString(1));
        return values.toString();
    }

    /** the Schema Objects pane, with the current schema's objects of a kind listed, chosen as a user does */
    static Container kind(String kind) throws Exception
    {
        JList list = (JList)find(frame.getContentPane(), c -> c instanceof JList);
        onEdt(() -> list.setSelectedValue("Schema Objects", false));
        Container pane = frame.content[list.getSelectedIndex()];
        FBJBrowser types = (FBJBrowser)findAll(pane, c -> c instanceof FBJBrowser).get(1);
        int row = java.util.Arrays.asList("Tables", "Views", "Procedures", "Functions", "Domains", "Collations").indexOf(kind);
        onEdt(() -> {
            types.clearSelection();
            types.setRowSelectionInterval(row, row);
        });
        return pane;
    }

    static List listed(Container pane)
    {
        JList objects = (JList)find(pane, c -> c instanceof JList);
        List names = new ArrayList();
        for (int i = 0; i < objects.getModel().getSize(); i++)
            names.add(objects.getModel().getElementAt(i));
        return names;
    }

    static void pick(Container pane, String name) throws Exception
    {
        onEdt(() -> ((JList)find(pane, c -> c instanceof JList)).setSelectedValue(name, false));
    }

    /** clicks a button of the pane, and returns the window of the class it opens */
    static Window open(Container pane, String button, Class type) throws Exception
    {
        clickLater(button(pane, button));
        return window(w -> type.isInstance(w));
    }

    /** a view's definition window, on its Privileges tab */
    static JFrame showView(String view) throws Exception
    {
        Container pane = kind("Views");
        pick(pane, view);
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowViewPanel.class);
        onEdt(() -> ((JTabbedPane)find(show, c -> c instanceof JTabbedPane)).setSelectedIndex(1));
        return show;
    }

    static void type(Window w, int field, String text) throws Exception
    {
        onEdt(() -> ((JTextComponent)findAll(w, c -> c instanceof JTextComponent).get(field)).setText(text));
    }

    /** the labels' and texts' contents of a window, each as <text> */
    static String texts(Container c)
    {
        StringBuilder b = new StringBuilder();
        for (Component k : findAll(c, x -> x instanceof JLabel || x instanceof JTextComponent)) {
            String t = k instanceof JLabel ? ((JLabel)k).getText() : ((JTextComponent)k).getText();
            if (t != null && t.length() > 0)
                b.append(b.length() > 0 ? " <" : "<").append(t).append(">");
        }
        return b.toString();
    }

    /** the rows as the table shows them: [cell|cell|...] */
    static String rows(JTable t)
    {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < t.getRowCount(); r++) {
            b.append(r > 0 ? " [" : "[");
            for (int col = 0; col < t.getColumnCount(); col++)
                b.append(col > 0 ? "|" : "").append(((JLabel)t.prepareRenderer(t.getCellRenderer(r, col), r, col)).getText());
            b.append("]");
        }
        return b.toString();
    }

    /** clicks later on the event thread, as a user's click that may open a modal dialog */
    static void clickLater(AbstractButton b) throws Exception
    {
        assertTrue(b.getText() + " is disabled", b.isEnabled());
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

}
