/*
 * Represents a bitmap placed as a solid rectangular shape: the superclass holds position, width
 * and height, and this class holds the pixels that SsImageShapeView draws. setSize calls
 * shapeChanged only when a dimension differs, and hit testing uses the whole padded rectangle
 * rather than only its edge.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NotNull;

public class SsImageShape extends SsSolidRectangularShape {

    private BufferedImage image;

    public SsImageShape(@NotNull Color color, int thickness, boolean hasShadow, @NotNull Point2D.Double topLeft, Point2D.Double bottomRight, BufferedImage image) {
        super(color, thickness, hasShadow, topLeft, bottomRight);
        this.image = image;
    }

    protected synchronized SsShapeView createView() {
        return new SsImageShapeView(this);
    }

    @Override
    @NotNull public String getName() {
        return "Image";
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Changes only the stored dimensions; the top-left corner and the image itself stay as they
     * are.
     */
    public void setSize(int newWidth, int newHeight) {
        if (newWidth != getWidth() || newHeight != getHeight()) {
            this.width = newWidth;
            this.height = newHeight;
            shapeChanged();
        }
    }

    /**
     * A point hits anywhere inside the rectangle padded by the full thickness. With top-left
     * (10,10), size 100 by 50 and thickness 3, the test box starts at (7,7) and is 106 by 56, so
     * the image interior is clickable.
     */
    public boolean isHit(Point2D.Double point) {
        int offset = getThickness();
        Rectangle2D.Double boundingBox = new Rectangle2D.Double(getTopLeft().x - offset, getTopLeft().y - offset,
                getWidth() + 2 * offset, getHeight() + 2 * offset);
        return boundingBox.contains(point);
    }

    /**
     * Leaves position and size unchanged for any corners given.
     */
    public void setBounds(Point2D.Double a, Point2D.Double b) {
    }

    /**
     * Images are compared only by their dimensions, not their pixels. A null image equals only
     * another null image.
     */
    @Override
    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.isEqual(o)) return false;

        SsImageShape that = (SsImageShape) o;

        if (image != null) {
            if (that.image == null) return false;
            if (image.getWidth() != that.image.getWidth() || image.getHeight() != that.image.getHeight()) return false;
        } else if (that.image != null) {
            return false;
        }

        return true;
    }
}
