/*
 * Modal dialog that collects the options for a full-text index on one character column of a table.
 * It turns them into a single ALTER TABLE statement and runs it on the table's connection. The
 * constructor builds six sub-panes into one GridBagLayout grid and then shows the dialog, which
 * blocks because it is modal. The check boxes and the type-in-column radio button feed
 * itemStateChanged, which enables or clears the matching optional field, and the index name's
 * document listener decides whether Create is enabled. Create calls doSQL, which reads the
 * widgets, executes the statement and disposes the dialog.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The dialog is its own item and action listener, so every check box, radio button and button
 * hands its events back to the two handlers below.
 */
public class FBJNewLookSeeIndexPanel extends JDialog implements ItemListener, ActionListener, FBJConstants
{
	/**
	 * Fixed dialog size in pixels; setResizable(false) in the constructor keeps it at this size.
	 */
	final static int MIN_WIDTH = 600;
	final static int MIN_HEIGHT = 430;

	// Panel widgets.

	private FBJTextField indexName;
	/**
	 * Each field starts disabled and is enabled only while its check box is ticked. Unticking
	 * clears it, so doSQL treats empty text as "option not set".
	 */
	private FBJTextField minword,
						 maxword,
						 only,
						 skip;
	/**
	 * Supplies the qualified table name for the statement and the column names for both combo
	 * boxes.
	 */
	private FBJTableDefinition tableDefinition;
	/**
	 * Taken from the table definition; used for the title, for executing the statement and for
	 * showing errors.
	 */
	private FBJSharedConnection connection;
	private ResourceBundle strings = FBJManager.resbundle;
	/**
	 * Both combos are filled from the same charColumnNames list: indexColumns picks the column to
	 * index, and typeColumns picks the column that names each row's document type.
	 */
	private JComboBox indexColumns,
					  typeColumns;
	/**
	 * Each box maps to one flag in doSQL; a ticked box gives the bare word and an unticked one
	 * gives the word prefixed with "-".
	 */
	private JCheckBox externalContent,
					  casefold,
					  stop,
					  stem,
					  stemalso,
					  attrs,
					  body;
	/**
	 * The action command of the selected button picks the type clause that ends the statement.
	 */
	private ButtonGroup bgType;
	/**
	 * Kept disabled until the index name has at least one character, so doSQL never runs with an
	 * empty name.
	 */
	private JButton createButton;
	/**
	 * Held as a field so the nested listener can read the current length of the name.
	 */
	private Document indexNameDocument;

	private JCheckBox minCheck,
					  maxCheck,
					  onlyCheck,
					  skipCheck;

	private FBJRadioButton typeInColumnButton;

	//----------------------------------------------------------------------------------------------------------------
	// ! Constructor

