/*
 * Loads an icon image from a URL and, during construction, rescales it so that its longer side is
 * 64 pixels while keeping its aspect ratio. Painting is passed unchanged to ImageIcon.
 */
package com.jalralio.manager.images;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class FBJImageIcon extends ImageIcon
{
	private int width;
	private int height;
	
	public FBJImageIcon(URL	imageURL) 
	{
		super(imageURL);
		scale();
	}
	
	public void setSize(Dimension newSize) 
	{
		width = newSize.width;
		height = newSize.height;		
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		super.paintIcon(c, g, x, y);  
	}

	private void scale() 
	{
		try
		{
			Image image = getImage();
			int desiredHeight = 64;
				
			double scale = (double) desiredHeight / image.getHeight(null);
			
			// For example, a 200x100 image first gets 64/100 = 0.64. Because its width is greater,
			// the scale becomes 64/200 = 0.32, which gives 64x32.
			if (image.getWidth(null) > image.getHeight(null)) 
				scale = (double) desiredHeight / image.getWidth(null);

			image = image.getScaledInstance((int)(scale * image.getWidth(null)),(int)(scale * image.getHeight(null)),
							Image.SCALE_SMOOTH );
			setImage(image);
		}
		catch(Throwable error)
		{
			error.printStackTrace();
		}
	}
}
