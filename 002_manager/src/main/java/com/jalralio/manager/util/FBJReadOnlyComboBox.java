/*
 * Passes the combo box's items (none, an array or a Vector) to JComboBox and, on mac, sets the
 * font size from the "fontSize" resource. Nothing here calls setEditable, so the box keeps
 * JComboBox's default of not being editable.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.util.Vector;

import javax.swing.JComboBox;

public class FBJReadOnlyComboBox  extends JComboBox{
    public FBJReadOnlyComboBox() {
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
    }

    public FBJReadOnlyComboBox(Object[] objects) {
        super(objects);
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
    }

    public FBJReadOnlyComboBox(Vector vector) {
        super(vector);
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
    }
}
