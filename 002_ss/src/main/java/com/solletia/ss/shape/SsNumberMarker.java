/*
 * A round, numbered marker placed at a center point. Its radius grows with thickness, and its
 * number is not stored: it is derived each time from the marker's position among the number
 * markers in the editor's shape list. It has no handles, so it can only be moved as a whole.
 * SsNumberMarkerView draws it.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsNumberMarker extends AbstractSsShape {

    private Point2D.Double center;
    private final SsEditor model;

    public SsNumberMarker(Point2D.Double center, @NotNull Color color, int thickness, boolean hasShadow, SsEditor model) {
        super(color, thickness, hasShadow);
        this.center = center;
        this.model = model;
    }

    public int getRadius() {
        // With thickness 3 the radius is 3*2+5 = 11 model units.
        return getThickness() * 2 + 5;
    }

    /**
     * Walks the editor's shapes in order and counts only SsNumberMarker instances, matching by
     * identity, to give a number that starts at 1. With the shapes [rectangle, marker A, line,
     * marker B], B gets 2. Removing or reordering markers renumbers the later ones. The marker
     * must already be in the model, or the method throws.
     */
    int getNumber() {
        int number = 1;

        for (SsShape shape : model.getShapes()) {
            if (shape instanceof SsNumberMarker) {
                if (shape == this) {
                    return number;
                }
                number++;
            }
        }

        throw new IllegalStateException("The shape is not part of the model");
    }

    @Override
    protected SsShapeView createView() {
        return new SsNumberMarkerView(this);
    }

    @NotNull
    @Override
    public String getName() {
        return "Number Marker";
    }

    @NotNull
    @Override
    public Point2D.Double getHandle(int which) {
        throw new IllegalArgumentException("This shape does not have any handles");
    }

    @Override
    public int getNumHandles() {
        return 0;
    }

    @Override
    public void moveHandle(int which, Point2D.Double point) {
        throw new UnsupportedOperationException("this methods does not make sense for this shape");
    }

    @Override
    public void moveBy(Point2D.Double vector) {
        // Listeners are notified only when ShapeUtil.translate returns true.
        if (ShapeUtil.translate(center, vector)) {
            shapeChanged();
        }
    }

    public Point2D.Double getCenter() {
        return center;
    }

    @Override
    public boolean isHit(Point2D.Double p) {
        int radius = getRadius();
        // The whole disk counts as a hit, not just its edge.
        return ShapeUtil.isPointInEllipse(center, radius, radius, p);
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;
        SsNumberMarker that = (SsNumberMarker) o;
        // Equality covers the center and the base-class fields only. The derived number and the
        // editor reference are not compared.
        if (center != null ? !center.equals(that.center) : that.center != null) return false;
        return true;
    }

    @Override
    public String toString() {
        return "SsNumberMarker{" +
                "center=" + center +
                "} " + super.toString();
    }
}
