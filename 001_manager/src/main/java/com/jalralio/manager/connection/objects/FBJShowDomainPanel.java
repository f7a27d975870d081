/*
 * Builds a read-only window listing a domain's name, its schema and the aggregated data type taken
 * from an FBJDomainDefinition built with the shared connection. The labels sit in a two-column
 * GridBagLayout with one row per field: captions are aligned right and values aligned left.
 * Listeners register the frame with FBJMenuBar when it opens and remove it when it closes. The
 * parent frame's closing also removes this frame and disposes it.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJDomainDefinition;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FBJShowDomainPanel extends JFrame implements FBJConstants {
	private FBJMenuBar menuBar = null;

	public FBJShowDomainPanel(JFrame parent, String schemaName, String domainName, FBJSharedConnection connection) {

        setSize(new Dimension(300, 400));
        // Centering uses the 300x400 size set above, because pack() later replaces that size with
        // the labels' preferred size.
        setLocationRelativeTo(parent);
            String databaseName = connection.getDatabaseName();
            setTitle("Domain " + domainName + " - " + databaseName + " on " + connection.getHostName() + " as " + connection.getUserName());

		FBJDomainDefinition domainDefinition = new FBJDomainDefinition(schemaName, domainName, connection);

        JPanel supergrid = new JPanel();
        supergrid.setLayout(new GridBagLayout());

        
        // GridBagLayout copies the constraints on each add, so this one object can be changed
        // between cells.
        GridBagConstraints grid = new GridBagConstraints();
		// Leaves a 5-pixel gap below and to the right of every cell.
		grid.insets = new Insets(0,0,5,5);
		grid.weightx = 0.0;

		supergrid.setBorder(BorderFactory.createEmptyBorder(10,20,10,20));
        

		grid.gridx = 0; grid.gridy = 0;
		grid.anchor = GridBagConstraints.EAST;
        supergrid.add(new JLabel("Domain Name: "), grid);

		grid.gridx = 1;
		grid.anchor = GridBagConstraints.WEST;
		supergrid.add(new JLabel(domainName), grid);


		grid.gridx = 0; grid.gridy = 1;
		grid.anchor = GridBagConstraints.EAST;
        supergrid.add(new JLabel("Schema Name: "), grid);

		grid.gridx = 1;
		grid.anchor = GridBagConstraints.WEST;
		supergrid.add(new JLabel(schemaName), grid);

		
		grid.gridx = 0; grid.gridy = 2;
		grid.anchor = GridBagConstraints.EAST;
        supergrid.add(new JLabel("Data Type: "), grid);

		grid.gridx = 1;
		grid.anchor = GridBagConstraints.WEST;
		supergrid.add(new JLabel(domainDefinition.aggregateDataTypeString()), grid);

		getContentPane().add(supergrid, BorderLayout.CENTER);

        pack();

		menuBar = new FBJMenuBar(this);
		setJMenuBar(menuBar);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				FBJMenuBar.removeFrame(FBJShowDomainPanel.this);
			}
			public void windowOpened(WindowEvent we) {
				FBJMenuBar.addFrame(FBJShowDomainPanel.this);
			}

		});

		// closing the owning frame also closes this one
		parent.addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent we) {
				FBJMenuBar.removeFrame(FBJShowDomainPanel.this);
				dispose();
			}
		});
	}
}
