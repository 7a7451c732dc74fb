/*
 * An ellipse shape whose view shows an enlarged copy of the picture beneath it. It reuses
 * SsEllipse geometry and both SsEllipse constructors, and changes only view creation, solidity and
 * hit testing.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsMagnifier extends SsEllipse {

    public SsMagnifier(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double topLeft,
                       @NotNull Point2D.Double bottomRight) {
        super(color, thickness, hasShadow, topLeft, bottomRight);
    }

    public SsMagnifier(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double c,
                       double xAxis, double yAxis) {
        super(color, thickness, hasShadow, c, xAxis, yAxis);
    }

    @Override
    protected SsShapeView createView() {
        return new SsMagnifierView(this);
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public boolean isHit(Point2D.Double p) {
        // Any point inside the ellipse, with both axes widened by the thickness offset, counts as
        // a hit, so a click anywhere on the lens selects it, in line with isSolid returning true.
        int offset = getThicknessOffset();
        return ShapeUtil.isPointInEllipse(getCenter(), getXaxis() + offset, getYaxis() + offset, p);
    }

    @NotNull
    @Override
    public String getName() {
        return "Magnifier";
    }

    @Override
    public boolean isEqual(SsShape o) {
        return super.isEqual(o);
    }

    @Override
    public String toString() {
        return "SsMagnifier{} " + super.toString();
    }
}
