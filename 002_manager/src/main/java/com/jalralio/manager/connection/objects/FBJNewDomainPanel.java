/*
 * Builds and runs a modal dialog that collects a new domain definition (fixed schema, name, data
 * type, width, precision, scale and default) and sends it as a `create domain` statement over the
 * shared connection. The dialog listens to its own combo box and buttons, so every action is
 * dispatched by action command in `actionPerformed`. A type change enables or disables the size
 * fields according to what the selected `FBJDataType` supports. A document listener on the name
 * field keeps Create disabled while the name is empty. Create builds the SQL from whichever size
 * fields are enabled, executes it, refreshes the parent pane's Domains list and hides the dialog;
 * a failure shows an error dialog and leaves the input in place.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJFormattedTextField;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Registered as the `ActionListener` of the data type combo box and of both buttons, so one
 * handler serves type changes, Cancel and Create, told apart by their action command strings.
 */
public class FBJNewDomainPanel extends JDialog implements ActionListener, FBJConstants {
    private JButton create;

    /**
     * Kept in a field so the inner listener can read the name's length directly on every edit.
     */
    private Document domainNameDocument;

    private FBJTextField domainName;
    private FBJTextField defaultValue;
    private FBJFormattedTextField width;
    private FBJFormattedTextField precision;
    private FBJFormattedTextField scale;
    private JComboBox dataTypes;
    private String schemaName;
    private FBJSchemaObjectsPane parent;
    private FBJConnectionFrame parentFrame;
    private FBJSharedConnection connection;
    private ResultSet rs;

    public FBJNewDomainPanel(String schemaName,
                             FBJSchemaObjectsPane parent,
                             FBJConnectionFrame parentFrame,
                             FBJSharedConnection connection) {
        // Modal, so `setVisible(true)` blocks the caller until Cancel or a successful Create hides
        // the dialog.
        super(parentFrame, true);
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.schemaName = schemaName;
        this.connection = connection;

        setSize(new Dimension(300, 400));
        setLocationRelativeTo(parent);

        String databaseName = connection.getDatabaseName();
        setTitle(databaseName + " on " + connection.getHostName() +
                " as " + connection.getUserName());

        // The input panel is built first: its combo box setup touches only the size fields, while
        // `create` is assigned in the control panel and is needed only once the name field is
        // edited.
        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

        // `pack` sizes the dialog to its components' preferred sizes, replacing the 300x400 set
        // above.
        pack();
        setResizable(false);
    }

    private JComponent createInputPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints inputConstraints = new GridBagConstraints();
        inputConstraints.insets = new Insets(0, 0, 5, 5);
        inputConstraints.weightx = 0;

