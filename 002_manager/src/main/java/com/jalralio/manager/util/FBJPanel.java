package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.lang.reflect.Method;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>
 * A generic lightweight container.
 * </p>
 * 
 * <p>
 * For the most part, you can think of this as an extension of it's superclass. When running on a Mac, the
 * constructor invokes the <code>repaintAquaBorder</code> method of the <code>FBJMacLookAndFeel</code> class on
 * this panel.
 * </p>
 * 
 * <p>
 * Note: This class inherits from <code>javax.swing.JPanel</code>
 * </p>
 * 
 */
public class FBJPanel extends JPanel implements Serializable, Accessible, SwingConstants {

	/**
	 * Public constructor for this class.
	 * 
	 * @param layout
	 *            the layout manager of this panel.
	 */
	public FBJPanel(LayoutManager layout) {
		super();
		setLayout(layout);
		if (FBJManager.vers.indexOf("mac") != -1) {
			try {
				Class macLaF = Class.forName("com.jalralio.manager.mac.FBJMacLookAndFeel");
				Object laf = macLaF.newInstance();
				Method repair = macLaF.getMethod("repaintAquaBorder", new Class[] { JComponent.class });
				repair.invoke(laf, new Object[] { this });
			} catch (Exception ex) {
				System.out.println("Exception: " + ex.getMessage());
			}
		}
		this.repaint();
	}

	/**
	 * Public method that paints this component.
	 * 
	 * @param g
	 *            The component's graphics context.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
