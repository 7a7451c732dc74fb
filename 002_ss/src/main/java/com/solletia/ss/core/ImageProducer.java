/*
 * Source of a newly built image, returned by createImage.
 */
package com.solletia.ss.core;

import java.awt.image.BufferedImage;

public interface ImageProducer {
	BufferedImage createImage();
}
