/*
 * A modal dialog that collects a domain definition for one schema and creates it with a single
 * CREATE DOMAIN statement on the shared connection. The constructor builds a title from the
 * connection details, then the input panel and the Cancel/Create button row. Choosing a data type
 * enables or disables the width, precision and scale fields. A listener on the name field allows
 * Create only while the name is not empty. On success the schema objects pane reloads its Domains
 * list and the dialog hides; on failure the connection shows its error dialog and the form keeps
 * its values.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJNewDomainPanel extends JDialog implements ActionListener, FBJConstants {
    private JButton create;
    private Document domainNameDocument;
    private JTextField domainName;
    private JTextField defaultValue;
    private JFormattedTextField width;
    private JFormattedTextField precision;
    private JFormattedTextField scale;
    private JComboBox dataTypes;
    private String schemaName;
    private FBJSchemaObjectsPane parent;
    private FBJConnectionFrame parentFrame;
    private FBJSharedConnection connection;
    private ResultSet rs;

    public FBJNewDomainPanel(String schemaName, FBJSchemaObjectsPane parentSchemaObjectsPane, FBJConnectionFrame parentFrame, FBJSharedConnection parentConnection) {
        // The dialog is modal on the connection frame, so showing it blocks input to that frame
        // until it is hidden.
        super(parentFrame, true);
	this.parent = parentSchemaObjectsPane;
	this.parentFrame = parentFrame;
	this.schemaName = schemaName;
        this.connection = parentConnection;
        // pack() at the end recomputes the size from the components, so this size mainly affects
        // the position set on the next line.
        this.setSize(new Dimension(300, 400));
        this.setLocationRelativeTo(parentSchemaObjectsPane);
        String databaseName = parentConnection.getDatabaseName();
        String hostName = parentConnection.getHostName();
        String userName = parentConnection.getUserName();
	// The title reads as "database on host as user".
	StringBuffer buf = new StringBuffer();
	buf.append(databaseName);
	buf.append(" on ");
	buf.append(hostName);
	buf.append(" as ");
	buf.append(userName);
        this.setTitle(buf.toString());
        // JDialog content panes use BorderLayout, so these strings are its CENTER and SOUTH
        // constraints.
        this.getContentPane().add(this.createInputPanel(), "Center");
        this.getContentPane().add(this.createControlPanel(), "South");
        this.pack();
        this.setResizable(false);
    }

    private JComponent createInputPanel() {
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.weightx = 0.0;
        inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Anchor 13 is GridBagConstraints.EAST and 17 is WEST, so labels sit right-aligned against
        // left-aligned fields in the second column.
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Schema Name: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        inputPanel.add(new JLabel(this.schemaName), gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Domain Name: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        this.domainName = new JTextField(24);
        // The document is kept in a field because the listener reads its length to decide whether
        // Create is enabled.
        this.domainNameDocument = this.domainName.getDocument();
        this.domainNameDocument.addDocumentListener(new FBJDocumentListener());
        inputPanel.add(this.domainName, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Data Type: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        this.dataTypes = new JComboBox<>(FBJDataType.dataTypes());
        this.dataTypes.setRenderer(new MyComboBoxRenderer(this));
        // A JComboBox fires the action command "comboBoxChanged", which actionPerformed uses to
        // refresh the size fields.
        this.dataTypes.addActionListener(this);
        inputPanel.add(this.dataTypes, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Width: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        NumberFormat widthFormat = NumberFormat.getIntegerInstance();
        // With grouping off, 1000 is shown as "1000" rather than "1,000", and the text is pasted
        // into the SQL as typed.
        widthFormat.setGroupingUsed(false);
        this.width = new JFormattedTextField(widthFormat);
        this.width.setColumns(6);
        inputPanel.add(this.width, gbc);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Precision: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        this.precision = new JFormattedTextField(NumberFormat.getIntegerInstance());
        this.precision.setColumns(6);
        inputPanel.add(this.precision, gbc);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Scale: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        this.scale = new JFormattedTextField(NumberFormat.getIntegerInstance());
        this.scale.setColumns(6);
        inputPanel.add(this.scale, gbc);
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.anchor = 13;
        inputPanel.add(new JLabel("Default: "), gbc);
        gbc.gridx = 1;
        gbc.anchor = 17;
        this.defaultValue = new JTextField(24);
        inputPanel.add(this.defaultValue, gbc);
        // Selecting the first type fires the combo's action event, so actionPerformed sets the
        // starting state of the size fields. It must stay after those fields are created, or that
        // handler would hit null fields.
        this.dataTypes.setSelectedIndex(0);
        return inputPanel;
    }

    private JComponent createControlPanel() {
        JPanel controlPanel = new JPanel();
        FBJButton cancel = new FBJButton("Cancel", this);
        this.create = new FBJButton("Create", this);
        // Create stays disabled until the name document gets its first character.
        this.create.setEnabled(false);
        controlPanel.add(cancel);
        controlPanel.add(this.create);
        return controlPanel;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Each type change clears every size field the new type supports, and puts "N/A" into
        // disabled ones so they are not read when the SQL is built.
        if (command.equals("comboBoxChanged")) {
            FBJDataType dataType = (FBJDataType)this.dataTypes.getSelectedItem();
            if (dataType != null) {
                if (dataType.supportsWidth()) {
                    this.width.setEnabled(true);
                    this.width.setText("");
                } else {
                    this.width.setEnabled(false);
                    this.width.setText("N/A");
                }
                if (dataType.supportsPrecision()) {
                    this.precision.setEnabled(true);
                    this.precision.setText("");
                } else {
                    this.precision.setEnabled(false);
                    this.precision.setText("N/A");
                }
                if (dataType.supportsScale()) {
                    this.scale.setEnabled(true);
                    this.scale.setText("");
                } else {
                    this.scale.setEnabled(false);
                    this.scale.setText("N/A");
                }
            }
        } else if (command.equals("Cancel")) {
            // Cancel only hides the dialog; nothing is sent to the database.
            this.hide();
        }
        else if (command.equals("Create")) {
	    String name = this.domainName.getText();
	    FBJDataType dataType = (FBJDataType)this.dataTypes.getSelectedItem();
	    String defaultvalue = this.defaultValue.getText();
	    // For schema S, name D, a type whose name() is NUMERIC, precision 10, scale 2 and default
	    // 0, the statement becomes: create domain "S"."D" NUMERIC(10,2) default 0;
	    StringBuffer sql = new StringBuffer();
	    sql.append("create domain \"");
	    sql.append(schemaName);
	    sql.append("\".\"");
	    sql.append(name);
	    sql.append("\" ");
	    sql.append(dataType.name());
	    // Branches are tried in order: width alone, then precision with optional scale, then
	    // precision alone, so a type that enables width never gets precision or scale appended.
	    if (this.width.isEnabled()) {
		String wc = this.width.getText();
		if (wc.length() > 0)
		    sql.append("(" + wc + ")");
	    } else if (this.scale.isEnabled()) {
		String pc = this.precision.getText();
		String sc = this.scale.getText();
		// With an empty precision nothing is appended, so a scale typed on its own is dropped.
		if (pc.length() > 0) {
		    sql.append("(" + pc);
		    if (sc.length() > 0)
			sql.append("," + sc + ")");
		    else
			sql.append(")");
		}
	    }
	    else if (this.precision.isEnabled()) {
		String pc = this.precision.getText();
		if (pc.length() > 0) 
		    sql.append("(" + pc + ")");
	    }
	    // The default text is appended exactly as typed, so a string default must include its own
	    // quotes.
	    if (defaultvalue.length() > 0)
		sql.append(" default " + defaultvalue + ";");
	    else
		sql.append(";");
	    try {
		// The dialog hides and the Domains list refreshes only after the update succeeds. Any
		// exception leaves the dialog open with its inputs so the user can correct them.
		this.connection.executeUpdate(sql.toString());
		this.parent.refreshObjectList(this.schemaName, "Domains");
		this.hide();
	    } catch (Exception se) {
		this.connection.showErrorDialog(this, se, 7);
	    }
        }
    }

    /**
     * All three document events share one check, so typing, deleting and attribute changes all
     * re-evaluate the Create button.
     */
    class FBJDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        public void insertUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        public void removeUpdate(DocumentEvent e) {
            this.disableIfNotEqual();
        }

        public void disableIfNotEqual() {
            try {
                // Any character counts, so a name made only of spaces still enables Create. If
                // reading the length throws, the button is disabled.
                FBJNewDomainPanel.this.create.setEnabled(FBJNewDomainPanel.this.domainNameDocument.getLength() > 0);
            }
            catch (Exception e) {
                FBJNewDomainPanel.this.create.setEnabled(false);
            }
        }
    }

    /**
     * Entries in the type combo are shown by their name() rather than by toString().
     */
    public static class MyComboBoxRenderer extends FBJComboBoxRenderer implements ListCellRenderer {
        private final FBJNewDomainPanel owner;

        public MyComboBoxRenderer(FBJNewDomainPanel o) {
            this.owner = o;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The base renderer sets up the cell for this index and selection state first; only
            // the text is replaced afterwards.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            FBJDataType type = (FBJDataType)value;
            this.setText(type.name());
            return this;
        }
    }
}
