/*
 * Rectangle variant whose hit test covers its whole area, widened on each side by half the stroke
 * thickness.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

public class SsSolidRectangularShape extends SsRectangle {
    public SsSolidRectangularShape(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double topLeft, @NotNull Point2D.Double bottomRight) {
        super(color, thickness, hasShadow, topLeft, bottomRight);
    }

    public boolean isHit(Point2D.Double point) {
        // Half the thickness rounded up: thickness 5 gives 3, so the box grows 3 units on every
        // side.
        int offset = (getThickness() + 1) / 2;
        final Rectangle2D.Double boundingBox = new Rectangle2D.Double(getTopLeft().x - offset, getTopLeft().y - offset, getWidth() + 2 * offset, getHeight() + 2 * offset);
        if (boundingBox.contains(point)) {
            return true;
        }

        return false;
    }
}
