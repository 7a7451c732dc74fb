/*
 * Models a straight segment between two endpoint objects that also serve as its two drag handles.
 * isHit tests a Path2D outline of the stroked segment, which ShapeUtil.getLineOutline builds from
 * the thickness and both endpoints. The overridden shapeChanged rebuilds that outline before the
 * inherited notification, so moveBy, moveHandle and setBounds each leave hit testing current.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsLine extends AbstractSsShape {

    /**
     * The constructor and setBounds keep the caller's point objects, and getHandle, getA and getB
     * return them, so the outline is rebuilt only when one of this class's mutators runs.
     */
    private Point2D.Double a;
    private Point2D.Double b;
    private Path2D.Double outline;
    
    public SsLine(@NotNull Color color, int thickness, boolean hasShadow,
                  @NotNull Point2D.Double a, @NotNull Point2D.Double b) {
        super (color, thickness, hasShadow);
        this.a = a;
        this.b = b;
        // The outline must exist before isHit is first called.
        updateOutline();
    }

    public Path2D.Double getOutline() {
        return outline;
    }

    protected SsShapeView createView() {
        return new SsLineView(this);
    }

    @Override
    @NotNull public String getName() {
        return "Line";
    }

    public @NotNull Point2D.Double getHandle(int index) {
        switch (index) {
            case 0:
                return a;
            case 1:
                return b;
            default:
                throw new IllegalArgumentException("For " + getName() + " shape handle index must be 0 or 1");
        }
    }

    public int getNumHandles() {
        return 2;
    }

    /**
     * Translates both endpoints in place and always notifies, even for a zero vector.
     */
    public void moveBy(Point2D.Double vector) {
        ShapeUtil.translate(a, vector);
        ShapeUtil.translate(b, vector);
        shapeChanged();
    }

    public void moveHandle(int which, Point2D.Double point) {
        // getHandle returns the stored endpoint itself, so setLocation moves the line directly; an
        // index other than 0 or 1 throws before anything changes.
        final Point2D.Double handle = getHandle(which);
        handle.setLocation(point);
        shapeChanged();
    }

    protected void shapeChanged() {
        // The outline is updated first, so anything reacting to super.shapeChanged sees the new
        // outline.
        updateOutline();
        super.shapeChanged();
    }

    public void setBounds(Point2D.Double a, Point2D.Double b) {
        // Compares by coordinates, so passing equal points as new objects does nothing and keeps
        // the old objects.
        if (!this.a.equals(a) || !this.b.equals(b)) {
            this.a = a;
            this.b = b;
            shapeChanged();
        }
    }

    private void updateOutline() {
        this.outline = ShapeUtil.getLineOutline(getThickness(), a, b);
    }

    public boolean isHit(Point2D.Double point) {
        return outline.contains(point);
    }

    public Point2D.Double getA() {
        return a;
    }

    public Point2D.Double getB() {
        return b;
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsLine ssLine = (SsLine) o;

        // Compares endpoints by coordinates and treats two null endpoints as equal.
        if (a != null ? !a.equals(ssLine.a) : ssLine.a != null) return false;
        if (b != null ? !b.equals(ssLine.b) : ssLine.b != null) return false;

        return true;
    }

    @Override
    public String toString() {
        return "SsLine{" +
                "a=" + a +
                ", b=" + b +
                "} " + super.toString();
    }
}
