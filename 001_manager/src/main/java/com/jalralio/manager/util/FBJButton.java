/*
 * A button that runs its listener when Enter is pressed instead of Space.
 */
package com.jalralio.manager.util;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.KeyStroke;

public class FBJButton extends JButton {

    public FBJButton(String str, ActionListener listener) {
        super(str);
        addActionListener(listener);
        // The Space bindings are removed, and Enter is then bound to the same "pressed" and
        // "released" actions.
        getInputMap().remove(KeyStroke.getKeyStroke("pressed SPACE"));
        getInputMap().remove(KeyStroke.getKeyStroke("released SPACE"));
        getInputMap().put(KeyStroke.getKeyStroke("pressed ENTER"), "pressed");
        getInputMap().put(KeyStroke.getKeyStroke("released ENTER"), "released");
    }
}
