/*
 * Saves and loads an ellipse as the standard attributes, a center point, the two axis lengths as
 * doubles, and a type name. Reading constructs the ellipse with placeholder style values and sets
 * its type. fillStandardAttributes then restores the saved thickness, alpha, color and shadow.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class EllipseSerializer extends AbstractShapeSerializer {
    private static final String CENTER = "center";
    private static final String X_AXIS = "x-axis";
    private static final String Y_AXIS = "y-axis";
    private final FontRenderContext frc = new FontRenderContext(null, true, true);
    /**
     * Two-way mapping of ellipse types to saved names; a type not registered here cannot be
     * written, and an unknown name cannot be read.
     */
    private static final EnumPersistenceMap<SsEllipse.Type> typeMap = new EnumPersistenceMap<SsEllipse.Type>("ellipse type") {{
        register(SsEllipse.Type.NORMAL, "normal");
        register(SsEllipse.Type.MARKER, "marker");
    }};
    private static final String TYPE = "type";

    public EllipseSerializer() {
        super("ellipse");
    }


    @Override
    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsEllipse.class;
    }

    @Override
    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsEllipse ellipse = convert(SsEllipse.class, shape);
        writeStandardAttributes(out, ellipse);
        writePoint2D(out, CENTER, ellipse.getCenter());
        writeDouble(out, X_AXIS, ellipse.getXaxis());
        writeDouble(out, Y_AXIS, ellipse.getYaxis());
        writeString(out, TYPE, typeMap.toString(ellipse.getType()));
    }

    @Override
    @NotNull
    public SsEllipse read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double center = readPoint2DChild(element, CENTER);
        double xAxis = readDoubleChild(element, X_AXIS);
        double yAxis = readDoubleChild(element, Y_AXIS);
        SsEllipse.Type type = typeMap.toInstance(readStringChild(element, TYPE));
        // Black, thickness 1 and no shadow are placeholders; fillStandardAttributes replaces them
        // two lines below, after the type is set.
        SsEllipse ellipse = new SsEllipse(Color.BLACK, 1, false, center, xAxis, yAxis);
        ellipse.setType(type);
        fillStandardAttributes(element, ellipse);
        return ellipse;
    }

}
