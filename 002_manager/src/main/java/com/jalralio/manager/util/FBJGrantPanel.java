/*
 * Modal dialog that grants chosen privileges on one table or view to one or more database users.
 * Building it reads the user names from information_schema.users. It then lays out the user list,
 * five privilege check boxes that all start checked, and two mutually exclusive grant-option
 * buttons. Pressing Grant makes actionPerformed build one GRANT statement from these widgets and
 * run it on the object's shared connection. It then re-runs the object's privilege query and
 * passes the result to the caller's privilege table. Cancel only hides the dialog.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJSchemaObject;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Panel that defines the grant action for user database object privileges.
 * 
 */

@SuppressWarnings("unchecked")
public class FBJGrantPanel extends JDialog implements ActionListener, FBJConstants {
  private FBJRadioButton withoutGrant;
  private FBJRadioButton withGrant;
  private JCheckBox selectCheckBox;
  private JCheckBox insertCheckBox;
  private JCheckBox updateCheckBox;
  private JCheckBox deleteCheckBox;
  private JCheckBox referencesCheckBox;
  private JList users;
  private FBJButton grantButton;
  /**
   * Taken from the table or view; used for the user lookup, the grant itself and the privilege
   * query that follows it.
   */
  private FBJSharedConnection connection;
  private FBJSchemaObject tableView;
  /**
   * Query whose result set refreshes privilegeTable after a successful grant.
   */
  private String privilegeSQL;
  /**
   * Supplied by the caller; this dialog only hands it a new result set.
   */
  private FBJPrivilegeTable privilegeTable;
  private ResourceBundle strings;
  
  /**
   * Both constructors set connection and privilegeSQL before init, because init builds the user
   * list through getUserNames, which needs connection.
   */
  public FBJGrantPanel(JFrame owner, FBJTableDefinition table, FBJPrivilegeTable pt) {
    super(owner, true);
    connection = table.connection();
    privilegeSQL = table.privilegeSQL();
    init(owner, table, pt);
  }
  
  public FBJGrantPanel(JFrame owner, FBJViewDefinition view, FBJPrivilegeTable pt) {
    super(owner, true);
    connection = view.connection();
    privilegeSQL = view.privilegeSQL();
    init(owner, view, pt);
  }
  
  /**
   * createInputPanel runs before createControlPanel, so grantButton is still null while the user
   * list and its listener are being set up.
   */
  private void init(JFrame owner, FBJSchemaObject tableView, FBJPrivilegeTable pt) {
    strings = FBJManager.resbundle;
    setSize(new Dimension(300, 400));
    setLocationRelativeTo(owner);
    setTitle(strings.getString("grantPanelTitle"));
    this.tableView = tableView;
    privilegeTable = pt;

    getContentPane().add(createInputPanel(), BorderLayout.CENTER);
    getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
    // pack sizes the dialog from the components' preferred sizes; resizing is switched off only
    // after that.
    pack();
    setResizable(false);
  }
  
  /**
   * Returns user names in alphabetical order. On any failure it shows an error dialog with code 13
   * and returns the names read so far, possibly none, so the dialog still opens.
   */
  private Vector getUserNames() {
    Vector users = new Vector();
    String query = "select user_name from information_schema.users left join information_schema.schemata on default_schema = schema_pk order by user_name;";
    try {
      ResultSet rs = connection.executeQuery(query);
      while (rs.next()){
        users.add(rs.getString(1));
      }
    }
    catch (Exception ex) {
      connection.showErrorDialog(this, ex, 13);
    }
    return users;
  }

