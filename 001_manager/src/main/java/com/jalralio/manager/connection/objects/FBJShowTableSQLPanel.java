/*
 * Renders a table definition as read-only, syntax-coloured SQL text, with keywords in blue and
 * names and values in the default style. Every time the panel is shown, the whole document is
 * rebuilt from a freshly refreshed definition. The text is a create table statement with columns
 * and system-named constraints inline, then separate statements for the other objects. The four
 * constraint writers each run twice, once inline and once in alter mode. Between the two calls
 * every primary key, foreign key and unique is written exactly once, as is every check except
 * system-named NOT NULL ones, which appear only as column "not null" text.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJCheckDefinition;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJConstraintDefinition;
import com.jalralio.manager.connection.model.FBJForeignKeyDefinition;
import com.jalralio.manager.connection.model.FBJIndexDefinition;
import com.jalralio.manager.connection.model.FBJLookSeeIndexDefinition;
import com.jalralio.manager.connection.model.FBJPrimaryKeyDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJUniqueDefinition;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJShowTableSQLPanel extends JPanel implements FBJConstants {

    /**
     * Shared by every writer method, which always appends at doc.getLength(), so the call order in
     * refresh is the order of the output text.
     */
    private StyledDocument doc;
    private Style def;
    /**
     * Derived from the default style with only the foreground changed, so keyword text differs
     * from other text by colour alone.
     */
    private Style blue;

    private FBJTableDefinition tableDefinition = null;

    public FBJShowTableSQLPanel(FBJTableDefinition tableDefinition) {

        this.tableDefinition = tableDefinition;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(gridbag);

        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 9;

        JTextPane tp = new JTextPane();
        tp.setEditable(false);
        JScrollPane sp = new JScrollPane(tp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        gridbag.setConstraints(sp, c);
        this.add(sp);

        // The panel keeps the pane's document rather than the pane; all later output goes through
        // this reference.
        doc = tp.getStyledDocument();

        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        this.def = def;
        this.blue = doc.addStyle("blue", def);
        StyleConstants.setForeground(blue, Color.blue);
    }

    /**
     * Rebuilding before super.setVisible means the text reflects the current database state each
     * time the panel is shown, not only once at construction.
     */
    public void setVisible(boolean flag) {
        if (flag) {
            refresh();
        }
        super.setVisible(flag);
    }

    private void refresh() {

        // Re-reads the definition so the columns, constraints and indexes below are current.
        tableDefinition.refresh();

        try {
            // Clearing first keeps a second refresh from appending a duplicate statement.
            doc.remove(0, doc.getLength());
            doc.insertString(doc.getLength(), "create table ", blue);
            doc.insertString(doc.getLength(), tableDefinition.qualifiedName() + "\n(", def);
            this.addColumnsText();
            // With false, only system-named constraints are written, each led by ",\n        " so
            // it continues the column list inside the parentheses.
            this.addPrimaryKeyText(false);
            this.addForeignKeysText(false);
            this.addUniquesText(false);
            this.addChecksText(false);
            doc.insertString(doc.getLength(), "\n);", def);
            // With true, only user-named constraints are written, each as its own alter table
            // statement after the closing ");".
            this.addPrimaryKeyText(true);
            this.addForeignKeysText(true);
            this.addUniquesText(true);
            this.addChecksText(true);
            this.addIndexText();
            this.addNormalizeText();
            this.addLookSeeIndexText();
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the name of the check constraint that implements NOT NULL for a column; for column
     * "id" it looks for a condition equal, ignoring case, to "\"ID\" IS NOT NULL". Returns "" when
     * there is none.
     */
    private String nullConstraintName(String columnName) {

        Vector    vec = tableDefinition.checkDefinitions();

        for (int i = 0; i < vec.size(); i++) {
            FBJCheckDefinition cd = (FBJCheckDefinition) vec.get(i);
            if (cd.condition().toUpperCase().equals("\"" + columnName.toUpperCase() + "\"" + " IS NOT NULL") == true)
                return cd.name();
        }

        return "";
    }

    // Constraint names that are exactly 12 characters long and contain "_C" are treated as
    // system-generated; those are written inline in the create table statement, all others
    // as separate alter table statements.
    private boolean isInternalConstraint(String name) {
        if (name.length() == 12 && name.indexOf("_C") != -1)
            return true;
        else
            return false;
    }

    // Index names that are exactly 12 characters long and contain "_I" are treated as
    // system-generated and are not written out by name in the create index statement.
    private boolean isInternalIndex(String name) {
        if (name.length() == 12 && name.indexOf("_I") != -1)
            return true;
        else
            return false;
    }

    /**
     * Writes one indented line per column, with name, type, optional default, inline not null and
     * optional collation. A comma goes before every column except the first.
     */
    private void addColumnsText() throws BadLocationException {

        Vector    vec = tableDefinition.columnDefinitions();

        for (int i = 0; i < vec.size(); i++) {
            if (i != 0)
                doc.insertString(doc.getLength(), ",", def);
            FBJColumnDefinition cd = (FBJColumnDefinition)vec.get(i);
            doc.insertString(doc.getLength(), "\n        \"" + cd.name() + "\" ", def);
            String    dataType = cd.aggregateDataTypeString();

            int        index;
            // For a type such as "VARCHAR(20)", only "VARCHAR" is blue and "(20)" is plain text;
            // types without a parenthesis are written wholly in blue.
            if ((index = dataType.indexOf("(")) != -1) {
                doc.insertString(doc.getLength(), dataType.substring(0, index), blue);
                doc.insertString(doc.getLength(), dataType.substring(index), def);
            } else {
                if (dataType == "Unknown")
                    dataType = cd.dataTypeName();
                doc.insertString(doc.getLength(), dataType, blue);
            }

            // This local shadows the style field, so the style below is reached through this.def.
            String    def = cd.colDefault();
            if (def != null) {
                doc.insertString(doc.getLength(), " default ", blue);
                doc.insertString(doc.getLength(), def, this.def);
            }

            // If there is a not null constraint define it
            if ((tableDefinition.nullable(cd.name()) == false)) 
                  if (isInternalConstraint(nullConstraintName(cd.name())))
                doc.insertString(doc.getLength(), " not null", blue);

            String    collation = cd.collation();
            if (collation != null) {
                doc.insertString(doc.getLength(), " collate ", blue);
                doc.insertString(doc.getLength(), collation, this.def);
            }
        }
    }

    /**
     * Writes a parenthesised, quoted, comma-separated list, e.g. ["A","B"] gives ` ("A","B")`; an
     * empty vector gives ` ()`.
     */
    private void addColumnListText(Vector columns) throws BadLocationException {

        int    size = columns.size();
        doc.insertString(doc.getLength(), " (", def);

          for (int i = 0; i < size; ++i) {
            if (i!=0)
                doc.insertString(doc.getLength(), ",", def);
            doc.insertString(doc.getLength(), "\"" + ((String) columns.get(i)) + "\"", def);
        }

        doc.insertString(doc.getLength(), ")", def);
    }

    private void addPrimaryKeyText(boolean alter) throws BadLocationException {

        FBJPrimaryKeyDefinition   pkd;
        if ((pkd = tableDefinition.pKeyDefinition()) == null)
            return;

    boolean internalConstraint = isInternalConstraint(pkd.name());
    // The constraint is written only when the mode matches its kind, so across the inline and
    // alter calls it appears exactly once.
    if ((alter == true && internalConstraint == false) || (alter == false && internalConstraint == true)) {
        if ((alter == false) && internalConstraint == true)
                doc.insertString(doc.getLength(), ",\n        ", def);
        else if (alter == true && internalConstraint == false)
                addConstraintText(pkd);
            // Shared tail for both modes; only the lead-in and the trailing ";" differ.
            doc.insertString(doc.getLength(), "primary key ", blue);
            addColumnListText(pkd.columnNames());
            addDeferredText(pkd);
        if (alter == true && internalConstraint == false)
            doc.insertString(doc.getLength(), ";", def);
        }
    }

    private void addForeignKeysText(boolean alter) throws BadLocationException {

        Vector    keys;
        if ((keys = tableDefinition.fKeyDefinitions()) == null)
            return;

        for (int i = 0, size = keys.size(); i < size; i++) {
            FBJForeignKeyDefinition    fkd = (FBJForeignKeyDefinition) keys.get(i);

          // Each key is classified separately, so one table can mix inline and alter-table foreign
          // keys.
          boolean internalConstraint = isInternalConstraint(fkd.name());
          if ((alter == true && internalConstraint == false) ||
              (alter == false && internalConstraint == true)) {
            if ((alter == false) && (internalConstraint == true))
                    doc.insertString(doc.getLength(), ",\n        ", def);
            else if (alter == true && internalConstraint == false)
                    addConstraintText(fkd);

            doc.insertString(doc.getLength(), "foreign key", blue);
            addColumnListText(fkd.columnNames());
            doc.insertString(doc.getLength(), " references ", blue);

            // The schema prefix is written only for cross-schema references; a same-schema target
            // is written as the bare quoted table name.
            if (!fkd.refdSchema().equals(tableDefinition.schemaName()))
                doc.insertString(doc.getLength(), "\"" + fkd.refdSchema() + "\".", def);
            doc.insertString(doc.getLength(), "\"" + fkd.refdTable() + "\"", def);
            addColumnListText(fkd.refdColumnNames());

            // Clauses are omitted when they hold the values "NONE" and "NO ACTION" tested here,
            // which keeps the output shorter.
            if (!fkd.matchOption().equals("NONE"))
                doc.insertString(doc.getLength(), " match " + fkd.matchOption().toLowerCase(), blue);
            if (!fkd.updateRule().equals("NO ACTION"))
                doc.insertString(doc.getLength(), " on update " + fkd.updateRule().toLowerCase(), blue);
            if (!fkd.deleteRule().equals("NO ACTION"))
                doc.insertString(doc.getLength(), " on delete " + fkd.deleteRule().toLowerCase(), blue);

            addDeferredText(fkd);
            if (alter == true && internalConstraint == false)
            doc.insertString(doc.getLength(), ";", def);
        }
    }
    }

    private void addUniquesText(boolean alter) throws BadLocationException {

        Vector    uniques;
        if ((uniques = tableDefinition.uniqueDefinitions()) == null)
            return;

        for (int i = 0, size = uniques.size(); i < size; i++) {
            FBJUniqueDefinition    ud = (FBJUniqueDefinition) uniques.get(i);

          boolean internalConstraint = isInternalConstraint(ud.name());
          if ((alter == true && internalConstraint == false) || (alter == false && internalConstraint == true)) {
            if ((alter == false) && (internalConstraint == true))
                    doc.insertString(doc.getLength(), ",\n        ", def);
            else if (alter == true && internalConstraint == false)
                    addConstraintText(ud);
            doc.insertString(doc.getLength(), "unique", blue);
            addColumnListText(ud.columnNames());
            addDeferredText(ud);
            if (alter == true && internalConstraint == false)
            doc.insertString(doc.getLength(), ";", def);
        }
    }
    }

    private void addChecksText(boolean alter) throws BadLocationException {

        Vector    checks;
        if ((checks = tableDefinition.checkDefinitions()) == null)
            return;

        for (int i = 0, size = checks.size(); i < size; i++) {
            FBJCheckDefinition    cd = (FBJCheckDefinition) checks.get(i);

          boolean internalConstraint = isInternalConstraint(cd.name());
          // System-named checks containing "NOT NULL" are skipped inline because addColumnsText
          // already showed them as "not null" on the column. User-named checks are still written
          // in the alter pass whatever their condition.
          if ((alter == false && internalConstraint == true && cd.condition().
                  indexOf("NOT NULL") == -1) || (alter == true && internalConstraint == false)) {
                if (alter == false && internalConstraint == true)
                doc.insertString(doc.getLength(), ",\n        ", def);
                else if (alter == true && internalConstraint == false)
                    addConstraintText(cd);
            doc.insertString(doc.getLength(), "check ", blue);
            doc.insertString(doc.getLength(), "(" + cd.condition() + ")", def);
            addDeferredText(cd);
            if (alter == true && internalConstraint == false)
            doc.insertString(doc.getLength(), ";", def);
        }
    }
    }

    /**
     * "initially deferred" is only considered for deferrable constraints; a non-deferrable
     * constraint gets no suffix.
     */
    private void addDeferredText(FBJConstraintDefinition cd) throws BadLocationException {

        if (cd.deferrable()) {

            doc.insertString(doc.getLength(), " deferrable", blue);

            if (cd.deferred())
                doc.insertString(doc.getLength(), " initially deferred", blue);
        }
    }

    /**
     * Starts a new line, then writes everything up to the constraint body. The constraint name is
     * qualified with the table's schema, followed by a space before the body text.
     */
    private void addConstraintText(FBJConstraintDefinition cd) throws BadLocationException {

        doc.insertString(doc.getLength(), "\nalter table ", blue);
        doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
        doc.insertString(doc.getLength(), " add constraint ", blue);
        doc.insertString(doc.getLength(), "\"" + tableDefinition.schemaName() + "\".\"" +
                        cd.name() + "\" ", def);
    }

    private void addIndexText() throws BadLocationException {

        Vector    indexes;
        if ((indexes = tableDefinition.indexDefinitions()) == null)
            return;

        for (int i = 0, size = indexes.size(); i < size; i++) {
            FBJIndexDefinition    id = (FBJIndexDefinition) indexes.get(i);
            // Only indexes whose type is "EXPLICIT" are written here; any other type is left out.
            if (id.type().equals("EXPLICIT") == true) {
                doc.insertString(doc.getLength(), "\ncreate index ", blue);
                // With a system-style name the name is left out, giving "create index on <table>
                // (...)".
                if (isInternalIndex(id.name()) == false)
                    doc.insertString(doc.getLength(), "\"" + id.name() + "\" ", def);
                doc.insertString(doc.getLength(), "on ", blue);
                doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
                addColumnListText(id.columnNames());
                doc.insertString(doc.getLength(), ";", def);
            }
        }
    }

    private void addLookSeeIndexText() throws BadLocationException {

        Vector    indexes;
        if ((indexes = tableDefinition.lookSeeIndexDefinitions()) == null)
            return;

        for (int i = 0, size = indexes.size(); i < size; i++) {
            FBJLookSeeIndexDefinition    lsid = (FBJLookSeeIndexDefinition) indexes.get(i);
            doc.insertString(doc.getLength(), "\nalter table ", blue);
            doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
            doc.insertString(doc.getLength(), " add index ", blue);
            doc.insertString(doc.getLength(), "\"" + lsid.name() + "\"", def);

            // Options are shown only when non-empty, wrapped as ('...').
            if (lsid.options().length() > 0)
                doc.insertString(doc.getLength(), " (\'" + lsid.options() + "\')", def);

            doc.insertString(doc.getLength(), " on ", blue);
            doc.insertString(doc.getLength(), lsid.columnName(), def);

            // The " type " keyword is added only for type strings longer than two characters. The
            // type text itself is always written, so a shorter type follows the column name
            // directly before ";".
            if (lsid.type().length() > 2)
                doc.insertString(doc.getLength(), " type ", blue);

            doc.insertString(doc.getLength(), lsid.type() + ";", def);
        }
    }

    /**
     * For each column flagged as normalized, one alter table ... set column match statement is
     * written after the indexes.
     */
    private void addNormalizeText() throws BadLocationException {

        Vector    vec = tableDefinition.columnDefinitions();

        for (int i = 0; i < vec.size(); i++) {
            FBJColumnDefinition cd = (FBJColumnDefinition)vec.get(i);
            if (cd.normalized() == true) {
                doc.insertString(doc.getLength(), "\nalter table ", blue);
                doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
                doc.insertString(doc.getLength(), " set column match ", blue);
                doc.insertString(doc.getLength(), "(\"" + cd.name() + "\");", def);
            }
        }
    }
}
