/*
 * Static geometry and colour helpers for shapes. They cover rotation about an anchor, hit tests
 * for polygons and ellipses, normalised bounding rectangles, direction angles, closed polygon
 * paths, and a thick-line outline built from rotate and createPolygon2D. They also give colour
 * brightness and alpha adjustments. The class holds no state.
 */
package com.solletia.ss.shape.util;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

public final class ShapeUtil {
	
	public final static int BRIGHTNESS_LIMIT = 210;
	public final static int BRIGHTNESS_LIMIT_2 = 100;

	
	private ShapeUtil() {}
	
	/**
	 * Applies the standard 2D rotation matrix to p relative to pAnchor. With screen y pointing
	 * down, a positive angle turns clockwise on screen: rotating (1, 0) about (0, 0) by π/2 gives
	 * about (0, 1).
	 */
	public static Point2D.Double rotate(Point2D.Double pAnchor, double rotAngle, Point2D.Double p) {
		double x = p.x - pAnchor.x;
		double y = p.y - pAnchor.y;

		double enx = (Math.cos(rotAngle) * x - Math.sin(rotAngle) * y);
		double eny = (Math.sin(rotAngle) * x + Math.cos(rotAngle) * y);

		return new Point2D.Double(enx + pAnchor.x, eny + pAnchor.y);
	}
	
    // Ray casting test: counts polygon edges crossed by a horizontal ray to the left of p.
    protected static boolean isPointInPolygon(Point2D.Double p, Point2D.Double[] polygon) {
        Point2D.Double[] pfs = new Point2D.Double[polygon.length];
        int idx = 0;
        for (Point2D.Double pt : polygon) {
            pfs[idx++] = new Point2D.Double(pt.x, pt.y);
        }
        int polyCorners = polygon.length;
        int j = 0;
        boolean oddNodes = false;
        // j runs one step ahead of i and wraps to 0, so the last pass tests the closing edge from
        // the final corner back to the first.
        for (int i = 0; i < polyCorners; i++) {
            j++;
            if (j == polyCorners) {
                j = 0;
            }
			// The half-open test (one end below, the other at or above p.y) counts a vertex on the
			// ray only once, and it also ensures the divisor below is never zero.
			if (((pfs[i].y < p.y) && (pfs[j].y >= p.y)) || ((pfs[j].y < p.y) && (pfs[i].y >= p.y))) {
				// Finds the x where this edge meets the horizontal line through p and counts the
				// crossing only if it lies left of p.
				if (pfs[i].x + (p.y - pfs[i].y) / (pfs[j].y - pfs[i].y) * (pfs[j].x - pfs[i].x) < p.x) {
					oddNodes = !oddNodes;
				}
			}
        }
        return oddNodes;
    }

	
    /**
     * Orders the coordinates so the result has a top-left origin and non-negative size whatever
     * direction pStart to pEnd was dragged.
     */
    protected static Rectangle2D.Double getShapeRectangleF(Point2D.Double pStart, Point2D.Double pEnd) {
		double x1 = Math.min(pStart.x, pEnd.x);
		double x2 = Math.max(pStart.x, pEnd.x);
		double y1 = Math.min(pStart.y, pEnd.y);
		double y2 = Math.max(pStart.y, pEnd.y);
        return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
	}

    /**
     * w and h are semi-axes, not full sizes; points on the boundary count as inside. With centre
     * (0, 0), w 4 and h 2, the point (4, 0) gives 16/16 = 1, so it is inside.
     */
    public static boolean isPointInEllipse(Point2D.Double center, double w, double h, Point2D.Double p) {
		double dx = center.x - p.x;
		double dy = center.y - p.y;

		return dx*dx/(w*w) + dy*dy/(h*h) <= 1.0;
    }
    
    public static double getArc(Point2D.Double pStart, Point2D.Double pEnd) {
    	// Both differences are truncated to whole units before atan2, so a dx of 0.7 counts as 0.
    	// The result is in radians between -π and π.
    	return Math.atan2((int)(pEnd.getY() - pStart.getY()), (int)(pEnd.getX() - pStart.getX()));
    }

    /**
     * Weighted brightness where the weights sum to 1.0, so the result runs from 0 to 255; white
     * gives sqrt(255² × 1.0) = 255.
     */
    public static int getPerceivedBrightness(Color c) {
        return (int) Math.sqrt(
                c.getRed() * c.getRed() * 0.241 +
                        c.getGreen() * c.getGreen() * 0.691 +
                        c.getBlue() * c.getBlue() * 0.068);
    }

    public static Color getOpaqueColor(final @NotNull Color color) {
        // An already opaque colour is returned as the same object, and no new Color is made.
        if (color.getAlpha() == 255) {
            return color;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 255);
    }

    public static Color getColorWithAlpha(final @NotNull Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static Point2D.Double copyOf(Point2D.Double point) {
    	return new Point2D.Double(point.x, point.y);
    }
    
    /**
     * Needs at least one point, because points[0] is read without a check; the path is closed back
     * to the first point.
     */
    public static Path2D.Double createPolygon2D(Point2D.Double...points) {
        Path2D.Double path = new Path2D.Double(Path2D.Double.WIND_EVEN_ODD);
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
        	path.lineTo(points[i].x, points[i].y);
        }
        path.closePath();
        return path;
    }
    
    public static Point2D.Double getVector(Point2D.Double pStart, Point2D.Double pEnd) {
    	return new Point2D.Double(pEnd.x - pStart.x, pEnd.y - pStart.y);
    }
    
    /**
     * Moves the point in place and returns whether it changed; a zero vector returns false and
     * leaves the point alone.
     */
    public static boolean translate(Point2D.Double point, Point2D.Double vector) {
		if (vector.x == 0 && vector.y == 0) {
			return false;
		}
        point.x += vector.x;
        point.y += vector.y;
        return true;
    }
    
    /**
     * Builds a band along the x axis from pStart with the same length as the segment, then rotates
     * each corner about pStart by the segment angle.
     */
    public static Path2D.Double getLineOutline(int lineThickness, Point2D.Double pStart, Point2D.Double pEnd) {
        double length = pStart.distance(pEnd);
        double arc = getArc(pStart, pEnd);
        // Integer division happens before the widening to double, so thicknesses 3 and 4 both give
        // a half-width of 2.
        double tkn = (lineThickness + 1) / 2;
        Point2D.Double[] points = new Point2D.Double[4];
        points[0] = rotate(pStart, arc, new Point2D.Double(pStart.x, pStart.y - tkn));
        points[1] = rotate(pStart, arc, new Point2D.Double(pStart.x + length, pStart.y - tkn));
        points[2] = rotate(pStart, arc, new Point2D.Double(pStart.x + length, pStart.y + tkn));
        points[3] = rotate(pStart, arc, new Point2D.Double(pStart.x, pStart.y + tkn));
    	return createPolygon2D(points);
    }
    
}