	public FBJNewLookSeeIndexPanel(JFrame frame, FBJTableDefinition table)
	{
		// Modal, so setVisible(true) at the end of the constructor blocks until dispose; the
		// constructor only returns once the dialog has closed.
		super(frame, true);

		this.setSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		this.setLocationRelativeTo(frame);
		this.setResizable(false);
		this.tableDefinition = table;
		this.connection = table.connection();

		String base = connection.getDatabaseName();

		// The array order fills {0} to {3} of the createLookSeeIndex resource pattern: table,
		// database, host, user.
		Object [] params = { 	table.name(),
								base,
								connection.getHostName(),
								connection.getUserName() };

		this.setTitle(MessageFormat.format(strings.getString("createLookSeeIndex"), params));
		JPanel cp = new JPanel(new GridBagLayout());
		cp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	    getContentPane().add(cp);

		// Each add method places widgets at fixed gridy rows of cp: row 0 name pane, rows 3 to 8
		// options in column 0 and types in column 1, row 9 min/max and type combo, row 10
		// only/skip, row 11 buttons.
		this.addIndexAndColumnNamePane(cp);
		this.addMethodArguments(cp);
		this.addMinMaxPane(cp);
		this.addOnlySkipPane(cp);
		this.addTypes(cp);
		this.addButtonPane(cp);

		// Must come last, because the modal show blocks and all panes have to exist first.
		this.setVisible(true);
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Panel add methods

	private void addIndexAndColumnNamePane(JPanel cp)
	{
		JPanel pane = new JPanel(new GridBagLayout());
		pane.setSize(new Dimension(200, 150));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		pane.add(new FBJLabel("Index Name: ", SwingConstants.TRAILING), gbc);

		// Index name

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		indexName = new FBJTextField();
		pane.add(indexName, gbc);

		// Listen to the indexName document component so we know exactly
		// when/if we can activate Create button.

		indexNameDocument = indexName.getDocument();
		// Inserts, removals and changes to the name all re-evaluate whether Create is enabled.
		FBJDocumentListener listener = new FBJDocumentListener();
		indexNameDocument.addDocumentListener(listener);

		// Index Columns
		// Extract from the tableDefinition all of the char or text
		// columns - used to populate the list control.

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		pane.add(new FBJLabel("Column Name: ", SwingConstants.TRAILING), gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 5, 0);
		// Only char or text columns are offered, so the indexed column is always one of them.
		indexColumns = new FBJReadOnlyComboBox(tableDefinition.charColumnNames());
		pane.add(indexColumns, gbc);

		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		externalContent = new FBJCheckBox("Column represents path to external content");
		pane.add(externalContent, gbc);

		pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		// The nested pane spans the full first row of cp; weighty 0.5 shares spare height with the
		// button row.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weighty = 0.5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(pane, gbc);
	}

	//------------------------------------------------------------------------
	// Index method options.

	private void addMethodArguments(JPanel cp)
	{
		// These check boxes fill column 0 at rows 3 to 8, beside the type radio buttons that
		// addTypes puts in column 1 on the same rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 2;
		gbc.weighty = 0;

		// Case folding

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		// Case folding and stop-word removal start ticked; the other four start unticked.
		casefold = new FBJCheckBox("Index words case-insensitively", true);
		cp.add(casefold, gbc);

		// Stop words

		gbc.gridy = 4;
		stop = new FBJCheckBox("Ignore short words", true);
		cp.add(stop, gbc);

		// Stemming methods

		gbc.gridy = 5;
		stem = new FBJCheckBox("Reduce words to stems for indexing");
		cp.add(stem, gbc);

		gbc.gridy = 6;
		stemalso = new FBJCheckBox("Index both stemmed and non-stemmed words");
		cp.add(stemalso, gbc);

		gbc.gridy = 7;
		attrs = new FBJCheckBox("Index words in HTML and XML attributes");
		cp.add(attrs, gbc);

		gbc.gridy = 8;
		body = new FBJCheckBox("Index words in HTML and XML body text");
		cp.add(body, gbc);
	}

	//------------------------------------------------------------------------
	// Pane to keep min/max length fields

	private void addMinMaxPane(JPanel cp)
	{
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel pane = new JPanel(new GridBagLayout());
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;

		// Passing this registers the dialog for item events, so ticking the box enables minword.
		minCheck = new FBJCheckBox("Min word length:", this);
		pane.add(minCheck, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		minword = new FBJTextField();
		// Disabled until minCheck is ticked; see itemStateChanged.
		minword.setEnabled(false);
		minword.setPreferredSize(new Dimension(80, 18));
		pane.add(minword, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		maxCheck = new FBJCheckBox("Max word length:", this);
		pane.add(maxCheck, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		maxword = new FBJTextField();
		maxword.setEnabled(false);
		maxword.setPreferredSize(new Dimension(80, 18));
		pane.add(maxword, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.weighty = 0;
		cp.add(pane, gbc);
	}

	//------------------------------------------------------------------------
	// Only and Skip pane.

	private void addOnlySkipPane(JPanel cp)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel pane = new JPanel(new GridBagLayout());
		// Only and skip are free text that doSQL wraps in double quotes.
		pane.setSize(new Dimension(600, 50));

		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;

		onlyCheck = new FBJCheckBox("Only:", this);
		pane.add(onlyCheck, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		only = new FBJTextField();
		only.setEnabled(false);
		pane.add(only, gbc);

		gbc.weightx = 0;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		skipCheck = new FBJCheckBox("Skip:", this);
		pane.add(skipCheck, gbc);

		gbc.weightx = 1;
		gbc.gridx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		skip = new FBJTextField();
		skip.setEnabled(false);
		pane.add(skip, gbc);

		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = 0;
		cp.add(pane, gbc);
	}

	//------------------------------------------------------------------------
	// Document types

	private void addTypes(JPanel cp)
	{
		// The group lets only one document type be chosen; doSQL reads its selection.
		bgType = new ButtonGroup();
		GridBagConstraints gbc = new GridBagConstraints();

		// ButtonGroup.add unselects a newly added button that is already selected when the group
		// has a selection, so None stays the default even though Plain Text is also built
		// selected. With None, doSQL ends the statement with just ";".
		FBJRadioButton none = new FBJRadioButton("None", true);
		none.setActionCommand("None");
		bgType.add(none);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 3;
		cp.add(none, gbc);

		FBJRadioButton text = new FBJRadioButton("Plain Text", true);
		text.setActionCommand("Plain Text");
		bgType.add(text);
		gbc.gridy = 4;
		cp.add(text, gbc);

		FBJRadioButton html = new FBJRadioButton("HTML");
		html.setActionCommand("HTML");
		bgType.add(html);
		gbc.gridy = 5;
		cp.add(html, gbc);

		FBJRadioButton xhtml = new FBJRadioButton("XHTML");
		xhtml.setActionCommand("XHTML");
		bgType.add(xhtml);
		gbc.gridy = 6;
		cp.add(xhtml, gbc);

		FBJRadioButton xml = new FBJRadioButton("XML");
		xml.setActionCommand("XML");
		bgType.add(xml);
		gbc.gridy = 7;
		cp.add(xml, gbc);

		// The cast selects the ItemListener form of the constructor, since this dialog is also an
		// ActionListener; selecting or leaving this button toggles typeColumns.
		typeInColumnButton = new FBJRadioButton("Type in column:", (ItemListener)this);
		typeInColumnButton.setActionCommand("Type in column");
		bgType.add(typeInColumnButton);
		gbc.gridy = 8;
		cp.add(typeInColumnButton, gbc);

		gbc.gridy = 9;
		gbc.gridwidth = 1;
		// Disabled unless "Type in column:" is the selected type.
		typeColumns = new FBJReadOnlyComboBox(tableDefinition.charColumnNames());
		typeColumns.setPreferredSize(new Dimension(200, 25));
		typeColumns.setEnabled(false);
		cp.add(typeColumns, gbc);
	}

	//------------------------------------------------------------------------
	// Cancel and Create button.

	private void addButtonPane(JPanel cp)
	{
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel pane = new JPanel(new GridLayout(1, 2));
		pane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		FBJButton cancel = new FBJButton("Cancel", this);

		// Create FBJButton and add the listener.

		createButton = new FBJButton("Create Full Text Index", this);

		pane.add(cancel);
		pane.add(createButton);
		// Starts disabled because the index name is empty; the document listener turns it on.
		createButton.setEnabled(false);

		gbc.gridx = 0;
		gbc.gridy = 11;
		gbc.weightx = 1;
		gbc.weighty = 0.5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.EAST;
		cp.add(pane, gbc);
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Look see index

	private void doSQL()
	{
		// Example with default options, name idx, column c and Plain Text: alter table T add index
		// "idx" ('casefold, stop, -stem, -stemalso, -attrs, -body') on "c" type 'text'; where T is
		// the table's qualified name.
		String sql = "alter table " + tableDefinition.qualifiedName() + " add index \"" + indexName.getText() + "\" ('";

		if (casefold.isSelected())
			sql += "casefold, ";
		else
			sql += "-casefold, ";

		if (stop.isSelected())
			sql += "stop, ";
		else
			sql += "-stop, ";

		if (stem.isSelected())
			sql += "stem, ";
		else
			sql += "-stem, ";

		if (stemalso.isSelected())
			sql += "stemalso, ";
		else
			sql += "-stemalso, ";

		if (attrs.isSelected())
			sql += "attrs, ";
		else
			sql += "-attrs, ";

		if (body.isSelected())
			sql += "body";
		else
			sql += "-body";

		// Values are spliced in exactly as typed. Min and max stay unquoted, so a minword of 3
		// adds " ,minword=3" before the closing quote.
		if (minword.getText().length() > 0)
			sql += " ,minword=" + minword.getText();

		if (maxword.getText().length() > 0)
			sql += " ,maxword=" + maxword.getText();

		if (only.getText().length() > 0)
			sql += " ,only=\"" + only.getText() + "\"";

		if (skip.getText().length() > 0)
			sql += " ,skip=\"" + skip.getText() + "\"";

		// Closes the quoted option list before the column clause.
		sql += "') on ";

		// "external" goes before the column name when the column holds paths to outside content.
		if (externalContent.isSelected())
			sql += "external ";

		sql += "\"" + (String)indexColumns.getSelectedItem() + "\"";

		// Maps the selected action command to a type clause; Type in column names the typeColumns
		// choice instead of a fixed type.
		String type = bgType.getSelection().getActionCommand();
		if (type == "Plain Text")
			sql += " type 'text';";
		else if (type == "HTML")
			sql += "type 'html';";
		else if (type == "XHTML")
			sql += "type 'xhtml';";
		else if (type == "XML")
			sql += "type 'xml';";
		else if (type == "Type in column")
			sql += "type in \"" + typeColumns.getSelectedItem() + "\";";
		else
			sql += ";";

		// On SQLException the dialog is disposed and the error is shown with this dialog as owner.
		// Any other exception only prints its message. In every case the dialog is disposed
		// afterwards.
		try
		{
			connection.execute(sql);
		}
		catch (SQLException se)
		{
			this.dispose();
			connection.showErrorDialog(this, se, 26);
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
		}

		this.dispose();
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Button Listener

	public void actionPerformed(ActionEvent event)
	{
		// Commands are the button labels given to FBJButton, so a label change must be matched
		// here.
		String command = event.getActionCommand();
		if (command == "Cancel")
			this.dispose();
		else if (command == "Create Full Text Index")
			this.doSQL();
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Item Listeners for enabling - disabling the optional fields.

	public void itemStateChanged(ItemEvent event)
	{
		// One handler serves all five toggles; it tells them apart by comparing the event source
		// with the stored fields.
		ItemSelectable object = event.getItemSelectable();
		if (object == minCheck)
		{
			if (event.getStateChange() == ItemEvent.SELECTED)
				minword.setEnabled(true);
			else
			{
				// Clearing on untick keeps a stale value out of the statement: tick Min, type 3,
				// untick, and minword is empty again, so doSQL skips it.
				minword.setText("");
				minword.setEnabled(false);
			}
		}
		else if (object == maxCheck)
		{
			if (event.getStateChange() == ItemEvent.SELECTED)
				maxword.setEnabled(true);
			else
			{
				maxword.setText("");
				maxword.setEnabled(false);
			}
		}
		else if (object == onlyCheck)
		{
			if (event.getStateChange() == ItemEvent.SELECTED)
				only.setEnabled(true);
			else
			{
				only.setText("");
				only.setEnabled(false);
			}
		}
		else if (object == skipCheck)
		{
			if (event.getStateChange() == ItemEvent.SELECTED)
				skip.setEnabled(true);
			else
			{
				skip.setText("");
				skip.setEnabled(false);
			}
		}
		else if (object == typeInColumnButton)
		{
			// Fires both when this button is chosen and when another type takes the selection
			// away, so the combo follows the radio state.
			if (event.getStateChange() == ItemEvent.SELECTED)
				typeColumns.setEnabled(true);
			else
				typeColumns.setEnabled(false);
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Document listener for index name document so we know when text
	//	 is inserted. As soon as we know a character has been inserted,
	//	 we should enable the Create FBJButton because otherwise... obviously
	//	 we don't have a name for the index!

	class FBJDocumentListener implements DocumentListener
	{
		/**
		 * All three document events run the same check, so any edit re-evaluates the Create
		 * button.
		 */
		public void changedUpdate(DocumentEvent event)
		{
			disableIfNotEqual();
		}
		public void insertUpdate(DocumentEvent event)
		{
			disableIfNotEqual();
		}
		public void removeUpdate(DocumentEvent event)
		{
			disableIfNotEqual();
		}

		public void disableIfNotEqual()
		{
			try
			{
				// Enabled exactly when the name holds one or more characters; deleting the last
				// character disables it again.
				createButton.setEnabled(indexNameDocument.getLength() > 0);
			}
			catch (Exception e)
			{
				createButton.setEnabled(false);
			}
		}
	}
}
