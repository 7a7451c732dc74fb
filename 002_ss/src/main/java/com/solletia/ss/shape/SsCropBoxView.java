/*
 * Draws the crop box by covering the canvas outside the crop rectangle with a translucent color
 * contrasting with the box color, and, when highlighted, by drawing guide lines in the box color
 * along each edge across the whole canvas. Corner points are converted to screen coordinates
 * first, and the canvas size comes from the renderer.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

public class SsCropBoxView extends AbstractSsShapeView implements SsShapeView {
    private final SsCropBox mazioCropBox;


    public SsCropBoxView(SsCropBox mazioCropBox) {
        this.mazioCropBox = mazioCropBox;
    }


    /**
     * Turns the hue by 180 degrees and moves brightness 0.25 toward the middle. Example: pure
     * green (hue 120, brightness 1) becomes hue 300 with brightness 0.75, about (191,0,191). The
     * result is always opaque.
     */
    public static Color getOppositeColor(Color c) {
        float[] hsb = new float[3];
        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);

        float h = hsb[0] * 360;
        float s = hsb[1];
        float b = hsb[2];
        h = h > 180 ? h - 180 : h + 180;
        b = b > 0.5 ? b - 0.25f : b + 0.25f;
        h = h / 360;

        return new Color(Color.HSBtoRGB(h, s, b));
    }


    @Override
    public void paint(final Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {
        final Point topLeft = parameters.toScreen(mazioCropBox.getTopLeft());
        final Point bottomRight = parameters.toScreen(mazioCropBox.getBottomRight());


        Color color = getOppositeColor(mazioCropBox.getColor());
        // Alpha 176 of 255 keeps the image outside the crop visible but dimmed.
        Paint paint = new Color(color.getRed(), color.getGreen(), color.getBlue(), 176);
        g.setPaint(paint);

        Dimension size = new Dimension(renderer.getWidth(), renderer.getHeight());

        int canvasWidth = size.width;
        int canvasHeight = size.height;

        // Four bands that do not overlap: full width above the box, a strip to its left, full
        // width below and a strip to its right. No pixel is painted twice, so the tint is even.
        g.fillRect(0, 0, size.width, topLeft.y);
        g.fillRect(0, topLeft.y, topLeft.x, bottomRight.y - topLeft.y);
        g.fillRect(0, bottomRight.y, size.width, size.height - bottomRight.y);
        g.fillRect(bottomRight.x, topLeft.y, size.width - bottomRight.x, bottomRight.y - topLeft.y);

        if (isHighlighted) {
            Stroke pen = new BasicStroke(mazioCropBox.getThickness());
            g.setStroke(pen);
            g.setColor(mazioCropBox.getColor());
            // Each guide line spans the whole canvas rather than only the box edge.
            g.drawLine(0, topLeft.y, canvasWidth, topLeft.y);
            g.drawLine(topLeft.x, 0, topLeft.x, canvasHeight);
            g.drawLine(0, bottomRight.y, canvasWidth, bottomRight.y);
            g.drawLine(bottomRight.x, 0, bottomRight.x, canvasHeight);
        }
    }
}
