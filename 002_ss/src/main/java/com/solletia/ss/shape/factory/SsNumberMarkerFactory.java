/*
 * Creates an SsNumberMarker at pStart. Unlike most of the other factories here, it hands the whole
 * model to the shape's constructor along with the colour, thickness and shadow flag.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsNumberMarker;

import java.awt.Color;
import java.awt.geom.Point2D;

public class SsNumberMarkerFactory implements SsShapeFactory<SsNumberMarker> {

    @Override
    public SsNumberMarker createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
        return new SsNumberMarker(pStart, color, lineThickness, shapeShadow, model);
    }

    @Override
    public Class<SsNumberMarker> getCreatedType() {
        return SsNumberMarker.class;
    }
}
