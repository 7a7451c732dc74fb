/*
 * Holds the state all shapes share (color with its alpha, stroke thickness and shadow flag) and
 * notifies registered listeners after each setter that actually changes a value. Subclasses supply
 * handles, handle dragging and a view. The view is built by createView on the first getView call
 * and reused afterwards. Handle hit-testing is done here through getNumHandles and getHandle.
 * Value comparison goes through isEqual, while equals stays identity-based and final.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSsShape implements SsShape {
    private static final double MINIMUM_SIZE = 3;
    private Color color;
    private int thickness;
    private boolean hasShadow;
    private SsShapeView view;

    /**
     * Copy-on-write list: shapeChanged iterates over a snapshot, so a listener may add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    private Collection<SsShapeListener> listeners = new CopyOnWriteArrayList<SsShapeListener>();

    public static double getMinimumSize() {
        return MINIMUM_SIZE;
    }

    public AbstractSsShape(@NotNull Color color, int thickness, boolean hasShadow) {
        this.color = color;
        this.thickness = thickness;
        this.hasShadow = hasShadow;
    }

    public Color getColor() {
        return color;
    }

    public int getAlpha() {
        return color.getAlpha();
    }

    public boolean hasShadow() {
        return hasShadow;
    }

    public void setShadow(boolean hasShadow) {
        if (hasShadow != this.hasShadow) {
            this.hasShadow = hasShadow;
            shapeChanged();
        }
    }

    public boolean isHit(Point2D.Double p) {
        return false;
    }

    /**
     * Half the thickness rounded up: 1 gives 1, 3 gives 2, 4 gives 2.
     */
    protected int getThicknessOffset() {
        return (getThickness() + 1) / 2;
    }

    public int getThickness() {
        return thickness;
    }

    protected abstract SsShapeView createView();


    public int findHandle(Point2D.Double p) {
        int numHandles = getNumHandles();

        for (int i = 0; i < numHandles; i++) {
            Point2D.Double handle = getHandle(i);
            // A hit lies strictly within 10 units on each axis, and the lowest-index match wins: a
            // handle at (100,100) is hit by p (109,95) but not by (110,100); -1 means no handle
            // was hit.
            if (Math.abs(handle.x - p.x) < 10 && Math.abs(handle.y - p.y) < 10) {
                return i;
            }
        }

        return -1;
    }

    public void setColor(Color color) {
        if (!this.color.equals(color)) {
            this.color = color;
            shapeChanged();
        }
    }

    public void setThickness(int thickness) {
        if (this.thickness != thickness) {
            this.thickness = thickness;
            shapeChanged();
        }
    }

    public void setAlpha(int alpha) {
        if (alpha != getAlpha()) {
            // Color is immutable, so a new one is built that keeps the RGB channels and replaces
            // only alpha.
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
            shapeChanged();
        }
    }

    public abstract void moveHandle(int handle, Point2D.Double dragToPoint);

    public void setBounds(Point2D.Double corner1, Point2D.Double corner2) {
    }

    protected void shapeChanged() {
        for (SsShapeListener listener : listeners) {
            listener.shapeChanged(this);
        }
    }

    public void addListener(SsShapeListener ssShapeListener) {
        listeners.add(ssShapeListener);
    }

    public boolean removeListener(SsShapeListener ssShapeListener) {
        return listeners.remove(ssShapeListener);
    }

    public boolean canBeDeleted() {
        return true;
    }

    /**
     * Requires the exact same runtime class, then compares shadow, thickness and color; subclasses
     * call this first and add their own fields, as SsAnonymiser does with its filter type.
     */
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractSsShape that = (AbstractSsShape) o;

        if (hasShadow != that.hasShadow) return false;
        if (thickness != that.thickness) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        return true;
    }

    @NotNull
    public final SsShapeView getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    @SuppressWarnings({"EqualsAndHashcode"})
    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String toString() {
        return "AbstractSsShape{" +
                "color=" + color +
                ", thickness=" + thickness +
                ", hasShadow=" + hasShadow +
                '}';
    }
}
