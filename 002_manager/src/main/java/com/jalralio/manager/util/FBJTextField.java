/*
 * JTextField whose constructors mirror the superclass ones and all end in init, so every field
 * gets the same setup. Constructors without an enableUndo argument turn undo on.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class FBJTextField extends JTextField {
	
	public FBJTextField() {
		this(true);
	}
	
	public FBJTextField(boolean enableUndo) {
		super();
		init(enableUndo);
	}
	
	public FBJTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
		init(true);
	}
	
	public FBJTextField(Document doc, String text, int columns,boolean enableUndo) {
		super(doc, text, columns);
		init(enableUndo);
	}

	public FBJTextField(int columns) {
		super(columns);
		init(true);
	}
	
	public FBJTextField(int columns,boolean enableUndo) {
		super(columns);
		init(enableUndo);
	}	

	public FBJTextField(String text) {
		super(text);
		init(true);
	}	
	
	public FBJTextField(String text,boolean enableUndo) {
		super(text);
		init(enableUndo);
	}	
	
	public FBJTextField(String text, int columns) {
		super(text, columns);
		init(true);
	}	

	public FBJTextField(String text, int columns,boolean enableUndo) {
		super(text, columns);
		init(enableUndo);
	}

	/**
	 * Called after super(...), so getFont() returns the already installed font; deriveFont keeps
	 * its family and style and changes only the size, read from "fontSize" when FBJCommon.ismac()
	 * is true.
	 */
	private void init(boolean enableUndo) {
		if (enableUndo) {
			// The FBJTextUndoManager is given this field and is not stored here.
			new FBJTextUndoManager(this);
		};
		if (FBJCommon.ismac()) {
			float fontSize = Float.parseFloat(FBJManager.resbundle.getString("fontSize"));
			Font nfont = getFont().deriveFont(fontSize);
			setFont(nfont);
		}		
	}	
}
