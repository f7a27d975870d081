/*
 * Shows a modal dialog that asks for a system user password and a database password, and hands the
 * answers back through objects the caller passes in. The constructor builds the input and button
 * panes, then calls show(), which blocks because the dialog is modal. So by the time the
 * constructor returns, actionPerformed has already filled the two StringBuffers and put a Boolean
 * at index 0 of the Vector. Closing the window with its close button disposes it without adding
 * anything to the Vector, so callers must handle an unchanged Vector as well as true and false.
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
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

public class FBJPasswordPrompt extends JDialog implements ActionListener, FBJConstants {
    private String cmd;
    private JPasswordField system_tf;
    private JPasswordField database_tf;
    private StringBuffer databasePass;
    private StringBuffer systemPass;
    private Vector vok;
    private FBJButton ok;

    public FBJPasswordPrompt(JFrame frame,
                             StringBuffer databasePass, StringBuffer systemPass, Vector vok){
        // The true flag makes the dialog modal, which is what lets show() below block until
        // dispose() is called.
        super(frame, true);
        this.databasePass = databasePass;
        this.systemPass = systemPass;
        this.vok = vok;
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(new Dimension(400, 150));
        this.setLocationRelativeTo(frame);
        this.setResizable(true);

        JPanel content = new JPanel(new BorderLayout());
        content.add(getInputPane(), BorderLayout.CENTER);
        content.add(getButtonPane(), BorderLayout.SOUTH);
        getContentPane().add(content);
        // Enter in either field triggers OK; this works only because getButtonPane has already
        // created ok on the line above.
        getRootPane().setDefaultButton(ok);

        // Blocks here until actionPerformed or the close button disposes the dialog.
        show();
    }

    private JComponent getInputPane() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel inputPane = new JPanel(gbl);

        // Twenty columns sets each field's preferred width; the empty initial text means an
        // untouched field yields an empty char array.
        system_tf = new JPasswordField("", 20);
        database_tf = new JPasswordField("", 20);

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // The same constraints object is reused for every cell, so anchor EAST and fill NONE also
        // apply to the fields; only grid position and insets change between rows.
        c.insets = new Insets(0, 0, 5, 5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(inputPane, new FBJLabel("System User Password:"), gbl, c);
        c.gridx = 1;
        c.gridy = 0;
        add(inputPane, system_tf, gbl, c);

        c.gridx = 0;
        c.gridy = 1;
        // The second row gets an 8-pixel bottom gap instead of 5, leaving more space above the
        // buttons.
        c.insets = new Insets(0, 0, 8, 5);
        add(inputPane, new FBJLabel("Database Password:"), gbl, c);
        c.gridx = 1;
        c.gridy = 1;
        add(inputPane, database_tf, gbl, c);

        return inputPane;
    }

    /**
     * Registers the constraints with the layout before adding the component, so later edits to c
     * do not affect components already placed.
     */
    private void add(JComponent container, JComponent component, GridBagLayout gbl,
                     GridBagConstraints c) {
        gbl.setConstraints(component, c);
        container.add(component);
    }

    private JPanel getButtonPane() {
        FBJButton cancel = new FBJButton("Cancel", this);
        ok = new FBJButton("OK", this);
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0,0,15,15));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        // Glue takes up the spare width, pushing Cancel and OK to the right edge with a 5-pixel
        // strut between them.
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(cancel);
        buttonPane.add(Box.createHorizontalStrut(5));
        buttonPane.add(ok);
        return buttonPane;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getActionCommand() == "OK") {
            // Inserting at 0 puts the typed characters ahead of anything the caller's buffer
            // already holds.
            systemPass.insert(0, system_tf.getPassword());
            databasePass.insert(0, database_tf.getPassword());
            // The result goes to index 0, so the newest answer is always first in the Vector.
            vok.add(0, new Boolean(true));
        }
        else vok.add(0, new Boolean(false));
        dispose();
    }

}//class
