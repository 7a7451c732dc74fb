/*
 * Paints an SsText from a cached bitmap that holds the text with a contrasting border and an
 * optional drop shadow at the current zoom. The cache is rebuilt only when a snapshot of text,
 * font, thickness, color, shadow flag and zoom differs from the one taken at the last rebuild.
 * Position is left out of the snapshot because the image is placed at the screen top-left on each
 * paint. The color's alpha is applied at draw time through a composite, and a highlighted shape
 * also gets a dashed rectangle around its text bounds.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.shape.util.ShapeUtil;
import com.solletia.ss.util.ShadowUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public class SsTextView extends AbstractShadowedSsShapeView implements SsShapeView {
    private final SsText text;
    /**
     * Pixels of padding on each side of the cached image, leaving room for the border stroke and
     * shadow around the text bounds.
     */
    private static final int RENDERING_MARGIN = 35;

    /**
     * Value snapshot of the SsText properties that change the cached image; equals compares all
     * six fields, with zoom compared through Double.compare.
     */
    private static class TextCachingAffectingState {
        @NotNull
        private final String text;
        @NotNull
        private final Font font;
        private final int thickness;
        @NotNull
        private final Color color;
        private final boolean hasShadow;
        private final double zoomRatio;

        private TextCachingAffectingState(final String text, final Font font, final int thickness, final Color color, final boolean hasShadow, final double zoomRatio) {
            this.text = text;
            this.font = font;
            this.thickness = thickness;
            this.color = color;
            this.hasShadow = hasShadow;
            this.zoomRatio = zoomRatio;
        }

        public static TextCachingAffectingState of(final SsText ssText, final double zoomRatio) {
            return new TextCachingAffectingState(ssText.getText(), ssText.getFont(), ssText.getThickness(), ssText.getColor(), ssText.hasShadow(), zoomRatio);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final TextCachingAffectingState textState = (TextCachingAffectingState) o;

            if (hasShadow != textState.hasShadow) return false;
            if (thickness != textState.thickness) return false;
            if (Double.compare(textState.zoomRatio, zoomRatio) != 0) return false;
            if (!color.equals(textState.color)) return false;
            if (!font.equals(textState.font)) return false;
            if (!text.equals(textState.text)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = text.hashCode();
            result = 31 * result + font.hashCode();
            result = 31 * result + thickness;
            result = 31 * result + color.hashCode();
            result = 31 * result + (hasShadow ? 1 : 0);
            // Zoom is folded in as its 64-bit pattern with the high and low halves XORed; zero
            // maps to 0.
            temp = zoomRatio != +0.0d ? Double.doubleToLongBits(zoomRatio) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    public void paint(
            Graphics2D g, BufferedImage alreadyRenderedImage, final boolean drawHandles, final ViewParameters parameters,
            final boolean isHighlighted, final SsRenderer renderer) {
        final double zoomRatio = parameters.getZoomRatio();

        // The first paint has no snapshot, so the image is always built then.
        if (lastState == null || !TextCachingAffectingState.of(text, zoomRatio).equals(lastState)) {
            cachedImage = createCachedImage(zoomRatio);
            lastState = TextCachingAffectingState.of(text, zoomRatio);
        }
        final Point topLeft = parameters.toScreen(text.getTopLeft());
        final Composite composite = g.getComposite();
        try {
            // Opacity is alpha over MAX_ALPHA, so alpha 128 gives about 0.5; the previous
            // composite is restored in finally so later drawing is unaffected.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f * text.getColor().getAlpha() / SsShape.MAX_ALPHA));
            // Shifted back by the margin so the corner of the text bounds, which sits at the
            // margin inside the image, lands on the screen top-left.
            g.drawImage(cachedImage, topLeft.x - RENDERING_MARGIN, topLeft.y - RENDERING_MARGIN, null);
        } finally {
            g.setComposite(composite);
        }

        if (isHighlighted) {
            FontRenderContext frc = text.getFontRenderContext();
            TextLayout layout = new TextLayout(text.getText(), text.getFont(), frc);
            final Rectangle2D bounds = layout.getBounds();
            final float borderWidth = getBorderWidth();
            // Half the border width in screen pixels: border 4 at zoom 2 gives 4, so the rectangle
            // clears the border on every side.
            double offset = borderWidth * zoomRatio / 2.0;
            final Rectangle2D outerBounds = new Rectangle2D.Double(topLeft.x - offset, topLeft.y - offset, bounds.getWidth() * zoomRatio + offset * 2.0, bounds.getHeight() * zoomRatio + offset * 2.0);
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5.0f, 5.0f}, 0));
            g.draw(outerBounds);
            g.setColor(Color.BLACK);
            // Same 5-on, 5-off dash as the white pass but with phase 5, so black dashes fill the
            // white gaps and the outline alternates colors.
            g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5.0f, 5.0f}, 5.0f));
            g.draw(outerBounds);
        }
    }

    private BufferedImage createCachedImage(final double ratio) {
        final Font font = text.getFont();
        FontRenderContext frc = text.getFontRenderContext();
        TextLayout layout = new TextLayout(text.getText(), font, frc);
        Rectangle2D bounds = layout.getBounds();

        int brightness = ShapeUtil.getPerceivedBrightness(text.getColor());

        final Shape outline = layout.getOutline(null);
        final Color textColor = text.getColor();

        BufferedImage image = new BufferedImage((int) (bounds.getWidth() * ratio) + 2 * RENDERING_MARGIN, (int) (bounds.getHeight() * ratio) + 2 * RENDERING_MARGIN, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.scale(ratio, ratio);
            // Because scaling comes first, the margin is divided by the ratio: at ratio 2, 35 / 2
            // = 17.5 user units becomes 35 pixels, so the bounds' corner sits at (35, 35).
            g2.translate(-bounds.getX() + RENDERING_MARGIN / ratio, -bounds.getY() + RENDERING_MARGIN / ratio);

            final float borderWidth = getBorderWidth();

            // Black border for bright text colors and white for dark ones, so the glyphs contrast
            // with their outline.
            final Color borderColor = brightness > ShapeUtil.BRIGHTNESS_LIMIT ? Color.BLACK : Color.WHITE;
            g2.setColor(borderColor);
            g2.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.draw(outline);
            // Painted with ShapeUtil.getOpaqueColor here, while paint applies the color's alpha to
            // the whole image through a composite.
            g2.setColor(ShapeUtil.getOpaqueColor(textColor));
            g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.draw(outline);
            g2.fill(outline);
        } finally {
            g2.dispose();
        }
        if (!text.hasShadow()) {
            return image;
        }

        final BufferedImage imageWithShadow = new BufferedImage((int) (bounds.getWidth() * ratio) + 2 * RENDERING_MARGIN, (int) (bounds.getHeight() * ratio) + 2 * RENDERING_MARGIN, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g3 = imageWithShadow.createGraphics();
        try {
            // The shadow is drawn shifted by -2 * 7 = -14 plus the shadow offset on each axis,
            // then the text image goes on top at the origin.
            int shadowSize = 7;
            BufferedImage shadowImage = ShadowUtil.createDropShadow(image, shadowSize);
            Point shadowOffset = getShadowOffset();
            g3.drawImage(shadowImage, null, -2 * shadowSize + shadowOffset.x, -2 * shadowSize + shadowOffset.y);
            g3.drawImage(image, null, 0, 0);
        } finally {
            g3.dispose();
        }
        return imageWithShadow;
    }

    private float getBorderWidth() {
        // About one sixth of the font size, never below 4: size 30 gives 34.5 / 6 = 5.75, while
        // size 12 gives 2.75 and so 4.
        return Math.max((text.getFont().getSize() + 4.5f) / 6.0f, 4f);
    }

    /**
     * Snapshot and image from the last rebuild; both stay null until the first paint.
     */
    private TextCachingAffectingState lastState;
    private BufferedImage cachedImage;

    public SsTextView(SsText text) {
        this.text = text;
    }
}
