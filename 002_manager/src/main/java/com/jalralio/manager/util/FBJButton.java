/*
 * A JButton pressed with ENTER instead of SPACE. When FBJCommon.ismac() is true, it is also not
 * focusable and takes its font size from the bundle's fontSize entry.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.KeyStroke;

public class FBJButton extends JButton {
	
	public FBJButton(String s) {
		super(s);
		init();
	}

	public FBJButton(String s, ActionListener al) {
	  super(s);
	  addActionListener(al);
	  init();
	}

	private void init() {
		// disable using SPACE key - we use ENTER only
		getInputMap().remove(KeyStroke.getKeyStroke("pressed SPACE"));
		getInputMap().remove(KeyStroke.getKeyStroke("released SPACE"));
		// These are the action names Swing's button input map binds to SPACE, so ENTER now presses
		// and releases the button.
		getInputMap().put(KeyStroke.getKeyStroke("pressed ENTER"), "pressed");
		getInputMap().put(KeyStroke.getKeyStroke("released ENTER"), "released");			

		if (FBJCommon.ismac()) {
			setFocusable(false);
			// If the fontSize entry is not a number, parseFloat throws here.
			setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
		}
	}

}
