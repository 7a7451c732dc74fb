/*
 * Draws a shape's outline as dashes: the given BasicStroke first outlines the shape, then the
 * border of that outline is stroked with a dash pattern of 5 units on and 5 off.
 */
package com.solletia.ss.util;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;

public class DoubleStroke implements Stroke {
    private final BasicStroke stroke1;
    private final BasicStroke stroke2;

    public DoubleStroke(float width, BasicStroke stroke1, boolean isFirstPhase) {
        this.stroke1 = stroke1;
        // Phase 5 shifts the dashes by one dash length, so strokes built with opposite flags fill
        // each other's gaps.
        this.stroke2 = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{5,5}, isFirstPhase ? 0 : 5);
    }

    @Override
    public Shape createStrokedShape(Shape s) {
        Shape outline = stroke1.createStrokedShape(s);
        return stroke2.createStrokedShape(outline);
    }
}
