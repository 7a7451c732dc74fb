/*
 * Contract every drawable shape meets: style (color, thickness, alpha, shadow), hit testing,
 * editing handles, moving and resizing, change listeners, and a view that paints it.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public interface SsShape {
    /**
     * Interface fields are implicitly public static final; SsTextView divides a color's alpha by
     * MAX_ALPHA to get an opacity from 0 to 1.
     */
    final int MAX_ALPHA = 0xff;
    final int MIN_ALPHA = 0x00;

    Color getColor();

    void setColor(Color color);

    @NotNull
    String getName();

    int getThickness();

    void setThickness(final int value);

    public void setAlpha(final int value);

    public int getAlpha();

    boolean hasShadow();

    void setShadow(boolean shadow);

    boolean isHit(Point2D.Double point);

    public @NotNull
    Point2D.Double getHandle(int which);

    int getNumHandles();

    @NotNull
    SsShapeView getView();

    int findHandle(Point2D.Double p);

    void moveHandle(int which, Point2D.Double point);

    void setBounds(Point2D.Double start, Point2D.Double end);

    void moveBy(Point2D.Double vector);

    void addListener(SsShapeListener listener);

    boolean removeListener(SsShapeListener listener);

    boolean canBeDeleted();

    public boolean isEqual(SsShape o);
}
