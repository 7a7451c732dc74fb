/*
 * Base for shape factories that stores, at construction, the single shape class the factory is
 * built for.
 */
package com.solletia.ss.shape;

import com.solletia.ss.shape.factory.SsShapeFactory;

public abstract class AbstractSsShapeFactory<T extends SsShape> implements SsShapeFactory {
    private final Class<T> supportedShapeClass;

    public AbstractSsShapeFactory(Class<T> supportedShapeClass) {
        this.supportedShapeClass = supportedShapeClass;
    }

}
