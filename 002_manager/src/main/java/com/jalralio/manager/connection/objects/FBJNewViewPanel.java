/*
 * Modal dialog that builds and runs a "create view" statement for one schema. The view name field
 * and the definition pane each carry a document listener. It enables Create only while both are
 * non-empty and, for the definition, reapplies SQL highlighting when that preference is on. Create
 * joins schema, name, body and the chosen check option into one statement, runs it through the
 * shared connection and refreshes the owner's Views list. The dialog also observes the preferences
 * object so it can re-highlight when they change.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

///////////////////////////////////////////////////////////////////////
//
// Class:  FBJNewViewPanel
//
// Description:
//   This is a dialog for creating a new view in a schema.
//   It contains a button panel that has buttons for creating
//   the view and closing the dialog.
//
///////////////////////////////////////////////////////////////////////
public class FBJNewViewPanel extends JDialog implements ActionListener, Observer, FBJConstants {

  // Class variables
  private String schemaName;
  /**
   * Schema objects pane whose Views list is reloaded after a successful create.
   */
  private FBJSchemaObjectsPane parent;
  private FBJConnectionFrame parentFrame;
  private FBJSharedConnection connection;
  private FBJTextPane definition;
  private FBJTextField viewName;
  /**
   * Both documents are kept so the listener can tell which one fired an event and can measure both
   * lengths.
   */
  private Document viewNameDocument;
  private StyledDocument viewDefinitionDocument;
  private FBJRadioButton none, local, cascaded;
  /**
   * Starts disabled; only the document listener turns it on.
   */
  private JButton createButton;

  public FBJNewViewPanel(String schemaName, FBJSchemaObjectsPane parent, FBJConnectionFrame parentFrame, FBJSharedConnection connection) {
    super(parentFrame, true);

    this.parent = parent;
    this.parentFrame = parentFrame;
    this.schemaName = schemaName;
    this.connection = connection;

    setSize(new Dimension(500, 400));
    setLocationRelativeTo(parent);
    String database = connection.getDatabaseName();
    setTitle(database + " on " + connection.getHostName() + " as " + connection.getUserName());

    Container c = this.getContentPane();
    c.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.weighty = 1.0; gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    // The input panel takes all extra space (weights 1, fill BOTH), while the button row below has
    // no weight and keeps its preferred size, centred.
    c.add(createInputPanel(), gbc);

    gbc.weighty = 0.0; gbc.weightx = 0.0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    c.add(createControlPanel(), gbc);

    // Registers with the preferences so that update is called, and re-highlights the definition,
    // whenever they notify observers.
    FBJManager.prefs.addObserver(this);
  }

  private JComponent createInputPanel() {

    JPanel gap = new JPanel();
    gap.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 5, 5);
    gap.setBorder(BorderFactory.createEmptyBorder(10,20,0,20));

    // View name
    gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel("View Name: "), gbc);

    gbc.weightx = 1.0;
    gbc.gridx = 1; gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;
    viewName = new FBJTextField(16);
    viewNameDocument = viewName.getDocument();
    viewNameDocument.addDocumentListener( new FBJDocumentListener() );
    gap.add(viewName, gbc);

    // Schema name
    gbc.weightx = 0.0;
    gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel("Schema Name: "), gbc);
    // The schema label spans three cells so it lines up with the three radio buttons below it.
    gbc.gridx = 1; gbc.gridwidth = 3;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel(schemaName), gbc);

    // Check option
    gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel("Check Option: "), gbc);

    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    none = new FBJRadioButton("None", true);
    gap.add(none, gbc);

    gbc.gridx++;
    local = new FBJRadioButton("Local", true);
    gap.add(local, gbc);

    gbc.gridx++;
    cascaded = new FBJRadioButton("Cascaded", true);
    gap.add(cascaded, gbc);

    // When several buttons added to a ButtonGroup are already selected, the group keeps the first
    // one and clears the rest. If the constructor flag sets selection, this order leaves None as
    // the starting choice.
    ButtonGroup bg = new ButtonGroup();
    bg.add(none); bg.add(local); bg.add(cascaded);

    // View definition
    gbc.gridx = 0; gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel("Definition: "), gbc);

    gbc.gridy = 4; gbc.weighty = 1.0; gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    definition = new FBJTextPane();
    viewDefinitionDocument = definition.getStyledDocument();
    viewDefinitionDocument.addDocumentListener( new FBJDocumentListener() );
    JScrollPane sp = new JScrollPane(definition,
                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    gap.add(sp, gbc);

    return gap;
  }

