/*
 * Table cell editor that edits in a new FBJTextField with undo enabled.
 */
package com.jalralio.manager.util;

import javax.swing.DefaultCellEditor;

public class FBJTextCellEditor extends DefaultCellEditor {
	
	public FBJTextCellEditor() {		
		super(new FBJTextField());
	}
}
