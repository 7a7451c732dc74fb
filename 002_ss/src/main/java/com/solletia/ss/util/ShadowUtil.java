/*
 * Builds a soft black shadow from an image's shape. The image is copied onto a larger canvas, its
 * opaque pixels are painted black, and the result is passed to GaussianBlur.getBlurredImage along
 * with size.
 */
package com.solletia.ss.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class ShadowUtil {
    private ShadowUtil() {
    }
    
    public static BufferedImage createDropShadow(BufferedImage image, int size) {
        // Adds 2*size on each side, leaving room for the blur to spread without being clipped.
        final BufferedImage shadowImage = new BufferedImage(image.getWidth() + 4 * size, image.getHeight() + 4 * size, BufferedImage.TYPE_INT_ARGB);
        
        final Graphics2D graphics = shadowImage.createGraphics();
        graphics.drawImage(image, size * 2, size * 2, null);
        // SrcIn keeps each pixel's alpha and replaces its colour, which turns the copy into a
        // black silhouette.
        graphics.setComposite(AlphaComposite.SrcIn);
        graphics.setColor(Color.BLACK);
        graphics.fillRect(0, 0, shadowImage.getWidth(), shadowImage.getHeight());
        graphics.dispose();
        
        return GaussianBlur.getBlurredImage(shadowImage, size, true);
    }
}
