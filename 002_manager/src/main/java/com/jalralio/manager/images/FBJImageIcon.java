package com.jalralio.manager.images;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *  Custom image icon that scales the image so its longer side is 64 pixels.
 */
@SuppressWarnings("serial")
public class FBJImageIcon extends ImageIcon {

	private int width;
	private int height;


	/**
	 * Constructs an icon by scaling the image located at pURL.
	 * 
	 * @param pURL URL pointing to an image.
	 */
	public FBJImageIcon ( URL pURL ) {

		super( pURL );
		scale();

	} // public FBJImageIcon


	/**
	 * Stores the given size in this FBJImageIcon.
	 */
	public void setSize ( Dimension pSize ) {

		width = pSize.width;
		height = pSize.height;

	} // public void setSize


	/**
	 * Draws the image represented by this FBJImageIcon onto
	 * graphics context pGraphics starting at (pX, pY).
	 */
	public void paintIcon ( Component pComponent, Graphics pGraphics, int pX, int pY ) {

		super.paintIcon( pComponent, pGraphics, pX, pY );

	} // public void paintIcon

	
	/**
	 * Scale the image so its longer side is 64 pixels, keeping the aspect ratio.
	 */
	private void scale(){
		try {
			Image image = this.getImage();
			int targetSize=64;
			double scale=(double)targetSize/(double)image.getHeight(null);
			if (image.getWidth(null)>image.getHeight(null))
				scale=(double)targetSize/(double)image.getWidth(null);
			this.setImage(image.getScaledInstance((int)(scale*(double)(image.getWidth(null))),(int)(scale*(double)(image.getHeight(null))),Image.SCALE_SMOOTH));
		}
		catch (Throwable ex){
			ex.printStackTrace();
		}
	}	
}
