/*
 * Creates an SsArrow whose start and end are both pStart, so the arrow has zero length when
 * created; the arrow type is read from the model's settings on each call.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsArrow;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsArrowFactory implements SsShapeFactory<SsArrow> {

    @Override
    public SsArrow createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
        return new SsArrow(color, lineThickness, shapeShadow, pStart, pStart, model.getSettings().getArrowType());
    }

    @Override
    public Class<SsArrow> getCreatedType() {
        return SsArrow.class;
    }
}
