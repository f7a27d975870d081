/*
 * Light-grey placeholder panel: given a message, it fills its centre with a grey inner panel
 * showing that text centred; without one, the panel itself is grey and empty.
 */
package com.jalralio.manager.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FBJEmptyPane extends JPanel
{

    public FBJEmptyPane(String message)
    {
	super(new BorderLayout());

	/* Grey inner panel holding the centered message */
	JPanel tmp = new JPanel(new BorderLayout());
	// The outer panel keeps its default background; only the inner panel is grey.
	tmp.setBackground(Color.lightGray);
	tmp.add(new FBJLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);

	this.add(tmp, BorderLayout.CENTER);
    }

    public FBJEmptyPane()
    {
	super(new BorderLayout());
	this.setBackground(Color.lightGray);
    }
}
