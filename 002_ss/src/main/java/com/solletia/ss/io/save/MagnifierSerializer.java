/*
 * Saves and loads a magnifier shape under the id "magnifier". The shape is stored as its standard
 * attributes, a "center" point and two axis lengths written as doubles named "x-axis" and
 * "y-axis". read fetches each child by name, so their order in the file does not matter, then
 * constructs the magnifier and applies the standard attributes.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsMagnifier;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class MagnifierSerializer extends AbstractShapeSerializer {
    public MagnifierSerializer() {
        super("magnifier");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsMagnifier.class;
    }

    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    private static final String CENTER = "center";

    private static final String X_AXIS = "x-axis";

    private static final String Y_AXIS = "y-axis";

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsMagnifier magnifier = convert(SsMagnifier.class, shape);
        writeStandardAttributes(out, magnifier);

        writePoint2D(out, CENTER, magnifier.getCenter());
        writeDouble(out, X_AXIS, magnifier.getXaxis());
        writeDouble(out, Y_AXIS, magnifier.getYaxis());
    }

    /**
     * The declared return type is SsEllipse, but the object built is an SsMagnifier, which
     * compiles only because SsMagnifier is an SsEllipse subtype.
     */
    @NotNull
    public SsEllipse read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double center = readPoint2DChild(element, CENTER);

        double xAxis = readDoubleChild(element, X_AXIS);
        double yAxis = readDoubleChild(element, Y_AXIS);

        SsMagnifier magnifier = new SsMagnifier(Color.BLACK, 1, false, center, xAxis, yAxis);
        fillStandardAttributes(element, magnifier);

        return magnifier;
    }
}
