package com.solletia.ss.dnd;

import java.awt.image.BufferedImage;

/**
 * basic image provider interface
 */
public interface BasicImageDataProvider {
	/**
	 * Returns the image to transfer; it is fetched again on each transfer request.
	 */
	public BufferedImage getImage();
}
