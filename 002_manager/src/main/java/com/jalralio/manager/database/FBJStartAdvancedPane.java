/*
 * A modal dialog that lets the user start one database on a host, with editable startup options
 * and a choice of whether it autostarts. The constructor stacks three panels and then shows
 * itself. The options pane and the autostart checkbox are each filled by opening their own
 * FBJExecHandler to the host and reading its saved settings. Start brings the host's autostart
 * record in line with the checkbox, then starts the database with the typed options, and the
 * dialog disposes itself either way.
 */
package com.jalralio.manager.database;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJStartupOptionsPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FBJStartAdvancedPane extends JDialog implements ActionListener,FBJConstants {

	private int WIDTH=350;
	private int HEIGHT=350;
	private FBJStartupOptionsPane startupOptionPane;
	private JComponent contentPane;
	private JButton startButton;
	private JCheckBox autostart;
	private String host;
	private String database;
	private String options;
	private JFrame parent;

	public FBJStartAdvancedPane(JFrame parent,String host,String database) {
		super(parent,true);
		this.parent=parent;
		this.host=host;
		this.database=database;
		this.setTitle("Start "+database+" on "+host);
		this.setResizable(false);
		this.setSize(new Dimension(WIDTH,HEIGHT));
		this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

		// The builders below read host and database, so those fields must be assigned first.
		// setVisible comes last because, on a modal dialog, it blocks until the dialog is
		// disposed.
		contentPane.add(getOptionsPane());
		contentPane.add(getAutoStartOptionPane());
		contentPane.add(getButtonPane());
		this.getContentPane().add(contentPane);
		this.setVisible(true);
	}
	
	private JComponent getOptionsPane(){
		startupOptionPane=new FBJStartupOptionsPane();
		FBJExecHandler execHandler;
		// The database's own saved options come first. When those are null or empty, the autostart
		// record's options are used instead. A failed lookup is only logged and keeps whatever was
		// read before the failure.
		String startupOptions=null;
		try {
			execHandler = new FBJExecHandler(host);
			startupOptions = execHandler.getOptionsForDatabaseNamed(database);
		
			if (startupOptions == null || startupOptions.length() == 0)
				startupOptions = execHandler.getAutoStartInfo().getOptionsForDatabase(database);
			execHandler.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}		
		// Null is turned into an empty string so the pane always receives a string.
		if (startupOptions == null || startupOptions.length() == 0) 
			startupOptions = "";
		startupOptionPane.setOptions(startupOptions);
		return startupOptionPane;
	}

	private JComponent getAutoStartOptionPane(){
		JPanel panel= new JPanel();
		autostart=new FBJCheckBox("Start database when computer starts");
		panel.add(autostart);
		FBJExecHandler execHandler;
		try {
			execHandler = new FBJExecHandler(host);
			FBJAutoStartInfo asInfo = execHandler.getAutoStartInfo();
			execHandler.close();
			// The box is ticked whenever the record has any entry for the database, even one with
			// empty options like those written below.
			if (asInfo.getOptionsForDatabase(database) != null)
					autostart.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}		
		return panel; 
	}
	
	private JComponent getButtonPane(){
		FBJButton cancelButton=new FBJButton("Cancel",this);
		startButton=new FBJButton("Start",this);
		startButton.setEnabled(true);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(startButton);
		return buttonPane;
	}
	/**
	 * Commands match the button labels. Any other command does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		String action=e.getActionCommand();
		if (action.equals("Cancel")){
			this.dispose();
			return;
		}
		if (action.equals("Start")){
			FBJExecHandler eh;
			try {
				eh=new FBJExecHandler(host);
				String options=startupOptionPane.toString();

				FBJAutoStartInfo asInfo = eh.getAutoStartInfo();
				if (autostart.isSelected()){
					// An existing entry is kept unchanged, and a new one gets empty options. The
					// typed options therefore apply to this start only.
					if (asInfo.getOptionsForDatabase(database) == null){
						asInfo.replaceOptions(database,""); 
						eh.setAutoStartInfo(asInfo,host);
					}
				} else if (asInfo.getOptionsForDatabase(database) != null){
					asInfo.removeInfo(database);
					eh.setAutoStartInfo(asInfo,host);
				}
				eh.startDatabaseNamedWithOptions(database,options);	
				eh.close();
			} catch (Exception e1) {
				// Any failure is shown as an error over the parent frame, and the start does not
				// happen.
				new FBJErrorDialog(parent,e1.getMessage(),49);
			};
			this.dispose();
			return;
		}
	}

}
