package com.solletia.ss.dnd;

import java.io.IOException;

/**
 * Image provider that can also save the image to a file
 */
public interface ImageDataProvider extends BasicImageDataProvider {

	/**
	 * Saves image to a file
	 *
	 * @param filename target filename
	 * @throws IOException exception
	 */
	public void saveImage(String filename) throws IOException;

	/**
	 * Returns filename of image
	 *
	 * @return filename
	 */
	public String getName();
}
