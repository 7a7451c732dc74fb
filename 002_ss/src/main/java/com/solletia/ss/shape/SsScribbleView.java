/*
 * Paints an SsScribble as an AWT polyline in screen coordinates, with the stroke width scaled by
 * the zoom ratio and round caps and joins. addingPaint draws only the newest segment, so a growing
 * stroke can be painted incrementally. paint draws the whole line in this order: an optional
 * shadow copy shifted by the shadow offset, an optional highlight outline built in a shared
 * off-screen image, the line in the shape's color, then drawHandles.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.util.DoubleStroke;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

public class SsScribbleView extends AbstractShadowedSsShapeView implements SsShapeView {
    private final SsScribble mazioScribble;

    public SsScribbleView(SsScribble mazioScribble) {
        this.mazioScribble = mazioScribble;
    }

    public boolean doesSupportAddingPaint() {
        return true;
    }

    public void addingPaint(Graphics2D g, ViewParameters parameters, SsRenderer renderer) {
        ArrayList<Point2D.Double> points = mazioScribble.getPoints();
        // One point gives no segment yet; the last two points form the segment added by the latest
        // setBounds.
        if (points.size() < 2) {
            return;
        }
        g.setColor(mazioScribble.getColor());
        // Width is thickness times zoom, for example thickness 4 at zoom 1.5 gives a 6-pixel line.
        g.setStroke(new BasicStroke((float) (mazioScribble.getThickness() * parameters.getZoomRatio()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Point from = parameters.toScreen(points.get(points.size() - 2));
        Point to = parameters.toScreen(points.get(points.size() - 1));
        g.drawLine(from.x, from.y, to.x, to.y);
    }

    public void paint(
            Graphics2D g, BufferedImage alreadyRenderedImage, final boolean drawHandles, ViewParameters parameters,
            final boolean isHighlighted, SsRenderer renderer) {
        Collection<Point2D.Double> points = mazioScribble.getPoints();
        // Points are converted once to integer screen coordinates and reused for the shadow, the
        // highlight and the final line.
        int[] xpoints = new int[points.size()];
        int[] ypoints = new int[points.size()];
        int i = 0;
        for (Point2D.Double point : points) {
            Point screen = parameters.toScreen(point);
            xpoints[i] = screen.x;
            ypoints[i] = screen.y;
            i++;
        }
        BasicStroke stroke = new BasicStroke((float) (mazioScribble.getThickness() * parameters.getZoomRatio()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        g.setStroke(stroke);


        if (mazioScribble.hasShadow()) {
            Point offset = getShadowOffset();
            g.setColor(getShadowColor(mazioScribble.getAlpha()));

            // The shadow uses the same stroke, only shifted, and is drawn before the colored line
            // so the line covers it.
            final int[] xspoints = new int[points.size()];
            final int[] yspoints = new int[points.size()];
            for (int j = 0; j < xspoints.length; j++) {
                xspoints[j] = xpoints[j] + offset.x;
                yspoints[j] = ypoints[j] + offset.y;

            }
            g.drawPolyline(xspoints, yspoints, xspoints.length);
        }

        if (isHighlighted) {
            // The helper image is static, so all scribble views share it; it is reallocated only
            // when the renderer size changes.
            if (helperImage == null || renderer.getWidth() != helperImage.getWidth() || renderer.getHeight() != helperImage.getHeight()) {
                helperImage = new BufferedImage(renderer.getWidth(), renderer.getHeight(), BufferedImage.TYPE_INT_ARGB);
            }
            Graphics2D g2 = helperImage.createGraphics();
            Composite oldComposite = g2.getComposite();
            // Clear wipes whatever an earlier highlight left in the shared image before drawing a
            // new one.
            g2.setComposite(AlphaComposite.Clear);
            g2.fillRect(0, 0, helperImage.getWidth(), helperImage.getHeight());
            g2.setComposite(oldComposite);
            try {
                g2.setColor(Color.BLACK);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                // Black pass first, then a white pass over it, both built around the scribble's
                // own stroke.
                g2.setStroke(new DoubleStroke(3, stroke, true));
                g2.drawPolyline(xpoints, ypoints, xpoints.length);
                g2.setColor(Color.WHITE);
                g2.setStroke(new DoubleStroke(3, stroke, false));
                g2.drawPolyline(xpoints, ypoints, xpoints.length);
                g2.setComposite(AlphaComposite.Clear.derive(0.0f));
                g2.setStroke(stroke);
                g2.drawPolyline(xpoints, ypoints, xpoints.length);
            } finally {
                g2.dispose();
            }
            // Drawn at the origin because the image matches the renderer size and the polyline is
            // already in screen coordinates; it goes down before the colored line so the line
            // stays on top.
            g.drawImage(helperImage, null, 0, 0);
        }
        g.setColor(mazioScribble.getColor());
        g.drawPolyline(xpoints, ypoints, xpoints.length);

        drawHandles(g,  drawHandles, parameters, mazioScribble);
    }

    private static BufferedImage helperImage;
}
