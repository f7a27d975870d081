/*
 * Builds a modal dialog in which the user edits a CREATE FUNCTION statement for one schema and
 * runs it on the shared connection. The constructor lays out a text pane seeded with a template
 * above a Cancel/Create button row, and registers the dialog as an observer of the global
 * preferences. An inner document listener re-applies SQL highlighting after each insert or removal
 * while the highlighting preference is on, and update() re-applies it whenever preferences change.
 * Create sends the whole text as one update, asks the parent schema pane to reload its function
 * list and hides the dialog; on failure the dialog stays open behind an error dialog.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledDocument;

/**
 Panel for creating an internal function
*/
public class FBJNewFunctionPanel extends JDialog implements ActionListener, Observer, FBJConstants {
	/**
	 * Schema the function is created in; it fills the quoted schema name in the template and
	 * selects which schema the parent pane refreshes.
	 */
	private String 		schemaName;
	private FBJSchemaObjectsPane	parent;
	private FBJConnectionFrame	parentFrame;
	private FBJSharedConnection 	connection;
	
	private FBJTextPane definition;
	private StyledDocument definitionDocument;
		
public FBJNewFunctionPanel(String schemaName, FBJSchemaObjectsPane parent, FBJConnectionFrame parentFrame, FBJSharedConnection connection) {
	// Passing true makes the dialog modal over the connection frame.
	super(parentFrame, true);
	
	this.parent = parent;
	this.parentFrame = parentFrame;
	this.schemaName = schemaName;
	this.connection = connection;
	
	setSize(new Dimension(500, 400));
	setLocationRelativeTo(parent);
	
	String databaseName = connection.getDatabaseName();
	setTitle(databaseName+" on "+connection.getHostName()+" as "+connection.getUserName());

	Container pane = getContentPane();
	pane.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
		
	// data entry area
	c.weighty = 1.0;
	c.weightx = 1.0;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.BOTH;
	// The input area takes all extra width and height, so the definition text pane grows with the
	// dialog.
	pane.add(createInputPanel(), c);

	// controls
	c.weighty = 0.0;
	c.weightx = 0.0;
	c.gridy = 1;
	c.anchor = GridBagConstraints.CENTER;
	c.fill = GridBagConstraints.NONE;
	// Zero weights and no fill keep the button row at its preferred size, centred under the input
	// area.
	pane.add(createControlPanel(), c);
	
	// observe preferences
	FBJManager.prefs.addObserver(this);
}
private JComponent createInputPanel() {
	JPanel pane = new JPanel();
	pane.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(0, 0, 5, 5);
	c.weightx = 0.0;
	pane.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
	
	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.WEST;
	pane.add(new FBJLabel("Schema Name: "), c);
	
	c.gridx = 1;
	pane.add(new FBJLabel(schemaName), c);
	
	c.gridx = 0;
	c.gridy = 1;
	pane.add(new FBJLabel("Definition: "), c);
	
	c.gridy = 2;
	c.gridwidth = 2;
	c.weighty = 1.0;
	c.weightx = 1.0;
	// The later REMAINDER setting overrides the width of 2, so the scrolling text pane spans both
	// the label and value columns.
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	c.fill = GridBagConstraints.BOTH;

	definition = new FBJTextPane();
	definitionDocument = definition.getStyledDocument();
	// The listener is attached before setText, so inserting the template fires an insert event and
	// the template is highlighted as soon as the dialog opens.
	definitionDocument.addDocumentListener(new FBJDocumentListener());
	definition.setText("CREATE FUNCTION \""+schemaName+"\".\"MY_FUNCTION\" () RETURNS INT\nBEGIN\n\nEND");

	pane.add(new JScrollPane(definition, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), c);

	return pane;
}
private JComponent createControlPanel() {
	JPanel panel = new JPanel();

	FBJButton b1 = new FBJButton("Cancel", this);
	FBJButton b2 = new FBJButton("Create", this);

	panel.add(b1);
	panel.add(b2);

	return panel;
}
/**
 Listen for panel interaction
*/
public void actionPerformed(ActionEvent e) {
	String label = e.getActionCommand();

	if(label.equals("Cancel")) {
		// Cancel hides the dialog without running any SQL.
		setVisible(false);
	} else if(label.equals("Create")) {
		String sqlCommand = definition.getText();
		
		try {
			// The editor text is sent unchanged as a single statement; the list refresh and hide
			// run only if it succeeds, so after an error the user keeps the text to correct it.
			connection.executeUpdate(sqlCommand);
			parent.refreshObjectList(this.schemaName, "Functions");
			setVisible(false);
		} catch(Exception ex) {
			connection.showErrorDialog(this, ex, 8);
		}
	}
}
/**
 Update SQL highlighting when preferences change
*/
public void update(Observable o, Object arg) {
	// Runs on every preference change, without checking the highlighting flag that the document
	// listener checks.
	FBJCommon.applySQLHighlighting(definition);
}
class FBJDocumentListener implements DocumentListener {
	public void changedUpdate(DocumentEvent e) {
		// attributes ignored
	}
	public void insertUpdate(DocumentEvent e) {
		if(FBJManager.prefs.getHighlightSQL()) {
			// Highlighting is deferred with invokeLater because a Swing document rejects being
			// modified from inside its own listener notification.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FBJCommon.applySQLHighlighting(definition);

				}
			});
		}
	}
	public void removeUpdate(DocumentEvent e) {
		if(FBJManager.prefs.getHighlightSQL()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FBJCommon.applySQLHighlighting(definition);
				}
			});
		}
	}
}
}
