/*
 * Drives a connection window's Schema Objects pane through creating views, domains, collations,
 * procedures and functions and granting and revoking a view's privileges, then checks how a taken
 * name, a taken procedure profile and a missing collation file are reported. A class-wide setup
 * opens one window on one database and adds an items table, two users and a collation file; every
 * test then shares that connection, window and table. Each test chooses a kind of object with
 * kind, opens a panel with open, fills its text fields by position with type, presses a button and
 * waits for the panel to hide before it checks the list, a definition window or a query.
 */
package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.connection.model.FBJRoutineDefinition;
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
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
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
    /**
     * The database name, used by the class setup and, in c15, by login for the grantee's own
     * connection.
     */
    static final String DB = "RoutineJobs";

    /**
     * Runs once before any test; the inherited open(String) sets the shared conn and frame that
     * every test and helper here reads.
     */
    @BeforeClass
    public static void open() throws Exception
    {
        // Resolves to the inherited open(String), not to this method, because the argument picks
        // the overload.
        open(DB);
        // The items table in _SYSTEM feeds the views, the ADD_ITEM procedure and the grants below;
        // BOB and ANN give the grant dialog grantees to list, and c15 later logs in as BOB.
        conn.executeUpdate("create table \"_SYSTEM\".items (id integer primary key, title varchar(40), price decimal(8,2));"
            + " create user \"BOB\"; create user \"ANN\";");
        // The collation file goes under the directory the fbj.state property names; c13's german
        // collation refers to german.coll, while the failing collation test names french.coll,
        // which nothing creates.
        File collations = new File(System.getProperty("fbj.state"), "collations");
        collations.mkdirs();
        // mkdirs comes first because createNewFile throws when the parent directory does not
        // exist.
        new File(collations, "german.coll").createNewFile();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void c12NewViewIsListedAndShownWithItsColumnsAndCheckOption() throws Exception
    {
        // The view's name goes into the panel's first text field and its query into the second;
        // the Local button sets the check option the definition window later shows.
        Container pane = kind("Views");
        Window create = open(pane, "New View", FBJNewViewPanel.class);
        type(create, 0, "cheap_items");
        type(create, 1, "select id, title as name, price from items where price < 10");
        onEdt(() -> button(create, "Local").doClick());
        // The button is pressed with clickLater and the test then waits for the panel to hide, so
        // the list is read only after Create has run.
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
        // The name typed as cheap_items is listed as CHEAP_ITEMS; the whole list is the
        // assertion's message, so a failure shows what was listed instead.
        assertTrue(listed(pane).toString(), listed(pane).contains("CHEAP_ITEMS"));

        pick(pane, "CHEAP_ITEMS");
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowViewPanel.class);
        String text = texts(show);
        // The window's texts are matched piece by piece: the query as typed, the Local check
        // option and Updatable No.
        assertTrue(text, text.contains("<select id, title as name, price from items where price < 10>")
            && text.contains("<Check Option: Local>") && text.contains("<Updatable: No>"));
        // The columns table shows TITLE under its alias NAME, with lower-case types and decimal's
        // precision and scale, as painted by the window's renderers.
        assertEquals("[ID|integer] [NAME|varchar(40)] [PRICE|decimal(8,2)]", rows((JTable)find(show, c -> c instanceof JTable)));
        show.dispose();
    }

    @Test
    public void c13NewDomainAndCollationAreListedAndShown() throws Exception
    {
        Container pane = kind("Domains");
        Window domain = open(pane, "New Domain", FBJNewDomainPanel.class);
        type(domain, 0, "money");
        // The type combo holds FBJDataType items; the loop selects the one whose name is decimal,
        // and leaves the selection unchanged if none matches.
        onEdt(() -> {
            JComboBox types = (JComboBox)find(domain, c -> c instanceof JComboBox);
            for (int i = 0; i < types.getItemCount(); i++)
                if (((FBJDataType)types.getItemAt(i)).name().equals("decimal"))
                    types.setSelectedIndex(i);
        });
        // For decimal the panel's fields 2 and 3 take 10 and 2, which the definition later shows
        // as decimal(10,2); field 1, which the varchar case below fills with a width, stays empty
        // here.
        type(domain, 2, "10");
        type(domain, 3, "2");
        type(domain, 4, "0");
        clickLater(button(domain, "Create"));
        until(() -> !domain.isShowing());
        pick(pane, "MONEY");
        JFrame shown = (JFrame)open(pane, "Open Definition", FBJShowDomainPanel.class);
        assertTrue(texts(shown), texts(shown).contains("<Data Type: > <decimal(10,2)>"));
        shown.dispose();

        // a width of a thousand, as the field shows it once the focus has left it
        Window wide = open(pane, "New Domain", FBJNewDomainPanel.class);
        type(wide, 0, "memo");
        // Here the type is selected by the object dataTypeWithName returns, rather than by
        // scanning the combo as above.
        onEdt(() -> ((JComboBox)find(wide, c -> c instanceof JComboBox)).setSelectedItem(FBJDataType.dataTypeWithName("varchar")));
        type(wide, 1, "1000");
        // A JFormattedTextField by default commits or reverts its text when it loses focus, so
        // focus is moved into the first formatted field and out again, each move awaited, before
        // Create reads the width of 1000.
        JFormattedTextField width = (JFormattedTextField)findAll(wide, c -> c instanceof JFormattedTextField).get(0);
        onEdt(() -> width.requestFocusInWindow());
        until(() -> width.isFocusOwner());
        onEdt(() -> width.transferFocus());
        until(() -> !width.isFocusOwner());
        clickLater(button(wide, "Create"));
        until(() -> !wide.isShowing());
        pick(pane, "MEMO");
        shown = (JFrame)open(pane, "Open Definition", FBJShowDomainPanel.class);
        assertTrue(texts(shown), texts(shown).contains("<Data Type: > <varchar(1000)>"));
        shown.dispose();

        pane = kind("Collations");
        // The collation takes a name and a file name relative to the server's collations
        // directory, here the german.coll the setup created.
        Window collation = open(pane, "New Collation", FBJNewCollationPanel.class);
        type(collation, 0, "german");
        type(collation, 1, "german.coll");
        clickLater(button(collation, "Create"));
        until(() -> !collation.isShowing());
        pick(pane, "GERMAN");
        shown = (JFrame)open(pane, "Open Definition", FBJShowCollationPanel.class);
        // The definition shows the collation as EXTERNAL and the file name exactly as typed.
        assertTrue(texts(shown), texts(shown).contains("<Collation Type: > <EXTERNAL> <External Name: > <german.coll>"));
        shown.dispose();
    }

    @Test
    public void c14NewProcedureAndFunctionAreListedWithTheirProfilesAndShownAsWritten() throws Exception
    {
        Container pane = kind("Procedures");
        Window create = open(pane, "New Procedure", FBJNewProcedurePanel.class);
        // The procedure is typed as complete SQL in the panel's single first text field, with
        // parameters named :title and :price.
        type(create, 0, "CREATE PROCEDURE \"_SYSTEM\".\"ADD_ITEM\" (IN :title VARCHAR(40), IN :price DECIMAL(8,2))\n"
            + "BEGIN\n  INSERT INTO items (title, price) VALUES (:title, :price);\n  COMMIT;\nEND");
        clickLater(button(create, "Create"));
        until(() -> !create.isShowing());
        // Procedures are listed by name plus parameter types, so pick below must use that full
        // entry, not the bare name.
        assertEquals("[ADD_ITEM(VARCHAR(40), DECIMAL(8,2))]", listed(pane).toString());
        pick(pane, "ADD_ITEM(VARCHAR(40), DECIMAL(8,2))");
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowRoutinePanel.class);
        // The shown definition rewrites the header (upper-cased parameter names, no schema,
        // DECIMAL(8, 2) with a space) but keeps the body as written.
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
        // The function is checked through FBJRoutineDefinition built from the schema and its
        // listed profile; the expected text adds IN to the parameter typed without one and keeps
        // RETURNS DECIMAL(8,2) as typed.
        FBJRoutineDefinition definition = new FBJRoutineDefinition("_SYSTEM", "WITH_TAX(DECIMAL(8,2))", false, conn);
        assertEquals("FUNCTION WITH_TAX (IN :PRICE DECIMAL(8, 2)) RETURNS DECIMAL(8,2)\nBEGIN\n  RETURN :price * 1.2;\nEND",
            definition.getDefinition());
    }

    @Test
    public void c15GrantAndRevokeOnAViewTakeEffectForTheGrantee() throws Exception
    {
        // The view is made by SQL rather than the panel, so this test depends only on the items
        // table.
        conn.executeUpdate("create view \"_SYSTEM\".titles as select title from items;");
        JFrame show = showView("TITLES");
        FBJPrivilegeTable privileges = (FBJPrivilegeTable)find(show, c -> c instanceof FBJPrivilegeTable);
        clickLater(button(show, "Grant"));
        // The grant dialog is found by class; BOB is selected and four privilege buttons are
        // cleared, so the one row afterwards reads BOB, _SYSTEM, SELECT, NO.
        JDialog grant = (JDialog)window(w -> w instanceof com.jalralio.manager.util.FBJGrantPanel);
        onEdt(() -> {
            ((JList)find(grant, c -> c instanceof JList)).setSelectedValue("BOB", true);
            for (String p : new String[] { "Insert", "Update", "Delete", "References" })
                button(grant, p).setSelected(false);
        });
        clickLater(button(grant, "Grant"));
        until(() -> !grant.isShowing());
        assertEquals("[BOB|_SYSTEM|SELECT|NO]", rows(privileges));
        // Logged in as BOB with an empty password; the query succeeding without an exception is
        // what shows the grant took effect.
        FBJSharedConnection bob = login(DB, "BOB", "");
        bob.executeQuery("select * from \"_SYSTEM\".titles;");

        // The single privilege row must be selected before Revoke, which acts on the selected row.
        onEdt(() -> privileges.setRowSelectionInterval(0, 0));
        clickLater(button(show, "Revoke"));
        JDialog revoke = (JDialog)window(w -> w instanceof com.jalralio.manager.util.FBJRevokePanel);
        // After Revoke Restrict the table is empty and the same query as BOB is refused with a
        // message naming TITLES.
        clickLater(button(revoke, "Revoke Restrict"));
        until(() -> !revoke.isShowing());
        assertEquals("", rows(privileges));
        assertRefused(() -> bob.executeQuery("select * from \"_SYSTEM\".titles;"), "TITLES");
        // BOB's connection came from login, not from a window, so this test closes it itself.
        bob.getConnection().close();
        show.dispose();
    }

    // ------------------------------------------------- the rules and mistakes

    @Test
    public void aViewNameAlreadyTakenEndsInTheManagersMessage() throws Exception
    {
        // The view is created lower case as taken; typing Taken in the panel still collides, as
        // the message quotes the upper-cased "TAKEN".
        conn.executeUpdate("create view \"_SYSTEM\".taken as select id from items;");
        Window create = open(kind("Views"), "New View", FBJNewViewPanel.class);
        type(create, 0, "Taken");
        type(create, 1, "select title from items");
        clickLater(button(create, "Create"));
        // The panel stays open after the error, so the test cancels it to leave no window behind.
        String error = answerError();
        assertTrue(error, error.contains("Error Creating View") && error.contains("\"TAKEN\" already exists"));
        onEdt(() -> button(create, "Cancel").doClick());
    }

    @Test
    public void aViewColumnIsRenamed() throws Exception
    {
        // SHELF has two columns; tab 0 is selected because showView left the window on tab 1,
        // Privileges.
        conn.executeUpdate("create view \"_SYSTEM\".shelf as select id, title from items;");
        JFrame show = showView("SHELF");
        onEdt(() -> ((JTabbedPane)find(show, c -> c instanceof JTabbedPane)).setSelectedIndex(0));
        // The window holds two tables, so the privilege table is excluded by type to reach the
        // columns table.
        JTable columns = (JTable)find(show, c -> c instanceof JTable && !(c instanceof FBJPrivilegeTable));
        // Row 1 is TITLE; after the rename it reads LABEL and keeps its varchar(40) type.
        onEdt(() -> columns.setRowSelectionInterval(1, 1));
        clickLater(button(show, "Rename View Column"));
        // The rename dialog is found by its title, since it has no class of its own to match.
        JDialog rename = (JDialog)window(w -> w instanceof JDialog && "Change Column Name".equals(((JDialog)w).getTitle()));
        type(rename, 0, "label");
        clickLater(button(rename, "Rename"));
        until(() -> !rename.isShowing());
        assertEquals("[ID|integer] [LABEL|varchar(40)]", rows(columns));
        show.dispose();
    }

    @Test
    public void aProcedureProfileAlreadyTakenEndsInTheManagersMessage() throws Exception
    {
        // The new procedure uses parameter :x instead of :n but the same INTEGER type, so the
        // profile "TALLY"(INTEGER) collides regardless of parameter names.
        conn.executeUpdate("create procedure \"_SYSTEM\".tally (in :n integer) begin end;");
        Window create = open(kind("Procedures"), "New Procedure", FBJNewProcedurePanel.class);
        type(create, 0, "CREATE PROCEDURE \"_SYSTEM\".\"TALLY\" (IN :x INTEGER) BEGIN END");
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Procedure") && error.contains("\"TALLY\"(INTEGER) already exists"));
        onEdt(() -> button(create, "Cancel").doClick());
    }

    @Test
    public void aCollationFileNotOnTheServerEndsInTheManagersMessage() throws Exception
    {
        Container pane = kind("Collations");
        Window create = open(pane, "New Collation", FBJNewCollationPanel.class);
        type(create, 0, "french");
        type(create, 1, "french.coll");
        // french.coll was never created, so Create fails and FRENCH must not appear in the list.
        clickLater(button(create, "Create"));
        String error = answerError();
        assertTrue(error, error.contains("Error Creating Collation") && error.contains("The collation file french.coll was not found on the server"));
        assertFalse(listed(pane).contains("FRENCH"));
    }

    // ---------------------------------------------------------------- helpers

    /** the Schema Objects pane, with the current schema's objects of a kind listed, chosen as a user does */
    static Container kind(String kind) throws Exception
    {
        // The second FBJBrowser of the pane is the list of kinds (the first holds schemas); the
        // row is the kind's place in this fixed order, and an unknown kind gives -1.
        Container pane = show("Schema Objects");
        FBJBrowser types = (FBJBrowser)findAll(pane, c -> c instanceof FBJBrowser).get(1);
        int row = java.util.Arrays.asList("Tables", "Views", "Procedures", "Functions", "Domains", "Collations").indexOf(kind);
        onEdt(() -> {
            // Clearing first makes the browser see a selection change even when the same kind was
            // already chosen by an earlier test.
            types.clearSelection();
            types.setRowSelectionInterval(row, row);
        });
        return pane;
    }

    /** clicks a button of the pane, and returns the window of the class it opens */
    static Window open(Container pane, String button, Class type) throws Exception
    {
        // clickLater then window: the panel opened by the button is awaited by its class, so any
        // other window showing at the time is ignored.
        clickLater(button(pane, button));
        return window(w -> type.isInstance(w));
    }

    /** a view's definition window, on its Privileges tab */
    static JFrame showView(String view) throws Exception
    {
        Container pane = kind("Views");
        pick(pane, view);
        JFrame show = (JFrame)open(pane, "Open Definition", FBJShowViewPanel.class);
        // Tab 1 holds the privilege table and its Grant and Revoke buttons, which c15 uses.
        onEdt(() -> ((JTabbedPane)find(show, c -> c instanceof JTabbedPane)).setSelectedIndex(1));
        return show;
    }

    static void type(Window w, int field, String text) throws Exception
    {
        // The index counts every JTextComponent in the window in findAll order, text areas and
        // formatted fields included, so it depends on each panel's layout.
        onEdt(() -> ((JTextComponent)findAll(w, c -> c instanceof JTextComponent).get(field)).setText(text));
    }
}
