/*
 * Renders a number marker as a gradient-filled disk with its sequence number centered inside. The
 * shadow, the disk and the text are painted with antialiasing into an offscreen ARGB image. That
 * image is then drawn at the marker's screen position with an alpha composite taken from the
 * color's alpha, so shadow, body and text fade together. A highlighted marker gets its outline
 * drawn directly on the target first, underneath the image.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class SsNumberMarkerView extends AbstractShadowedSsShapeView {
    private final SsNumberMarker numberMarker;

    public SsNumberMarkerView(SsNumberMarker numberMarker) {
        this.numberMarker = numberMarker;
    }

    @Override
    public void paint(final Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, final ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {

        int radius = numberMarker.getRadius();
        Point2D.Double center = numberMarker.getCenter();

        Point2D.Double radiusPoint = new Point2D.Double(center.x + radius, center.y + radius);
        Point sCenter = parameters.toScreen(center);
        Point sRadiusPoint = parameters.toScreen(radiusPoint);

        // The screen radius is the horizontal screen distance between the center and a point
        // shifted by the radius in model space, so it follows the zoom.
        final int sRadius = (sRadiusPoint.x - sCenter.x);

        final Point offset = getShadowOffset();

        final int size = sRadius * 2;

        if (isHighlighted) {
            drawOutline(new Outliner() {
                @Override
                public void draw() {
                    g.drawOval(sCenter.x - sRadius, sCenter.y - sRadius, size, size);
                }
            }, g);
        }

        // The offscreen image is enlarged by the shadow offset so the shifted shadow disk is not
        // cut off at the image edge.
        BufferedImage image = paintOffscreenImage(g, size + offset.x, size + offset.y, new Drawer() {
            @Override
            public void paint(Graphics2D g) {
                final int brightness = ShapeUtil.getPerceivedBrightness(numberMarker.getColor());
                // Dark marker colors get white digits and bright ones get black digits, to keep
                // the number readable.
                final Color fontColor = brightness < ShapeUtil.BRIGHTNESS_LIMIT ? Color.WHITE : Color.BLACK;
                final Color outerColor = getOuterColor(brightness);

                final String marker = String.valueOf(numberMarker.getNumber());
                // The font size is 1.5 times the radius times the zoom, reduced to 80% for numbers
                // above 9. With radius 11 at zoom 1, 16.5 truncates to 16, and for number 12 it
                // becomes 13.2, which truncates to 13.
                final int fontSize = (int) (1.0 * numberMarker.getRadius() * 3 * parameters.getZoomRatio() / 2 * ((numberMarker.getNumber() > 9) ? 0.8 : 1));
                final Font font = new Font("Arial", Font.BOLD, fontSize);

                FontRenderContext frc = g.getFontRenderContext();
                TextLayout layout = new TextLayout(marker, font, frc);
                Rectangle2D bounds = layout.getBounds();
                float[] fractions = new float[] {0.2f, 1.0f};
                Color[] colors = new Color[] {ShapeUtil.getOpaqueColor(numberMarker.getColor()), ShapeUtil.getOpaqueColor(outerColor)};
                // The gradient is centered in the disk. It holds the marker color out to 20% of
                // the radius and blends into the outer color at the rim.
                RadialGradientPaint radialGradientPaint = new RadialGradientPaint(sRadius, sRadius, sRadius, fractions, colors);

                if (numberMarker.hasShadow()) {
                    g.setColor(getShadowColor(numberMarker.getAlpha()));
                    g.fillOval(offset.x, offset.y, size, size);
                }

                g.setColor(numberMarker.getColor());
                g.setPaint(radialGradientPaint);
                g.fillOval(0, 0, size, size);

                g.setColor(fontColor);
                g.setFont(font);
                // The string is placed so that the center of its visual bounds falls on the disk
                // center, rather than aligning by baseline.
                g.drawString(marker, sRadius - (int) (bounds.getX() + bounds.getWidth() / 2), sRadius - (int) (bounds.getY() + bounds.getHeight() / 2));
            }
        });

        Composite composite = g.getComposite();
        // The color's alpha is scaled to the 0 to 1 range. For example, an alpha of 128 gives
        // about 0.5 opacity for the whole marker.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f * numberMarker.getColor().getAlpha() / 255f));
        g.drawImage(image, sCenter.x - sRadius, sCenter.y - sRadius, null);
        g.setComposite(composite);
    }

    /**
     * Very dark colors (brightness below 30) are first lifted by 0.2 in HSB brightness, and very
     * bright ones (above 200) are dimmed by 0.05. Then colors below 170 are brightened twice and
     * the rest darkened twice, giving a contrasting rim. The lift is needed because brighter()
     * scales the components, so a near-black color would barely change.
     */
    private Color getOuterColor(int brightness) {
        Color tmpColor = numberMarker.getColor();

        if (brightness < 30 || brightness > 200) {
            float[] hsb = Color.RGBtoHSB(tmpColor.getRed(), tmpColor.getGreen(), tmpColor.getBlue(), null);
            if (brightness < 30) {
                hsb[2] += 0.2;
            } else {
                hsb[2] -= 0.05;
            }
            tmpColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
        return (brightness < 170) ? tmpColor.brighter().brighter() : tmpColor.darker().darker();
    }

    /**
     * Creates a transparent ARGB image, lets the drawer paint into it with antialiasing and
     * fractional metrics, and disposes the graphics before returning it. Width and height must be
     * positive, or the BufferedImage constructor throws.
     */
    protected BufferedImage paintOffscreenImage(Graphics2D g, int width, int height, Drawer drawer) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        drawer.paint(g2);
        g2.dispose();
        return image;
    }

    /**
     * This is the callback that paints into the offscreen graphics, with the image's own
     * coordinates starting at 0,0.
     */
    interface Drawer {
        void paint(Graphics2D g);
    }
}
