/*
 * Paints an anonymiser by copying the pixels already rendered under its rectangle, running them
 * through an image filter chosen from its filter type, and drawing the result back in place. It
 * then adds handles and, when highlighted, a dashed outline. The rectangle is converted to screen
 * coordinates and clamped to the renderer's size before copying. The unclamped corners are kept
 * for the outline, so it follows the real shape even when partly off-screen.
 */
package com.solletia.ss.shape;

import com.jhlabs.image.BlockFilter;
import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.PointillizeFilter;
import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public class SsAnonymiserView extends AbstractSsShapeView {
    private final SsAnonymiser anonymiser;

    public SsAnonymiserView(SsAnonymiser anonymiser) {
        this.anonymiser = anonymiser;
    }

    /**
     * Clamps p in place into [0, w] x [0, h]; the bottom-right corner is exclusive, so w and h
     * keep the last column and row.
     */
    private static void normalize(Point p, int w, int h) {
        if (p.x < 0) {
            p.x = 0;
        } else if (p.x > w) {
            p.x = w;
        }


        if (p.y < 0) {
            p.y = 0;
        } else if (p.y > h) {
            p.y = h;
        }
    }

    public void paint(final Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer ssRenderer) {
        Point2D.Double topLeft = anonymiser.getTopLeft();
        Point screenTopLeft = parameters.toScreen(topLeft);
        Point screenBottomRight = parameters.toScreen(new Point2D.Double(topLeft.x + anonymiser.getWidth(), topLeft.y + anonymiser.getHeight()));

        // save them - they are needed to draw outline correctly
        final Point topLeftOrig = new Point(screenTopLeft);
        final Point bottomRightOrig = new Point(screenBottomRight);

        // clamp the screen corners to the renderer area
        normalize(screenTopLeft, ssRenderer.getWidth(), ssRenderer.getHeight());
        // Example: screen corners (-20,10) and (50,60) on a 40 by 100 renderer become (0,10) and
        // (40,60), giving a 40 by 50 region.
        normalize(screenBottomRight, ssRenderer.getWidth(), ssRenderer.getHeight());

        int width = screenBottomRight.x - screenTopLeft.x;
        int height = screenBottomRight.y - screenTopLeft.y;
        // An empty region returns before handles and outline, so nothing at all is painted for it.
        if (width == 0 || height == 0) {
            return;
        }

        BufferedImage anonymisedContent = new BufferedImage(width, height, alreadyRenderedImage.getType());
        Graphics2D anonymisedGraphics = anonymisedContent.createGraphics();

        // Source and destination rectangles have the same size, so this copies the region without
        // scaling into an image of the same type as the rendered one.
        anonymisedGraphics.drawImage(alreadyRenderedImage, 0, 0, width, height, screenTopLeft.x, screenTopLeft.y, screenBottomRight.x, screenBottomRight.y, null);
        anonymisedGraphics.dispose();

        BufferedImageOp filter = getFilter(anonymiser.getFilterType(), anonymiser.getThickness());

        if (filter != null) {
            if (anonymisedContent.getTransparency() != Transparency.OPAQUE) {
                // for transparent images we need this
                Composite composite = g.getComposite();
                // On a non-opaque image, partly transparent filtered pixels drawn over the
                // original would blend with the unfiltered ones; clearing the area first leaves
                // only the filtered content.
                g.setComposite(AlphaComposite.Clear);
                g.drawImage(anonymisedContent, filter, screenTopLeft.x, screenTopLeft.y);
                g.setComposite(composite);
            }

            g.drawImage(anonymisedContent, filter, screenTopLeft.x, screenTopLeft.y);
        }

        drawHandles(g, drawHandles, parameters, anonymiser);

        if (isHighlighted) {
            drawOutline(new Outliner() {
                public void draw() {
                    g.drawRect(topLeftOrig.x, topLeftOrig.y, bottomRightOrig.x - topLeftOrig.x, bottomRightOrig.y - topLeftOrig.y);
                }
            }, g);
        }
    }

    /**
     * Intensity is the shape's thickness, used as the horizontal and vertical radius of a
     * one-iteration box blur, the block size, the Gaussian radius, or the pointillize scale with
     * faded edges. A null result makes paint skip drawing the filtered image.
     */
    public static BufferedImageOp getFilter(SsAnonymiser.FilterType type, int intensitivity) {
        switch (type) {
            case BOX_BLUR:
                return new BoxBlurFilter(intensitivity, intensitivity, 1);
            case BLOCK:
                BlockFilter blockFilter = new BlockFilter();
                blockFilter.setBlockSize(intensitivity);
                return blockFilter;
            case GAUSSIAN_BLUR:
                return new GaussianFilter(intensitivity);
            case PIXELLATE:
                PointillizeFilter pixelateFilter = new PointillizeFilter();
                pixelateFilter.setFadeEdges(true);
                pixelateFilter.setScale(intensitivity);
                pixelateFilter.setGridType(3);

                return pixelateFilter;
        }
        return null;
    }

}
