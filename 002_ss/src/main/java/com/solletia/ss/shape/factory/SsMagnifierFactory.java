/*
 * Creates an SsMagnifier as a square centred on pStart. Its size is taken from SsEllipse's minimum
 * size rather than from SsMagnifier itself, with half of it on each side of the press point.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsMagnifier;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsMagnifierFactory implements SsShapeFactory<SsMagnifier> {

    @Override
    public SsMagnifier createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
        return new SsMagnifier(color, lineThickness, shapeShadow,
				new Point2D.Double(pStart.x - SsEllipse.getMinimumSize() / 2.0, pStart.y - SsEllipse.getMinimumSize() / 2.0),
				new Point2D.Double(pStart.x + SsEllipse.getMinimumSize() / 2.0, pStart.y + SsEllipse.getMinimumSize() / 2.0));
    }

    @Override
    public Class<SsMagnifier> getCreatedType() {
        return SsMagnifier.class;
    }
}
