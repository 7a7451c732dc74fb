package com.solletia.ss.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * data flavors used for image transfers.
 */
public class DataFlavors {
	/**
	 * JPEG images data flavor.
	 */
	public static final DataFlavor IMAGE_JPEG = new DataFlavor("image/jpeg", "JPEG image");

	/**
	 * PNG images data flavor.
	 */
	public static final DataFlavor IMAGE_PNG = new DataFlavor("image/png", "PNG image");
}