        // set the border
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        // create the schema specific items
        inputConstraints.gridx = 0;
        inputConstraints.gridy = 0;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Schema Name: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        panel.add(new FBJLabel(schemaName), inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 1;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Domain Name: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        domainName = new FBJTextField(24);
        domainNameDocument = domainName.getDocument();
        // Each insert or removal in the name field re-evaluates whether Create may be enabled.
        domainNameDocument.addDocumentListener(new FBJDocumentListener());
        panel.add(domainName, inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 2;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Data Type: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        // The combo box's action events reach `actionPerformed` as "comboBoxChanged", which drives
        // the size fields' state.
        dataTypes = new FBJReadOnlyComboBox(FBJDataType.dataTypes());
        dataTypes.setRenderer(new MyComboBoxRenderer());
        dataTypes.addActionListener(this);
        panel.add(dataTypes, inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 3;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Width: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        // Grouping is off because the field text is copied verbatim into the SQL; for example,
        // 1000 must appear as "1000", not with a grouping separator.
        width = new FBJFormattedTextField(ungroupedIntegerFormat());
        width.setColumns(6);
        panel.add(width, inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 4;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Precision: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        precision = new FBJFormattedTextField(ungroupedIntegerFormat());
        precision.setColumns(6);
        panel.add(precision, inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 5;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Scale: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        scale = new FBJFormattedTextField(NumberFormat.getIntegerInstance());
        scale.setColumns(6);
        panel.add(scale, inputConstraints);

        inputConstraints.gridx = 0;
        inputConstraints.gridy = 6;
        inputConstraints.anchor = GridBagConstraints.EAST;
        panel.add(new FBJLabel("Default: "), inputConstraints);
        inputConstraints.gridx = 1;
        inputConstraints.anchor = GridBagConstraints.WEST;
        defaultValue = new FBJTextField(24);
        panel.add(defaultValue, inputConstraints);

        // Placed after the width, precision and scale fields exist, since the resulting combo box
        // event reaches `actionPerformed`, which sets their enabled state and text for the first
        // type.
        dataTypes.setSelectedIndex(0);
        return panel;
    }

    /**
     * Returns a fresh integer-only format with grouping switched off, so that for example 25000 is
     * shown and read back as "25000".
     */
    private static NumberFormat ungroupedIntegerFormat() {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        return format;
    }

    private JComponent createControlPanel() {
        JPanel panel = new JPanel();
        FBJButton cancel = new FBJButton("Cancel", this);
        create = new FBJButton("Create", this);
        // Starts disabled because the name is empty; `FBJDocumentListener` enables it once the
        // name has at least one character.
        create.setEnabled(false);
        panel.add(cancel);
        panel.add(create);

        return panel;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // "comboBoxChanged" is the action command `JComboBox` sends when its selection is set.
        if (command.equals("comboBoxChanged")) {
            FBJDataType selectedType = (FBJDataType) dataTypes.getSelectedItem();
            if (selectedType != null) {
                // Supported fields are cleared for fresh input, and unsupported ones are disabled
                // and show "N/A". Only `isEnabled` decides which field text the Create branch
                // uses.
                if (selectedType.supportsWidth()) {
                    width.setEnabled(true);
                    width.setText("");
                } else {
                    width.setEnabled(false);
                    width.setText("N/A");
                }

                if (selectedType.supportsPrecision()) {
                    precision.setEnabled(true);
                    precision.setText("");
                } else {
                    precision.setEnabled(false);
                    precision.setText("N/A");
                }

                if (selectedType.supportsScale()) {
                    scale.setEnabled(true);
                    scale.setText("");
                } else {
                    scale.setEnabled(false);
                    scale.setText("N/A");
                }
            }
        } else if (command.equals("Cancel")) {
            // Cancel only hides the dialog; no SQL is sent.
            this.setVisible(false);
        } else if (command.equals("Create")) {
            String newDomainName = domainName.getText();
            FBJDataType domainType = (FBJDataType) dataTypes.getSelectedItem();
            String defaultValueText = defaultValue.getText();


            // build the sql dynamically; embedded quotes in identifiers are doubled
            StringBuffer buffer = new StringBuffer();
            // Schema and domain names are double-quoted, with inner quotes doubled: a name `a"b`
            // becomes `"a""b"`. The type's `name()` is appended unquoted.
            buffer.append("create domain \"" + schemaName.replace("\"", "\"\"") + "\".\"" +
                    newDomainName.replace("\"", "\"\"") + "\" " + domainType.name());
            // At most one size clause is added, checked in this order: width alone, then precision
            // with optional scale when scale is enabled, then precision alone. An empty field adds
            // nothing, so a width of 40 gives "(40)" and an empty width gives no parentheses.
            if (width.isEnabled()) {
                String widthValue = width.getText();
                if (widthValue.length() > 0)
                    buffer.append("(" + widthValue + ")");
            } else if (scale.isEnabled()) {
                String precisionValue = precision.getText();
                String scaleValue = scale.getText();
                // Precision 10 with scale 2 gives "(10,2)", and precision 10 with empty scale
                // gives "(10)". An empty precision adds no clause, even if a scale was typed.
                if (precisionValue.length() > 0) {
                    buffer.append("(" + precisionValue);
                    if (scaleValue.length() > 0) {
                        buffer.append("," + scaleValue + ")");
                    } else {
                        buffer.append(")");
                    }
                }
            } else if (precision.isEnabled()) {
                String precisionValue = precision.getText();
                if (precisionValue.length() > 0)
                    buffer.append("(" + precisionValue + ")");
            }
            // The default text is appended exactly as typed, so a string default must carry its
            // own quotes. For example, name PRICE in schema S, precision 10, scale 2 and default 0
            // give `create domain "S"."PRICE" <type name>(10,2) default 0;`.
            if (defaultValueText.length() > 0) {
                buffer.append(" default " + defaultValueText + ";");
            } else {
                buffer.append(";");
            }

            // try to execute the query
            try {
                // The list refresh and hiding happen only after the update succeeds; on an
                // exception the error dialog is shown and the dialog stays open with its input
                // intact.
                connection.executeUpdate(buffer.toString());
                parent.refreshObjectList(schemaName, "Domains");
                setVisible(false);
            } catch (Exception exception) {
                connection.showErrorDialog(this, exception, 7);
            }
        }
    }

    /**
     * Every kind of document change recomputes Create's enabled state from the current name
     * length.
     */
    class FBJDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent event) {
            disableIfNotEqual();
        }

        public void insertUpdate(DocumentEvent event) {
            disableIfNotEqual();
        }

        public void removeUpdate(DocumentEvent event) {
            disableIfNotEqual();
        }

        public void disableIfNotEqual() {
            try {
                // Any non-empty name enables Create, including one made only of spaces. Any
                // exception disables it.
                create.setEnabled(domainNameDocument.getLength() > 0);
            } catch (Exception exception) {
                create.setEnabled(false);
            }
        }
    }

    /**
     * Shows each data type by its `name()`, the same text the Create branch writes into the SQL.
     */
    public class MyComboBoxRenderer extends FBJComboBoxRenderer implements ListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {

            // The superclass call applies the usual selection and focus styling before the text is
            // replaced.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Assumes every item in the combo box is an `FBJDataType`, matching the list passed in
            // from `FBJDataType.dataTypes()`.
            FBJDataType type = (FBJDataType) value;
            setText(type.name());

            return this;
        }
    }
}
