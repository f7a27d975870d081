/*
 * Formatted text field that attaches an FBJTextUndoManager to itself unless it is built with
 * undoable false; the one-argument constructor passes true.
 */
package com.jalralio.manager.util;

import java.text.Format;

import javax.swing.JFormattedTextField;

public class FBJFormattedTextField extends JFormattedTextField
{

    public FBJFormattedTextField(Format f)
    {
	super(f);
	init(true);
    }

    public FBJFormattedTextField(Format f, boolean undoable)
    {
	super(f);
	init(undoable);
    }

    private void init(boolean undoable)
    {
	if (undoable)
	    new FBJTextUndoManager(this);
    }
}
