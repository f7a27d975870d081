package com.jalralio.manager.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders combo-box entries using the colours of the popup list it is drawing into, so the entries
 * follow that list's look.
 */
public class FBJComboBoxRenderer extends FBJLabel implements ListCellRenderer {

	private JComboBox box;
	
	public FBJComboBoxRenderer() {
	  // Needed so the background set for each cell is painted.
	  setOpaque(true);
	  box=null;
	}

	public Component getListCellRendererComponent(JList list,
												  Object value,            // value to display
												  int index,               // cell index
												  boolean isSelected,      // is the cell selected
												  boolean cellHasFocus)    // the list and the cell have the focus
	{


		FBJCommon.setListCellColors(this, list, isSelected);
		setText(value == null ? "" : value.toString());
	
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		// The same instance is returned for every cell, so each call must reset colours, text and
		// border.
		return this;
	}

}
