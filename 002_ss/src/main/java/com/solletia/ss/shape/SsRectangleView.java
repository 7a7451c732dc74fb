/*
 * Strokes a rectangle at a zoom-scaled thickness, with an optional shadow copy shifted by the
 * shadow offset drawn first. When highlighted, the rectangle is framed by a black-then-white
 * selection outline just outside the stroke, plus a second one just inside it when the stroke is
 * thick. Handles are drawn last.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class SsRectangleView extends AbstractShadowedSsShapeView implements SsShapeView {
    private SsRectangle rectangle;

    public SsRectangleView(SsRectangle mazioRectangle) {
        rectangle = mazioRectangle;
    }

    @Override
    public void paint(Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {

        double adjustedThickness = rectangle.getThickness() * parameters.getZoomRatio();

        g.setStroke(new BasicStroke((float)adjustedThickness));

        Point2D.Double tl = rectangle.getTopLeft();

        Point topLeft = parameters.toScreen(tl);
        // The bottom-right corner is converted to screen space on its own, so width and height are
        // whole screen pixels at the current zoom.
        Point bottomRight = parameters.toScreen(new Point2D.Double(tl.x + rectangle.getWidth(), tl.y + rectangle.getHeight()));

        int width = bottomRight.x - topLeft.x;
        int height = bottomRight.y - topLeft.y;

        if (rectangle.hasShadow()) {
            g.setColor(getShadowColor(rectangle.getAlpha()));
            Point offset = getShadowOffset();
            g.drawRect(topLeft.x+ offset.x, topLeft.y + offset.y, width, height);
        }

        g.setColor(rectangle.getColor());
        g.drawRect(topLeft.x, topLeft.y, width, height);

        if (isHighlighted) {
            // The offset is half the stroke width, in whole pixels, so the frame lies at the
            // stroke's outer edge. A thickness of 5 at zoom 1 gives (int)6.0/2 = 3.
            int offset = (int) (adjustedThickness + 1) / 2;

            g.setColor(Color.BLACK);
            g.setStroke(OUTLINE_SELECTION_STROKE);
            // Each frame is drawn twice, black then white, with the two selection strokes, so it
            // stays visible on any background.
            g.drawRect(topLeft.x - offset, topLeft.y - offset, width + offset * 2, height + offset * 2);

            g.setColor(Color.WHITE);
            g.setStroke(OUTLINE_SELECTION_STROKE_2);
            g.drawRect(topLeft.x - offset, topLeft.y - offset, width + offset * 2, height + offset * 2);


            int innerWidth = width - offset * 2;
            int innerHeight = height - offset * 2;

            // The inner frame is drawn only when the stroke is at least 4 pixels wide and room
            // remains inside it.
            if (adjustedThickness >= 4 && innerWidth > 0 && innerHeight > 0) {
                g.setColor(Color.BLACK);
                g.setStroke(OUTLINE_SELECTION_STROKE);
                g.drawRect(topLeft.x + offset, topLeft.y + offset, innerWidth, innerHeight);

                g.setColor(Color.WHITE);
                g.setStroke(OUTLINE_SELECTION_STROKE_2);
                g.drawRect(topLeft.x + offset, topLeft.y + offset, innerWidth, innerHeight);
            }
        }

        drawHandles(g, drawHandles, parameters, rectangle);
    }
}
