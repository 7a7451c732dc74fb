/*
 * Shared groundwork for turning shapes into XML and back: shapes are written forward through a
 * StAX XMLStreamWriter and read back from a JDOM Element tree. Each value becomes one empty
 * element whose attributes carry the data, followed by a newline. The value sits in a "value"
 * attribute, or in red/green/blue(/alpha) or x/y attributes. Subclasses pass their shape id to the
 * constructor and build on writeStandardAttributes and fillStandardAttributes. These two handle
 * thickness, alpha, color and shadow as a matched pair. Malformed input surfaces as
 * SsParseException from the read helpers.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for shape serializers.
 * Provides limited set of convenience methods for writing and reading values of common types.
 * Provides methods to serialize and deserialize information which is common to all standard shapes.
 */
public abstract class AbstractShapeSerializer implements ShapeSerializer {

    /**
     * Element names for the standard attributes and attribute names for color channels; "alpha"
     * serves both as the shape's alpha element and as the optional fourth color attribute.
     */
    private static final String THICKNESS = "thickness";
    private static final String ALPHA = "alpha";
    private static final String COLOR = "color";
    private static final String SHADOW = "shadow";
    private static final String BLUE = "blue";
    private static final String GREEN = "green";
    private static final String RED = "red";

    /**
     * Attribute that holds the payload of every single-valued element written by writeInt,
     * writeDouble, writeBoolean and writeString.
     */
    protected static final String ATT_VALUE = "value";

    /**
     * Identifier fixed per subclass and returned by getSupportedShapeId.
     */
    private final String shapeId;

    public AbstractShapeSerializer(String shapeId) {
        this.shapeId = shapeId;
    }

    @Override
    @NotNull
    public String getSupportedShapeId() {
        return shapeId;
    }

    public static void writeNewline(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeCharacters("\n");
    }

    /**
     * Writes the attributes common to all standard shapes: thickness, alpha, color and shadow.
     */
    protected void writeStandardAttributes(XMLStreamWriter writer, SsShape shape) throws XMLStreamException {
        // Emits four sibling elements in this order; fillStandardAttributes must find the same
        // element names, so renaming one constant breaks files already saved.
        writeInt(writer, THICKNESS, shape.getThickness());
        writeInt(writer, ALPHA, shape.getAlpha());
        writeColor(writer, COLOR, shape.getColor());
        writeBoolean(writer, SHADOW, shape.hasShadow());
    }

    /**
     * Counterpart of writeStandardAttributes: overwrites the placeholder thickness, color, alpha
     * and shadow that subclasses pass to shape constructors.
     */
    protected void fillStandardAttributes(Element node, SsShape shape) throws SsParseException {
        // All four values are parsed before any setter runs, so a parse failure throws
        // SsParseException and leaves the shape unchanged.
        int thickness = readIntChild(node, THICKNESS);
        int alpha = readIntChild(node, ALPHA);
        boolean hasShadow = readBooleanChild(node, SHADOW);
        Color color = readColorChild(node, COLOR);
        shape.setThickness(thickness);
        shape.setColor(color);
        shape.setAlpha(alpha);
        shape.setShadow(hasShadow);

    }

    /**
     * For example, writeInt(writer, "thickness", 3) produces <thickness value="3"/> followed by a
     * newline.
     */
    protected static void writeInt(XMLStreamWriter writer, String attribute, int value) throws XMLStreamException {
        writer.writeEmptyElement(attribute);
        writer.writeAttribute(ATT_VALUE, String.valueOf(value));
        writer.writeCharacters("\n");
    }

    protected static void writeDouble(XMLStreamWriter writer, String attribute, double value) throws XMLStreamException {
        writer.writeEmptyElement(attribute);
        writer.writeAttribute(ATT_VALUE, String.valueOf(value));
        writer.writeCharacters("\n");
    }

    protected static int readIntChild(Element parentElement, String childElementName) throws SsParseException {
        Element child = XmlUtil.getChild(parentElement, childElementName);
        return readInt(child);
    }

    protected static double readDoubleChild(Element parentElement, String childElementName) throws SsParseException {
        Element child = XmlUtil.getChild(parentElement, childElementName);
        return readDoubleAttributeValue(child, ATT_VALUE);
    }

