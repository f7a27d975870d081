/*
 * Modal dialog that collects LookSee full text index options for one table, builds an "alter table
 * ... add index" statement from them and runs it on the table's shared connection. The constructor
 * lays out every control on one GridBagLayout pane through the add helpers, then shows the dialog;
 * because it is modal, show() blocks until the dialog is disposed. Checkbox and radio events reach
 * itemStateChanged, which enables or clears the matching input fields. A document listener on the
 * index name enables the create button only while the name is non-empty. Clicking create calls
 * doSQL, which reads every control, executes the statement and disposes the dialog.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJSharedConnection;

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
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
* Dialog for creating a LookSee full text index on a table.
*/
public class FBJNewLookSeeIndexPanel extends JDialog implements ItemListener, ActionListener, FBJConstants {
	
	/** default width of this dialog */
	static final int MIN_WIDTH = 600;
	/** default height of this dialog */
	static final int MIN_HEIGHT = 420;
	/**
	 * Option fields start disabled and are enabled only while their checkbox is ticked; doSQL adds
	 * an option only when its text is non-empty.
	 */
	private JTextField indexName, minword, maxword, only, skip;
	private FBJTableDefinition tableDefiniton;
	private FBJSharedConnection connection;
	/**
	 * Localized strings shared from FBJManager; here they are used only to build the title.
	 */
	private ResourceBundle strings = FBJManager.resbundle;	
	private JComboBox indexColumns, typeColumns;
	private JCheckBox externalContent,casefold, stop, stem, stemalso, attrs, body;
	private ButtonGroup bgType;
	private JButton createButton;
	/**
	 * Kept so the inner listener can read the name's length directly from the document.
	 */
	private Document indexNameDocument;
	private JCheckBox minCheck, maxCheck, onlyCheck, skipCheck;
	/**
	 * Compared by identity in itemStateChanged to enable or disable the type column combo box.
	 */
	private JRadioButton typeInColumnButton;

