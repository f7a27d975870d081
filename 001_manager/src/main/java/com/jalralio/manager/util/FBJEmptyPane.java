/*
 * A light-gray placeholder panel, optionally showing a message centred in it.
 */
package com.jalralio.manager.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FBJEmptyPane extends JPanel {

    public FBJEmptyPane(String message) {
        super(new BorderLayout());
        // The inner panel fills the centre region and carries the gray background behind the
        // centred label.
        JPanel msgPane = new JPanel(new BorderLayout());
        msgPane.setBackground(Color.lightGray);
        msgPane.add(new JLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
        add(msgPane, BorderLayout.CENTER);
    }

    public FBJEmptyPane() {
        super(new BorderLayout());
        setBackground(Color.lightGray);
    }
}
