/*
 * Checks the stamp the editor puts on exported images. editorWith builds an editor with a square
 * screenshot, a crop margin and the watermark setting. The tests read back the PNG written by Save
 * or the image Copy puts on the system clipboard. stamped samples one pixel near the bottom-right
 * corner.
 */
package com.solletia.ss.ui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: the stand-alone editor stamps "shot with PeldeNia" at the bottom right of what it
 * exports, unless the image is too small or the settings switch it off (as the applets do).
 */
public class EditorWatermarkTest {
    /** A point of the watermark's translucent green, just below its text. */
    private static final int FROM_RIGHT = 16;
    /**
     * Counted in pixels from the bottom edge; FROM_RIGHT above is counted from the right edge.
     */
    private static final int FROM_BOTTOM = 13;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static Editor editorWith(int size, int cropMargin, boolean watermark) throws Exception {
        Editor e = Editor.open();
        // The settings are changed before the screenshot is set, so they are in place for every
        // export.
        e.model.getSettings().setDefaultCropMargin(cropMargin);
        e.model.getSettings().setShouldDrawWatermark(watermark);
        Editor.edt(() -> e.frame.setScreenshot(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)));
        return e;
    }

    private static boolean stamped(BufferedImage image) {
        // Color with true keeps the alpha. The pixel counts as stamped when green is above 80 and
        // both red and blue are below 50.
        Color c = new Color(image.getRGB(image.getWidth() - FROM_RIGHT, image.getHeight() - FROM_BOTTOM), true);
        return c.getGreen() > 80 && c.getRed() < 50 && c.getBlue() < 50;
    }

    private static BufferedImage copied(Editor e) throws Exception {
        e.action("Copy");
        // The clipboard is assumed to hold a BufferedImage in its image flavor.
        return (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
    }

    @Test
    public void savedImageCarriesTheWatermark() throws Exception {
        Editor e = editorWith(200, 50, true);
        File png = new File(dir.getRoot(), "stamped.png");
        Editor.answer(Editor.choose(png));
        e.action("Save");
        BufferedImage image = ImageIO.read(png);
        // The 200-pixel screenshot with margin 50 exports at 300 wide, 50 on each side.
        assertEquals(300, image.getWidth());
        assertTrue(stamped(image));
        // The same offsets taken from the top-left corner give a fully transparent pixel (alpha
        // 0), so the green appears only at the bottom right.
        assertEquals(0, image.getRGB(FROM_RIGHT, FROM_BOTTOM) >>> 24);
    }

    @Test
    public void noWatermarkWhenSwitchedOffOrTooSmall() throws Exception {
        assertFalse(stamped(copied(editorWith(200, 50, false))));
        // A 100-pixel image with margin 0 stays 100 wide and gets no stamp, even with the setting
        // on.
        BufferedImage small = copied(editorWith(100, 0, true));
        assertEquals(100, small.getWidth());
        assertFalse(stamped(small));
    }
}
