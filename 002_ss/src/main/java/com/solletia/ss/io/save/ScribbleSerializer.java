/*
 * Saves and loads a freehand scribble under the id "scribble". After the standard attributes,
 * write emits a "points" wrapper element with one "point" child per stored point, in list order,
 * and each is followed by a newline. read finds that wrapper by name and rebuilds the list in
 * document order before constructing the shape.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsScribble;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ScribbleSerializer extends AbstractShapeSerializer {
    public ScribbleSerializer() {
        super("scribble");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsScribble.class;
    }

    private static final String POINTS = "points";

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsScribble scribble = convert(SsScribble.class, shape);
        writeStandardAttributes(out, scribble);

        out.writeStartElement(POINTS);
        writeNewline(out);
        for (Point2D.Double point : scribble.getPoints()) {
            writePoint2D(out, "point", point);
        }
        out.writeEndElement();
        writeNewline(out);
    }

    @NotNull
    public SsScribble read(Element element, SsEditor model) throws SsParseException {
        Element pointsElement = XmlUtil.getChild(element, POINTS);

        // Every child of the wrapper is parsed as a point, whatever its element name. An empty
        // wrapper gives an empty point list, and the list is sized exactly to the children found.
        Collection<Element> pointElements = XmlUtil.getChildren(pointsElement);
        ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>(pointElements.size());
        for (Element pointElement : pointElements) {
            points.add(readPoint2D(pointElement));
        }

        SsScribble scribble = new SsScribble(Color.BLACK, 1, false, points);
        fillStandardAttributes(element, scribble);

        return scribble;
    }


}
