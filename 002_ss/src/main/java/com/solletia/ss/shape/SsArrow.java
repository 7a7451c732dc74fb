/*
 * Models an editable arrow made of a tail point, a head point and, for the CIRCLE_AND_LINE style
 * only, a middle knee point, and keeps a cached Area outline used for hit testing and by
 * SsArrowShapeView for painting. Each mutator (setBounds, setArrowType, moveBy, moveHandle) ends
 * in shapeChanged, which rebuilds the outline from the current points before the superclass
 * handling runs. For the three polygon styles getArrowPoints lays the outline out along the x axis
 * from the tail and rotates it about the tail by the angle ShapeUtil.getArc gives. CIRCLE_AND_LINE
 * instead joins a disc at the head, two thick segments and round joints into one area.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsArrow extends AbstractSsShape {
    private Point2D.Double head;

    private Point2D.Double tail;

    /**
     * Knee point for CIRCLE_AND_LINE; resetMidHandle sets it to null for every other style, so
     * code that reads it must allow null.
     */
    private Point2D.Double mid;

    private static final int HANDLE_TAIL = 0;

    private static final int HANDLE_HEAD = 1;

    public static final int HANDLE_MID = 2;

    /**
     * Cached region rebuilt by the constructors and shapeChanged; transient keeps it out of Java
     * serialization.
     */
    private transient Area outline;

    private ArrowType arrowType;

    public enum ArrowType { TRIANGLE_SHAFT, NORMAL_SHAFT, NORMAL_SHAFT_NORMAL_HEAD, CIRCLE_AND_LINE}

    /**
     * The knee is derived from the style before the outline is built, because calculateOutline
     * reads mid for CIRCLE_AND_LINE.
     */
    public SsArrow(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double tail, @NotNull Point2D.Double head, ArrowType arrowType) {
        super(color, thickness, hasShadow);
        this.tail = tail;
        this.head = head;
        this.arrowType = arrowType;
        resetMidHandle();
        outline = calculateOutline();
    }

    /**
     * Stores the given knee as it is instead of deriving it from head and tail, so a bent
     * circle-and-line arrow keeps its shape.
     */
    public SsArrow(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double tail, @NotNull Point2D.Double head, Point2D.Double midHandle, ArrowType arrowType) {
        super(color, thickness, hasShadow);
        this.tail = tail;
        this.head = head;
        this.arrowType = arrowType;
        mid = midHandle;
        outline = calculateOutline();
    }

    private void resetMidHandle() {
        if (arrowType != ArrowType.CIRCLE_AND_LINE) {
            mid = null;
        } else {
            mid = getDefaultMidHandlerPosition();
        }
    }

    /**
     * Midpoint of head and tail, e.g. tail (0,0) and head (10,4) give (5,2), so a fresh
     * circle-and-line arrow starts out straight.
     */
    public Point2D.Double getDefaultMidHandlerPosition() {
        return new Point2D.Double((head.x + tail.x) / 2, (head.y + tail.y) / 2);
    }

    /**
     * Setting the same style does nothing, so an existing knee survives; a real change resets the
     * knee before the outline is rebuilt.
     */
    public void setArrowType(ArrowType arrowType) {
        if (arrowType != this.arrowType) {
            this.arrowType = arrowType;
            resetMidHandle();

            shapeChanged();
        }
    }

    public ArrowType getArrowType() {
        return arrowType;
    }

    @Override
    protected SsShapeView createView() {
        return new SsArrowShapeView(this);
    }

    @Override
    @NotNull
    public String getName() {
        return "Arrow";
    }


    /**
     * The new points are stored by reference, and any change straightens the knee back to the
     * midpoint.
     */
    @Override
    public void setBounds(Point2D.Double newTail, Point2D.Double newHead) {
        if (!tail.equals(newTail) || !head.equals(newHead)) {
            tail = newTail;
            head = newHead;
            resetMidHandle();

            shapeChanged();
        }
    }

    /**
     * Returns a copy, so callers cannot move the arrow through it, unlike getHandle which hands
     * out the live point.
     */
    public Point2D.Double getHead() {
        return new Point2D.Double(head.x, head.y);
    }

    public Point2D.Double getTail() {
        return new Point2D.Double(tail.x, tail.y);
    }

    @Override
    @NotNull
    public Point2D.Double getHandle(int index) {
        // Returns the live point objects; moveHandle relies on this to move a handle in place.
        // Index 2 is accepted only for CIRCLE_AND_LINE and any other index throws.
        if (index == HANDLE_TAIL) return tail;
        if (index == HANDLE_HEAD) return head;
        if ((arrowType == ArrowType.CIRCLE_AND_LINE) && (index == HANDLE_MID)) return mid;
        throw new IllegalArgumentException("For arrow shape handle index must be 0 or 1");
    }

    public Point2D.Double getMid() {
        return mid;
    }

    @Override
    public boolean isHit(Point2D.Double point) {
        return outline.contains(point);
    }

    public Area getOutline() {
        return outline;
    }

    /**
     * Grows at double the thickness up to 5, then by one per unit so the two branches meet at 5:
     * thickness 3 gives 6, 5 gives 10, 8 gives 13.
     */
    private int getRadius() {
        int thickness = getThickness();

        if (thickness < 5) {
            return thickness * 2;
        } else {
            return 10 + (thickness - 5);
        }
    }

    private Area calculateOutline() {
        if (arrowType == ArrowType.CIRCLE_AND_LINE) {
            int radius = getRadius();
            // Integer division happens before widening to double, so the +1 rounds odd thicknesses
            // up: 3 gives 2.0 and 4 also gives 2.0.
            double halfThickness = (getThickness() + 1) / 2; // /2 is to get half of thickness of line

            // Disc of getRadius around the head marks the arrow's pointed end.
            Area area = new Area(new Ellipse2D.Double(head.x - radius, head.y - radius, radius * 2, radius * 2));
            area.add(new Area(ShapeUtil.getLineOutline(getThickness(), head, mid)));

            // Small disc at the knee fills the gap where the two straight segments meet at an
            // angle.
            Area roundedKnee = new Area(new Ellipse2D.Double(mid.x - halfThickness, mid.y - halfThickness, halfThickness * 2, halfThickness * 2));
            area.add(roundedKnee);

            area.add(new Area(ShapeUtil.getLineOutline(getThickness(), mid, tail)));

            Area roundedCap = new Area(new Ellipse2D.Double(tail.x - halfThickness, tail.y - halfThickness, halfThickness * 2, halfThickness * 2));

            area.add(roundedCap);

            return area;
        } else {
            Point2D.Double[] arrowPoints = getArrowPoints(tail, head, getThickness());

            // The polygon points are traced in order around the shape and closed back to the tail.
            Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            path.moveTo(arrowPoints[0].x, arrowPoints[0].y);

            for (int i = 1; i < arrowPoints.length; i++) {
                Point2D.Double arrowPoint = arrowPoints[i];
                path.lineTo(arrowPoint.x, arrowPoint.y);
            }
            path.closePath();

            return new Area(path);
        }
    }


    /**
     * The outline is rebuilt first so that anything the superclass triggers already sees the new
     * geometry.
     */
    @Override
    protected void shapeChanged() {
        outline = calculateOutline();

        super.shapeChanged();
    }

    @Override
    public int getNumHandles() {
        return arrowType != ArrowType.CIRCLE_AND_LINE ? 2 : 3;
    }

    @Override
    public void moveBy(Point2D.Double vector) {
        ShapeUtil.translate(head, vector);
        ShapeUtil.translate(tail, vector);

        // mid is null for the polygon styles, so only a present knee is moved.
        if(mid != null) {
            ShapeUtil.translate(mid, vector);
        }

        shapeChanged();
    }

    /**
     * Moves the live point from getHandle in place; unlike setBounds, moving head or tail here
     * leaves the knee where it is.
     */
    @Override
    public void moveHandle(int which, Point2D.Double point) {
        Point2D.Double handle = getHandle(which);
        handle.setLocation(point);

        shapeChanged();
    }

    /**
     * Builds the polygon in a frame where start is the origin and the arrow lies along +x, with y
     * offsets as half-widths, then rotates each point about start. CIRCLE_AND_LINE has no polygon
     * and throws.
     */
    private Point2D.Double[] getArrowPoints(@NotNull Point2D.Double start, @NotNull Point2D.Double end, int thickness) {
        double length = start.distance(end);
        double arc = ShapeUtil.getArc(start, end);

        double x = start.x;
        double y = start.y;
        Point2D.Double[] points;

        switch (arrowType) {
            case CIRCLE_AND_LINE:
                throw new UnsupportedOperationException(ArrowType.CIRCLE_AND_LINE + " cannot be used to calculate points");

            case TRIANGLE_SHAFT:
                // Shaft tapers from a point at the tail to ±thickness, with barbs at ±2s. Example
                // length 200, thickness 4: edgeLength is max(132, 136) = 136, barbs at ±8, tip at
                // 200. For length 50 the 0.66 floor wins (33), keeping the barbs on the arrow.
                int s = Math.max(thickness, 3);
                points = new Point2D.Double[6];
                points[0] = new Point2D.Double(x, y); // tail
                double edgeLength = Math.max(0.66* length, length-60.0 - thickness);
                points[1] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength, y - thickness));
                points[2] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength, y - 2*s));
                points[3] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + length, y)); // head of arrow
                points[4] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength, y + 2*s));
                points[5] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength, y + thickness));
                break;

            case NORMAL_SHAFT :
                // Example length 200, thickness 4: s2 is 6, barbs at x 154 with ±12, shaft ±4
                // running to x 173 beyond the barbs, tip at 200, which gives a swept-back head.
                int s2 = Math.max(thickness+2, 3);
                points = new Point2D.Double[8];
                points[0] = new Point2D.Double(x, y); // tail
                double edgeLength1 = Math.max(0.2* length, length-30.0 - 4*thickness);
                double edgeLength2 = Math.max(0.25* length, length-15.0 - 3*thickness);

                points[1] = ShapeUtil.rotate(start, arc, new Point2D.Double(x, y - thickness));
                points[2] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength2, y - thickness));
                points[3] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength1, y - 2*s2));
                points[4] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + length, y)); // head of arrow
                points[5] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength1, y + 2*s2));
                points[6] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + edgeLength2, y + thickness));
                points[7] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + 0, y + thickness));
                break;

            case NORMAL_SHAFT_NORMAL_HEAD:
            default:
                points = new Point2D.Double[8];
                points[0] = new Point2D.Double(x, y); // tail
                points[1] = ShapeUtil.rotate(start, arc, new Point2D.Double(x, y - thickness));
                // Example length 200, thickness 4: max(60, 160) is 160, so the shaft runs at ±4 to
                // x 160, the barbs step out to ±8 there and the tip is at 200.
                double shaftLength = Math.max(0.3 * length, length - 20 - 5 * thickness);
                points[2] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + shaftLength, y - thickness));
                points[3] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + shaftLength, y - 2*thickness));
                points[4] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + length, y)); // head of arrow
                points[5] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + shaftLength, y + 2*thickness));
                points[6] = ShapeUtil.rotate(start, arc, new Point2D.Double(x + shaftLength, y + thickness));
                points[7] = ShapeUtil.rotate(start, arc, new Point2D.Double(x, y + thickness));
                break;
        }

        return points;
    }

    @Override
    public String toString() {
        return "SsArrow{" +
                "head=" + head +
                ", tail=" + tail +
                ", mid=" + mid +
                ", arrowType=" + arrowType +
                "} " + super.toString();
    }

    /**
     * mid is compared so that two null knees match and a null never matches a set one.
     */
    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsArrow that = (SsArrow) o;

        if (arrowType != that.arrowType) return false;
        if (!head.equals(that.head)) return false;
        if (mid != null) {
            if (!mid.equals(that.mid)) return false;
        } else if (that.mid != null) return false;
        if (!tail.equals(that.tail)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // mid is left out of the hash, so arrows that differ only in their knee can share a hash
        // value.
        int result = super.hashCode();
        result = 31 * result + (head.hashCode());
        result = 31 * result + (tail.hashCode());
        result = 31 * result + (arrowType.hashCode());
        return result;
    }
}