//
// Create the Cancel and Create button panel
//
  private JComponent createControlPanel() {
    JPanel panel = new JPanel();

    JButton cancel = new FBJButton("Cancel", this);
    createButton = new FBJButton("Create", this);

    panel.add(cancel);
    panel.add(createButton);
    createButton.setEnabled(false);
    return panel;
  }

  // ######################################################################
  // Button Callback
  // ######################################################################
  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();

    if (s.equals("Cancel")) {
      // Cancel only hides the dialog; it is not disposed.
      setVisible(false);
    } else
    if (s.equals("Create")) {
      // Stays empty when None is selected, so no check option clause is appended.
      String optionString = "";

      if ( local.isSelected() )
        optionString = " with local check option";
      else
        if ( cascaded.isSelected() )
          optionString = " with cascaded check option";

      // Example: schema S, name V, definition "select a from t" and Local chosen give create view
      // "S"."V" as select a from t with local check option; the names are double-quoted, so they
      // keep their case exactly as typed.
      String expression = "create view \"" + schemaName + "\".\"" + viewName.getText() + "\" as " +
                              definition.getText() + optionString + ";";
      try {
        // The list refresh and closing run only after executeUpdate returns. On any exception the
        // error dialog (code 11) is shown and this dialog stays open with its input for another
        // try.
        connection.executeUpdate(expression);
        parent.refreshObjectList(schemaName, "Views");
        setVisible(false);
      } catch (Exception ex) {
        connection.showErrorDialog(this, ex , 11);
      }
    }
  }

  /**
   * Re-highlights the whole definition on every preferences notification, whatever setting
   * changed.
   */
  public void update(Observable theChangedObject, Object theArgumentsClass) {
    FBJCommon.applySQLHighlighting( definition );
  }

  /**
   * One instance is attached to each of the two documents. Every event rechecks the Create button,
   * and inserts or removes on the definition also schedule highlighting.
   */
  class FBJDocumentListener implements DocumentListener {

    /**
     * Attribute-only changes arrive here, so only the button state is rechecked and no
     * highlighting is scheduled.
     */
    public void changedUpdate(DocumentEvent e) {
      disableIfNotEqual();
    }

    public void insertUpdate(DocumentEvent e) {
      disableIfNotEqual();

      if ( e.getDocument() == viewDefinitionDocument &&
           FBJManager.prefs.getHighlightSQL() ) {

        // Highlighting is posted to run after this notification has finished, since a document may
        // not be changed from inside its own listener callback.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            FBJCommon.applySQLHighlighting( definition );
          }
        } );
      }
    }

    public void removeUpdate(DocumentEvent e) {
      disableIfNotEqual();

      if ( e.getDocument() == viewDefinitionDocument &&
           FBJManager.prefs.getHighlightSQL() ) {

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            FBJCommon.applySQLHighlighting( definition );
          }
        } );
      }
    }

    /**
     * Enables Create only when both the name and the definition hold at least one character; for
     * example, name "V" with an empty definition leaves it disabled.
     */
    public void disableIfNotEqual() {
      try {
        createButton.setEnabled((viewNameDocument.getLength() > 0) &&
                                (viewDefinitionDocument.getLength() > 0));
      } catch (Exception ex) {
        createButton.setEnabled(false);
      }
    }
  }
}
