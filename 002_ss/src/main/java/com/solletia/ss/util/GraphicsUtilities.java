package com.solletia.ss.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Screen geometry and screen-compatible images for the capture dialogs; needs a display.
 */
public final class GraphicsUtilities {
    private GraphicsUtilities() {
    }

    /**
     * The virtual desktop: the union of all screens, which may start at negative coordinates.
     */
    public static Rectangle getScreenBounds() {
        // Stays null only when no screen device is listed.
        Rectangle bounds = null;
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            final Rectangle screen = device.getDefaultConfiguration().getBounds();
            // Example: a 1920x1080 screen at 0,0 and a 1280x1024 screen at -1280,0 give -1280,0
            // with size 3200x1080.
            bounds = bounds == null ? screen : bounds.union(screen);
        }
        return bounds;
    }

    public static BufferedImage createCompatibleImage(int width, int height) {
        // Opaque, and in the default screen's format.
        return getConfiguration().createCompatibleImage(width, height);
    }

    public static BufferedImage createCompatibleTranslucentImage(int width, int height) {
        return getConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    private static GraphicsConfiguration getConfiguration() {
        // Always the default screen, even when several screens are attached.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }
}
