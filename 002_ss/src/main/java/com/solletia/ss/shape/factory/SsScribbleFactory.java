/*
 * Starts an SsScribble from the single press point pStart, passing colour, thickness and shadow
 * flag through.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsScribble;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsScribbleFactory implements SsShapeFactory<SsScribble> {

    @Override
	public SsScribble createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
		return new SsScribble(color, lineThickness, shapeShadow, pStart);
	}

    @Override
    public Class<SsScribble> getCreatedType() {
        return SsScribble.class;
    }
}
