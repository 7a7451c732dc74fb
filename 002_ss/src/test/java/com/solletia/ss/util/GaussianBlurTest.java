/*
 * Checks ShadowUtil.createDropShadow on a 20 by 20 opaque red image. The shadow is black and its
 * alpha falls from the centre toward the padding. It then checks that GaussianBlur.getBlurredImage
 * returns a new image and leaves the source pixels as they were.
 */
package com.solletia.ss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GaussianBlurTest {

    @Test
    public void dropShadowIsABlurredSilhouetteAndLeavesTheImageAlone() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        g.dispose();

        // ShadowUtil pads by 2*size on each side and blurs the black silhouette.
        BufferedImage shadow = ShadowUtil.createDropShadow(image, 5);
        // Padding of 2 × 5 = 10 on each side gives 20 + 20 = 40.
        assertEquals(40, shadow.getWidth());
        assertEquals(40, shadow.getHeight());
        // Only alpha is read: x = 20 is inside the silhouette, x = 10 is its left edge, and x = 6
        // lies 4 pixels outside it.
        int inside = shadow.getRGB(20, 20) >>> 24;
        int edge = shadow.getRGB(10, 20) >>> 24;
        int outside = shadow.getRGB(6, 20) >>> 24;
        assertEquals(0, shadow.getRGB(20, 20) & 0xffffff);
        assertTrue("alpha must fall off across the edge: " + inside + " " + edge + " " + outside,
                inside > edge && edge > outside && outside > 0);

        BufferedImage blurred = GaussianBlur.getBlurredImage(image, 3, true);
        assertNotSame(image, blurred);
        // 0xffff0000 is opaque red, the colour the source was filled with.
        assertEquals(0xffff0000, image.getRGB(0, 0));
    }
}
