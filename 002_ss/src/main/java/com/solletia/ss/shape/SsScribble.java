/*
 * Freehand stroke stored as an ordered list of model-space points that grows by one point per
 * setBounds call. Moving shifts every stored point through ShapeUtil.translate and then notifies
 * through shapeChanged. It has no handles, and a hit is any stored point within half the thickness
 * of the pointer.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SsScribble extends AbstractSsShape {
    /**
     * Returns the live internal list, not a copy; SsScribbleView reads it directly, and edits made
     * through it do not call shapeChanged.
     */
    public ArrayList<Point2D.Double> getPoints() {
        return points;
    }

    ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>(100);

    @Nullable
    public Point2D.Double getLastPoint() {
        // Empty when the collection constructor got an empty collection; the single-point
        // constructor starts with one point.
        if (points.size() == 0) {
            return null;
        }
        return points.get(points.size() - 1);
    }

    public SsScribble(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double point) {
        super(color, thickness, hasShadow);

        points.add(point);
    }

    public SsScribble(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Collection<Point2D.Double> points) {
        super(color, thickness, hasShadow);
        this.points.addAll(points);
    }

    protected SsShapeView createView() {
        return new SsScribbleView(this);
    }

    public void moveHandle(int i, Point2D.Double point) {
        final Point2D.Double handle = getHandle(i);
        handle.setLocation(point);
        shapeChanged();
    }

    @NotNull
    public String getName() {
        return "Scribble";
    }

    @NotNull
    public Point2D.Double getHandle(int i) {
        throw new UnsupportedOperationException("Scribble has no handles");
    }

    public int getNumHandles() {
        return 0;
    }

    public void moveBy(Point2D.Double vector) {
        for (Point2D.Double point : points) {
            ShapeUtil.translate(point, vector);
        }
        shapeChanged();
    }

    /**
     * Ignores start and appends end, so repeated calls extend the stroke one point at a time
     * without calling shapeChanged.
     */
    public void setBounds(Point2D.Double start, Point2D.Double end) {
        points.add(end);
    }

    public boolean isHit(Point2D.Double point) {
        for (Point2D.Double pt : points) {
            // Integer arithmetic: thickness 5 gives 25 / 4 = 6, so a stored point hits when its
            // squared distance is at most 6, about 2.45 units.
            if (pt.distanceSq(point) <= getThickness() * getThickness() / 4) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsScribble scribble = (SsScribble) o;

        if (points != null ? !points.equals(scribble.points) : scribble.points != null) return false;

        return true;
    }

    @Override
    public String toString() {
        return "SsScribble{" +
                "points=" + points +
                "} " + super.toString();
    }
}
