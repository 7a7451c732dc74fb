package com.solletia.ss.io;

import com.solletia.ss.core.ImageProducer;
import com.solletia.ss.ui.MiscUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the producer's image and makes it writable in the wanted format: JPEG keeps no alpha
 * (ImageIO writes no ARGB image as jpg), so for jpg the image is flattened onto white.
 */
public class ImagePersistancePreparerImpl implements ImagePersistencePreparer {
    @Nullable
    private final Component parent;
    private final boolean askUser;
    @NotNull
    private final ImageProducer imageProducer;

    /**
     * @param askUser whether the user is asked before transparency is lost; without asking it is
     *                flattened silently
     */
    public ImagePersistancePreparerImpl(@Nullable Component parent, boolean askUser, @NotNull ImageProducer imageProducer) {
        this.parent = parent;
        this.askUser = askUser;
        this.imageProducer = imageProducer;
    }

    /**
     * @param ext the image format, e.g. "png", "jpg" or "gif"
     * @return null when the user declines to lose the transparency
     */
    @Nullable
    public BufferedImage createImageReadyForPersisting(String ext) {
        final BufferedImage image = imageProducer.createImage();
        // Only "jpg", in any case, is flattened; every other extension gets the image unchanged.
        if (!"jpg".equalsIgnoreCase(ext)) {
            return image;
        }
        // This is short-circuited: without askUser no pixel is scanned, and an opaque image is
        // flattened without asking.
        if (askUser && hasTransparentPixels(image) && !confirmFlattening()) {
            return null;
        }
        // TYPE_INT_RGB has no alpha. Filling with white first turns clear pixels white and blends
        // half-clear ones over white.
        final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rgb;
    }

    /**
     * Stops at the first pixel that is not fully opaque, so an opaque image is scanned completely.
     */
    private static boolean hasTransparentPixels(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The unsigned shift yields the alpha byte from 0 to 255. For example, 0x80FF0000
                // gives 0x80, so that pixel counts as transparent.
                if ((image.getRGB(x, y) >>> 24) != 0xff) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Savers call this from a worker thread, so the question is asked on the event thread.
     */
    private boolean confirmFlattening() {
        // An array lets the Runnable hand back the answer. invokeAndWait returns only after run
        // has finished.
        final boolean[] answer = new boolean[1];
        final Runnable ask = new Runnable() {
            public void run() {
                answer[0] = MiscUtil.askUserYesNoWithNoOptionDefault(parent,
                        "JPG images cannot be transparent; transparent areas will be saved white. Continue?",
                        "Save as JPG");
            }
        };
        // invokeAndWait throws an Error when called on the event thread, so there the question is
        // asked directly.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the interrupt counts as "no", so nothing is
                // saved.
                Thread.currentThread().interrupt();
                return false;
            } catch (InvocationTargetException e) {
                // An exception thrown by the dialog is passed on, wrapped in a RuntimeException.
                throw new RuntimeException(e.getCause());
            }
        }
        return answer[0];
    }
}
