/*
 * Renders the drawing into an image for given view parameters, optionally clipped, and reports its
 * pixel size.
 */
package com.solletia.ss.core;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public interface SsRenderer {
	@NotNull
	BufferedImage getImage(ViewParameters parameters, boolean clip);
	@NotNull
	ViewParameters getCurrentViewParameters();
	int getWidth();
	int getHeight();
}
