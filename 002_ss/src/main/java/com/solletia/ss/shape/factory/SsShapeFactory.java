/*
 * Defines the factory contract that each shape type implements to build its initial shape at a
 * press point, and to report which shape class it makes.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

public interface SsShapeFactory<T extends SsShape> {
    /**
     * Implementations may return null; SsImageFactory does this when no file is chosen or loaded.
     */
    T createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow);

    /**
     * Gives the exact class that this factory's createShape produces.
     */
    Class<T> getCreatedType();
}
