/*
 * A check box that registers the given item listener when it is built.
 */
package com.jalralio.manager.util;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class FBJCheckBox extends JCheckBox {

    public FBJCheckBox(String str, ItemListener listener) {
        super(str);
        addItemListener(listener);
    }
}
