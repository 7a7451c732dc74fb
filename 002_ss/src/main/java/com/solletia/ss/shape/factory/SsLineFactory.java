/*
 * Creates an SsLine whose two endpoints both start at pStart, so the line has zero length when
 * created; colour, thickness and shadow flag are passed through.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsLine;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsLineFactory implements SsShapeFactory<SsLine> {

    @Override
	public SsLine createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
		return new SsLine(color, lineThickness, shapeShadow, pStart, pStart);
	}
    
    @Override
    public Class<SsLine> getCreatedType() {
        return SsLine.class;
    }
}
