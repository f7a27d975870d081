/*
 * Modal Save As prompt that shows a text field prefilled with a suggested name, plus OK and Cancel
 * buttons. The constructor lays out the field and buttons and then calls setVisible(true). For a
 * modal dialog that call blocks until actionPerformed hides it, so getFileName only has a result
 * once the constructor returns.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FBJSaveAsFileDialog extends JDialog implements ActionListener, FBJConstants {
	private FBJTextField fileTextField;
	/**
	 * Stays null unless OK was pressed, so Cancel or closing the window makes getFileName return
	 * null.
	 */
	private String resultFileName;

	public FBJSaveAsFileDialog(JFrame parent, String value) {
		super(parent, true);
		setTitle("Save As");
		setSize(new Dimension(400, 150));
		setLocationRelativeTo(parent);
		setResizable(true);
		((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		getContentPane().add(getFilePane(value), BorderLayout.CENTER);
		getContentPane().add(getButtonPane(), BorderLayout.SOUTH);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "OK") {
			resultFileName = fileTextField.getText();
		}
		setVisible(false);
	}
	
	public String getFileName() {
		return resultFileName;
	}

	private JComponent getFilePane(String value) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.0;
		c.weighty = 1.0;
		panel.add(new FBJLabel("Save As: "), c);
		c.gridx = 1;
		c.weightx = 1.0;
		// REMAINDER together with weightx 1.0 gives the field all spare width while the label
		// keeps its preferred size.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(fileTextField = new FBJTextField(value), c);
		return panel;
	}
	
	private JComponent getButtonPane() {
		JPanel panel = new JPanel();
		FBJButton cancelButton = new FBJButton("Cancel", this);
		FBJButton okButton = new FBJButton("OK", this);
		panel.add(cancelButton);
		panel.add(okButton);
		return panel;
	}
}
