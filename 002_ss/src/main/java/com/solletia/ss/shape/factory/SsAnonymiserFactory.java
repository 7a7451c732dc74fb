/*
 * Builds an SsAnonymiser for a new placement as a square of SsRectangle's minimum size centred on
 * the press point. The filter type is read from the settings of the SsModel given to the
 * constructor, which this factory keeps for every later createShape call.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsRectangle;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsAnonymiserFactory implements SsShapeFactory<SsAnonymiser> {

    private final SsModel model;

    public SsAnonymiserFactory(SsModel model) {
        this.model = model;
    }

    @Override
	public SsAnonymiser createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
		// The filter type comes from the stored model field, not from the model argument. The
		// thickness and shadow flag are passed on, and the two corners sit half the minimum size
		// either side of pStart.
		return new SsAnonymiser(this.model.getSettings().getAnonymiserFilterType(),
				lineThickness,
				shapeShadow,
				new Point2D.Double(pStart.x - SsRectangle.getMinimumSize() / 2.0, pStart.y - SsRectangle.getMinimumSize() / 2.0),
				new Point2D.Double(pStart.x + SsRectangle.getMinimumSize() / 2.0, pStart.y + SsRectangle.getMinimumSize() / 2.0));
	}

    @Override
    public Class<SsAnonymiser> getCreatedType() {
        return SsAnonymiser.class;
    }
}
