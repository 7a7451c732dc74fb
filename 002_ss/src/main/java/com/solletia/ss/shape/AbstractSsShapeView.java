/*
 * Shared drawing helpers for shape views: a highlight color derived from a shape color, black or
 * white for a selection outline chosen by perceived brightness, square drag handles drawn at
 * screen positions, and a two-tone dashed outline. Views supply the geometry. These helpers set
 * the Graphics2D color and stroke themselves and leave them changed after the call.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public abstract class AbstractSsShapeView implements SsShapeView {
    public static final float HILIGHT_BOOST = 0.25f;

    private static final int HANDLE_SIZE = 10;

    protected static final Stroke HANDLE_STROKE = new BasicStroke(1.0f);
    protected static final Stroke OUTLINE_SELECTION_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{5, 5}, 0);
    protected static final Stroke OUTLINE_SELECTION_STROKE_2 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{5, 5}, 5);

    protected static Color SHADOW_COLOR = new Color(0, 0, 0, 0x3f);

    private static final int BRIGHTNESS_LIMIT = 140;

    /**
     * Callback that issues only the draw calls for an outline's geometry; drawOutline sets color
     * and stroke before each of its two invocations.
     */
    public interface Outliner {
        void draw();
    }

    public Color getHighlightColor(Color color) {
        final float hsb[] = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

        float b = hsb[2];
        // Dark colors are brightened and light ones darkened by 0.25 in HSB, at most to full
        // brightness, so a dark color already at full brightness, such as pure blue, stays as it is.
        float newBrightness = ShapeUtil.getPerceivedBrightness(color) > 128 ? b - HILIGHT_BOOST : Math.min(1f, b + HILIGHT_BOOST);

        // HSBtoRGB returns an opaque ARGB value, so only its low 24 bits are kept and the original
        // alpha goes back in the top byte; a color with alpha 128 stays at 128.
        return new Color((color.getAlpha() & 0xff) << 24 | Color.HSBtoRGB(hsb[0], hsb[1], newBrightness) & 0xffffff, true);
    }

    protected Color getOutlineSelectionColor(SsShape shape) {
        int brightness = ShapeUtil.getPerceivedBrightness(shape.getColor());

        // Below 140 the shape counts as dark and gets a white outline; from 140 up it gets black.
        return brightness < BRIGHTNESS_LIMIT ? Color.WHITE : Color.BLACK;
    }

    /**
     * The default pairs false here with an addingPaint that throws, so a view supporting adding
     * paint must override both.
     */
    public boolean doesSupportAddingPaint() {
        return false;
    }

    public void addingPaint(Graphics2D g, ViewParameters parameters, SsRenderer renderer) {
        throw new UnsupportedOperationException("Operation not supported");
    }

    /**
     * If shape is selected - use getHighlightColor, otherwise shape color itself
     */
    @Deprecated
    public Color getColor(SsShape shape, boolean isHighlighted) {
        if (isHighlighted)
            return getHighlightColor(shape.getColor());

        return shape.getColor();
    }

    protected void drawHandle(Graphics2D g, ViewParameters parameters, Point2D.Double shapePoint) {
        g.setColor(Color.BLACK);
        g.setStroke(HANDLE_STROKE);
        Point point = parameters.toScreen(shapePoint);
        final int halfHandleSize = HANDLE_SIZE / 2;
        // For a screen point (50,50) this draws a 10 by 10 rounded square from (45,45), then a
        // 6-pixel cross centred on the point.
        g.drawRoundRect(point.x - halfHandleSize, point.y - halfHandleSize, HANDLE_SIZE, HANDLE_SIZE, 3, 3);
        g.drawLine(point.x - 3, point.y, point.x + 3, point.y);
        g.drawLine(point.x, point.y - 3, point.x, point.y + 3);
    }

    protected void drawHandles(Graphics2D g, boolean doDrawHandles, ViewParameters parameters, SsShape shape) {
        if (doDrawHandles) {
            for (int handle = 0; handle < shape.getNumHandles(); handle++) {
                Point2D.Double shapePoint = shape.getHandle(handle);
                drawHandle(g, parameters, shapePoint);
            }
        }
    }

    protected void drawOutline(Outliner o, Graphics2D g) {
        // Outline with a dark color and a light stipple

        g.setColor(Color.BLACK);
        g.setStroke(OUTLINE_SELECTION_STROKE);
        o.draw();

        g.setColor(Color.WHITE);
        // Phase 5 shifts the white dashes by one dash length, so they fill the 5-pixel gaps left
        // by the black pass and the outline alternates black and white.
        g.setStroke(OUTLINE_SELECTION_STROKE_2);

        o.draw();
    }
}
