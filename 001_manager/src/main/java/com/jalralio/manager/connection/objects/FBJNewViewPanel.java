/*
 * Modal dialog that builds and runs a create view statement in a fixed schema. The constructor
 * lays out an input grid (view name, schema label, check-option radio group, definition area)
 * above a Cancel/Create row. One document listener class watches both text documents and enables
 * Create only while both are non-empty. Create joins the quoted schema and view names, the
 * definition text and an optional check-option clause, then runs the statement on the shared
 * connection. On success it asks the parent pane to reload its Views list and hides itself; on
 * failure it shows an error dialog and stays open.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJNewViewPanel
    extends JDialog
	implements ActionListener, FBJConstants {

    private String			schemaName ;
    private FBJSchemaObjectsPane	parent ;
    private FBJConnectionFrame		parentFrame ;
    private FBJSharedConnection		connection ;
    private JTextArea			definition ;
    private JTextField			viewName ;
    private Document			viewNameDocument ;
    private Document			viewDefinitionDocument ;
    private JRadioButton		none ;
    private JRadioButton		local ;
    private JRadioButton		cascaded ;
    private JButton			createButton ;

    public FBJNewViewPanel(String schemaName,
			   FBJSchemaObjectsPane parent,
			   FBJConnectionFrame parentFrame,
			   FBJSharedConnection connection) {

	// Passing true makes the dialog modal over the connection frame.
	super(parentFrame, true) ;
	this.parent = parent ;
	this.parentFrame = parentFrame ;
	this.schemaName = schemaName ;
	this.connection = connection ;
	setSize(new Dimension(300, 400)) ;
	// The dialog is centred on the schema objects pane rather than on the frame.
	setLocationRelativeTo(parent) ;
	String		dbName = connection.getDatabaseName() ;
	setTitle(dbName + " on " 
		 + connection.getHostName() 
		 + " as " 
		 + connection.getUserName()) ;
	// These are BorderLayout constraint names: inputs fill the centre and buttons sit along the
	// bottom.
	getContentPane().add(createInputPanel(), "Center") ;
	getContentPane().add(createControlPanel(), "South") ;
	// pack() resizes the dialog to its components' preferred sizes, replacing the 300x400 set
	// above.
	pack() ;
	setResizable(false) ;
	
    }

    private JComponent createInputPanel() {
	JPanel			p = new JPanel();

	p.setLayout(new GridBagLayout());
	    
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(0, 0, 5, 5);
	gbc.weightx = 0.0;

	p.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20)) ;

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("View Name: "), gbc);

	gbc.gridx = 1;
	gbc.gridwidth = 3;
	gbc.anchor = GridBagConstraints.WEST;
	viewName = new JTextField(16) ;
	viewNameDocument = viewName.getDocument() ;
	// Each document gets its own listener instance, but every instance checks both documents, so
	// typing in either field updates the Create button.
	viewNameDocument.addDocumentListener(new FBJDocumentListener()) ;
	p.add(viewName, gbc) ;

	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("Schema Name: "), gbc);
	gbc.gridx = 1;
	gbc.gridwidth = 3;
	gbc.anchor = GridBagConstraints.WEST;
	p.add(new JLabel(schemaName), gbc);

	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("Check Option: "), gbc);
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.WEST;
	// All three buttons start selected, but a ButtonGroup keeps only the first selected button
	// added, so None ends up the default.
	none = new JRadioButton("None", true) ;
	p.add(none, gbc) ;
	gbc.gridx = 2;
	local = new JRadioButton("Local", true) ;
	p.add(local, gbc) ;
	gbc.gridx = 3;
	cascaded = new JRadioButton("Cascaded", true) ;
	p.add(cascaded, gbc) ;
	ButtonGroup	bg = new ButtonGroup() ;
	bg.add(none) ;
	bg.add(local) ;
	bg.add(cascaded) ;

	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.anchor = GridBagConstraints.WEST;
	p.add(new JLabel("Definition: "), gbc);

	gbc.gridy = 4;
	gbc.gridwidth = 4;
	// The area is 10 rows by 30 columns and spans all four grid columns, so the query text can use
	// the dialog's full width.
	definition = new JTextArea(10, 30) ;
	viewDefinitionDocument = definition.getDocument() ;
	viewDefinitionDocument.addDocumentListener(new FBJDocumentListener()) ;
	p.add(new JScrollPane(definition), gbc);

	return p ;
    }

    private JComponent createControlPanel() {
	JPanel			p = new JPanel() ;

	JButton			b1 = new FBJButton("Cancel", this) ;
	createButton = new FBJButton("Create", this) ;

	p.add(b1) ;
	p.add(createButton) ;

	// initially disable create button
	createButton.setEnabled(false) ;

	return p ;
    }

    class FBJDocumentListener implements DocumentListener {
	public void changedUpdate(DocumentEvent e) {
	    disableIfNotEqual() ;
	}
	public void insertUpdate(DocumentEvent e) {
	    disableIfNotEqual() ;
	}
	public void removeUpdate(DocumentEvent e) {
	    disableIfNotEqual() ;
	}

	/**
	 * Enables Create only when both lengths are above zero. For example, name "v1" with an empty
	 * definition leaves it disabled. Any exception also leaves it disabled.
	 */
	public void disableIfNotEqual() {
	    try {
		if (viewNameDocument.getLength() > 0
		    && viewDefinitionDocument.getLength() > 0)
		    createButton.setEnabled(true) ;
		else
		    createButton.setEnabled(false) ;
	    } catch (Exception e) {
		createButton.setEnabled(false) ;
	    } 

	}
    }

    public void actionPerformed(ActionEvent e) {
	String		cmd = e.getActionCommand() ;

	if (cmd.equals("Cancel")) {
	    hide() ;
	}
	else if (cmd.equals("Create")) {
	    // The clause stays empty when None is selected, so no check option is appended.
	    String		withCheck = "" ;
	    if (local.isSelected()) withCheck = " with local check option" ;
	    else if (cascaded.isSelected()) 
		withCheck = " with cascaded check option" ;

	    // With schema S, name V, definition "select * from t" and Local chosen, this builds:
	    // create view "S"."V" as select * from t with local check option;
	    String	command =
		"create view "
		+ "\"" 
		+ schemaName 
		+ "\"" 
		+ "."
		+ "\"" 
		+ viewName.getText() 
		+ "\" as " 
		+ definition.getText()
		+ withCheck
		+ ";" ;

	    try {
  		connection.executeUpdate(command); 
		// The list is reloaded only after the update succeeds, and the dialog hides only in that
		// case.
		parent.refreshObjectList(schemaName, "Views") ;
		hide() ;
	    } catch (Exception ex) {
		// On failure the dialog stays open with the typed text intact, so the user can edit and
		// retry.
		connection.showErrorDialog(this, ex, 11) ;
	    }
	}
    }

}
