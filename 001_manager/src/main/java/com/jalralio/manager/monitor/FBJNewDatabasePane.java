/*
 * Runs a modal dialog that collects a host and a database name, creates that database with
 * command-line style flags, and records the result. Check boxes write flags into the shared
 * options array through an item listener. The Create button stays disabled until the name field
 * has text. The Advanced button adds or removes two extra option panes. On Create, the flags and
 * the startup pane's text are joined and passed to the database entry; preferences and the monitor
 * table are updated only if creation does not throw.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJStartupOptionsPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJNewDatabasePane extends JDialog implements ActionListener, FBJConstants {

    private int WIDTH = 350;
    /**
     * HEIGHT_MIN fits the basic form, and HEIGHT_MAX makes room for the two panes that Advanced
     * inserts.
     */
    private int HEIGHT_MIN = 175;
    private int HEIGHT_MAX = 445;

    private JComponent createOptionPane;
    private JComponent startupOptionPane;
    private JComponent contentPane;
    private JButton createButton;
    private JCheckBox autostart;
    private JComboBox hostValue;
    private JTextField databaseValue;
    private Document databaseDocument;
    private ItemListener itemListener;

    private FBJMonitorTable table;

    /**
     * Slot 0 is set by Create Unconditionally and slot 1 by Row Level Privileges; the other slots
     * stay null and are skipped when the option string is built.
     */
    private String[] options = new String[10];
    
    /**
     * Fallback host list used when preferences hold no registered hosts.
     */
    String[] hostNames = {"localhost"};

    public FBJNewDatabasePane(JFrame parent, FBJMonitorTable table) {

	super(parent, true);
	setTitle("New Database");

	setResizable(false);
	setSize(new Dimension(WIDTH,HEIGHT_MIN));
	setLocationRelativeTo(parent);

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	itemListener = new FBJItemListener();

	this.table = table;

	contentPane = new JPanel();
	contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

	// Both optional panes are built once and kept while hidden, so check box choices survive
	// toggling between Advanced and Default.
	startupOptionPane = new FBJStartupOptionsPane();
	createOptionPane = setCreateOptionsPane();

	// The order of these adds fixes the child indices (input 0, autostart 1, buttons 2) that the
	// Advanced branch inserts relative to.
	contentPane.add(getInputPane());
	contentPane.add(getAutoStartOptionPane());
	contentPane.add(getButtonPane());

	getContentPane().add(contentPane);

	// The dialog is modal, so show blocks here until the dialog is disposed.
	show();

    }

    private JComponent getInputPane() {

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	JPanel inputPane = new JPanel(gridbag);

	Vector hosts = FBJManager.prefs.getRegisteredHostNames();

	// A null or empty host list falls back to hostNames, so the combo box always has an item at
	// index 0.
	if (hosts == null || hosts.size() == 0) 
	    hostValue = new JComboBox(hostNames);
	else
	    hostValue = new JComboBox(hosts);


	hostValue.setSelectedIndex(0);
	// Because the box is editable, the user can type an unregistered host, and getSelectedItem
	// then returns the typed String.
	hostValue.setEditable(true);
	hostValue.setRenderer(new FBJComboBoxRenderer());

	databaseValue = new JTextField(15);

	databaseDocument = databaseValue.getDocument();
	databaseDocument.addDocumentListener(new FBJDocumentListener());

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0,0,5,5);
        c.anchor = c.EAST;
        c.fill = c.NONE;

        add(inputPane,new JLabel("Host Name:"),gridbag,c);

        c.gridx = 1;
        c.anchor = c.WEST;

        add(inputPane,hostValue,gridbag,c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = c.EAST;

        add(inputPane,new JLabel("Database Name:"),gridbag,c);

        c.gridx = 1;
        c.anchor = c.WEST;
	// Only the database field stretches to fill its grid cell.
	c.fill = c.HORIZONTAL;

        add(inputPane,databaseValue,gridbag,c);
	
	return inputPane;

    }

    private JComponent setCreateOptionsPane() {

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	
	JPanel inputPane = new JPanel(gridbag);
	
	inputPane.setBorder(BorderFactory.createTitledBorder("Create Options"));

	FBJCheckBox rowLevelPrivileges = new FBJCheckBox("Row Level Privileges", itemListener);
	FBJCheckBox createUnconditionally = new FBJCheckBox("Create Unconditionally", itemListener);

        c.gridx = 0;
        c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
        c.insets = new Insets(0,0,8,5);
        c.anchor = c.EAST;
        c.fill = c.NONE;

        add(inputPane,createUnconditionally,gridbag,c);

        c.gridx = 1;

        add(inputPane,rowLevelPrivileges,gridbag,c);

	return inputPane;
    }

    private JComponent getAutoStartOptionPane() {

	JPanel autoStartOptionPane = new JPanel();
	autostart = new JCheckBox("Start database when computer starts", true);
	autostart.addItemListener(itemListener);
	autoStartOptionPane.add(autostart);
	
	return autoStartOptionPane;
    }

    private JComponent getButtonPane() {

	FBJButton advanced = new FBJButton("Advanced", this);
	FBJButton cancel = new FBJButton("Cancel", this);

	createButton = new FBJButton("Create", this);
	// Stays disabled until the document listener sees a non-empty name.
	createButton.setEnabled(false);

	JPanel buttonPane = new JPanel();

	buttonPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

	buttonPane.add(advanced);
	buttonPane.add(Box.createHorizontalGlue());
	buttonPane.add(cancel);
	buttonPane.add(Box.createHorizontalStrut(5));
	buttonPane.add(createButton);

	return buttonPane;

    }

    /**
     * Applies the constraints before adding, because GridBagLayout keeps its own copy of each
     * component's constraints.
     */
    private void add(JComponent gridbagPane, JComponent c, GridBagLayout gridbag, GridBagConstraints constraints) {
        gridbag.setConstraints(c,constraints);
        gridbagPane.add(c);
    }

    public void actionPerformed(ActionEvent e) {

        String action = e.getActionCommand();

	// A single button toggles both ways by swapping its label and action command, so the next
	// click takes the other branch.
	if (action.equals("Advanced")) {
	    
	    setSize(new Dimension(WIDTH,HEIGHT_MAX));
	    // Indices 1 and 2 place the panes after the input pane and before the autostart pane,
	    // which shifts to index 3.
	    contentPane.add(createOptionPane, 1);
	    contentPane.add(startupOptionPane, 2);
	    validate();

	    JButton b = (JButton) e.getSource();
	    b.setText("Default");
	    b.setActionCommand("Default");
	    
	} else if (action.equals("Default")) {

	    setSize(new Dimension(WIDTH,HEIGHT_MIN));
	    contentPane.remove(createOptionPane);
	    contentPane.remove(startupOptionPane);
	    validate();

	    JButton b = (JButton) e.getSource();
	    b.setText("Advanced");
	    b.setActionCommand("Advanced");

	} else if (action.equals("Cancel")) {

	    dispose();
	    
	} else if (action.equals("Create")) {
	    
	    FBJDatabaseEntry dbData;
	    
	    StringBuffer optionString = new StringBuffer(64);

	    // Each set flag is followed by a space; with both boxes checked this gives "-create
	    // -rlpriv " and then the startup pane's text.
	    for (int i = 0; i < options.length; i++) {
		if (options[i] != null) {
		    optionString.append(options[i]);
		    optionString.append(" ");
		}
	    }

	    // Appended even if the Advanced panes were never shown.
	    optionString.append(startupOptionPane.toString());

	    System.out.println(optionString.toString());

	    dbData = new FBJDatabaseEntry(((String)hostValue.getSelectedItem()), databaseValue.getText(),false);

	    try {
		dbData.createDatabase(optionString.toString());
	    } catch (Exception ex) {
		new FBJErrorDialog(this, ex.getMessage(), 0);
		dispose();
		return;
	    }
	    
	    // The host and database are recorded only after creation succeeds, and the entry is then
	    // shown in the monitor table.
	    FBJManager.prefs.addRegisteredHostName((String)hostValue.getSelectedItem());
	    FBJManager.prefs.addMonitoredDatabase(databaseValue.getText(),(String)hostValue.getSelectedItem());

	    table.addElement (dbData);

	    dispose();
	}

    }

    class FBJItemListener implements ItemListener {

	public void itemStateChanged(ItemEvent e) {

	    // Options are keyed on the button's label text, which must match the labels given in
	    // setCreateOptionsPane.
	    String key = ((AbstractButton)e.getItemSelectable()).getText();

	    if (key == "Create Unconditionally") {
		// Unchecking resets the slot to null, so the flag is dropped from the next Create.
		options[0] = e.getStateChange() == ItemEvent.SELECTED ? "-create" : null;
	    } else if (key == "Row Level Privileges") {
		options[1] = e.getStateChange() == ItemEvent.SELECTED ? "-rlpriv" : null;
	    } else if (key == "0") {
		System.out.println("autostart");
	    }
	    
	}
    }

    class FBJDocumentListener implements DocumentListener {
	
	public void changedUpdate(DocumentEvent e) {
	    disableIfEmpty();
	}
	
	public void insertUpdate(DocumentEvent e) {
	    disableIfEmpty();
	}
	
	public void removeUpdate(DocumentEvent e) {
	    disableIfEmpty();
	}
	
	/**
	 * All three document callbacks route here. The button is enabled for any non-empty text, so a
	 * name of two spaces (length 2) also enables it.
	 */
	public void disableIfEmpty() {
	    createButton.setEnabled(databaseDocument.getLength() > 0);
	}
    }
}
