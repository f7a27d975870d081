/*
 * JTextArea whose three constructors run the superclass constructor first and then, when
 * FBJCommon.ismac() returns true, swap the font for one of the same family and style sized by the
 * "fontSize" resource.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Font;

import javax.swing.JTextArea;

public class FBJTextArea extends JTextArea {
	
	public FBJTextArea() {
		super();
		if (FBJCommon.ismac()) {
			// Float.parseFloat throws if the resource text is not a number, so construction fails
			// instead of keeping the default size.
			float fontSize = Float.parseFloat(FBJManager.resbundle.getString("fontSize"));
			Font nfont = getFont().deriveFont(fontSize);
			setFont(nfont);
		};
	}
	
	public FBJTextArea(int rows,int columns) {
		super(rows,columns);
		if (FBJCommon.ismac()) {
			float fontSize = Float.parseFloat(FBJManager.resbundle.getString("fontSize"));
			Font nfont = getFont().deriveFont(fontSize);
			setFont(nfont);
		}		
	}

	public FBJTextArea(String text) {
		super(text);
		if (FBJCommon.ismac()) {
			float fontSize = Float.parseFloat(FBJManager.resbundle.getString("fontSize"));
			Font nfont = getFont().deriveFont(fontSize);
			setFont(nfont);
		}				
	}	
}
