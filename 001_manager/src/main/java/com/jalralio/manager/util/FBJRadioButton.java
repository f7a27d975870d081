/*
 * Convenience JRadioButton constructors that set the label and, depending on the overload, an
 * initial selection and either an item listener or an action listener.
 */
package com.jalralio.manager.util;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

public class FBJRadioButton extends JRadioButton {

    public FBJRadioButton(String title, ItemListener il, boolean selected) {
        super();
        setText(title);
        setSelected(selected);
        addItemListener(il);
    }
    
    public FBJRadioButton(String title, ItemListener il) {
        super();
        setText(title);
        addItemListener(il);
    }
    
    /**
     * Action listeners fire only when the user clicks the button, while item listeners also hear
     * every change of selection state.
     */
    public FBJRadioButton(String title, ActionListener al, boolean selected) {
        super();
        setText(title);
        setSelected(selected);
        addActionListener(al);
    }
    
    public FBJRadioButton(String title, ActionListener al) {
        super();
        setText(title);
        addActionListener(al);
    }
    
    public FBJRadioButton(String title, boolean selected) {
        super();
        setText(title);
        setSelected(selected);
    }
}
