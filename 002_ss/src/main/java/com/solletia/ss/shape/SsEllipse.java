/*
 * Models an ellipse as a center point plus half-width (xaxis) and half-height (yaxis), with a
 * style type that only the view reads. Both constructors, setBounds, the four handles and isHit
 * derive everything from these three values, so no bounding box is stored. Mutators that change
 * geometry or type call the inherited shapeChanged; setBounds and setType skip the call when
 * nothing differs. The handle constants TOP, BOTTOM, LEFT and RIGHT name the axis endpoints that
 * getHandle returns and moveHandle accepts.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsEllipse extends AbstractSsShape {

    /**
     * Final and updated in place, so getCenter hands out the live point rather than a copy.
     */
    @NotNull
    private final Point2D.Double center = new Point2D.Double();

    /**
     * Half the width; it becomes 0 if a side handle is dragged onto the center.
     */
    private double xaxis;
    private double yaxis;

    /**
     * Handle indexes; they match the cases in getHandle and moveHandle, and getNumHandles reports
     * 4.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * NORMAL is drawn by SsEllipseView as a plain oval; MARKER is drawn as an open, round-capped
     * polyline.
     */
    public enum Type {
        NORMAL,
        MARKER,
    }

    private Type type = Type.NORMAL;

    public SsEllipse(@NotNull Color color, int thickness, boolean hasShadow,
                   @NotNull Point2D.Double topLeft, @NotNull Point2D.Double bottomRight) {
        super (color, thickness, hasShadow);
        setBounds(topLeft, bottomRight);
    }

    public SsEllipse(@NotNull Color color, int thickness, boolean hasShadow,
                   @NotNull Point2D.Double center, double xAxis, double yAxis) {
        // Copies the center coordinates so later changes to the caller's point do not move the
        // ellipse; no shapeChanged is fired during construction.
        super (color, thickness, hasShadow);
        this.center.setLocation(center);
        this.xaxis = xAxis;
        this.yaxis = yAxis;
    }

    @NotNull public Point2D.Double getCenter() {
        return center;
    }

    public boolean isSolid() {
        return false;
    }

    public double getXaxis() {
        return xaxis;
    }

    public double getYaxis() {
        return yaxis;
    }

    protected SsShapeView createView() {
        return new SsEllipseView(this);
    }

    @Override
    @NotNull public String getName() {
        return "Ellipse";
    }

    @NotNull public Point2D.Double getHandle(int index) {
        switch (index) {
            case TOP:
                return new Point2D.Double(center.x, center.y - yaxis);
            case BOTTOM:
                return new Point2D.Double(center.x, center.y + yaxis);
            case LEFT:
                return new Point2D.Double(center.x - xaxis, center.y);
            case RIGHT:
                return new Point2D.Double(center.x + xaxis, center.y);
            default:
                throw new IllegalArgumentException("Handle index must be from 0 to " + getNumHandles());
        }
    }

    public int getNumHandles() {
        return 4;
    }

    /**
     * Accepts two opposite corners in any order. Example: a=(10,40) and b=(30,20) give a 20 by 20
     * box, axes 10 and 10, and center (20,30). The asserts only run when assertions are enabled,
     * so otherwise a zero-size box passes through with zero axes.
     */
    public void setBounds(Point2D.Double a, Point2D.Double b) {
        double minx = Math.min(a.x, b.x);
        double maxx = Math.max(a.x, b.x);
        double miny = Math.min(a.y, b.y);
        double maxy = Math.max(a.y, b.y);

        double newWidth = maxx - minx;
        double newHeight = maxy - miny;
        assert newWidth > 0;
        assert newHeight > 0;

        double newxaxis = newWidth / 2;
        double newyaxis = newHeight / 2;
        double newcenterx = minx + newxaxis;
        double newcentery = miny + newyaxis;

        // Notifies only on a real change, so repeating the same bounds during a drag fires no
        // extra updates.
        if (newcenterx != center.x || newcentery != center.y || newxaxis != xaxis || newyaxis != yaxis) {
            center.x = newcenterx;
            center.y = newcentery;
            xaxis = newxaxis;
            yaxis = newyaxis;
            shapeChanged();
        }
    }

    /**
     * Treats the outline as a ring whose width depends on the stroke. With offset 2 and axes 10 by
     * 6, a point hits when it lies inside the 12 by 8 ellipse but not inside the 8 by 4 one, so
     * the interior is not clickable.
     */
    public boolean isHit(Point2D.Double point) {
        int offset = getThicknessOffset();
        return ShapeUtil.isPointInEllipse(center, xaxis + offset, yaxis + offset, point) &&
                !ShapeUtil.isPointInEllipse(center, xaxis - offset, yaxis - offset, point);
    }

    public void moveHandle(int which, Point2D.Double point) {
        // The new axis is the distance from the center, so dragging TOP below the center still
        // gives a positive axis, and TOP and BOTTOM always move together symmetrically.
        switch (which) {
            case TOP:
            case BOTTOM:
                yaxis = Math.abs(center.y - point.y);
                break;
            case LEFT:
            case RIGHT:
                xaxis = Math.abs(center.x - point.x);
                break;
            default:
                throw new IllegalArgumentException("Handle index must be from 0 to " + getNumHandles());
        }

        // Fires even when the axis value did not change.
        shapeChanged();
    }

    public Type getType() {
        return type;
    }

    public void setType(@NotNull Type type) {
        if (type != this.type) {
            this.type = type;
            shapeChanged();
        }
    }

    public void moveBy(Point2D.Double vector) {
        // Notifies only when ShapeUtil.translate reports true.
        if (ShapeUtil.translate(center, vector)) {
            shapeChanged();
        }
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsEllipse ellipse = (SsEllipse) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(ellipse.xaxis, xaxis) != 0) return false;
        if (Double.compare(ellipse.yaxis, yaxis) != 0) return false;
        if (!center.equals(ellipse.center)) return false;
        if (type != ellipse.type) return false;

        return true;
    }

    @Override
    public String toString() {
        return "SsEllipse{" +
                "center=" + center +
                ", xaxis=" + xaxis +
                ", yaxis=" + yaxis +
                ", type=" + type +
                "} " + super.toString();
    }
}
