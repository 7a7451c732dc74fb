/*
 * Saves and loads an arrow as the standard attributes, head and tail points, an optional mid
 * handle and an arrow type name. Writing and reading are symmetric: the mid element appears only
 * when the arrow has a mid handle. Reading then restores it only if that element is present. The
 * arrow is built with placeholder color, thickness and shadow, which fillStandardAttributes then
 * replaces.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ArrowSerializer extends AbstractShapeSerializer {

    private static final String HEAD = "head";
    private static final String TAIL = "tail";
    private static final String MID = "mid";
    private static final String ARROW_TYPE = "arrow-type";
    /**
     * Saved names for arrow types; the CIRCLE_AND_LINE type is stored under the name
     * "circular-head", so the two spellings differ on purpose in existing files.
     */
    private static final EnumPersistenceMap<SsArrow.ArrowType> typeMap = new EnumPersistenceMap<SsArrow.ArrowType>("arrow type"){{
        register(SsArrow.ArrowType.TRIANGLE_SHAFT, "triangle-shaft");
        register(SsArrow.ArrowType.NORMAL_SHAFT, "normal-shaft");
        register(SsArrow.ArrowType.NORMAL_SHAFT_NORMAL_HEAD, "normal-shaft-normal-head");
        register(SsArrow.ArrowType.CIRCLE_AND_LINE, "circular-head");
    }};


    public ArrowSerializer() {
        super("arrow-shape");
    }

    @Override
    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsArrow arrow = convert(SsArrow.class, shape);
        writeStandardAttributes(out, arrow);
        writePoint2D(out, HEAD, arrow.getHead());
        writePoint2D(out, TAIL, arrow.getTail());
        Point2D.Double midHandle = arrow.getMid();
        // Arrows without a mid handle write no mid element at all, instead of an empty or default
        // point.
        if (midHandle != null) {
            writePoint2D(out, MID, midHandle);
        }
        writeArrowType(out, arrow.getArrowType());
    }

    @Override
    @NotNull
    public SsArrow read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double head = readPoint2DChild(element, HEAD);
        Point2D.Double tail = readPoint2DChild(element, TAIL);
        SsArrow.ArrowType arrowType = readArrowTypeChild(element);
        // JDOM's getChild returns null when no such child exists, so a missing mid element yields
        // a null mid handle, matching what write omitted.
        Point2D.Double midHandle = element.getChild(MID) != null ? readPoint2DChild(element, MID) : null;
        // Black, zero thickness and no shadow are placeholders that fillStandardAttributes
        // overwrites from the saved element.
        SsArrow arrow = new SsArrow(Color.BLACK, 0, false, tail, head, midHandle, arrowType);
        fillStandardAttributes(element, arrow);
        return arrow;
    }

    @Override
    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsArrow.class;
    }

    private void writeArrowType(XMLStreamWriter writer, SsArrow.ArrowType arrowType) throws XMLStreamException {
        writer.writeEmptyElement(ARROW_TYPE);
        writer.writeAttribute(ATT_VALUE, toString(arrowType));
        writer.writeCharacters("\n");
    }

    private String toString(SsArrow.ArrowType arrowType) {
        return typeMap.toString(arrowType);
    }

    /**
     * Reads the value attribute of the arrow-type child and maps it back through typeMap; an
     * unregistered name throws SsParseException.
     */
    SsArrow.ArrowType readArrowTypeChild(Element parent) throws SsParseException {
        Element child = XmlUtil.getChild(parent, ARROW_TYPE);
        String arrowTypeStr = XmlUtil.getAttributeValue(child, ATT_VALUE);
        return toArrowType(arrowTypeStr);
    }

    private SsArrow.ArrowType toArrowType(String str) throws SsParseException {
        return typeMap.toInstance(str);
    }

}
