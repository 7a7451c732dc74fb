/*
 * Adds drop-shadow support to shape views: a single shared offset of two pixels right and down, a
 * translate transform built from it, and a shadow color whose opacity scales with the shape's
 * alpha.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;

public abstract class AbstractShadowedSsShapeView extends AbstractSsShapeView {
    private final static Point shadowOffset = new Point(2, 2);


    /**
     * The returned Point is the one static instance, so changing it moves every shadow.
     */
    public Point getShadowOffset() {
        return shadowOffset;
    }

    public AffineTransform getShadowTranform() {
        return AffineTransform.getTranslateInstance(shadowOffset.x, shadowOffset.y);
    }

    protected Color getShadowColor(int alpha) {
        // Multiplying before dividing keeps integer precision; when alpha equals MAX_ALPHA the
        // result keeps the full base shadow alpha of 0x3f.
        return ShapeUtil.getColorWithAlpha(SHADOW_COLOR, SHADOW_COLOR.getAlpha() * alpha / SsShape.MAX_ALPHA);
    }

}
