/*
 * Paints an SsEllipse by converting its model bounding box to a screen rectangle and drawing
 * either a plain oval (NORMAL) or an open curled polyline (MARKER). Each style draws the shadow
 * copy first, shifted by getShadowOffset, then the shape in its own color, then optional highlight
 * outlines, and finally the inherited handles. drawEllipticMarker samples points clockwise from
 * just left of the top and uses ramp to shrink the radius after the bottom point, so the stroke
 * ends inside its own start.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.util.DoubleStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class SsEllipseView extends AbstractShadowedSsShapeView implements SsShapeView {

    private final SsEllipse ellipse;

    /**
     * Keeps the model and reads it on every paint, so edits appear on the next repaint without
     * rebuilding the view.
     */
    public SsEllipseView(SsEllipse mazioEllipse) {
        this.ellipse = mazioEllipse;
    }

    public void paint(Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, final ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {
        // The stroke width scales with zoom: thickness 3 at zoom 2 gives a 6-pixel stroke.
        double adjustedThickness = ellipse.getThickness() * parameters.getZoomRatio();
        Point2D.Double center = ellipse.getCenter();
        final Point2D.Double upperLeft = new Point2D.Double(center.x - ellipse.getXaxis(), center.y - ellipse.getYaxis());
        final Point2D.Double bottomRight = new Point2D.Double(center.x + ellipse.getXaxis(), center.y + ellipse.getYaxis());
        // Both corners go through toScreen, so width and height are screen pixels that already
        // include zoom.
        Point sUpperLeft = new Point(parameters.toScreen(upperLeft));
        Point sBottomRight = new Point(parameters.toScreen(bottomRight));
        int width = sBottomRight.x - sUpperLeft.x;
        int height = sBottomRight.y - sUpperLeft.y;

        if (ellipse.getType() == SsEllipse.Type.NORMAL) {

            g.setStroke(new BasicStroke((float) adjustedThickness));

            // The shadow is drawn before the shape so the shape paints over it.
            if (ellipse.hasShadow()) {
                Point offset = getShadowOffset();
                g.setColor(getShadowColor(ellipse.getAlpha()));
                g.drawOval(sUpperLeft.x + offset.x, sUpperLeft.y + offset.y,
                        width, height);
            }

            g.setColor(ellipse.getColor());
            g.drawOval(sUpperLeft.x, sUpperLeft.y, width, height);

            if (isHighlighted) {
                // The outline sits half the model thickness, rounded up, outside the axes:
                // thickness 5 gives 3. A second outline inside the stroke is added only when the
                // zoomed stroke is wider than 4 pixels, since SsEllipse.isSolid returns false.
                final int offset = (ellipse.getThickness() + 1) / 2;
                drawOutline(new Outliner() {
                    public void draw() {
                        drawOutline(g, parameters, upperLeft, bottomRight, offset);
                        if (!ellipse.isSolid() && adjustedThickness > 4.0) {
                            drawOutline(g, parameters, upperLeft, bottomRight, -offset);
                        }
                    }
                }, g);
            }
        } else {
            // ellipse.getType() == SsEllipse.Type.MARKER

            BasicStroke stroke = new BasicStroke((float) adjustedThickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f);
            // Round caps soften both open ends of the marker polyline.
            g.setStroke(stroke);

            if (ellipse.hasShadow()) {
                Point offset = getShadowOffset();
                g.setColor(getShadowColor(ellipse.getAlpha()));
                drawEllipticMarker(g, adjustedThickness, new Point(sUpperLeft.x + offset.x, sUpperLeft.y + offset.y),
                               width, height);
            }

            g.setColor(ellipse.getColor());
            drawEllipticMarker(g, adjustedThickness, sUpperLeft, width, height);


            if (isHighlighted) {
                // The highlight traces the marker twice with DoubleStroke wrappers of the marker
                // stroke, black first and then white over it, with antialiasing and pure stroke
                // control turned on.
                g.setColor(Color.BLACK);
                //  draw black outline around white ellipse
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                g.setStroke(new DoubleStroke(1.0f, stroke, true));
                drawEllipticMarker(g, adjustedThickness, sUpperLeft, width, height);

                g.setColor(Color.WHITE);
                g.setStroke(new DoubleStroke(1.0f, stroke, false));
                drawEllipticMarker(g, adjustedThickness, sUpperLeft, width, height);
            }
        }

        drawHandles(g, drawHandles, parameters, ellipse);
    }

    /**
     * Builds the marker as one polyline. Example with width 100, height 60 and zoomed thickness 2:
     * steps 20, targetHeight (int)(30-2.2-3)=24, flatten 1-24/30=0.2, overlap min(0.2, 0.5)=0.2,
     * start max(-pi/6, -0.4)=-0.4, end 2.2*pi, about 6.91, increment pi/20, giving 47 points. The
     * radius stays full down to the bottom (pi), then shrinks smoothly to 80% by the top and stays
     * there through the overlap.
     */
    private void drawEllipticMarker(Graphics2D g, double adjustedThickness, Point sUpperLeft, int width, int height) {

                // Number of segments to divide half ellipse into.
        int steps = Math.max(Math.max(width, height) / 5, 1);

        // How narrow arrow will be
        int targetHeight = Math.max((int)(height / 2 - 1.1 * adjustedThickness - 3), 2);

        // How narrow arrow will be relative to ellipse axis
        double flatten = 1 - ((double) targetHeight) / (Math.max(height, 1) / 2);

        // The angle at which arrow will end. 0.2 means overlap of ellipse by 20%
        double overlapRatioEnd= Math.min(0.2, 50.0 / width);

        // angle at which arrow will start. Originally straight up.
        double startTheta = Math.max(-Math.PI / 6.0, -40.0 / width);

        // angle at which arrow ends
        double endTheta = Math.PI * (2.0 + overlapRatioEnd);

        // angle of increment
        double increment = Math.PI / steps;

        // number of points
        int numPoints = (int)((endTheta - startTheta) / increment) + 1;

        // Sized with the same step arithmetic as the loop; the break below stops filling if
        // rounding in the repeated addition would produce one more sample than the arrays hold.
        int[] pointsx = new int[numPoints];
        int[] pointsy = new int[numPoints];
        int currentPoint = 0;

        // the angle at which arrow to the right of symmetry axis
        // begins to narrow
        double narrowingStartAngle = Math.PI;

        // i is measured from the top of the ellipse; subtracting pi/2 turns it into the usual
        // cosine and sine angle, and because screen y grows downward the points run clockwise.
        for (double i = startTheta; i < endTheta; i += increment) {
            double factor = i > narrowingStartAngle ? 1.0 - flatten * ramp(i - narrowingStartAngle) : 1.0;
            double theta = i - Math.PI / 2.0;
            // width/2 and height/2 are integer divisions; adding the half size moves the center
            // into the box, and the cast truncates toward zero.
            int x1 = sUpperLeft.x + (int) (width / 2 * Math.cos(theta) * factor + width / 2 + 1.0);
            int y1 = sUpperLeft.y + (int) (height / 2 * Math.sin(theta) * factor + height / 2 + 1.0);
            pointsx[currentPoint] = x1;
            pointsy[currentPoint] = y1;

            currentPoint++;
            if (currentPoint >= pointsx.length) {
                break;
            }
        }
        // Only the filled entries are drawn, so a loop that ends early leaves no unused points at
        // the origin.
        g.drawPolyline(pointsx, pointsy, currentPoint);
        g.setColor(Color.BLACK);
    }

    /**
     * Grows the model box by offset on every side before converting to screen, so the gap scales
     * with zoom; a negative offset shrinks the box for the inner outline.
     */
    private void drawOutline(Graphics2D g, ViewParameters parameters, Point2D.Double upperLeft, Point2D.Double bottomRight, int offset) {
        Point2D.Double oUpperLeft = new Point2D.Double(upperLeft.x - offset, upperLeft.y - offset);
        Point2D.Double oBottomRight = new Point2D.Double(bottomRight.x + offset, bottomRight.y + offset);

        Point osUpperLeft = new Point(parameters.toScreen(oUpperLeft));
        Point osBottomRight = new Point(parameters.toScreen(oBottomRight));

        g.drawOval(osUpperLeft.x, osUpperLeft.y, osBottomRight.x - osUpperLeft.x, osBottomRight.y - osUpperLeft.y);
    }

    /**
     * A smooth step from 0 to 1 over [0, pi] using a shifted sine, so ramp(0)=0, ramp(pi/2)=0.5
     * and ramp(pi)=1, clamped outside that range.
     */
    private static double ramp(double x) {
        if (x < 0.0) {
            return 0.0;
        } else if (x > Math.PI) {
            return 1.0;
        } else {
            return (Math.sin(x - Math.PI / 2.0) + 1.0) / 2.0;
        }
    }
}
