package com.solletia.ss.util;

import java.awt.image.BufferedImage;

import com.jhlabs.image.GaussianFilter;

/**
 * Gaussian blur that needs no display, so it also runs on the server.
 */
public final class GaussianBlur {
    private GaussianBlur() {
    }

    /**
     * @param blurAlpha whether the alpha channel is blurred too (drop shadows are alpha-only
     *                  silhouettes)
     * @return a new image of the same size; the given image is left unchanged
     */
    public static BufferedImage getBlurredImage(BufferedImage image, int radius, boolean blurAlpha) {
        // The radius is passed to the filter as given.
        final GaussianFilter filter = new GaussianFilter(radius);
        filter.setUseAlpha(blurAlpha);
        // Passing null as the destination makes the filter allocate the result image.
        return filter.filter(image, null);
    }
}
