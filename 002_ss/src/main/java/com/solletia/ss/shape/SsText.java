/*
 * Text annotation anchored at a model-space top-left point. Its font size always comes from the
 * thickness through FontUtil, never from a supplied font. A text outline and bounding box are
 * computed with TextLayout and recomputed on every change by the shapeChanged override and by
 * setThickness. Hit testing uses only the bounding box, built on first use if needed, and the
 * shape has no handles.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;
import com.solletia.ss.util.FontUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

public class SsText extends AbstractSsShape {
    private Point2D.Double topLeft;
    @NotNull
    private String text;
    private final FontRenderContext fontRenderContext;
    /**
     * Null until first computed; isHit rebuilds it when it is still null.
     */
    private transient Rectangle2D boundingBox;
    private Shape outline;

    @NotNull
    public Font getFont() {
        return font;
    }

    private Font font;

    public SsText(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double topLeft, @NotNull String text, @NotNull FontRenderContext fontRenderContext, @NotNull Font font) {
        super(color, thickness, hasShadow);
        this.topLeft = topLeft;
        this.text = text;
        this.fontRenderContext = fontRenderContext;
        // Only the name and style of the given font are kept; the size comes from the thickness.
        this.font = new Font(font.getName(), font.getStyle(), FontUtil.getFontSize(getThickness()));
    }

    public FontRenderContext getFontRenderContext() {
        return fontRenderContext;
    }

    public Point2D.Double getTopLeft() {
        return topLeft;
    }

    public @NotNull
    String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        // Equal text is ignored, so listeners are not notified when nothing changed.
        if (!text.equals(this.text)) {
            this.text = text;
            shapeChanged();
        }
    }

    protected SsShapeView createView() {
        return new SsTextView(this);
    }

    @NotNull
    public String getName() {
        return "Text: " + text;
    }

    public
    @NotNull
    Point2D.Double getHandle(int i) {
        throw new IllegalArgumentException("Text shape has no handles");
    }

    public int getNumHandles() {
        return 0;
    }

    public void moveBy(Point2D.Double vector) {
        ShapeUtil.translate(topLeft, vector);
        shapeChanged();
    }

    /**
     * Recomputes outline and box before notifying listeners, so a listener sees bounds that match
     * the new text, position or font.
     */
    protected void shapeChanged() {
        updateBoundingBox();
        super.shapeChanged();
    }

    public void setFont(@NotNull Font font) {
        // The stored font already carries the thickness-based size, so a font differing only in
        // size still triggers a rebuild, which then drops that size.
        if (!this.font.equals(font)) {
            this.font = new Font(font.getName(), font.getStyle(), FontUtil.getFontSize(getThickness()));
            shapeChanged();
        }
    }

    public void setThickness(int thickness) {
        if (thickness != getThickness()) {
            // The font is rebuilt before updateBoundingBox so the box is measured with the new
            // size.
            font = new Font(font.getName(), font.getStyle(), FontUtil.getFontSize(thickness));
        }

        updateBoundingBox();

        super.setThickness(thickness);
    }

    private void updateBoundingBox() {
        // TextLayout rejects a zero-length string, so with empty text this method and its callers
        // throw IllegalArgumentException.
        TextLayout layout = new TextLayout(text, font, fontRenderContext);
        outline = layout.getOutline(AffineTransform.getTranslateInstance(topLeft.x, topLeft.y));
        Rectangle2D bounds = layout.getBounds();
        // The box keeps the layout's width and height but is moved so its corner sits at topLeft,
        // while the outline is translated by topLeft from the layout origin.
        bounds.setRect(topLeft.x, topLeft.y, bounds.getWidth(), bounds.getHeight());
        boundingBox = bounds;
    }

    public void moveHandle(int which, Point2D.Double point) {
        // There are no handles
    }

    public boolean isHit(Point2D.Double point) {
        if (boundingBox == null) {
            updateBoundingBox();
        }
        if (!boundingBox.contains(point)) {
            return false;
        }
        if (outline == null) {
            updateBoundingBox();
        }
        // TODO: make a more precise check for pixel precision
        return true;
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsText text1 = (SsText) o;

        if (font != null ? !font.equals(text1.font) : text1.font != null) return false;
        if (!text.equals(text1.text)) return false;
        if (topLeft != null ? !topLeft.equals(text1.topLeft) : text1.topLeft != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines position, text and font with the usual multiplier 31.
        int result = topLeft != null ? topLeft.hashCode() : 0;
        result = 31 * result + text.hashCode();
        result = 31 * result + (font != null ? font.hashCode() : 0);
        return result;
    }
}
