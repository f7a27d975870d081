/*
 * Read-only frame that shows a collation's name, schema, type and external name, loaded through a
 * collation definition built on the given connection. It joins the shared menu bar's frame list
 * when opened and leaves it on closing. It also watches the frame that opened it and closes itself
 * when that frame closes. The constructor lays the frame out but does not show it.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJCollationDefinition;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FBJShowCollationPanel extends JFrame implements FBJConstants {
  private FBJMenuBar menuBar = null;

  public FBJShowCollationPanel(JFrame f, String schemaName, String collationName, FBJSharedConnection c) {
    super();

    // Window information
    setSize(new Dimension(300, 400));
    setLocationRelativeTo(f);
    String database = c.getDatabaseName();
    setTitle(collationName + " - " + database + " on " + c.getHostName() + " as " + c.getUserName());
    // The type and external name shown below come from this definition object.
    FBJCollationDefinition cd = new FBJCollationDefinition(schemaName, collationName, c);

    JPanel gap = new JPanel();
    gap.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 5, 5);
    gbc.weightx = 0.0;

    gap.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

    gbc.gridx = 0; gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gap.add(new FBJLabel("Collation Name: "), gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel(collationName), gbc);

    gbc.gridx = 0; gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gap.add(new FBJLabel("Schema Name: "), gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel(schemaName), gbc);

    gbc.gridx = 0; gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.EAST;
    gap.add(new FBJLabel("Collation Type: "), gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel(cd.collationType()), gbc);

    gbc.gridx = 0; gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.EAST;
    gap.add(new FBJLabel("External Name: "), gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gap.add(new FBJLabel(cd.externalName()), gbc);

    getContentPane().add(gap,BorderLayout.CENTER);
    // pack resizes the frame to the labels' preferred sizes, replacing the 300 by 400 size set
    // above.
    pack();

    // Put the menubar on
    setJMenuBar(menuBar = new FBJMenuBar(this));

    // Adding on windowOpened and removing on windowClosing keeps this frame in the menu bar's list
    // only while it is open.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        FBJMenuBar.removeFrame(FBJShowCollationPanel.this);
      }
      public void windowOpened(WindowEvent e) {
        FBJMenuBar.addFrame(FBJShowCollationPanel.this);
      }
    } );
    // When the opening frame closes, this frame leaves the list and is disposed too, so it does
    // not outlive its owner.
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        FBJMenuBar.removeFrame(FBJShowCollationPanel.this);
        dispose();
      }
    } );
  }

}
