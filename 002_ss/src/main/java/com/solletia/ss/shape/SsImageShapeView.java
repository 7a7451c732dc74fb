/*
 * Draws an SsImageShape scaled to its screen rectangle, optionally replacing the raw image with a
 * cached framed version. getFramingType picks the framing: a screenshot's own setting, otherwise a
 * blurred shadow when the shape has a shadow, otherwise none. paint rebuilds the cache only when
 * it is empty or its framing type differs from cachedFramingType, and drops it when framing is
 * off. After the image it draws an optional border, a highlight rectangle and the inherited
 * handles.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.geom.SsDimension;
import com.solletia.ss.util.ShadowUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

public class SsImageShapeView extends AbstractShadowedSsShapeView {

    private final SsImageShape shape;
    /**
     * Built at full image resolution and only scaled during paint, so the blur is not rebuilt on
     * each repaint.
     */
    private BufferedImage cachedImage;
    private static final int SHADOW_SIZE = 20;
    /**
     * Records which builder filled cachedImage, so a change of framing forces a rebuild.
     */
    private SsScreenshot.FramingType cachedFramingType;

    public SsImageShapeView(SsImageShape shape) {
        this.shape = shape;
    }

    /**
     * Always throws; doesSupportAddingPaint returns false so callers can check before calling.
     */
    @Override
    public void addingPaint(Graphics2D g, ViewParameters parameters, SsRenderer renderer) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    public boolean doesSupportAddingPaint() {
        return false;
    }

    /**
     * Scales SHADOW_SIZE by the ratio of the shape's size to the image's pixel size, separately
     * for each direction, and rounds each margin.
     */
    public static SsDimension getShadowSize(SsImageShape shape) {

        double widthRatio = shape.getWidth() / shape.getImage().getWidth();
        double heightRatio = shape.getHeight() / shape.getImage().getHeight();

        int shadowMarginX = (int) (Math.round(SHADOW_SIZE * widthRatio));
        int shadowMarginY = (int) (Math.round(SHADOW_SIZE * heightRatio));

        return new SsDimension(shadowMarginX, shadowMarginY);
    }

    @Override
    public Point getShadowOffset() {
        return getShadowOffsetStatic();
    }

    /**
     * A fixed shadow displacement of 6 by 6 image pixels; paint scales it to screen with the width
     * and height ratios.
     */
    public static Point getShadowOffsetStatic() {
        return new Point(6, 6);
    }

    /**
     * Fills the cache with ShadowUtil's drop shadow of the image, then draws the image itself on
     * top at the 2*SHADOW_SIZE margin minus the 6-pixel offset, which is 34 pixels in from the
     * cache's top-left corner.
     */
    private void createCachedImage() {
        cachedImage = null;
        cachedFramingType = SsScreenshot.FramingType.BLURRED_SHADOW;
        Point shadowOffset = getShadowOffset();

        // we make sure our margins are large enough to display fully blurred
        // rectangle with drop shadow. Without the start and end of the rendered
        // blur would be visible
        final int shadowMargin = SHADOW_SIZE * 2;

        cachedImage = ShadowUtil.createDropShadow(shape.getImage(), SHADOW_SIZE);
        final Graphics2D g = cachedImage.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        int topx = -shadowOffset.x + shadowMargin;
        int topy = -shadowOffset.x + shadowMargin;
        g.drawImage(shape.getImage(), topx, topy, null);
        g.dispose();
    }

    /**
     * Produces a cache the same size as the image whose pixels fade at the edges: a drop shadow
     * built with twice SHADOW_SIZE is cropped by a fixed margin on each side and stretched to the
     * image size to serve as a mask.
     */
    private void createBlurredFrameCachedImage() {
        cachedImage = null;
        cachedFramingType = SsScreenshot.FramingType.BLURRED_EDGE;

        final int size = 2 * SHADOW_SIZE;
        final BufferedImage image = shape.getImage();
        BufferedImage niceImage = ShadowUtil.createDropShadow(image, size);
        BufferedImage finalImage = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = finalImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        int cropOffset = 53;
        g2.drawImage(niceImage, 0, 0, finalImage.getWidth(), finalImage.getHeight(),
                cropOffset, cropOffset, niceImage.getWidth() - cropOffset, niceImage.getHeight() - cropOffset, null);

        // final operation: intersecting image content with just received frame
        g2.setComposite(AlphaComposite.SrcIn);
        // With SrcIn, each image pixel is kept only as far as the mask beneath it is opaque, so
        // the image takes on the mask's soft edges.
        g2.drawImage(shape.getImage(), 0, 0, null);
        g2.dispose();
        cachedImage = finalImage;
    }

    public void paint(final Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, final ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {
        // The screen corners come from toScreen, so currentWidth and currentHeight already include
        // zoom.
        final Point topLeft = parameters.toScreen(shape.getTopLeft());
        final Point bottomRight = parameters.toScreen(shape.getBottomRight());
        final int currentWidth;
        final int currentHeight;

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        SsScreenshot.FramingType currentFramingType = getFramingType();
        if (currentFramingType == null) {
            // no framing wanted any more, drop the cached image
            cachedImage = null;
        } else if (cachedImage == null || currentFramingType != cachedFramingType) {
            // Any framing type other than BLURRED_SHADOW is built as a blurred edge.
            if (currentFramingType == SsScreenshot.FramingType.BLURRED_SHADOW) {
                createCachedImage();
            } else {
                createBlurredFrameCachedImage();
            }
        }

        Composite oldComposite = g.getComposite();
        // Shape alpha 0..255 becomes a 0..1 multiplier for everything drawn until the composite is
        // restored, so alpha 128 gives about 0.5.
        g.setComposite(AlphaComposite.SrcOver.derive(shape.getAlpha() / 255f));

        currentWidth = bottomRight.x - topLeft.x;
        currentHeight = bottomRight.y - topLeft.y;

        if (cachedImage != null) {
            SsScreenshot.FramingType framingType = getFramingType();
            if (framingType == SsScreenshot.FramingType.BLURRED_SHADOW) {
                Point shadowOffset = getShadowOffset();

                // Example: an image 200 pixels wide shown 100 pixels wide gives ratio 0.5, margin
                // round(4*20*0.5)=40 and x offset round(6*0.5 - 40/2)=-17, so the cache is drawn
                // from 17 pixels left of the shape and is 140 pixels wide. 40/2 is an integer
                // division.
                double widthRatio = (double) (currentWidth) / shape.getImage().getWidth();
                double heightRatio = (double) (currentHeight) / shape.getImage().getHeight();

                int shadowMarginX = (int) (Math.round(4 * SHADOW_SIZE * widthRatio));
                int shadowMarginY = (int) (Math.round(4 * SHADOW_SIZE * heightRatio));

                int realImageOffsetx = (int) (Math.round(shadowOffset.x * widthRatio - shadowMarginX / 2));
                int realImageOffsety = (int) (Math.round(shadowOffset.y * heightRatio - shadowMarginY / 2));

                g.drawImage(cachedImage, topLeft.x + realImageOffsetx, topLeft.y + realImageOffsety,
                        currentWidth + shadowMarginX, currentHeight + shadowMarginY, null);
            } else {
                // we don't need to adjust anything as our cached image has the same size as shape.getImage()
                g.drawImage(cachedImage, topLeft.x, topLeft.y, currentWidth, currentHeight, null);
            }
        } else {
            g.drawImage(shape.getImage(), topLeft.x, topLeft.y, currentWidth, currentHeight, null);
        }
        // The border uses thickness minus one, scaled by zoom: thickness 3 at zoom 2 gives a
        // 4-pixel stroke, shifted outward by (4+1)/2=2 and grown by 4 so it surrounds the image.
        // Thickness 1 or less draws no border.
        float thickness = (float) ((shape.getThickness() - 1) * parameters.getZoomRatio());
        int roundedThickness = Math.round(thickness);
        if (shape.getThickness() > 1) {
            g.setColor(shape.getColor());
            g.setStroke(new BasicStroke(thickness));
            g.drawRect(topLeft.x - (roundedThickness + 1) / 2, topLeft.y - (roundedThickness + 1) / 2, currentWidth + roundedThickness, currentHeight + roundedThickness);
        }
        // Restored before the highlight so the outline is not faded by the shape's alpha.
        g.setComposite(oldComposite);

        if (isHighlighted) {
            drawOutline(new Outliner() {
                public void draw() {
                    // Places the highlight one pixel beyond the rounded border thickness on every
                    // side.
                    g.drawRect(topLeft.x - roundedThickness - 1, topLeft.y - roundedThickness - 1, bottomRight.x - topLeft.x + roundedThickness * 2 + 2, currentHeight + roundedThickness * 2 + 2);
                }
            }, g);
        }

        drawHandles(g, drawHandles, parameters, shape);
    }

    @Nullable
    private SsScreenshot.FramingType getFramingType() {
        // An SsScreenshot decides its own framing, which may be null; other image shapes get the
        // blurred shadow only when hasShadow is set.
        if (shape instanceof SsScreenshot) {
            return ((SsScreenshot) shape).getFramingType();
        } else {
            if (shape.hasShadow()) {
                return SsScreenshot.FramingType.BLURRED_SHADOW;
            } else {
                return null;
            }
        }
    }
}
