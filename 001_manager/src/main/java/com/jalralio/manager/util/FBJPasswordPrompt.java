/*
 * Shows a modal dialog that asks for a system user password and a database password, and returns
 * them through holders the caller passes in. The constructor builds a two-row grid of labels and
 * password fields above a right-aligned Cancel/OK row, then calls show(). Because the dialog is
 * modal, show() blocks until actionPerformed disposes it, so the caller can read the holders as
 * soon as the constructor returns. OK prepends the typed characters to the two StringBuffers and
 * inserts true at index 0 of the Vector, and Cancel inserts false. Closing the window from its
 * title bar disposes it without touching any holder.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class FBJPasswordPrompt extends JDialog implements ActionListener, FBJConstants  {

	private String cmd;
	private JPasswordField system_tf, database_tf;
	private StringBuffer databasePass, systemPass;
	/**
	 * Result holder shared with the caller; after the dialog closes, element 0 is the Boolean for
	 * the choice made.
	 */
	private Vector ok;
	
	public FBJPasswordPrompt (JFrame prnt, 
							  StringBuffer databasePass,
							  StringBuffer systemPass,
							  Vector ok) {
		super(prnt, true);
		
		this.databasePass = databasePass;
		this.systemPass = systemPass;
		this.ok = ok;
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension (400, 150));
        setLocationRelativeTo(prnt);
        setResizable(true);
		
		JPanel docPane = new JPanel (new BorderLayout());
        docPane.add(getInputPane(), BorderLayout.CENTER);
        docPane.add(getButtonPane(), BorderLayout.SOUTH);
        getContentPane().add(docPane);
		
        show();
	}
	
	private JComponent getInputPane() {
        // row 1
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel p = new JPanel(gbl);
        system_tf = new JPasswordField("", 20);
        database_tf = new JPasswordField("", 20);
        c.gridx = 0; c.gridy = 0; 
           // One constraints object is reused for every cell, which is possible because
           // GridBagLayout.setConstraints stores its own copy. Each cell keeps 5 pixels below and
           // to the right.
           c.gridwidth = 1; c.gridheight = 1; c.insets = new Insets(0, 0, 5, 5);
           c.anchor = GridBagConstraints.EAST; c.fill = GridBagConstraints.NONE;
        add(p, new JLabel("System User Password:"), 
            gbl, c);
        c.gridx = 1; c.gridy = 0;
           add(p, system_tf, gbl, c);
           
        // row 2
        c.gridx = 0; c.gridy = 1;
           // The second row gets a bottom inset of 8 instead of 5, leaving more room above the
           // button row.
           c.insets = new Insets(0, 0, 8, 5);
        add(p, new JLabel("Database Password:"),
            gbl, c);
        c.gridx = 1; c.gridy = 1;
        add(p,database_tf, gbl, c);
        
        return (p);
    }
    
    private void add(JComponent p, JComponent b, 
                     GridBagLayout gbl, GridBagConstraints gbc) {
        // The constraints are registered with the layout before the component is added to the
        // panel.
        gbl.setConstraints(b, gbc);
        p.add(b);
    }
	
	private JPanel getButtonPane() {
        FBJButton cancel = new FBJButton("Cancel", this);
        FBJButton go = new FBJButton("OK", this);
        
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 15));
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        // The glue takes up the free width, which pushes both buttons to the right edge.
        p.add(Box.createHorizontalGlue());
        p.add(cancel);
        p.add(Box.createHorizontalStrut(5));
        p.add(go);
        
        return (p);
    }
	
	public void actionPerformed(ActionEvent evt) {

        // Any action command other than the OK button's counts as Cancel.
        if (evt.getActionCommand() == "OK") {
           // insert(0, ...) puts the characters in front of anything the buffer already holds, so
           // the caller should pass empty buffers.
           systemPass.insert(0, system_tf.getPassword());    
           databasePass.insert(0, database_tf.getPassword());  
           ok.add(0, new Boolean(true));    
        } else {
           ok.add(0, new Boolean(false));
        }
        dispose();       
           
     }
	
}
