/*
 * JCheckBox variants that are never focusable. When FBJCommon.ismac() is true, each constructor
 * applies the bundle's fontSize, and the third constructor also registers an item listener.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class FBJCheckBox extends JCheckBox {

	

	public FBJCheckBox(String s) {
	  super(s);
	  if (FBJCommon.ismac())
			setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
		// The box can still be clicked but is skipped when tabbing.
		setFocusable(false);
	}

	public FBJCheckBox(String s, boolean active) {
	  super(s, active);
	  if (FBJCommon.ismac())
			setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
		setFocusable(false);
	}

  public FBJCheckBox(String s, ItemListener al) {
    super(s);
	  if (FBJCommon.ismac()) 
			setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
	  addItemListener(al);
		setFocusable(false);
  }

	
}
