/*
 * Asks the user for a host's exec password in a modal dialog and keeps it, encrypted through
 * FBJCommon, in a static table keyed by host that every instance shares. promptForPassword builds
 * the dialog; since the dialog is modal, its constructor blocks in setVisible until OK or Cancel
 * disposes it, so ok is set by the time the method returns. getPasswordForHost later decrypts the
 * stored value or returns an empty string.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class FBJExecPasswordHandler
{
    /**
     * Values are stored encrypted; a later OK for the same host replaces the earlier entry.
     */
    private static Hashtable hosts = new Hashtable();
    private boolean ok = false;
    private ResourceBundle	strings;
    
    public static String getPasswordForHost(String host)
    {
	String password = (String)hosts.get(host);

	// A host never confirmed with OK yields an empty password.
	if (password == null) {
	    return "";
	} else {
	    return FBJCommon.decryptString(password);
	}
    }
    
    public FBJExecPasswordHandler()
    {
	// Reads the manager's shared bundle, which must be loaded before construction because
	// getInputPane looks up the label text.
	this.strings = FBJManager.resbundle;
    }

    public boolean promptForPassword(JFrame owner, String host)
    {
	// Returns only after the modal dialog is closed.
	new FBJExecPasswordPrompt(owner, host);
	return ok;
    }

    class FBJExecPasswordPrompt extends JDialog implements ActionListener, FBJConstants
    {
	private JPasswordField      password;
	private String              host;

	FBJExecPasswordPrompt(JFrame frame, String host)
	{
	    super(frame, true);
	    this.host = host;

	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    setSize(new Dimension(400, 150));
	    setLocationRelativeTo(frame);
	    setResizable(true);

	    JPanel containerPane = new JPanel(new BorderLayout());
	    containerPane.add(getInputPane(), BorderLayout.CENTER);
	    containerPane.add(getButtonPane(), BorderLayout.SOUTH);
	    getContentPane().add(containerPane);
	    // Made visible last, once the content is added; for a modal dialog this call blocks.
	    setVisible(true);
	}
	
	private JComponent getInputPane()
	{
	    GridBagLayout gb = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    JPanel pane = new JPanel(gb);
	    
	    password = new JPasswordField("", 20);
	    
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.insets = new Insets(0, 0, 5, 5);
	    gbc.anchor = GridBagConstraints.EAST;
	    gbc.fill = GridBagConstraints.NONE;
	    // The label sits right-aligned in column 0 and the password field in column 1 of the same
	    // row.
	    add(pane, new FBJLabel(strings.getString("execPasswordLabel")), gb, gbc);
	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    add(pane, password, gb, gbc);
	    
	    return pane;
	}

	private JPanel getButtonPane()
	{   
	    FBJButton cancel = new FBJButton("Cancel", this);
	    FBJButton ok = new FBJButton("OK", this);
	    
	    JPanel buttonPane = new JPanel();
	    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 15));
	    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
	    buttonPane.add(Box.createHorizontalGlue());
	    buttonPane.add(cancel);
	    buttonPane.add(Box.createHorizontalStrut(5));
	    buttonPane.add(ok);
	    
	    return buttonPane;
	}

	private void add(JComponent whereTo, JComponent what, GridBagLayout gb, GridBagConstraints gbc)
	{
	    gb.setConstraints(what , gbc);
	    whereTo.add(what);
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    // On OK the typed characters become a String, are encrypted and stored under this host;
	    // any other command sets ok to false.
	    if (e.getActionCommand() == "OK") {
		hosts.put(
		  this.host,
		  FBJCommon.
		    encryptString(new String(this.password.getPassword()))
		);
		ok = true;
	    } else {
	        ok = false;
	    }

	    // Disposing ends the modal block, letting the constructor and promptForPassword return.
	    this.dispose();
	}
    }
    
}
