/*
 * Shows a modal Swing prompt that collects a password for a host and caches it in a static table
 * keyed by host name, shared by every handler instance. promptForPassword builds the nested
 * dialog, which blocks in its constructor until the user presses a button or closes the window.
 * The dialog writes the handler's ok flag before disposing, so the flag read afterward tells
 * whether OK was pressed. getPasswordForHost later reads the cache through
 * FBJCommon.decryptString.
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

/**
 * 
 * Maps host names to (session) passwords
 */
public class FBJExecPasswordHandler
{
    /**
     * Maps each host name to the string FBJCommon.encryptString returned for it. A later OK for
     * the same host replaces the earlier entry, and because Hashtable rejects null keys a null
     * host throws NullPointerException.
     */
    private static Hashtable hosts = new Hashtable();
    
    private boolean ok = true;
    
    public static String getPasswordForHost(String host)
    {
        String password = (String)hosts.get(host);
        
        // A host with no entry yields an empty string rather than null, so callers cannot tell
        // "never entered" from an empty password.
        if (password == null) return "";
        return FBJCommon.decryptString(password);
    }

    
    public FBJExecPasswordHandler()
    {
    
    }
    
    public boolean promptForPassword(JFrame parent, String host)
    {
        
        // The dialog is modal and shows itself in its constructor, so this line returns only after
        // the dialog is disposed and ok has its final value.
        new FBJExecPasswordPrompt(this, parent, host);
        
        return ok;
    }
    
    static class FBJExecPasswordPrompt extends JDialog implements ActionListener, FBJConstants
    {
        private JPasswordField password;
        private String host;
        
        private final FBJExecPasswordHandler owner;
        
        FBJExecPasswordPrompt(FBJExecPasswordHandler owner, JFrame parent, String host)
        {
            super(parent, true);
            
            this.owner = owner;
            // Starting from false means closing the window with its close box, which never reaches
            // actionPerformed, counts as a cancel.
            owner.ok = false;
            
            this.host = host;
            
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(new Dimension(400, 150));
            setLocationRelativeTo(parent);
            setResizable(true);
            
            JPanel panel = new JPanel(new BorderLayout());
            
            panel.add(getInputPane(), BorderLayout.CENTER);
            panel.add(getButtonPane(), BorderLayout.SOUTH);
            
            getContentPane().add(panel);
        
            // On a modal dialog this call blocks until dispose, which keeps promptForPassword
            // waiting for the user.
            show();
        }
        
        private JComponent getInputPane()
        {
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            
            JPanel p = new JPanel(gridBag);
            
          
            password = new JPasswordField("", 20);
            
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.insets = new Insets(0, 0, 5, 5);
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            
            add(p, new JLabel("Password:"), gridBag, c);
            
            c.gridx = 1;
            c.gridy = 0;
            
            add(p, password, gridBag, c);
            
            return p;
        }
        
        private JPanel getButtonPane()
        {
            FBJButton cancel = new FBJButton("Cancel", this);
            FBJButton ok = new FBJButton("OK", this);
            
            JPanel p = new JPanel();
            p.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 15));
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            
            // The glue takes the spare width, pushing Cancel and OK to the right edge with a
            // 5-pixel gap between them.
            p.add(Box.createHorizontalGlue());
            p.add(cancel);
            p.add(Box.createHorizontalStrut(5));
            p.add(ok);
            
            return p;
        }
        
        private void add(JComponent panel, JComponent c, GridBagLayout gridBag, GridBagConstraints gc)
        {
            gridBag.setConstraints(c, gc);
            panel.add(c);
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            if (ae.getActionCommand() == "OK")
            {
                // The entered characters are stored even when empty, so an empty password still
                // counts as given and OK is reported.
                hosts.put(host, FBJCommon.encryptString(new String(password.getPassword())));
                owner.ok = true;
            }
            else
            {
                owner.ok = false;
            }
            
            // Disposing releases the blocked show call in the constructor, letting
            // promptForPassword return.
            dispose();
         
        }
        
        
    }
}
