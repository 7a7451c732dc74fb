/*
 * Models the crop rectangle as two live corner points and lets the user drag any of its four edges
 * or four corners. findHandle maps a point within HIT_MARGIN of an edge line to one of eight
 * handle indices, and moveHandle writes the matching coordinates into the corners and then clamps
 * the dragged side so the box stays at least MINIMUM_SIZE wide and tall. The box cannot be moved
 * as a whole, deleted, or give a view through createView.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsCropBox extends AbstractSsShape {
    @NotNull
    private Point2D.Double topLeft;
    @NotNull
    private Point2D.Double bottomRight;

    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;
    private static final int TOP_LEFT = 4;
    private static final int TOP_RIGHT = 5;
    private static final int BOTTOM_LEFT = 6;
    private static final int BOTTOM_RIGHT = 7;

    private static final double MINIMUM_SIZE = 1;

    private static final int HIT_MARGIN = 3;

    /**
     * The corners are stored by reference and later edited in place; color green, thickness 2, no
     * shadow.
     */
    public SsCropBox(@NotNull Point2D.Double topLeft, @NotNull Point2D.Double bottomRight) {
        super(Color.GREEN, 2, false);

        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }


    @NotNull
    public Point2D.Double getTopLeft() {
        return topLeft;
    }


    @NotNull
    public Point2D.Double getBottomRight() {
        return bottomRight;
    }


    /**
     * Corners take priority over edges and top over bottom, so a box thinner than twice the margin
     * resolves to the top. Example box (10,10)-(100,50): point (12,49) is near left and bottom and
     * gives BOTTOM_LEFT. Each test is against the whole edge line, so (12,300) still gives LEFT;
     * -1 means no edge is near.
     */
    @Override
    public int findHandle(Point2D.Double point) {
        boolean isTop = Math.abs(point.y - getTopLeft().y) <= HIT_MARGIN;
        boolean isLeft = Math.abs(point.x - getTopLeft().x) <= HIT_MARGIN;

        if (isTop && isLeft) { return TOP_LEFT; }

        boolean isRight = Math.abs(point.x - getBottomRight().x) <= HIT_MARGIN;
        if (isTop && isRight) { return TOP_RIGHT; }
        if (isTop) { return TOP; }

        boolean isBottom = Math.abs(point.y - getBottomRight().y) <= HIT_MARGIN;

        if (isBottom && isLeft) { return BOTTOM_LEFT; }
        if (isBottom && isRight) { return BOTTOM_RIGHT; }
        if (isBottom) { return BOTTOM; }
        if (isLeft) { return LEFT; }
        if (isRight) { return RIGHT; }


        return -1;
    }


    @NotNull
    @Override
    public Point2D.Double getHandle(int index) {
        // Returns the corner that holds the coordinate the handle moves, or for corner handles the
        // one listed first; TOP_RIGHT returns topLeft though it also changes bottomRight.x.
        switch (index) {
            case TOP:
            case LEFT:
            case TOP_LEFT:
            case TOP_RIGHT:
                return topLeft;
            case RIGHT:
            case BOTTOM:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                return bottomRight;
        }

        throw new IllegalArgumentException("Invalid handle index [" + index + "]");
    }


    @Override
    public void moveHandle(int which, Point2D.Double point) {
        switch (which) {
            case TOP:
                topLeft.y = point.y;
                break;
            case LEFT:
                topLeft.x = point.x;
                break;
            case RIGHT:
                bottomRight.x = point.x;
                break;
            case BOTTOM:
                bottomRight.y = point.y;
                break;
            case TOP_LEFT:
                topLeft.y = point.y;
                topLeft.x = point.x;
                break;
            case TOP_RIGHT:
                topLeft.y = point.y;
                bottomRight.x = point.x;
                break;
            case BOTTOM_LEFT:
                topLeft.x = point.x;
                bottomRight.y = point.y;
                break;
            case BOTTOM_RIGHT:
                bottomRight.x = point.x;
                bottomRight.y = point.y;
                break;
            default:
                throw new IllegalArgumentException("Invalid handle index [" + which + "]");
        }

        // Only the dragged side is clamped: left at 10 and right at 100, dragging LEFT to 150
        // leaves topLeft.x at 99, one MINIMUM_SIZE short of the right edge.
        if((which == BOTTOM_LEFT || which == LEFT || which == TOP_LEFT) && topLeft.x > bottomRight.x - MINIMUM_SIZE) {
            topLeft.x = bottomRight.x - MINIMUM_SIZE;
        }

        if((which == TOP || which == TOP_LEFT || which == TOP_RIGHT) && topLeft.y > bottomRight.y - MINIMUM_SIZE) {
            topLeft.y = bottomRight.y - MINIMUM_SIZE;
        }

        if((which == BOTTOM || which == BOTTOM_LEFT || which == BOTTOM_RIGHT) && topLeft.y > bottomRight.y - MINIMUM_SIZE) {
            bottomRight.y = topLeft.y + MINIMUM_SIZE;
        }

        if((which == BOTTOM_RIGHT || which == RIGHT || which == TOP_RIGHT) && topLeft.x > bottomRight.x - MINIMUM_SIZE) {
            bottomRight.x = topLeft.x + MINIMUM_SIZE;
        }

        shapeChanged();
    }


    @Override
    public void moveBy(Point2D.Double vector) {
        throw new UnsupportedOperationException("not supported");
    }


    @Override
    public int getNumHandles() {
        return 4;
    }


    @Override
    @NotNull
    public String getName() {
        return "Crop Box";
    }


    /**
     * Uses the same whole-line margin test as findHandle, so a point anywhere along an edge's
     * extended line counts as a hit.
     */
    @Override
    public boolean isHit(Point2D.Double point) {
        boolean leftHit = Math.abs(point.x - getTopLeft().x) <= HIT_MARGIN;
        boolean topHit = Math.abs(point.y - getTopLeft().y) <= HIT_MARGIN;
        boolean rightHit = Math.abs(point.x - getBottomRight().x) <= HIT_MARGIN;
        boolean bottomHit = Math.abs(point.y - getBottomRight().y) <= HIT_MARGIN;

        return leftHit || topHit || rightHit || bottomHit;
    }


    @Override
    protected SsShapeView createView() {
        throw new UnsupportedOperationException("not supported");
    }


    /**
     * Copies into the existing point objects, so references already obtained from getTopLeft or
     * getBottomRight see the new values; shapeChanged fires only on a real change.
     */
    public void setCoordinates(@NotNull Point2D.Double aTopLeft, @NotNull Point2D.Double aBottomRight) {
        if(!topLeft.equals(aTopLeft) || !bottomRight.equals(aBottomRight)) {
            topLeft.setLocation(aTopLeft);
            bottomRight.setLocation(aBottomRight);
            shapeChanged();
        }
    }


    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsCropBox cropBox = (SsCropBox) o;

        if (!bottomRight.equals(cropBox.bottomRight)) return false;
        if (!topLeft.equals(cropBox.topLeft)) return false;

        return true;
    }


    @Override
    public boolean canBeDeleted() {
        return false;
    }


    @Override
    public String toString() {
        return "SsCropBox{" +
                "topLeft=" + topLeft +
                ", bottomRight=" + bottomRight +
                "} " + super.toString();
    }
}
