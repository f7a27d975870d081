/*
 * Standalone frame showing one collation's name, schema, type and external name, loaded by
 * building an FBJCollationDefinition from the schema, name and connection. It installs the shared
 * menu bar, registers with FBJMenuBar when opened and unregisters when closing. It also listens on
 * the parent frame, so closing the parent unregisters this frame and disposes it too.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJCollationDefinition;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FBJShowCollationPanel extends JFrame
			implements FBJConstants {
    private FBJMenuBar		menuBar = null ;

    public FBJShowCollationPanel(JFrame parentFrame,
			   String schemaName,
			   String collationName,
			   FBJSharedConnection connection) {

	// pack() below replaces this size with the preferred size of the content.
	setSize(new Dimension(300, 400)) ;
	setLocationRelativeTo(parentFrame) ;
	String	dbName = connection.getDatabaseName() ;
	setTitle(collationName + " - "
		 + dbName + " on " 
		 + connection.getHostName() 
		 + " as " 
		 + connection.getUserName()) ;

	// fetch the collation definition
	FBJCollationDefinition	collDef =
	    new FBJCollationDefinition(schemaName, collationName, connection) ;

	JPanel			p = new JPanel();

	p.setLayout(new GridBagLayout());
	    
	GridBagConstraints gbc = new GridBagConstraints();
	// Each cell gets 5 pixels below and to the right; labels are right-aligned in column 0 and
	// values left-aligned in column 1.
	gbc.insets = new Insets(0, 0, 5, 5);
	gbc.weightx = 0.0;

	p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20)) ;

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.EAST ;
	p.add(new JLabel("Collation Name: "), gbc);

	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.WEST;
	p.add(new JLabel(collationName), gbc);

	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("Schema Name: "), gbc);
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.WEST;
	p.add(new JLabel(schemaName), gbc);

	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("Collation Type: "), gbc);
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.WEST;
	// Type and external name come from the definition fetched above; the other two labels reuse
	// the constructor arguments.
	p.add(new JLabel(collDef.collationType()), gbc);

	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.anchor = GridBagConstraints.EAST;
	p.add(new JLabel("External Name: "), gbc);

	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.WEST;
	p.add(new JLabel(collDef.externalName()), gbc);

	getContentPane().add(p, "Center") ;
	pack() ;

	// add menu bar
	setJMenuBar(menuBar = new FBJMenuBar(this)) ;
	menuBar.setToolsFromManager() ;
	
	// Registration happens on open and removal on close, so FBJMenuBar tracks this frame only
	// while it is on screen.
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// remove menu bar frame listener
		FBJMenuBar.removeFrame(FBJShowCollationPanel.this) ;
	    }

	    public void windowOpened(WindowEvent e) {
		FBJMenuBar.addFrame(FBJShowCollationPanel.this) ;
	    }

	}) ;
	    
	// Closing the parent frame also closes this one, so it does not stay registered after its
	// parent is gone.
	parentFrame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// remove menu bar frame listener
		FBJMenuBar.removeFrame(FBJShowCollationPanel.this) ;
		FBJShowCollationPanel.this.dispose() ;
	    }

	}) ;
    }
}
