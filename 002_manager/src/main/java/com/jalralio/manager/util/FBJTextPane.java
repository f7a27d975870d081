/*
 * JTextPane that, when FBJCommon.ismac() returns true, resizes its default font to the "fontSize"
 * resource value.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Font;

import javax.swing.JTextPane;

public class FBJTextPane extends JTextPane {
	
	public FBJTextPane() {
		super();
		if (FBJCommon.ismac()) {
			float fontSize = Float.parseFloat(FBJManager.resbundle.getString("fontSize"));
			Font nfont = getFont().deriveFont(fontSize);
			setFont(nfont);
		}				
	}
}
