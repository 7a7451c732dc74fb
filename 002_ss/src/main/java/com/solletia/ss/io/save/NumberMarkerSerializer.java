/*
 * Saves and loads a numbered marker under the id "number-marker", storing only the standard
 * attributes and a "center" point. On read the center is fetched first, the marker is constructed,
 * and the standard attributes are then applied to it.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsNumberMarker;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class NumberMarkerSerializer extends AbstractShapeSerializer {
    public NumberMarkerSerializer() {
        super("number-marker");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsNumberMarker.class;
    }

    private static final String CENTER = "center";

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsNumberMarker numberMarker = convert(SsNumberMarker.class, shape);
        writeStandardAttributes(out, numberMarker);

        writePoint2D(out, CENTER, numberMarker.getCenter());
    }

    @NotNull
    public SsNumberMarker read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double center = readPoint2DChild(element, CENTER);

        // Unlike the other readers here, this one hands the editor passed to read into the shape,
        // and the center comes first in the argument list.
        SsNumberMarker numberMarker = new SsNumberMarker(center, Color.BLACK, 1, false, model);
        fillStandardAttributes(element, numberMarker);

        return numberMarker;
    }
}