  private JComponent createInputPanel() {
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridc = new GridBagConstraints();
    gridc.insets = new Insets(0, 0, 2, 2);
    gridc.weightx = 0.0;
    inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
    
    gridc.gridx = 0;
    gridc.gridy = 0;
    gridc.anchor = GridBagConstraints.WEST;
    inputPanel.add(new FBJLabel(strings.getString("grantPanelUsersLabel")), gridc);
    
    gridc.gridx = 0;
    gridc.gridy = 1;
    // The list spans rows 1 and 2 so that the privilege boxes and the grant options can stack
    // beside it in column 1.
    gridc.gridheight = 2;    
    users = new JList(getUserNames());
    users.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The first user is selected before the listener is attached, so no event reaches the listener
    // while grantButton is still null; with an empty list JList ignores this call.
    users.setSelectedIndex(0);
    users.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Only the final event of a drag or shift-click is acted on; Grant is enabled exactly
            // when at least one user is selected.
            if (e.getValueIsAdjusting())
              return;
            if (users.isSelectionEmpty()) {
              grantButton.setEnabled(false);
            }
            else {
              grantButton.setEnabled(true);
            }
          }
        }
      );
    JScrollPane usersScrollPanel = new JScrollPane(users);
    usersScrollPanel.setPreferredSize(new Dimension(150, 200));
    inputPanel.add(usersScrollPanel, gridc);

    // privs
    JPanel privsPanel = new JPanel(new GridBagLayout());
    GridBagConstraints pgridc = new GridBagConstraints();
    pgridc.insets = new Insets(0, 0, 0, 0);
    pgridc.weightx = 0.0;    
    
    pgridc.gridx = 0;
    pgridc.gridy = 0;
    pgridc.anchor = GridBagConstraints.WEST;
    selectCheckBox = new FBJCheckBox(strings.getString("grantPanelSelectCheckBoxLabel"));
    selectCheckBox.setSelected(true);
    privsPanel.add(selectCheckBox, pgridc);
    pgridc.gridy = 1;
    insertCheckBox = new FBJCheckBox(strings.getString("grantPanelInsertCheckBoxLabel"));
    insertCheckBox.setSelected(true);
    privsPanel.add(insertCheckBox, pgridc);
    pgridc.gridy = 2;
    updateCheckBox = new FBJCheckBox(strings.getString("grantPanelUpdateCheckBoxLabel"));
    updateCheckBox.setSelected(true);
    privsPanel.add(updateCheckBox, pgridc);
    pgridc.gridy = 3;
    deleteCheckBox = new FBJCheckBox(strings.getString("grantPanelDeleteCheckBoxLabel"));
    deleteCheckBox.setSelected(true);
    privsPanel.add(deleteCheckBox, pgridc);
    pgridc.gridy = 4;
    referencesCheckBox = new FBJCheckBox(strings.getString("grantPanelReferencesCheckBoxLabel"));
    referencesCheckBox.setSelected(true);
    privsPanel.add(referencesCheckBox, pgridc);
    
    gridc.gridx = 1;
    gridc.gridy = 1;
    // gridc is reused, so the height of 2 set for the user list must be reset here.
    gridc.gridheight = 1;
    gridc.anchor = GridBagConstraints.NORTHWEST;
    inputPanel.add(privsPanel, gridc);
    
    // grant options
    JPanel grantPanel = new JPanel(new GridBagLayout());
    GridBagConstraints ggridc = new GridBagConstraints();
    ggridc.insets = new Insets(0, 0, 2, 2);
    ggridc.weightx = 0.0;    
    
    ggridc.gridx = 0;
    ggridc.gridy = 0;
    ggridc.anchor = GridBagConstraints.WEST;
    withoutGrant = new FBJRadioButton(strings.getString("grantPanelWithoutGrantOption"));
    withoutGrant.setSelected(true);
    grantPanel.add(withoutGrant, ggridc);
    ggridc.gridy = 1;
    withGrant = new FBJRadioButton(strings.getString("grantPanelWithGrantOption"));
    grantPanel.add(withGrant, ggridc);
    
    // The group keeps exactly one of the two options selected; withoutGrant starts selected.
    ButtonGroup group = new ButtonGroup();
    group.add(withoutGrant);
    group.add(withGrant);

    // Putting the radio panel at the south of a BorderLayout wrapper, with a SOUTHWEST anchor,
    // keeps the options at the bottom of row 2 under the privilege boxes.
    JPanel bpanel = new JPanel(new BorderLayout());
    bpanel.add(grantPanel, BorderLayout.SOUTH);
    gridc.gridx = 1;
    gridc.gridy = 2;
    gridc.anchor = GridBagConstraints.SOUTHWEST;
    inputPanel.add(bpanel, gridc);

    return inputPanel;
  }

  private JComponent createControlPanel() {
    JPanel bpanel = new JPanel();
    // actionPerformed dispatches on the action commands "Cancel" and "Grant", which match these
    // button texts.
    FBJButton cancelButton = new FBJButton("Cancel", this);
    grantButton = new FBJButton("Grant", this);
    bpanel.add(cancelButton);
    bpanel.add(grantButton);
    return bpanel;
  }

  /**
   * Builds and runs one statement per Grant press. Example: select and update checked, users u1
   * and u2 selected, with grant option chosen gives: grant select, update on <qualified name> to
   * "u1", "u2" with grant option;
   */
  public void actionPerformed(ActionEvent ae) {
    String action = ae.getActionCommand();
    if (action.equals("Cancel"))
      setVisible(false);
    else if (action.equals("Grant")) {
      String grantOption = "";
      if (withGrant.isSelected())
        grantOption = " with grant option";
      
      // Each privilege after the first is prefixed with ", ", decided by whether the buffer is
      // still empty, so the list never starts or ends with a comma whichever boxes are checked.
      StringBuffer privs = new StringBuffer();
      if (selectCheckBox.isSelected())
        privs.append("select");
      if (insertCheckBox.isSelected()) {
        if (privs.length() == 0)
          privs.append("insert");
        else
          privs.append(", insert");
      }
      if (updateCheckBox.isSelected()) {
        if (privs.length() == 0)
          privs.append("update");
        else
          privs.append(", update");
      }
      if (deleteCheckBox.isSelected()) {
        if (privs.length() == 0)
          privs.append("delete");
        else
          privs.append(", delete");
      }
      if (referencesCheckBox.isSelected()) {
        if (privs.length() == 0)
          privs.append("references");
        else
          privs.append(", references");
      }   

      // Selected users come back in list order, and each is written as a delimited identifier; for
      // example a"b becomes "a""b".
      Object values[] = users.getSelectedValues();
      StringBuffer sql = new StringBuffer();
      sql.append("grant " + privs + " on " + tableView.qualifiedName() + " to ");
      for (int i = 0; i<values.length; i++) {
        // embedded double quotes are doubled so the name stays one delimited identifier
        sql.append("\"" + String.valueOf(values[i]).replace("\"", "\"\"") + "\"");
        // The separator goes after every name except the last.
        if (i < values.length-1)
          sql.append(", ");
      }
      sql.append(grantOption + ";");

      try {
        connection.executeUpdate(sql.toString());
        // Privileges are re-read only after the grant succeeds, and the dialog hides only after
        // the table is refreshed; if either step throws, the dialog stays open with error code 14
        // so the user can try again.
        ResultSet rs = connection.executeQuery(privilegeSQL);
        privilegeTable.refreshData(rs);
        setVisible(false);
      }
      catch (Exception ex) {
        connection.showErrorDialog(this, ex, 14);
      }
    }
  }
}
