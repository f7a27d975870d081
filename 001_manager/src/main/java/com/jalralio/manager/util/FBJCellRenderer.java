/*
 * Draws each list item as an opaque label whose selected background matches a JTable's selection
 * colour.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

public class FBJCellRenderer extends JLabel implements ListCellRenderer {

    Color blue;
    
    public FBJCellRenderer() {
        setOpaque(true);
        // A throwaway JTable supplies the look-and-feel selection background used for selected
        // items.
        blue = new JTable().getSelectionBackground();
    }

    public Component getListCellRendererComponent(
            JList list,
            Object value, // value to display
            int index, // cell index
            boolean isSelected, // is the cell selected
            boolean cellHasFocus) // does the cell have focus
    {
        // The value must be non-null, since toString is called on it directly.
        String s = value.toString();
        setText(s);
        setBackground(isSelected ? blue: Color.white);
        // Foreground and padding are set only when FBJManager.vers contains "win"; otherwise they
        // keep whatever the label already had.
        if (FBJManager.vers.indexOf("win") != -1) {
            setForeground(isSelected ? Color.white : Color.black);
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));        
        }
        return this;
    }
}
