/*
 * Modal dialog that switches a table between the preserve-space and preserve-time index modes. The
 * constructor preselects the radio button matching the table's current mode and then shows the
 * dialog. Because it is modal, the constructor blocks until the dialog is closed. "Set Index Mode"
 * runs an alter table statement through the table's connection, and the dialog is disposed
 * afterwards whatever the result.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FBJSetIndexModePanel extends JDialog implements ActionListener, FBJConstants {

  private FBJTableDefinition tableDefinition;
  private FBJSharedConnection connection;
  private ResourceBundle strings = FBJManager.resbundle;
  private ButtonGroup bgIndexMode;

  public FBJSetIndexModePanel(JFrame parent, FBJTableDefinition td) {
    super(parent, true);

    setSize(new Dimension(300, 200));
    setLocationRelativeTo(parent);
    setResizable(false);
    setTitle( strings.getString("setIndexMode") );

    tableDefinition = td;
    // Statements run on the connection held by the table definition.
    connection = td.connection();

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    JPanel p1 = new JPanel(gbl);
    p1.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

    gbc.anchor = GridBagConstraints.EAST;
    gbc.weighty = 1.0; gbc.weightx = 1.0;
    p1.add(new FBJLabel("Table Name: ", 11), gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    p1.add(new FBJLabel(td.name(), 11), gbc);

    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridx = 0; gbc.gridy = 1;
    p1.add(new FBJLabel("Schema Name: ", 11), gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    p1.add(new FBJLabel(td.schemaName(), 11), gbc);

    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridx = 0; gbc.gridy = 2;
    p1.add(new FBJLabel("Index Mode: ", 11), gbc);
    bgIndexMode = new ButtonGroup();
    FBJRadioButton rbPreserveSpace = new FBJRadioButton("Preserve Space");
    FBJRadioButton rbPreserveTime = new FBJRadioButton("Preserve Time");
    // Action commands are set so that the group's selected model can report the chosen mode to
    // doSQL.
    rbPreserveSpace.setActionCommand("Preserve Space");
    rbPreserveTime.setActionCommand("Preserve Time");
    bgIndexMode.add(rbPreserveSpace);
    bgIndexMode.add(rbPreserveTime);

    // Only the exact string "PRESERVE SPACE" selects Preserve Space; any other value, including
    // lowercase, selects Preserve Time.
    if (td.indexMode().equals("PRESERVE SPACE")) { rbPreserveSpace.setSelected(true); }
    else { rbPreserveTime.setSelected(true); }

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    p1.add(rbPreserveSpace, gbc);
    gbc.gridy = 3;
    p1.add(rbPreserveTime, gbc);

    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.weightx = 2.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The button row spans every column at the bottom and stretches horizontally.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    p1.add(getButtonPane(), gbc);

    getContentPane().add(p1);

    setVisible(true);

  } // constructor

  private JComponent getButtonPane() {
    JPanel p = new JPanel(new GridLayout(1,2));


    FBJButton bCancel = new FBJButton("Cancel", this);
    FBJButton bSetIndexMode = new FBJButton("Set Index Mode", this);
    p.add(bCancel);
    p.add(bSetIndexMode);

    return p;
  }

  private void doSQL() {
    // Example: with Preserve Time selected, the statement becomes "alter table " + the qualified
    // name + " set index preserve time;".
    String sql = "alter table " + tableDefinition.qualifiedName() + " set index ";

    if (bgIndexMode.getSelection().getActionCommand() == "Preserve Space") { sql += "preserve space;";}
    else { sql += "preserve time;";}

    try {
      // An SQLException is shown in an error dialog (code 23), while any other exception is only
      // printed to standard output. In both cases execution reaches dispose, so the dialog closes
      // even when the statement fails.
      connection.execute(sql);
    } catch (SQLException e) {
      connection.showErrorDialog(this, e, 23);
    } catch (Exception ex) {
      System.out.println("Exception: " + ex.getMessage());
    }

    dispose();
  }

  // ######################################################################
  // Button callbacks
  // ######################################################################
  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    // Cancel closes the dialog without touching the database.
    if (s == "Cancel") {
      dispose();
    } else if (s == "Set Index Mode") {
      doSQL();
    }
  }
}
