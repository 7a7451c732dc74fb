/*
 * Produces an SsEllipse whose bounding box is built from SsEllipse's own minimum size, with
 * colour, thickness and shadow flag passed through unchanged.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsEllipse;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsEllipseFactory implements SsShapeFactory<SsEllipse> {

    /**
     * Worked case: with a minimum size of 10 and pStart (100, 40), the corners are (95, 35) and
     * (105, 45).
     */
    @Override
	public SsEllipse createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
		// Starts as a square of SsEllipse's minimum size centred on pStart.
		return new SsEllipse(color, lineThickness, shapeShadow, 
				new Point2D.Double(pStart.x - SsEllipse.getMinimumSize() / 2.0, pStart.y - SsEllipse.getMinimumSize() / 2.0),
				new Point2D.Double(pStart.x + SsEllipse.getMinimumSize() / 2.0, pStart.y + SsEllipse.getMinimumSize() / 2.0));
	}

    @Override
    public Class<SsEllipse> getCreatedType() {
        return SsEllipse.class;
    }
}
