/*
 * Callback that receives the shape whose state has just changed.
 */
package com.solletia.ss.shape;

public interface SsShapeListener {
    void shapeChanged(SsShape shape);
}
