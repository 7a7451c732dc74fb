/*
 * Stores a rectangle under the id "rectangle" as its standard attributes plus two corner points,
 * "top-left" and "bottom-right". read looks the corners up by element name, builds the rectangle
 * from them, and only then applies the standard attributes, in the same order that write uses.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class RectangleSerializer extends AbstractShapeSerializer {
    public RectangleSerializer() {
        super("rectangle");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsRectangle.class;
    }

    private static final String TOP_LEFT = "top-left";

    private static final String BOTTOM_RIGHT = "bottom-right";

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsRectangle rectangle = convert(SsRectangle.class, shape);
        writeStandardAttributes(out, rectangle);

        writePoint2D(out, TOP_LEFT, rectangle.getTopLeft());
        writePoint2D(out, BOTTOM_RIGHT, rectangle.getBottomRight());
    }

    @NotNull
    public SsRectangle read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        Point2D.Double bottomRight = readPoint2DChild(element, BOTTOM_RIGHT);

        // The two points are passed on exactly as read. Nothing here checks that the first lies
        // above and to the left of the second, so swapped corners in a file reach the constructor
        // unchanged.
        SsRectangle rectangle = new SsRectangle(Color.BLACK, 1, false, topLeft, bottomRight);
        fillStandardAttributes(element, rectangle);

        return rectangle;
    }
}