	/** Constructor */
	public FBJNewLookSeeIndexPanel(JFrame parent, FBJTableDefinition definition) {
		// true makes the dialog modal, so the show() call at the end blocks the caller until the
		// dialog is disposed.
		super(parent, true);
		setSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
		setLocationRelativeTo(parent);
		setResizable(false);

		tableDefiniton = definition;
		// The same connection supplies the title details and later runs the statement in doSQL.
		connection = definition.connection();

		String db = connection.getDatabaseName();
		// The title is composed as "<createLookSeeIndex>: <table> - <database> <on> <host> <as>
		// <user>", with the bracketed parts taken from the resource bundle or the connection.
		setTitle(strings.getString("createLookSeeIndex") + ": " + definition.name() + " - " + db + " " + strings.getString("on") + " " + connection.getHostName() + " " + strings.getString("as") + " " + connection.getUserName());

		JPanel pane = new JPanel(new GridBagLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().add(pane);
		// The helpers share one GridBagLayout. Row 0 holds the name pane, and rows 3-8 put option
		// checkboxes in column 0 beside type radio buttons in column 1. Row 9 holds the min/max
		// pane and the type column combo, row 10 the only/skip pane and row 11 the buttons.
		addIndexAndColumnNamePane(pane);
		addMethodArguments(pane);
		addMinMaxPane(pane);
		addOnlySkipPane(pane);
		addTypes(pane);
		addButtonPane(pane);

		// Runs last, so every control exists before the user can type, including createButton,
		// which the name listener touches.
		show();
	}



	/* PRIVATE INTERFACE */

	/** panel for name and column entry */
	private void addIndexAndColumnNamePane(JPanel parent) {
		JPanel namePane = new JPanel(new GridBagLayout());
		namePane.setSize(new Dimension(200,150));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.weightx = 1;
		namePane.add(new JLabel("Index Name: ", SwingConstants.TRAILING), c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		indexName = new JTextField();
		namePane.add(indexName, c);
		indexNameDocument = indexName.getDocument();
		// Every edit of the name re-evaluates whether createButton is enabled.
		indexNameDocument.addDocumentListener(new FBJDocumentListener());

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		namePane.add(new JLabel("Column Name: ", SwingConstants.TRAILING), c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5,0,5,0);
		// Offers only the table's character column names, so the index can be defined only on one
		// of those columns.
		indexColumns = new JComboBox(tableDefiniton.charColumnNames());
		namePane.add(indexColumns, c);
		// Reset so that later components in this pane get no vertical padding.
		c.insets = new Insets(0,0,0,0);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		externalContent = new JCheckBox("Column represents path to external content");
		namePane.add(externalContent, c);
		
		
		namePane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weighty = 0.5;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Row 0 with REMAINDER width makes the name pane span the top of the dialog.
		parent.add(namePane, c); 
	}
	
	/** add some arguments to the index */
	private void addMethodArguments(JPanel parent) {		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 2;
		c.weighty = 0;

		c.gridx = 0;
		c.gridy = 3;
		c.fill = GridBagConstraints.NONE;
		// casefold and stop start ticked. Each checkbox maps to one keyword in doSQL, which adds a
		// leading "-" when the box is unticked.
		casefold = new JCheckBox("Index words case-insensitively", true);
		parent.add(casefold, c);

		c.gridy = 4;
		stop = new JCheckBox("Ignore short words", true);
		parent.add(stop, c);

		c.gridy = 5;
		stem = new JCheckBox("Reduce words to stems for indexing");
		parent.add(stem, c);

		c.gridy = 6;
		stemalso = new JCheckBox("Index both stemmed and non-stemmed words");
		parent.add(stemalso, c);

		c.gridy = 7;
		attrs = new JCheckBox("Index words in HTML and XML attributes");
		parent.add(attrs, c);

		c.gridy = 8;
		body = new JCheckBox("Index words in HTML and XML body text");
		parent.add(body, c);
	}

	/** add a panel for min and max word parameters */
	private void addMinMaxPane(JPanel parent) {
		JPanel mmPane;
		GridBagConstraints c;
		
		mmPane = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.weighty = 1;
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		// Ticking this box lets itemStateChanged enable minword; unticking it clears and disables
		// the field.
		minCheck = new FBJCheckBox("Min word length:", this);
		mmPane.add(minCheck, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		minword = new JTextField();
		minword.setEnabled(false);
		minword.setPreferredSize(new Dimension(80,18));
		mmPane.add(minword, c);

		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		maxCheck = new FBJCheckBox("Max word length:", this);
		mmPane.add(maxCheck, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		maxword = new JTextField();
		maxword.setEnabled(false);
		maxword.setPreferredSize(new Dimension(80,18));
		mmPane.add(maxword, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		// Row 9, column 0, below the option checkboxes.
		c.gridy = 9;
		c.weighty = 0;
		parent.add(mmPane, c);
	}

	/** add a panel for only and skip parameters */
	private void addOnlySkipPane(JPanel parent) {
		JPanel osPane;
		GridBagConstraints c;
		
		c = new GridBagConstraints();
		osPane = new JPanel(new GridBagLayout());
		osPane.setSize(new Dimension(600,50));
		c.weightx = 0;
		c.weighty = 1;
		c.anchor = GridBagConstraints.WEST;
		onlyCheck = new FBJCheckBox("Only:", this);
		osPane.add(onlyCheck, c);

		c.gridx = 1;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		only = new JTextField();
		only.setEnabled(false);
		osPane.add(only, c);

		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		skipCheck = new FBJCheckBox("Skip:", this);
		osPane.add(skipCheck, c);

		c.weightx = 1;
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		skip = new JTextField();
		skip.setEnabled(false);
		osPane.add(skip, c);

		c.gridx = 0;
		// Row 10, spanning all columns, so the only and skip text fields can stretch horizontally.
		c.gridy = 10;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 0;
		parent.add(osPane, c);
	}

	/** add the radiobuttons for document types */
	private void addTypes(JPanel pane) {
		// The action command of the selected button chooses the type clause in doSQL, so the
		// strings set here must match the ones compared there.
		bgType = new ButtonGroup();
		GridBagConstraints c = new GridBagConstraints();
		JRadioButton aButton;

		aButton = new JRadioButton("None", true);
		aButton.setActionCommand("None");
		bgType.add(aButton);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.weighty = 0;
		c.gridx = 1;
		c.gridy = 3;
		pane.add(aButton, c);

		aButton = new JRadioButton("Plain Text", true);
		aButton.setActionCommand("Plain Text");
		bgType.add(aButton);
		c.gridy = 4;
		pane.add(aButton, c);

		aButton = new JRadioButton("HTML");
		aButton.setActionCommand("HTML");
		bgType.add(aButton);
		c.gridy = 5;
		pane.add(aButton, c);

		aButton = new JRadioButton("XHTML");
		aButton.setActionCommand("XHTML");
		bgType.add(aButton);
		c.gridy = 6;
		pane.add(aButton, c);

		aButton = new JRadioButton("XML");
		aButton.setActionCommand("XML");
		bgType.add(aButton);
		c.gridy = 7;
		pane.add(aButton, c);

		// Selecting this button enables typeColumns through itemStateChanged. Selecting any other
		// button in the group deselects it, which disables the combo again.
		typeInColumnButton = new FBJRadioButton("Type in column:", (ItemListener)this);
		typeInColumnButton.setActionCommand("Type in column");
		bgType.add(typeInColumnButton);
		c.gridy = 8;
		pane.add(typeInColumnButton, c);

		c.gridy = 9;
		c.gridwidth = 1;
		// Same character column list as the index column; here it names the column that holds each
		// row's document type.
		typeColumns = new JComboBox(tableDefiniton.charColumnNames());
		typeColumns.setPreferredSize(new Dimension(200,25));
		typeColumns.setEnabled(false);
		pane.add(typeColumns, c);
	}

	

	/** add a pane with control buttons */
	private void addButtonPane(JPanel parent) {
		GridBagConstraints c = new GridBagConstraints();
		JPanel buttonPane = new JPanel(new GridLayout(1,2));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		FBJButton cancelButton = new FBJButton("Cancel",this);
		createButton = new FBJButton("Create Full Text Index",this);
		buttonPane.add(cancelButton);
		buttonPane.add(createButton);
		// Starts disabled because the index name is empty; the name listener enables it once text
		// is typed.
		createButton.setEnabled(false);

		c.gridx = 0;
		// Row 11, the last row, anchored to the right.
		c.gridy = 11;
		c.weightx = 1;
		c.weighty = 0.5;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		parent.add(buttonPane, c);
	}

	/** generate the SQL */
	private void doSQL() {
		String aString;
		String bString;
		
		// Builds a single statement. For example, with index name idx on table T, default flags,
		// min word length 3, column doc and Plain Text, the result is: alter table T add index
		// "idx" ('casefold, stop, -stem, -stemalso, -attrs, -body ,minword=3') on "doc" type
		// 'text';
		aString = "alter table " + tableDefiniton.qualifiedName()+ " add index \""+ indexName.getText() + "\" ('";
		// Each of the six flags is always written, either as its keyword or with a leading "-", so
		// every flag is stated explicitly in the option list.
		if (casefold.isSelected()) {
			aString = aString+"casefold, ";
		} else {
			aString = aString+"-casefold, ";
		}
		if (stop.isSelected()) {
			aString = aString+"stop, ";
		} else {
			aString = aString+"-stop, ";
		}
		if (stem.isSelected()) {
			aString = aString+"stem, ";
		} else {
			aString = aString+"-stem, ";
		}
		if (stemalso.isSelected()) {
			aString = aString+"stemalso, ";
		} else {
			aString = aString+"-stemalso, ";
		}
		if (attrs.isSelected()) {
			aString = aString+"attrs, ";
		} else {
			aString = aString+"-attrs, ";
		}
		if (body.isSelected()) {
			aString = aString+"body";
		} else {
			aString = aString+"-body";
		}
		// Optional settings are added only when their field holds text. itemStateChanged clears a
		// field when its box is unticked, so an unticked option never appears.
		if (minword.getText().length() > 0) {
			aString = aString+" ,minword="+minword.getText();
		}
		if (maxword.getText().length() > 0) {
			aString = aString+" ,maxword="+maxword.getText();
		}
		if (only.getText().length() > 0) {
			aString = aString+" ,only=\""+only.getText()+"\"";
		}
		if (skip.getText().length() > 0) {
			aString = aString+" ,skip=\""+skip.getText()+"\"";
		}
		// Closes the quoted option list before the column clause is added.
		aString = aString+"')";
	
		aString = aString +" on ";
		// With this box ticked the column is marked as a path to external content, producing on
		// external "doc".
		if(externalContent.isSelected()) {
			aString = aString +"external ";
		}
		aString=aString+"\""+(String)indexColumns.getSelectedItem()+"\"";
		// "Type in column" yields a clause such as type in "kind". "None" matches no branch and
		// gets only the closing ";", so the statement names no type.
		bString=bgType.getSelection().getActionCommand();
		if (bString == "Plain Text") {
			aString=aString+" type 'text';";
		} else 	if (bString == "HTML") {
			aString=aString+"type 'html';"; 
		} else if (bString == "XHTML") {
			aString=aString+"type 'xhtml';";
		}else if (bString == "XML") {
			aString=aString+"type 'xml';";
		}else if (bString == "Type in column") {
			aString=aString+"type in \""+typeColumns.getSelectedItem()+"\";";
		}else {
			aString=aString+";";
		}
		try {
			connection.execute(aString);
		}
		catch (SQLException sqle) {
			// On an SQL error the dialog is disposed first, and the error dialog with code 26 is
			// then shown over it.
			dispose();
			connection.showErrorDialog(this, sqle, 26);
		}
		catch (Exception e) {
			// Any other failure is only printed to standard output.
			System.out.println("Exception: " + e.getMessage());
		}

		// Reached on success and on both failure paths, so the dialog always closes after one
		// attempt.
		this.dispose();	
	}


	
	/* ACTION INTERFACE */

	/** perform the action defined by the string of the actioncommand */
	public void actionPerformed(ActionEvent e) {
		// The command string is checked against the two button labels created in addButtonPane.
		String s = e.getActionCommand();

		// CLOSE
		if (s == "Cancel") {
			// Cancel closes the dialog without running any SQL.
			dispose();

		// CREATE
		} else if (s == "Create Full Text Index") {
			this.doSQL();
		}
	}


	/* ITEM LISTENER INTERFACE */

	/** enable/disable the parameter fields and type column combo box on checkbox click */
	public void itemStateChanged(ItemEvent e) {
		// Finds which control changed by comparing the event source with the stored fields.
		ItemSelectable is = e.getItemSelectable();
		
		if (is == minCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				minword.setEnabled(true);
			} else {
				// Clearing the text on untick stops doSQL, which tests only the text length, from
				// sending a value typed before the box was unticked.
				minword.setText("");
				minword.setEnabled(false);
			}
		}
		else if (is == maxCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				maxword.setEnabled(true);
			} else {
				maxword.setText("");
				maxword.setEnabled(false);
			}
		}
		else if (is == onlyCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				only.setEnabled(true);
			} else {
				only.setText("");
				only.setEnabled(false);
			}
		}
		else if (is == skipCheck) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				skip.setEnabled(true);
			} else {
				skip.setText("");
				skip.setEnabled(false);
			}
		}
		else if (is == typeInColumnButton) {
 			// For the type radio button only the enabled state changes; the combo keeps its chosen
 			// column.
 			if (e.getStateChange() == ItemEvent.SELECTED) {
				typeColumns.setEnabled(true);
 			} else {
				typeColumns.setEnabled(false);
  			}
 		}
	}

	/** Class for listening changes of the indexName text field */
	class FBJDocumentListener implements DocumentListener {
		/**
		 * All three document events run the same check, so inserts, removals and attribute changes
		 * each refresh the button.
		 */
		public void changedUpdate(DocumentEvent event){
			disableIfNotEqual();
		}

		public void insertUpdate(DocumentEvent event){
			disableIfNotEqual();
		}

		public void removeUpdate(DocumentEvent event){
			disableIfNotEqual();
		}

		/** disable the create button if index name is empty */
		public void disableIfNotEqual(){
			// enable the index creation button if the index name text is not empty
			try {
				// Length 0 disables the button, so no index can be created without a name; a name
				// made only of spaces still counts as non-empty.
				createButton.setEnabled(indexNameDocument.getLength() > 0);
			}
			catch (Exception e) {
				// Any failure while reading the length leaves the button disabled.
				createButton.setEnabled(false);
			}
		}
	}	
}
