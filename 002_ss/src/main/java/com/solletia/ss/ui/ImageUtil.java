/*
 * Static helpers that load images from the classpath relative to this class and build icons,
 * including a copy of an icon with a small overlay image drawn in its bottom right corner.
 */
package com.solletia.ss.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ImageUtil {
    private ImageUtil() { }

    public static BufferedImage getImage(String name) {
        try {
            return ImageIO.read(ImageUtil.class.getResource(name));
        } catch (IOException e) {
            // Read failures become unchecked exceptions that name the resource.
            throw new RuntimeException("Cannot load image [" + name + "] from classpath", e);
        }
    }

    public static ImageIcon getImageIcon(String filename) {
        return new ImageIcon(getImage(filename));
    }

    public static ImageIcon getOverlayedIcon(ImageIcon mainIcon, BufferedImage overlayImg) {
        // ARGB keeps the transparency of both images in the result.
        BufferedImage image = new BufferedImage(mainIcon.getIconWidth(), mainIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(mainIcon.getImage(), 0, 0, null);
        // The overlay is aligned to the bottom right; one larger than the icon gets negative
        // offsets and is clipped at the icon's edges.
        g.drawImage(overlayImg, null, image.getWidth() - overlayImg.getWidth(), image.getHeight() - overlayImg.getHeight());
        g.dispose();
        return new ImageIcon(image);
    }
}
