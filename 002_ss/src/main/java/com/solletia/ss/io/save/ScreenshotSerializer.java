/*
 * Persists a screenshot under the id "screenshot": its standard attributes, the two corners, a
 * framing type written as a string, and the image itself, which ImageSerializer writes under
 * "image-data". The framing type goes through framingTypeMap in both directions, so each enum
 * constant and its stored name stay paired in one place. read fetches every child by name, which
 * is why it can read the image before the framing type even though write stores them the other way
 * round.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ScreenshotSerializer extends AbstractShapeSerializer {
    private static final String TOP_LEFT = "top-left";

    private static final String BOTTOM_RIGHT = "bottom-right";

    private static final String IMAGE_DATA = "image-data";

    // a null framing type is stored as "none"
    private static final EnumPersistenceMap<SsScreenshot.FramingType> framingTypeMap = new EnumPersistenceMap<SsScreenshot.FramingType>("framing type") {
        {
            // The names registered here are the exact strings written to and expected in saved
            // files, so changing one changes the file format.
            register(SsScreenshot.FramingType.BLURRED_EDGE, "blurred-edge");
            register(SsScreenshot.FramingType.BLURRED_SHADOW, "blurred-shadow");
            register(null, "none");
        }
    };

    private static final String FRAMING_TYPE = "framing-type";

    public ScreenshotSerializer() {
        super("screenshot");
    }

    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsScreenshot screenshot = convert(SsScreenshot.class, shape);
        writeStandardAttributes(out, screenshot);

        writePoint2D(out, TOP_LEFT, screenshot.getTopLeft());
        writePoint2D(out, BOTTOM_RIGHT, screenshot.getBottomRight());
        writeString(out, FRAMING_TYPE, framingTypeMap.toString(screenshot.getFramingType()));
        ImageSerializer.writeImage(out, IMAGE_DATA, screenshot.getImage());
    }


    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsScreenshot.class;
    }

    @NotNull
    public SsScreenshot read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        Point2D.Double bottomRight = readPoint2DChild(element, BOTTOM_RIGHT);
        BufferedImage image = ImageSerializer.readImageChild(element, IMAGE_DATA);
        SsScreenshot.FramingType framingType = framingTypeMap.toInstance(readStringChild(element, FRAMING_TYPE));

        // The framing type takes the place of the boolean flag that the other shape constructors
        // receive. The colour and width are fixed values.
        SsScreenshot screenshot = new SsScreenshot(Color.BLACK, 1, framingType, topLeft, bottomRight, image);
        fillStandardAttributes(element, screenshot);

        return screenshot;
    }
}
