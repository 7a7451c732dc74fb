/*
 * Saves and loads a crop box as just two corner points, top-left and bottom-right. Unlike the
 * other shape serializers here it writes and reads no standard attributes, so write and read stay
 * symmetric.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsShape;

import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class CropBoxSerializer extends AbstractShapeSerializer {

    private static final String TOP_LEFT = "top-left";
    private static final String BOTTOM_RIGHT = "bottom-right";

    public CropBoxSerializer() {
        super("crop-box");
    }

    @Override
    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsCropBox.class;
    }

    @Override
    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsCropBox cropBox = convert(SsCropBox.class, shape);
        // No writeStandardAttributes call, and read calls no fillStandardAttributes, so adding one
        // side alone would break loading.
        writePoint2D(out, TOP_LEFT, cropBox.getTopLeft());
        writePoint2D(out, BOTTOM_RIGHT, cropBox.getBottomRight());
    }

    @Override
    @NotNull
    public SsCropBox read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        Point2D.Double bottomRight = readPoint2DChild(element, BOTTOM_RIGHT);
        return new SsCropBox(topLeft, bottomRight);
    }

}
