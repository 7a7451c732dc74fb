package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the exported image rests on: its size, what it leaves out and what it applies.
 */
public class CanvasTest {
    private final SsModel model = new SsModel(new AppConfiguration());
    /**
     * The canvas is never added to a window, so the export must work without one.
     */
    private final Canvas canvas = new Canvas(model);

    /**
     * A 60x40 screenshot of one-pixel black and white squares, cropped by the default 50 margin.
     */
    public CanvasTest() {
        // White where x + y is even.
        BufferedImage shot = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // A checkerboard, so that averaging and one-pixel offsets show up.
                shot.setRGB(x, y, (x + y) % 2 == 0 ? 0xffffff : 0);
            }
        }
        model.setScreenshot(new SsScreenshot(Color.BLACK, 1, null, p(0, 0), p(60, 40), shot));
    }

    private static Point2D.Double p(double x, double y) {
        return new Point2D.Double(x, y);
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void exportIsTheCropBoxAtOneToOneOrAtTheZoom() {
        model.setZoomRatio(2);
        // The default crop box is the 60x40 screenshot plus 50 on each side: 160x140. At 1:1 the
        // zoom of 2 is ignored.
        assertEquals(new Rectangle(0, 0, 160, 140), canvas.getBoundingBox(canvas.getApplicableViewParameters()));
        model.setSaveAt1to1(false);
        BufferedImage zoomed = canvas.createFinalImage(canvas.getApplicableViewParameters());
        // With save-at-1:1 off, the zoom of 2 applies: 320x280.
        assertEquals(new Dimension(320, 280), new Dimension(zoomed.getWidth(), zoomed.getHeight()));

        // On screen: the zoomed drawing plus the canvas margin, the crop box's corner at the margin.
        int margin = model.getSettings().getCanvasMargin();
        assertEquals(new Dimension(320 + 2 * margin, 280 + 2 * margin), canvas.getPreferredSize());
        // Model point (-50,-50) is the default crop box's corner.
        assertEquals(new Point(margin, margin), canvas.getCurrentViewParameters().toScreen(p(-50, -50)));

        // A crop box inside the screenshot: the export starts at its corner.
        model.setSaveAt1to1(true);
        // A 20x20 box. Pixel (11,5) has an even sum and is white, and (12,5) is black.
        model.setCropBox(new SsCropBox(p(11, 5), p(31, 25)));
        BufferedImage cropped = canvas.createFinalImage(canvas.getApplicableViewParameters());
        assertEquals(new Dimension(20, 20), new Dimension(cropped.getWidth(), cropped.getHeight()));
        assertEquals(0xffffffff, cropped.getRGB(0, 0));
        assertEquals(0xff000000, cropped.getRGB(1, 0));
    }

    @Test
    public void exportHasNoHandlesHighlightOrCropVeil() {
        SsRectangle rectangle = new SsRectangle(Color.RED, 3, false, p(10, 10), p(40, 30));
        model.addShape(rectangle);
        // Sized to its preferred size, so the screen image covers the whole drawing.
        canvas.setSize(canvas.getPreferredSize());
        BufferedImage plainScreen = canvas.getImage(canvas.getCurrentViewParameters(), false);
        BufferedImage plainExport = canvas.createFinalImage(canvas.getApplicableViewParameters());

        canvas.setHighlightedShape(rectangle);
        BufferedImage highlightedScreen = canvas.getImage(canvas.getCurrentViewParameters(), false);
        // The highlight changes the screen image, while the export stays identical.
        assertFalse(java.util.Arrays.equals(pixels(plainScreen), pixels(highlightedScreen)));
        assertArrayEquals(pixels(plainExport), pixels(canvas.createFinalImage(canvas.getApplicableViewParameters())));
        // The veil covers the screen outside the crop box; the export's corner is the transparent background.
        assertNotEquals(0, plainScreen.getRGB(2, 2) >>> 24);
        assertEquals(0, plainExport.getRGB(0, 0) >>> 24);
    }

    @Test
    public void anonymiserIsAppliedInTheExportOfACanvasNeverShown() {
        // Blocks of 4 pixels over x 20..40 and y 8..32.
        model.addShape(new SsAnonymiser(SsAnonymiser.FilterType.BLOCK, 4, false, p(20, 8), p(40, 32)));
        BufferedImage image = canvas.createFinalImage(canvas.getApplicableViewParameters());
        // Inside, the black and white squares are averaged into one grey per block; outside they stay.
        assertEquals(image.getRGB(50 + 24, 50 + 12), image.getRGB(50 + 25, 50 + 12));
        assertNotEquals(0xff000000, image.getRGB(50 + 24, 50 + 12));
        assertNotEquals(0xffffffff, image.getRGB(50 + 24, 50 + 12));
        // Outside the box, neighbouring pixels still alternate.
        assertNotEquals(image.getRGB(50 + 4, 50 + 12), image.getRGB(50 + 5, 50 + 12));
    }
}
