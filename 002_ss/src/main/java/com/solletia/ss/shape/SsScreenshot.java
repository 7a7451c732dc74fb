/*
 * An image shape for a captured screenshot with an optional framing style. The shadow flag passed
 * to SsImageShape is true exactly when a framing type is given at construction. Setting the
 * framing later notifies listeners only on an actual change, and equality also compares the
 * framing.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SsScreenshot extends SsImageShape {
    @Nullable
    private FramingType framingType;

    public SsScreenshot(@NotNull Color color, int thickness, @Nullable FramingType framingType, @NotNull Point2D.Double topLeft, Point2D.Double bottomRight, BufferedImage image) {
        super(color, thickness, framingType != null, topLeft, bottomRight, image);
        this.framingType = framingType;
    }

    public static enum FramingType {BLURRED_SHADOW, BLURRED_EDGE}

    public
    @Nullable
    FramingType getFramingType() {
        return framingType;
    }

    public void setFramingType(@Nullable FramingType framingType) {
        // Reference comparison is enough here because framing values are enum constants or null.
        // Only framingType is updated; the shadow flag set by the constructor stays as it was.
        if (this.framingType != framingType) {
            this.framingType = framingType;
            shapeChanged();
        }
    }

    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsScreenshot that = (SsScreenshot) o;

        // Two screenshots with equal image-shape state still differ when their framing types
        // differ, including when one of them is null.
        if (framingType != that.framingType) return false;

        return true;
    }

    @Override
    public String toString() {
        return "SsScreenshot{" +
                "framingType=" + framingType +
                "} " + super.toString();
    }
}
