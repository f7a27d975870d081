/*
 * Builds a read-only, colour-highlighted SQL script that recreates one table from its
 * FBJTableDefinition. Each time the panel is shown, refresh reloads the definition, clears the
 * styled document and appends text in order: the create table body with its columns and inline
 * constraints, then separate alter table statements for named constraints, explicit indexes,
 * column match settings and look-see indexes. Every builder appends at the end of the shared
 * document, so the order of calls in refresh is the order of the output. Keywords use the blue
 * style and names and values the default style. Each constraint builder runs twice: once for
 * constraints whose names pass isInternalConstraint, written inside the parentheses, and once for
 * the rest, written as alter table statements.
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
import com.jalralio.manager.util.FBJTextPane;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJShowTableSQLPanel extends JPanel 
    implements FBJConstants
{
    /**
     * Table model read by every text builder; refresh reloads it before each render.
     */
    private FBJTableDefinition tableDefinition;
    /**
     * Document of the text pane; builders always insert at doc.getLength(), so text is only ever
     * appended.
     */
    private StyledDocument doc;
    /**
     * def is the default style for names and values; blue is derived from def with a blue
     * foreground and marks SQL keywords.
     */
    private Style def, blue;

    /**
     * Sets up a read-only text pane that fills the panel in a scroll pane; the document stays
     * empty until the panel is first shown.
     */
    public FBJShowTableSQLPanel(FBJTableDefinition t) {
	tableDefinition = t;

	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(layout);

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
  	gbc.weightx = 1.0;
	gbc.weighty = 9.0;

	FBJTextPane pane = new FBJTextPane();
	pane.setEditable(false);
	JScrollPane scrollPane = new JScrollPane(pane, 
						 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	layout.setConstraints(scrollPane,gbc);
	add(scrollPane);
	
	doc = pane.getStyledDocument();
	def = StyleContext.getDefaultStyleContext().getStyle
	    (StyleContext.DEFAULT_STYLE);

	blue = doc.addStyle("blue", def);
	StyleConstants.setForeground(blue,Color.blue);
    }

    /**
     * Regenerates the script whenever the panel becomes visible, so it reflects the current
     * definition; hiding the panel leaves the text unchanged.
     */
    public void setVisible(boolean v) {
	if (v) {
	    refresh();
	}
	super.setVisible(v);
    }

    /**
     * The first pass of constraint builders (outer false) runs before the closing ");" so internal
     * constraints land inside the parentheses; the second pass (outer true) runs after it and
     * emits the named ones as statements. Any exception ends the build and leaves the partly
     * written text in place.
     */
    private void refresh() {
	tableDefinition.refresh();
	try {
	    // The whole document is cleared first so repeated showing does not accumulate copies of
	    // the script.
	    doc.remove(0,doc.getLength());
	    doc.insertString(doc.getLength(), "create table ", blue);
	    doc.insertString(doc.getLength(), 
			     tableDefinition.qualifiedName() + "\n(", def);
	    addColumnsText();
	    addPrimaryKeyText(false);
	    addForeignKeysText(false);
	    addUniquesText(false);
	    addChecksText(false);
	    doc.insertString(doc.getLength(), "\n);", def);
	    addPrimaryKeyText(true);
	    addForeignKeysText(true);
	    addUniquesText(true);
	    addChecksText(true);
	    addIndexText();
	    addNormalizeText();
	    addLookSeeIndexText();
	} catch (Exception e) {}
    }

    /**
     * Looks for the check whose condition, upper-cased, equals the quoted upper-cased column name
     * plus IS NOT NULL; for column id that is "ID" IS NOT NULL. Returns that check's name, or an
     * empty string if none matches, which then fails the length test in isInternalConstraint.
     */
    private String nullConstraintName(String name) {
	Vector v = tableDefinition.checkDefinitions();
	for (int i = 0; i < v.size(); i++) {
	    FBJCheckDefinition check = (FBJCheckDefinition) v.get(i);
	    if (check.condition().toUpperCase().equals("\"" +
						       name.toUpperCase() +
						       "\"" +
						       " IS NOT NULL")) {
		return check.name();
	    }
	}
	return "";
    }

    /**
     * A name counts as internal when it is exactly 12 characters long and contains "_C" anywhere;
     * a 13-character name containing "_C" does not qualify.
     */
    private boolean isInternalConstraint(String name) {
	if (name.length() == 12 && name.indexOf("_C") != -1) {
	    return true;
	}
	return false;
    }

    /**
     * Same length test as isInternalConstraint, but looking for "_I"; addIndexText omits the names
     * of indexes that pass it.
     */
    private boolean isInternalIndex(String name) {
	if (name.length() == 12 && name.indexOf("_I") != -1) {
	    return true;
	}
	return false;
    }

    /**
     * Each column goes on its own indented line, with a comma written before every column but the
     * first, so the last column has no trailing comma and the inline constraints add their own
     * leading comma.
     */
    private void addColumnsText() 
	throws BadLocationException
    {
	Vector columns = tableDefinition.columnDefinitions();
	int maxLength = 0;
	for (int i = 0; i < columns.size(); i++) {
	    if (i != 0) {
		doc.insertString(doc.getLength(), ",", def);;
	    }
	    FBJColumnDefinition col = (FBJColumnDefinition) columns.get(i);
	    doc.insertString(doc.getLength(), "\n        \"" + col.name() + "\" ", def);
	    String dataType = col.aggregateDataTypeString();
	    int paren;
	    // A type containing a parenthesis is split there: for varchar(20), "varchar" is written
	    // blue and "(20)" in the default style.
	    if ((paren = dataType.indexOf("(")) != -1) {
		doc.insertString(doc.getLength(), dataType.substring(0,paren), blue);
		doc.insertString(doc.getLength(), dataType.substring(paren), def);
	    } else {
		if (dataType == "Unknown") {
		    dataType = col.dataTypeName();
		}
		doc.insertString(doc.getLength(), dataType, blue);
	    }
	    String c = col.colDefault();
	    if (c != null) {
		doc.insertString(doc.getLength(), " default ", blue);
		doc.insertString(doc.getLength(), c, def);;
	    }
	    // " not null" is written inline only when the backing check's name passes the internal
	    // test; a named not-null check is instead emitted later by addChecksText(true), so each
	    // not-null appears once.
	    if (tableDefinition.nullable(col.name()) == false) {
		String nullName = nullConstraintName(col.name());
		if (isInternalConstraint(nullName)) {
		    doc.insertString(doc.getLength(), " not null", blue);
		}
	    }
	    c = col.collation();
	    if (c != null) {
		doc.insertString(doc.getLength(), " collate ", blue);
		doc.insertString(doc.getLength(), c, def);;
	    }
	}
    }

    /**
     * Writes the names quoted and comma-separated in parentheses: [A, B] gives ("A","B"), and an
     * empty list gives " ()". Elements are cast to String.
     */
    private void addColumnListText(Vector columns) 
	throws BadLocationException
    {
	int size = columns.size();
	doc.insertString(doc.getLength(), " (", def);
	for (int j = 0; j < size; j++) {
	    if (j != 0) {
		doc.insertString(doc.getLength(), ",", def);
	    }
	    doc.insertString(doc.getLength(), "\"" + 
			     (String) columns.get(j) + "\"", def);
	}
	doc.insertString(doc.getLength(), ")", def);
    }

    /**
     * The condition amounts to outer != internal, so the key is written in exactly one pass:
     * inline after ",\n" plus an indent, or as an alter table statement ended by ";". Nothing is
     * written when the table has no primary key.
     */
    private void addPrimaryKeyText(boolean outer) 
	throws BadLocationException
    {
	FBJPrimaryKeyDefinition pk = tableDefinition.pKeyDefinition();
	if (pk != null) {
	    boolean internal = isInternalConstraint(pk.name());
	    if ((!outer && internal) || (outer && !internal)) {
		if (!outer && internal) {
		    doc.insertString(doc.getLength(), ",\n        ", def);
		} else  if (outer && !internal) {
		    addConstraintText(pk);
		}
		doc.insertString(doc.getLength(), "primary key ", blue);
		addColumnListText(pk.columnNames());
		addDeferredText(pk);
		if (outer && !internal) {
		    doc.insertString(doc.getLength(), ";", def);
		}
	    }
	}
    }


    /**
     * Uses the same one-pass split as the primary key, once for each foreign key in list order.
     */
    private void addForeignKeysText(boolean outer) 
	throws BadLocationException 
    {
	Vector fkeys = tableDefinition.fKeyDefinitions();
	if (fkeys != null) {
	    int numKeys = fkeys.size();
	    int maxLength = 0;
	    for (int i = 0; i < numKeys; i++) {
		FBJForeignKeyDefinition key =
		    (FBJForeignKeyDefinition) fkeys.get(i);

		boolean internal = isInternalConstraint(key.name());
		if ((!outer && internal) || (outer && !internal)) {
		    if (!outer && internal) {
			doc.insertString(doc.getLength(), ",\n        ", def);
		    } else  if (outer && !internal) {
			addConstraintText(key);
		    }
		    doc.insertString(doc.getLength(), "foreign key", blue);
		    addColumnListText(key.columnNames());
		    doc.insertString(doc.getLength(), " references ", blue);

		    // "schema.table"(ref cols)

		    if (!key.refdSchema().equals(tableDefinition.schemaName())) {
			doc.insertString(doc.getLength(), "\"" + 
					 key.refdSchema() + 
					 "\".", def);
		    }

		    doc.insertString(doc.getLength(), "\"" + 
				     key.refdTable() + "\"", def);
		    addColumnListText(key.refdColumnNames());

		    // match rule

		    if (!key.matchOption().equals("NONE")) {
			doc.insertString(doc.getLength(), " match " + key.matchOption().toLowerCase(), blue);
		    }

		    // update rule

		    if (!key.updateRule().equals("NO ACTION")) {
			doc.insertString(doc.getLength(), " on update " +
					 key.updateRule().toLowerCase(), blue);
		    }

		    // delete rule

		    if (!key.deleteRule().equals("NO ACTION")) {
			doc.insertString(doc.getLength(), " on delete " +
					 key.deleteRule().toLowerCase(), blue);
		    }

		    addDeferredText(key);

		    if (outer && !internal) {
			doc.insertString(doc.getLength(), ";", def);
		    }
		}
	    }
	}
    }

    /**
     * Same one-pass split as the primary key, applied to each unique constraint in turn.
     */
    private void addUniquesText(boolean outer) 
	throws BadLocationException 
    {
	Vector uniques = tableDefinition.uniqueDefinitions();
	if (uniques != null) {
	    int numUniques = uniques.size();
	    int maxLength = 0;

	    for (int i = 0; i < numUniques; i++) {
		FBJUniqueDefinition unique =
		    (FBJUniqueDefinition) uniques.get(i);

		boolean internal = isInternalConstraint(unique.name());
		if ((!outer && internal) || (outer && !internal)) {
		    if (!outer && internal) {
			doc.insertString(doc.getLength(), ",\n        ", def);
		    } else  if (outer && !internal) {
			addConstraintText(unique);
		    }
		
		    doc.insertString(doc.getLength(), "unique", blue);
		    addColumnListText(unique.columnNames());
		    addDeferredText(unique);

		    if (outer && !internal) {
			doc.insertString(doc.getLength(), ";", def);
		    }
		}
	    }
	}
    }

    private void addChecksText(boolean outer) 
	throws BadLocationException 
    {
	Vector checks = tableDefinition.checkDefinitions();
	if (checks != null) {
	    int numChecks = checks.size();
	    int maxLength = 0;
	    for (int i = 0; i < numChecks; i++) {
		FBJCheckDefinition check =
		    (FBJCheckDefinition) checks.get(i);

		boolean internal = isInternalConstraint(check.name());
		// The inline pass also skips internal checks whose condition contains NOT NULL, because
		// addColumnsText already shows those as " not null" on the column.
		if ((!outer && internal && check.condition().indexOf("NOT NULL") == -1) ||
		    (outer && !internal)) {

		    if (!outer && internal) {
			doc.insertString(doc.getLength(), ",\n        ", def);
		    } else  if (outer && !internal) {
			addConstraintText(check);
		    }
		
		    doc.insertString(doc.getLength(), "check ", blue);
		    doc.insertString(doc.getLength(), "(" + 
				     check.condition() + ")", def);
		    addDeferredText(check);
		
		    if (outer && !internal) {
			doc.insertString(doc.getLength(), ";", def);
		    }
		}
	    }
	}
    }

    /**
     * "initially deferred" is only considered for a deferrable constraint; a deferred flag on a
     * non-deferrable one writes nothing.
     */
    private void addDeferredText(FBJConstraintDefinition definition) 
	throws BadLocationException 
    {
	if (definition.deferrable()) {
	    doc.insertString(doc.getLength(), " deferrable", blue);
	    if (definition.deferred()) {
		doc.insertString(doc.getLength(), " initially deferred", blue);
	    }
	}
    }

    /**
     * Starts a new line with alter table and the table name, then names the constraint qualified
     * by the table's schema; the caller writes the body and the closing ";".
     */
    private void addConstraintText(FBJConstraintDefinition definition) 
	throws BadLocationException 
    {
	doc.insertString(doc.getLength(), "\nalter table ", blue);
	doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
	doc.insertString(doc.getLength(), " add constraint ", blue);
	doc.insertString(doc.getLength(), "\"" + 
			 tableDefinition.schemaName() + 
			 "\".\"" + 
			 definition.name() + 
			 "\" ", def);
    }

    /**
     * Only indexes of type EXPLICIT are written; an index whose name passes isInternalIndex is
     * created without a name.
     */
    private void addIndexText()
	throws BadLocationException {
	Vector indexes = tableDefinition.indexDefinitions();
	if (indexes != null) {
	    int i, numIndexes = indexes.size();
	    for (i = 0; i < numIndexes; i++) {
		FBJIndexDefinition index = (FBJIndexDefinition) indexes.get(i);
		if (index.type().equals("EXPLICIT")) {
		    doc.insertString(doc.getLength(), "\ncreate index ", blue);

		    if (!isInternalIndex(index.name())) {
			doc.insertString(doc.getLength(), "\"" + index.name() + "\" ", def);
		    }
		    doc.insertString(doc.getLength(), "on ", blue);
		    doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
		    addColumnListText(index.columnNames());
		    doc.insertString(doc.getLength(), ";", def);
		}
	    }
	}
    }

    /**
     * The options are written in quotes and parentheses only when non-empty. The " type " keyword
     * is added only when the type string is longer than 2 characters, but the type text itself is
     * always written before ";".
     */
    private void addLookSeeIndexText()
	throws BadLocationException {
	Vector indexes = tableDefinition.lookSeeIndexDefinitions();
	if (indexes != null) {
	    int i, numIndexes = indexes.size();
	    for (i = 0; i < numIndexes; i++) {
		FBJLookSeeIndexDefinition index = (FBJLookSeeIndexDefinition) indexes.get(i);
		doc.insertString(doc.getLength(), "\nalter table ", blue);
		doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
		doc.insertString(doc.getLength(), " add index ", blue);
		doc.insertString(doc.getLength(), "\"" + index.name() + "\"", def);
		if (index.options().length() > 0) {
		    doc.insertString(doc.getLength(), " ('" + index.options() + "')", def);
		}
		doc.insertString(doc.getLength(), " on ", blue);
		doc.insertString(doc.getLength(), index.columnName(), def);
		if (index.type().length() > 2) {
		    doc.insertString(doc.getLength(), " type ", blue);
		}
		doc.insertString(doc.getLength(), index.type() + ";", def);
	    }
	}
    }

    /**
     * Emits one set column match statement for each column whose normalized() is true, in column
     * order.
     */
    private void addNormalizeText() 
	throws BadLocationException {
	Vector columns = tableDefinition.columnDefinitions();
	for (int i = 0; i < columns.size(); i++) {
	    FBJColumnDefinition column = (FBJColumnDefinition) columns.get(i);
	    if (column.normalized()) {
		doc.insertString(doc.getLength(), "\nalter table ", blue);
		doc.insertString(doc.getLength(), tableDefinition.qualifiedName(), def);
		doc.insertString(doc.getLength(), " set column match ", blue);
		doc.insertString(doc.getLength(), "(\"" + column.name() + "\");", def);
	    }
	}
    }
}
