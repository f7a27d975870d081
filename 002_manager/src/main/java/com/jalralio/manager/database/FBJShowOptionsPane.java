/*
 * Builds a modal, read-only dialog that shows how a database on a host is set to start. The
 * constructor first calls getOptions, which loads one startup options string into startupOptions.
 * The three pane builders then read that string or query the handler again: the create pane looks
 * for "-rlpriv", the options pane fills an FBJStartupOptionsPane, and the autostart pane asks
 * whether the database has an autostart entry. Every control is disabled, so the only action is
 * Cancel, which disposes the dialog.
 */
package com.jalralio.manager.database;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJStartupOptionsPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FBJShowOptionsPane extends JDialog implements ActionListener,FBJConstants {

	private int WIDTH=350;
	private int HEIGHT=400;
	/**
	 * Set by getOptions and never null after it returns; it is an empty string when no options are
	 * found or the lookup throws.
	 */
	private String startupOptions;
	private JComponent contentPane;
	String host;
	String database;

	public FBJShowOptionsPane(JFrame parent,String host,String database) {
		super(parent,true);
		this.host=host;
		this.database=database;
		this.setTitle(database+" on "+host);
		this.setResizable(false);
		this.setSize(new Dimension(WIDTH,HEIGHT));
		this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

		// This must run before the pane builders, because they call indexOf and setOptions on
		// startupOptions.
		getOptions();
		contentPane.add(getCreateOptionsPane());
		contentPane.add(getOptionsPane());
		contentPane.add(getAutoStartOptionPane());
		contentPane.add(new FBJButton("Cancel",this),BorderLayout.CENTER);
		this.getContentPane().add(contentPane);
		// The dialog is modal, so this call blocks until the dialog is disposed.
		this.setVisible(true);
		
	}

	private void getOptions(){
		startupOptions=null;
		FBJExecHandler execHandler;
		try {
			execHandler = new FBJExecHandler(host);
			startupOptions = execHandler.getOptionsForDatabaseNamed(database);
		
			// Null and "" both fall back to the options in the database's autostart entry.
			if (startupOptions == null || startupOptions.length() == 0)
				startupOptions = execHandler.getAutoStartInfo().getOptionsForDatabase(database);
			execHandler.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}		
		// The fallback can also be null, or the lookup can throw, so the value is normalised to ""
		// and the builders need no null checks.
		if (startupOptions == null || startupOptions.length() == 0) 
			startupOptions = "";
	}
	
	private JComponent getCreateOptionsPane(){
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Create Options"));
		JCheckBox createOption = new FBJCheckBox("Row Level Privileges"); 
		createOption.setEnabled(false);
		panel.add(createOption);
		// This is a plain substring test, so the flag ticks the box wherever it appears in the
		// options string.
		if (startupOptions.indexOf("-rlpriv") >= 0) 
			createOption.setSelected(true);
		return panel;
	}
	
	private JComponent getOptionsPane(){

		FBJStartupOptionsPane optionsPane = new FBJStartupOptionsPane();
		optionsPane.setOptions(startupOptions);
		Component components[] = optionsPane.getComponents();
		// Only the pane's direct children are disabled, so the options are shown but cannot be
		// edited.
		for (Component component : components)
			component.setEnabled(false);
		return optionsPane;
	}

	private JComponent getAutoStartOptionPane(){
		JPanel panel= new JPanel();
		JCheckBox autoStartOption=new FBJCheckBox("Start database when computer starts");
		panel.add(autoStartOption);
		FBJExecHandler execHandler;
		try {
			execHandler = new FBJExecHandler(host);
			FBJAutoStartInfo asInfo = execHandler.getAutoStartInfo();
			execHandler.close();
			// The box is ticked when the database has any autostart entry, even one whose options
			// string is empty.
			if (asInfo.getOptionsForDatabase(database) != null)
					autoStartOption.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}		
		// The box is disabled after the lookup, so it still shows, unticked, when the lookup
		// throws.
		autoStartOption.setEnabled(false);
		return panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		String action=e.getActionCommand();
		if (action.equals("Cancel")){
			this.dispose();
			return;
		}
	}

}
