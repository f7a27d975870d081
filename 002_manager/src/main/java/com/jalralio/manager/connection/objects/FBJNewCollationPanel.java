/*
 * A modal dialog that takes a collation name and a server-side filename, then runs a CREATE
 * COLLATION statement in one schema through the shared connection. The constructor builds a
 * two-field input grid and a Cancel/Create row. Listeners on both text documents keep Create
 * disabled until each field holds text. Pressing Create builds the SQL, executes it, asks the
 * parent pane to refresh its Collations list on success, and hides the dialog whether or not the
 * statement worked.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

//********************************** FBJNewCollationPanel *************************

/**
 * A dialog for creating a collation from a file stored on the server.
 *
 */

public class FBJNewCollationPanel
    extends JDialog
    implements
 ActionListener,
    FBJConstants
{
// The instance variable create contains the required JButton.
//*****************************************************************
    private JButton create;

// The instance variables collationNameDocument and collationFilenameDocument
// contain the documents of the name and filename text fields.
//*****************************************************************
    private Document collationNameDocument;
    /**
     * Both documents are kept so the listener can compare their lengths directly.
     */
    private Document collationFilenameDocument;

// The instance variable collationName contains the name of the new collation.
//*****************************************************************
    private FBJTextField collationName;
    /**
     * Its text ends up inside the single-quoted argument of external(...).
     */
    private FBJTextField collationFilename;
    /**
     * The new collation is created in this schema, and this schema's Collations list is refreshed
     * afterwards.
     */
    private String schemaName;
    /**
     * Used to position the dialog, and asked to refresh its object list after a successful create.
     */
    private FBJSchemaObjectsPane parent;
    private FBJConnectionFrame parentFrame;
    /**
     * Supplies the names for the title, executes the statement and shows any error.
     */
    private FBJSharedConnection connection;


// Constructor -- return a new FBJNewCollationPanel instance for adding a collation.
//*****************************************************************
    public FBJNewCollationPanel(String schemaName, FBJSchemaObjectsPane parent, FBJConnectionFrame parentFrame, FBJSharedConnection connection)
    {
	// The dialog is modal over the connection frame, so that frame is blocked while it is visible.
	super(parentFrame, true);

	this.parent = parent;
	this.schemaName = schemaName;
	this.connection = connection;

	setSize(new Dimension(300, 400));
	setLocationRelativeTo(parent);

	String dbName = connection.getDatabaseName();
	// With database d, host h and user u, the title reads "d on h as u".
	setTitle(dbName + " on " + connection.getHostName() + " as " + connection.getUserName());

	// The listeners touch the create button, which is only assigned in createControlPanel; both
	// panels are built here before the dialog can be shown, so no edit can reach an unassigned
	// button.
	getContentPane().add(createInputPanel(), BorderLayout.CENTER);
	getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

	// pack resizes the dialog to the preferred size of its panels, replacing the 300x400 set
	// above.
	pack();
	setResizable(false);
    }

// Create and return the input panel.
//*****************************************************************
    private JComponent createInputPanel()
    {
	JPanel pv = new JPanel();

	pv.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	// Leaves 5 pixels below and to the right of each cell.
	c.insets = new Insets(0, 0, 5, 5);
	c.weightx = 0.0;

	pv.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
	// Labels align right so they sit against their fields in column 1.
	c.anchor = GridBagConstraints.EAST;
	FBJLabel databaseLabel = new FBJLabel("Collation Name: ");
	pv.add(databaseLabel, c);

	
	c.gridx = 1;
	c.anchor = GridBagConstraints.WEST;
	collationName = new FBJTextField(24);
	collationNameDocument = collationName.getDocument();
	// Each field gets its own listener instance, but both run the same two-field check.
	collationNameDocument.addDocumentListener(new FBJDocumentListener());
	pv.add(collationName, c);

        c.gridx = 0;
        c.gridy = 1;
	c.anchor = GridBagConstraints.EAST;
	FBJLabel schemaLabel = new FBJLabel("Collation Filename: ");
	pv.add(schemaLabel, c);

	
	c.gridx = 1;
	c.anchor = GridBagConstraints.WEST;
	collationFilename = new FBJTextField(24);
	collationFilenameDocument = collationFilename.getDocument();
	collationFilenameDocument.addDocumentListener(new FBJDocumentListener());
	pv.add(collationFilename, c);

        c.gridx = 0;
        c.gridy = 2;
        // The note spans both columns on row 2.
        c.gridwidth = 2;
	c.anchor = GridBagConstraints.EAST;
	FBJLabel permissionsLabel = new FBJLabel("Collations must be already stored on the server.");
	pv.add(permissionsLabel, c);

	
	return(pv);
    }
    
    
// Create and return the control panel.
//*****************************************************************
    private JComponent createControlPanel()
    {
	JButton cancel;
	JPanel pv;
	
        pv = new JPanel();

	cancel = new FBJButton("Cancel", this);
	create = new FBJButton("Create", this);
	// Disabled at first because both fields start empty.
	create.setEnabled(false);
	pv.add(cancel);
	pv.add(create);
	    
	return(pv);
    }

// Callback for command buttons, below the main panel.
//*****************************************************************
    public void actionPerformed(ActionEvent e)
    {
	String command = e.getActionCommand();
	if(command.equals("Cancel"))
	    setVisible(false);
	else if(command.equals("Create"))
	{
	    // Quotes are doubled so the values stay inside their SQL quotes
	    String n = collationName.getText().replace("\"", "\"\"");
	    // The name my"coll becomes my""coll, and the file o'b.txt becomes o''b.txt.
	    String f = collationFilename.getText().replace("'", "''");
	    
	    // With schema S, name C and file f.txt this gives: create collation "S"."C" for
	    // "information_schema"."sql_text" from external('f.txt');
	    String sql = "create collation \"" + schemaName 
		+ "\".\"" + n
		+ "\" for \"information_schema\".\"sql_text\" from external('" + f + "');";
	    
	    try
	    {
		connection.executeUpdate(sql);
		// This refresh is reached only if executeUpdate returns without throwing.
		parent.refreshObjectList(schemaName, "Collations");
	    }
	    catch(Exception ex)
	    {
		connection.showErrorDialog(this, ex, 6);
	    }
	    
	    // Hidden after both success and failure, so a failed create must be retried from a fresh
	    // dialog.
	    setVisible(false);
	}
    }
    
    /**
     * Re-evaluates whether Create may be pressed after any insert, removal or attribute change in
     * either field.
     */
    class FBJDocumentListener
	implements DocumentListener
    {
	public void changedUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}
	public void insertUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}
	public void removeUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}

	public void disableIfNotEqual()
	{
	    int ncd = collationNameDocument.getLength();
	    int fncd = collationFilenameDocument.getLength();
	    try
	    {
		// A name "a" with an empty filename gives lengths 1 and 0, so Create stays disabled.
		create.setEnabled((ncd > 0) && (fncd > 0));
	    }
	    catch(Exception e)
	    {
		create.setEnabled(false);
	    }
	}
    } // class FBJDocumentListener
}
