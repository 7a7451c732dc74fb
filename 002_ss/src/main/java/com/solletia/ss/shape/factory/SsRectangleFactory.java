/*
 * Creates an SsRectangle as a square of SsRectangle's minimum size centred on the press point,
 * with colour, thickness and shadow flag passed through.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsRectangle;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsRectangleFactory implements SsShapeFactory<SsRectangle> {

    @Override
	public SsRectangle createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
		// With a minimum size of 8 and pStart (20, 30), topLeft is (16, 26) and bottomRight is
		// (24, 34).
		Point2D.Double topLeft = new Point2D.Double(pStart.x - SsRectangle.getMinimumSize() / 2.0, pStart.y - SsRectangle.getMinimumSize() / 2.0);
		Point2D.Double bottomRight = new Point2D.Double(pStart.x + SsRectangle.getMinimumSize() / 2.0, pStart.y + SsRectangle.getMinimumSize() / 2.0);

		return new SsRectangle(color, lineThickness, shapeShadow, topLeft, bottomRight);
	}

    @Override
    public Class<SsRectangle> getCreatedType() {
        return SsRectangle.class;
    }
}
