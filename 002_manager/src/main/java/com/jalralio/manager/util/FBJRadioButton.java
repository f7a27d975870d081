/*
 * Provides a radio button whose six constructors differ only in the optional listener (item or
 * action) and initial selection. Every constructor uses the platform's default font except on mac,
 * where it derives a font whose size comes from the "fontSize" resource. Every constructor also
 * makes the button unfocusable.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

public class FBJRadioButton extends JRadioButton {

    public FBJRadioButton(String label,ItemListener listener, boolean b){
        super();
        // Float.parseFloat throws NumberFormatException if the "fontSize" resource is not a
        // number.
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        // The selection is set before the item listener is added, so the listener gets no event
        // for the initial state.
        this.setSelected(b);
        this.addItemListener(listener);
        // The button never takes keyboard focus, so Tab skips it and clicking it leaves focus
        // where it was.
        this.setFocusable(false);

    }
    public FBJRadioButton(String label,ItemListener listener){
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        this.addItemListener(listener);
        this.setFocusable(false);
    }

    public FBJRadioButton(String label, ActionListener listener, boolean b){
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        this.setSelected(b);
        this.addActionListener(listener);
        this.setFocusable(false);

    }

    public FBJRadioButton(String label, ActionListener listener){
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        this.addActionListener(listener);
        this.setFocusable(false);
    }

    public FBJRadioButton(String label,boolean b){
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        this.setSelected(b);
        this.setFocusable(false);

    }
    public FBJRadioButton(String label){
        super();
        if(FBJCommon.ismac()){
            setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
        }
        this.setText(label);
        this.setFocusable(false);
    }
}
