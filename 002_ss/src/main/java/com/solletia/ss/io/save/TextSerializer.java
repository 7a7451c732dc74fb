/*
 * Saves and loads a text shape under the id "text-shape": its standard attributes, a "top-left"
 * point, the text string and a font. No shared helper handles fonts, so writeFont and
 * readFontChild store the font as an empty "font" element with name, size and style attributes and
 * rebuild it from them. read constructs the shape with the font render context held in frc, then
 * applies the standard attributes.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class TextSerializer extends AbstractShapeSerializer {
    public TextSerializer() {
        super("text-shape");
    }

    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsText.class;
    }

    private static final String TEXT = "text";

    private static final String FONT = "font";

    private static final String TOP_LEFT = "top-left";

    private static final String NAME = "name";

    private static final String SIZE = "size";

    private static final String STYLE = "style";

    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    /**
     * Style is the integer bit mask from Font, so a bold 12-point Dialog font is written as
     * name="Dialog" size="12" style="1". The trailing newline keeps the next element on its own
     * line.
     */
    private static void writeFont(XMLStreamWriter writer, String attribute, Font font) throws XMLStreamException {
        writer.writeEmptyElement(attribute);
        writer.writeAttribute(NAME, font.getName());
        writer.writeAttribute(SIZE, String.valueOf(font.getSize()));
        writer.writeAttribute(STYLE, String.valueOf(font.getStyle()));

        writer.writeCharacters("\n");
    }

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsText text = convert(SsText.class, shape);
        writeStandardAttributes(out, text);

        writePoint2D(out, TOP_LEFT, text.getTopLeft());

        writeString(out, TEXT, text.getText());
        writeFont(out, FONT, text.getFont());
    }

    @NotNull
    public SsText read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        String text = readStringChild(element, TEXT);
        Font font = readFontChild(element, FONT);

        // The width of 10 and the fixed colour are passed before fillStandardAttributes runs on
        // the new shape.
        SsText textShape = new SsText(Color.BLACK, 10, false, topLeft, text, frc, font);
        fillStandardAttributes(element, textShape);

        return textShape;
    }

    /**
     * A missing attribute, or a size or style that is not an integer, throws SsParseException
     * through XmlUtil.
     */
    private Font readFontChild(Element element, String elementName) throws SsParseException {
        Element child = XmlUtil.getChild(element, elementName);
        int size = XmlUtil.getIntAttributeValue(child, SIZE);
        int style = XmlUtil.getIntAttributeValue(child, STYLE);
        String name = XmlUtil.getAttributeValue(child, NAME);

        return new Font(name, style, size);
    }
}
