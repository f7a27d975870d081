package com.jalralio.manager.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FBJCellRenderer extends FBJLabel implements ListCellRenderer {

	public FBJCellRenderer() {
	  setOpaque(true);
	}
	
	public Component getListCellRendererComponent(JList list,
											  Object value,            // value to display
											  int index,               // cell index
											  boolean isSelected,      // is the cell selected
											  boolean cellHasFocus)    // the list and the cell have the focus
	{ 
	  setText(value.toString());
	  FBJCommon.setTableCellColors(this, isSelected, list.isFocusOwner());
	  if (! FBJCommon.ismac()) 	  // changes space between outer border and border of selected item
	      setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

	  return this;
	}

}
