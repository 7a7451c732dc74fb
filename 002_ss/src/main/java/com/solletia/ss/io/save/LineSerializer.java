/*
 * Converts a line shape to and from XML for the save format, under the element id "line". write
 * stores the standard attributes, then the two end points as child elements "a" and "b". read
 * looks both points up by name, builds the line and then applies the standard attributes from the
 * same element.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsLine;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class LineSerializer extends AbstractShapeSerializer {

    public LineSerializer() {
        super("line");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsLine.class;
    }

    private static final String A_NAME = "a";

    private static final String B_NAME = "b";

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsLine line = convert(SsLine.class, shape);
        writeStandardAttributes(out, line);

        writePoint2D(out, A_NAME, line.getA());
        writePoint2D(out, B_NAME, line.getB());
    }

    @NotNull
    public SsLine read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double a = readPoint2DChild(element, A_NAME);
        Point2D.Double b = readPoint2DChild(element, B_NAME);

        // The colour, width and flag given here are fixed values, and fillStandardAttributes runs
        // on the new line afterwards.
        SsLine line = new SsLine(Color.BLACK, 1, false, a, b);
        fillStandardAttributes(element, line);

        return line;
    }
}
