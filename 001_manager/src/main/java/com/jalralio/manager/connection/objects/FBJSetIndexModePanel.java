/*
 * Modal dialog that switches a table's index mode between preserve space and preserve time. The
 * constructor shows the table and schema names, preselects the radio button matching the table's
 * current mode, and then displays itself. "Set Index Mode" runs an alter table ... set index
 * statement on the table's own connection and disposes the dialog whatever the outcome. Cancel
 * only disposes.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FBJSetIndexModePanel extends JDialog 
    implements ActionListener, FBJConstants {
    
    private FBJTableDefinition		tableDefinition ;
    private FBJSharedConnection		connection ;
    private ResourceBundle strings = FBJManager.resbundle;
    private ButtonGroup bgIndexMode;

    public FBJSetIndexModePanel(JFrame parentFrame,
				FBJTableDefinition tableDefinition) {
	// true makes the dialog modal, so the show() at the end of the constructor blocks until the
	// dialog is closed.
	super(parentFrame, true) ;
	setSize(new Dimension(300, 200)) ;
	setLocationRelativeTo(parentFrame) ;
	setResizable(false) ;
	setTitle(strings.getString("setIndexMode")) ;
	
	this.tableDefinition = tableDefinition ;
	// Taking the connection from the table definition sends the statement to the database the
	// table came from.
	connection = tableDefinition.connection() ;

	GridBagLayout		gbl = new GridBagLayout() ;
	GridBagConstraints	gbc = new GridBagConstraints() ;
	JPanel			panel = new JPanel(gbl) ;
	panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)) ;

	gbc.anchor = GridBagConstraints.EAST ;
	gbc.weighty = 1.0 ;
	gbc.weightx = 1.0 ;

	panel.add(new JLabel("Table Name: ", JLabel.LEADING), gbc) ;
	gbc.anchor = GridBagConstraints.WEST ;
	gbc.gridx = 1 ;
	panel.add(new JLabel(tableDefinition.name(), JLabel.LEADING), gbc) ;

	gbc.anchor = GridBagConstraints.EAST ;
	gbc.gridx = 0 ;
	gbc.gridy = 1 ;
	panel.add(new JLabel("Schema Name: ", JLabel.LEADING), gbc) ;
	gbc.anchor = GridBagConstraints.WEST ;
	gbc.gridx = 1 ;
	panel.add(new JLabel(tableDefinition.schemaName(), JLabel.LEADING), gbc) ;

	gbc.anchor = GridBagConstraints.EAST ;
	gbc.gridx = 0 ;
	gbc.gridy = 2 ;
	panel.add(new JLabel("Index Mode: ", JLabel.LEADING), gbc) ;
	bgIndexMode = new ButtonGroup() ;
	JRadioButton preserveSpace = new JRadioButton("Preserve Space") ;
	JRadioButton preserveTime = new JRadioButton("Preserve Time") ;
	// The commands are stored on each button's model, which is what ButtonGroup.getSelection()
	// returns, so doSQL can read the chosen mode from the group.
	preserveSpace.setActionCommand("Preserve Space") ;
	preserveTime.setActionCommand("Preserve Time") ;
	bgIndexMode.add(preserveSpace) ;
	bgIndexMode.add(preserveTime) ;
	// Only the exact text "PRESERVE SPACE" selects Preserve Space; any other value selects
	// Preserve Time. This means one button is always selected, so getSelection() in doSQL returns
	// a model.
	if (tableDefinition.indexMode().equals("PRESERVE SPACE"))
	    preserveSpace.setSelected(true) ;
	else
	    preserveTime.setSelected(true) ;
	gbc.anchor = GridBagConstraints.WEST ;
	gbc.gridx = 1 ;
	panel.add(preserveSpace, gbc) ;
	gbc.gridy = 3 ;
	panel.add(preserveTime, gbc) ;

	gbc.gridx = 0 ;
	gbc.gridy = 4 ;
	gbc.weightx = 2.0 ;
	gbc.anchor = GridBagConstraints.CENTER ;
	gbc.fill = GridBagConstraints.HORIZONTAL ;
	// The button row spans every remaining column beneath the labels and radio buttons.
	gbc.gridwidth = GridBagConstraints.REMAINDER ;
	panel.add(getButtonPane(), gbc) ;

	getContentPane().add(panel) ;

	show() ;
    }

    private JComponent getButtonPane() {
	JPanel bottomPanel = new JPanel(new GridLayout(1,2));
	FBJButton cancel = new FBJButton("Cancel", this);
	FBJButton setModeButton = new FBJButton("Set Index Mode", this);
	bottomPanel.add(cancel);
	bottomPanel.add(setModeButton);
	return bottomPanel;
    }

    private void doSQL() {
	String command =
	    "alter table " 
	    + tableDefinition.qualifiedName() 
	    + " set index ";
	// For table T with Preserve Space chosen, this produces "alter table " plus the qualified name
	// of T plus " set index preserve space;".
	if (bgIndexMode.getSelection().getActionCommand() == "Preserve Space")
	    command += "preserve space;";
	else
	    command += "preserve time;" ;

	try {
            connection.execute(command); 
        } catch (SQLException sqlException) {
	    // SQL errors get an error dialog with code 23; any other exception is only printed to
	    // standard output.
	    connection.showErrorDialog(this, sqlException, 23) ;
        } catch (Exception ex) {
	    System.out.println("Exception: " + ex.getMessage()) ;
	}

	// Disposal follows both success and failure, so the dialog always closes after one attempt.
	dispose() ;
    }


    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	
	if (cmd == "Cancel") {
	    dispose() ;
	} else if (cmd == "Set Index Mode") {
	    doSQL() ;
	}
    }

}
