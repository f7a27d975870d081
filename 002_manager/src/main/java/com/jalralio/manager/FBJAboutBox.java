package com.jalralio.manager;

import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *	
 *	The window that display's FrontBaseJManager's current version.
 */
public class FBJAboutBox extends JDialog implements FBJConstants {

	/**
	 *	Creates a new <code>FBJAboutBox</code>.
	 */
	public FBJAboutBox() {
		super();
		// Because the dialog is modal, showing it blocks the caller until the dialog is hidden.
		// HIDE_ON_CLOSE hides the window instead of disposing it, so the same instance can be
		// shown again.
		setModal(true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);
		setLocationRelativeTo(null);
		
		/*
		 * Content pane.
		 */
		JPanel ap = new JPanel(new BorderLayout());
		ap.setBackground(Color.white);
		ap.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
		/*
		 * Manager Icon / Name label.
		 */
		ImageIcon icon = new ImageIcon (FBJImageLocator.class.getResource("FrontBaseManagerIcon.png"));
		FBJLabel nameLabel = new FBJLabel("FrontBaseJManager");
		nameLabel.setIcon(icon);
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		nameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		nameLabel.setFont(new Font ("SansSerif",  Font.BOLD, 20));

		/*
		 * Version.
		 */
		FBJLabel versionLabel = new FBJLabel("0.5086", FBJLabel.CENTER);
		
		/*
		 * Copyright label.
		 */
		FBJLabel copyrightLabel = new FBJLabel("\u00a9 FrontBase Inc, 2008", FBJLabel.CENTER);
	
		JPanel versionPanel = new JPanel(new GridLayout(2,1));
		versionPanel.setBackground(Color.white);
		versionPanel.add(versionLabel);
		versionPanel.add(copyrightLabel);

		ap.add(nameLabel, BorderLayout.CENTER);
		ap.add(versionPanel, BorderLayout.SOUTH);
		
		getContentPane().add(ap);
		// pack sizes the dialog to the labels' preferred sizes, and with resizing turned off that
		// size stays fixed.
		pack();
	}
}
