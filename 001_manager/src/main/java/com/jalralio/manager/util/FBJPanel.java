/*
 * Provides a JPanel with the given layout. When FBJManager.vers contains "mac", it looks up a Mac
 * look-and-feel class by reflection and calls its repaintAquaBorder on the new panel; otherwise it
 * behaves as a plain panel.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.lang.reflect.Method;

import javax.accessibility.Accessible;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FBJPanel extends JPanel
	implements Serializable, Accessible, SwingConstants 
{


	/**
	 ** constructor
	 ** 
	 ** on Mac, repaints the Aqua border through the Mac look-and-feel class.
	 ** 
	 **/
    public FBJPanel
	(	LayoutManager layout
	)
{
    	
        super();
        setLayout(layout);
    
		if (FBJManager.vers.indexOf("mac") != -1)
		{
			try
			{

				Class cls = Class.forName("com.jalralio.manager.mac.FBJMacLookAndFeel");
			    Object mac = cls.newInstance();
			    // The parameter type is JComponent, cached in jComponentClass, so getMethod
			    // matches that exact signature.
			    Method m = cls.getMethod("repaintAquaBorder",
			            (jComponentClass==null?(jComponentClass=loadClass("javax.swing.JComponent")):jComponentClass));
			    m.invoke(mac,this);
			}
			catch(Exception e)
			{
			    // Any failure to load, create or invoke is printed and ignored, leaving an
			    // ordinary panel.
			    System.out.println("Exception: " + e.getMessage());
			}
		}
		
        repaint();

	}


    /**
     ** paint
     **/
    public void paintComponent
    (	Graphics graphics
    )
    {
    	
        super.paintComponent(graphics);

    }


	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError for the cached parameter-type
	 * lookup.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}




    static Class jComponentClass;

    
}
