/*
 * An axis-aligned rectangle stored as a top-left point plus a width and a height, with four corner
 * handles numbered clockwise from the top left. The constructor and setBounds accept any two
 * opposite corners and normalize them. moveHandle resizes by dragging one corner and clamps the
 * result so it keeps at least MINIMUM_SIZE. Only the band along the border counts as a hit, so
 * clicks inside the rectangle pass through.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

public class SsRectangle extends AbstractSsShape {
    @NotNull
    private Point2D.Double topLeft;    // top left

    protected double width;
    protected double height;

    public static final int HANDLE_TOP_LEFT = 0;
    public static final int HANDLE_TOP_RIGHT = 1;
    public static final int HANDLE_BOTTOM_RIGHT = 2;
    private static final int HANDLE_BOTTOM_LEFT = 3;

    private static final int MINIMUM_SIZE = 5;

    public SsRectangle(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double topLeft, @NotNull Point2D.Double bottomRight) {
        super(color, thickness, hasShadow);

        // The caller's point is copied rather than kept. The corners are then normalized, so the
        // corners (10,20) and (4,30) give a top-left of (4,20), a width of 6 and a height of 10.
        this.topLeft = new Point2D.Double(topLeft.x, topLeft.y);
        this.width = Math.abs(bottomRight.x - topLeft.x);
        this.height = Math.abs(bottomRight.y - topLeft.y);

        this.topLeft.x = Math.min(topLeft.x, bottomRight.x);
        this.topLeft.y = Math.min(topLeft.y, bottomRight.y);
    }

    @Override
    @NotNull
    public Point2D.Double getHandle(int which) {
        // Each handle is a new point, so callers cannot move the shape by editing what they get
        // back.
        switch (which) {
            case HANDLE_TOP_LEFT:
                return new Point2D.Double(topLeft.x, topLeft.y);
            case HANDLE_TOP_RIGHT:
                return new Point2D.Double(topLeft.x + width, topLeft.y);
            case HANDLE_BOTTOM_RIGHT:
                return new Point2D.Double(topLeft.x + width, topLeft.y + height);
            case HANDLE_BOTTOM_LEFT:
                return new Point2D.Double(topLeft.x, topLeft.y + height);
            default:
                throw new IllegalArgumentException("For rectangle shape handle index must be 0 to 3");
        }
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    @NotNull
    public String getName() {
        return "Rectangle";
    }

    @Override
    public int getNumHandles() {
        return 4;
    }

    @Override
    public void moveBy(Point2D.Double vector) {
        topLeft.x += vector.x;
        topLeft.y += vector.y;
        shapeChanged();
    }

    @Override
    protected SsShapeView createView() {
        return new SsRectangleView(this);
    }

    @Override
    public void moveHandle(int which, Point2D.Double point) {
        Point2D.Double bottomRight = new Point2D.Double(topLeft.x + width, topLeft.y + height);

        switch (which) {
            case HANDLE_TOP_LEFT:
                // Dragging the top left moves both the left and top edges, and the size shrinks by
                // the distance moved. For example, topLeft (0,0) with width 50, dragged to (10,0),
                // gives width 40.
                width -= point.x - topLeft.x;
                height -= point.y - topLeft.y;
                topLeft = point;
                break;
            case HANDLE_TOP_RIGHT:
                // Dragging the top right moves the top edge and takes the new width from the
                // point's x.
                height -= point.y - topLeft.y;
                topLeft.y = point.y;
                width = point.x - topLeft.x;
                break;
            case HANDLE_BOTTOM_RIGHT:
                // Dragging the bottom right keeps the top left and clamps each size to
                // MINIMUM_SIZE straight away.
                width = point.x - topLeft.x;
                if (width < MINIMUM_SIZE) {
                    width = MINIMUM_SIZE;
                }

                height = point.y - topLeft.y;
                if (height < MINIMUM_SIZE) {
                    height = MINIMUM_SIZE;
                }

                break;
            case HANDLE_BOTTOM_LEFT:
                // Dragging the bottom left moves the left edge and takes the new height from the
                // point's y.
                height = point.y - topLeft.y;
                width -= point.x - topLeft.x;
                topLeft.x = point.x;
                break;
            default:
                throw new IllegalArgumentException("For image shape handle index must be 0 or 1");
        }

        // These clamps stop the top and left edges from coming closer than MINIMUM_SIZE to the
        // bottom and right edges captured before the drag.
        if (topLeft.x > bottomRight.x - MINIMUM_SIZE) {
            topLeft.x = bottomRight.x - MINIMUM_SIZE;
        }
        if (topLeft.y > bottomRight.y - MINIMUM_SIZE) {
            topLeft.y = bottomRight.y - MINIMUM_SIZE;
        }
        // These clamps apply to every handle, so neither size ends up below MINIMUM_SIZE after the
        // drag.
        if (width < MINIMUM_SIZE) {
            width = MINIMUM_SIZE;
        }
        if (height < MINIMUM_SIZE) {
            height = MINIMUM_SIZE;
        }
        shapeChanged();
    }

    @Override
    public void setBounds(Point2D.Double a, Point2D.Double b) {
        double minx = Math.min(a.x, b.x);
        double maxx = Math.max(a.x, b.x);
        double miny = Math.min(a.y, b.y);
        double maxy = Math.max(a.y, b.y);

        double newWidth = maxx - minx;
        double newHeight = maxy - miny;

        // Listeners are notified only when the normalized bounds actually differ from the current
        // ones.
        if (topLeft.x != minx || topLeft.y != miny || newWidth != width || newHeight != height) {
            topLeft.x = minx;
            topLeft.y = miny;
            width = newWidth;
            height = newHeight;
            shapeChanged();
        }
    }

    @Override
    public boolean isHit(Point2D.Double p) {
        // A hit is a point inside the rectangle grown by the offset but outside the rectangle
        // shrunk by it. For a 100x50 rectangle at (0,0) with offset 3, (50,1) hits and (50,25)
        // does not. When a side is shorter than twice the offset, the inner rectangle is empty and
        // the whole area hits.
        int offset = getThicknessOffset();

        Rectangle2D.Double outer = new Rectangle2D.Double(topLeft.x - offset,
                topLeft.y - offset, width + 2 * offset, height + 2 * offset);

        Rectangle2D.Double inner = new Rectangle2D.Double(
                topLeft.x + offset,
                topLeft.y + offset, width - 2 * offset, height - 2 * offset);

        return outer.contains(p) && !inner.contains(p);
    }

    @NotNull
    public Point2D.Double getTopLeft() {
        // This returns the stored point itself, unlike getHandle and getBottomRight, which build
        // new points.
        return topLeft;
    }

    @NotNull
    public Point2D.Double getBottomRight() {
        return new Point2D.Double(topLeft.x + width, topLeft.y + height);
    }

    @Override
    public String toString() {
        return "SsRectangle{" +
                "topLeft=" + topLeft +
                ", width=" + width +
                ", height=" + height +
                "} " + super.toString();
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsRectangle rectangle = (SsRectangle) o;

        // Double.compare gives exact comparison, so NaN equals NaN, while 0.0 and -0.0 differ.
        if (Double.compare(rectangle.height, height) != 0) return false;
        if (Double.compare(rectangle.width, width) != 0) return false;
        if (!topLeft.equals(rectangle.topLeft)) return false;

        return true;
    }
}