    /**
     * Any text that Integer.parseInt rejects, such as "3.5" or "abc", becomes an SsParseException
     * naming the bad text in brackets.
     */
    protected static int readInt(Element element) throws SsParseException {
        String value = XmlUtil.getAttributeValue(element, ATT_VALUE);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new SsParseException("[" + value + "] is not an integer");
        }
    }

    public static double readDoubleAttributeValue(Element element, String attributeName) throws SsParseException {
        return parseDouble(XmlUtil.getAttributeValue(element, attributeName));
    }

    public static boolean readBooleanAttributeValue(Element element, String attributeName) throws SsParseException {
        return parseBoolean(XmlUtil.getAttributeValue(element, attributeName));
    }

    /**
     * Double.valueOf also accepts forms like "NaN", "Infinity" and surrounding whitespace, so
     * these pass as valid numbers.
     */
    private static double parseDouble(String value) throws SsParseException {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new SsParseException("[" + value + "] is not a valid floating point (double precision) number");
        }
    }

    /**
     * Only the RGB channels are stored, so a color read back from this element is fully opaque
     * (alpha 255); shape transparency travels separately in the alpha element.
     */
    public static void writeColor(XMLStreamWriter writer, String elementName, Color color) throws XMLStreamException {
        writer.writeEmptyElement(elementName);
        writer.writeAttribute(RED, String.valueOf(color.getRed()));
        writer.writeAttribute(GREEN, String.valueOf(color.getGreen()));
        writer.writeAttribute(BLUE, String.valueOf(color.getBlue()));
        writer.writeCharacters("\n");
    }

    public static void writeColorWithAlpha(XMLStreamWriter writer, String elementName, Color color) throws XMLStreamException {
        writer.writeEmptyElement(elementName);
        writer.writeAttribute(RED, String.valueOf(color.getRed()));
        writer.writeAttribute(GREEN, String.valueOf(color.getGreen()));
        writer.writeAttribute(BLUE, String.valueOf(color.getBlue()));
        writer.writeAttribute(ALPHA, String.valueOf(color.getAlpha()));
        writer.writeCharacters("\n");
    }

    /**
     * Reads whichever color form was written: with an alpha attribute it builds a four-channel
     * Color, otherwise an opaque one. Channel values outside 0 to 255 make the Color constructor
     * throw IllegalArgumentException.
     */
    public static Color readColorChild(Element element, String elementName) throws SsParseException {
        Element child = XmlUtil.getChild(element, elementName);
        int red = XmlUtil.getIntAttributeValue(child, RED);
        int green = XmlUtil.getIntAttributeValue(child, GREEN);
        int blue = XmlUtil.getIntAttributeValue(child, BLUE);
        if (child.getAttribute(ALPHA) != null) {
            int alpha = XmlUtil.getIntAttributeValue(child, ALPHA);
            return new Color(red, green, blue, alpha);
        } else {
            return new Color(red, green, blue);
        }
    }

    /**
     * Coordinates use String.valueOf(double), so point (10, 20) is written as <name x="10.0"
     * y="20.0"/>.
     */
    protected static void writePoint2D(XMLStreamWriter writer, String attribute, Point2D.Double point) throws
            XMLStreamException {
        writer.writeEmptyElement(attribute);
        writer.writeAttribute("x", String.valueOf(point.getX()));
        writer.writeAttribute("y", String.valueOf(point.getY()));
        writer.writeCharacters("\n");
    }

    protected static Point2D.Double readPoint2DChild(Element element, String elementName) throws SsParseException {
        Element child = XmlUtil.getChild(element, elementName);
        return readPoint2D(child);
    }

    protected static Point2D.Double readPoint2D(Element element) throws SsParseException {
        double x = readDoubleAttributeValue(element, "x");
        double y = readDoubleAttributeValue(element, "y");
        return new Point2D.Double(x, y);
    }

    public static void writeBoolean(XMLStreamWriter writer, String elementName, boolean value) throws XMLStreamException {
        writer.writeEmptyElement(elementName);
        writer.writeAttribute(ATT_VALUE, String.valueOf(value));
        writer.writeCharacters("\n");
    }

    protected static void writeString(XMLStreamWriter writer, String elementName, String value) throws XMLStreamException {
        writer.writeEmptyElement(elementName);
        writer.writeAttribute(ATT_VALUE, value);
        writer.writeCharacters("\n");
    }

    protected static String readStringChild(Element parentElement, String childElementName) throws SsParseException {
        Element child = XmlUtil.getChild(parentElement, childElementName);
        return XmlUtil.getAttributeValue(child, ATT_VALUE);
    }

    protected static boolean readBooleanChild(Element parentElement, String childElementName) throws SsParseException {
        Element child = XmlUtil.getChild(parentElement, childElementName);
        return readBoolean(child);
    }

    protected static boolean readBoolean(Element element) throws SsParseException {
        return parseBoolean(XmlUtil.getAttributeValue(element, ATT_VALUE));
    }

    /**
     * Stricter than Boolean.parseBoolean: only exactly "true" or "false" is accepted, and "TRUE",
     * "yes" or a missing value are rejected with SsParseException.
     */
    private static boolean parseBoolean(String value) throws SsParseException {
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        } else {
            throw new SsParseException("[" + value + "] is not a valid boolean value");
        }
    }

    /**
     * Narrows a generic shape to the type a subclass handles, throwing IllegalArgumentException on
     * a mismatch. A null instance fails isInstance and then throws NullPointerException when its
     * class name is built.
     */
    protected <T extends SsShape> T convert(Class<T> clazz, SsShape instance) {
        if (!clazz.isInstance(instance)) {
            throw new IllegalArgumentException("Shape of class " + clazz.getSimpleName() + " expected, " +
                    "but got [" + instance.getClass().getSimpleName() + "] instead.");
        }
        return clazz.cast(instance);
    }
}
