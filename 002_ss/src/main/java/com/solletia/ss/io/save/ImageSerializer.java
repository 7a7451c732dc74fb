/*
 * Saves and loads an image shape as the standard attributes, two corner points and the picture
 * itself. The picture is PNG-encoded, then Base64-encoded, and written as CDATA text. Reading
 * decodes the element text back through Base64 and ImageIO. Either failure is reported as an
 * XMLStreamException on write or an SsParseException on read.
 */
package com.solletia.ss.io.save;

import com.jidesoft.utils.Base64;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ImageSerializer extends AbstractShapeSerializer {

    private static final String TOP_LEFT = "top-left";
    private static final String BOTTOM_RIGHT = "bottom-right";
    private static final String IMAGE_DATA = "image-data";

    public ImageSerializer() {
        super("image");
    }

    @Override
    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsImageShape.class;
    }

    /**
     * Unlike the other helpers this writes a full start/end element with content. For example it
     * produces <image-data type="png" encoding="base64"><![CDATA[...]]></image-data> and then a
     * newline. An IOException from encoding is rethrown as XMLStreamException.
     */
    protected static void writeImage(XMLStreamWriter writer, String elementName, BufferedImage image) throws XMLStreamException {
        writer.writeStartElement(elementName);
        writer.writeAttribute("type", "png");
        writer.writeAttribute("encoding", "base64");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64.OutputStream base64out = new Base64.OutputStream(baos);

        try {
            ImageIO.write(image, "png", base64out);
            // The Base64 stream must be closed before the buffer is read so the encoder emits its
            // final, padded group; reading first could cut off the last bytes.
            base64out.close();
            writer.writeCData(baos.toString("UTF-8"));
        } catch (IOException e) {
            throw new XMLStreamException("Cannot serialize image into PNG data stream", e);
        }

        writer.writeEndElement();
        writer.writeCharacters("\n");
    }

    protected static BufferedImage readImageChild(Element parentElement, String childElementName) throws SsParseException {
        Element child = XmlUtil.getChild(parentElement, childElementName);
        return readImage(child);
    }

    /**
     * Ignores the type and encoding attributes and always treats the element text as
     * Base64-encoded image bytes; decoding and I/O errors are wrapped in SsParseException.
     */
    protected static BufferedImage readImage(Element element) throws SsParseException {
        String data = element.getText();
        try {
            Base64.InputStream base64in = new Base64.InputStream(new ByteArrayInputStream(data.getBytes("UTF-8")));
            BufferedImage image = ImageIO.read(base64in);
            // ImageIO.read returns null rather than throwing when no installed reader recognizes
            // the bytes, so that case is turned into an explicit parse error.
            if (image == null) {
                throw new SsParseException("Cannot decode image - unrecognized type");
            }
            return image;
        } catch (UnsupportedEncodingException e) {
            throw new SsParseException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SsParseException(e.getMessage(), e);
        }
    }


    @Override
    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsImageShape imageShape = convert(SsImageShape.class, shape);
        // The shape must be both an SsImageShape and an SsRectangle, otherwise convert throws
        // IllegalArgumentException; the rectangle view supplies the corners and standard
        // attributes.
        SsRectangle rectangle = convert(SsRectangle.class, shape);
        writeStandardAttributes(out, rectangle);
        writePoint2D(out, TOP_LEFT, rectangle.getTopLeft());
        writePoint2D(out, BOTTOM_RIGHT, rectangle.getBottomRight());
        writeImage(out, IMAGE_DATA, imageShape.getImage());

    }

    @Override
    @NotNull
    public SsImageShape read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        Point2D.Double bottomRight = readPoint2DChild(element, BOTTOM_RIGHT);
        BufferedImage image = readImageChild(element, IMAGE_DATA);
        SsImageShape imageShape = new SsImageShape(Color.BLACK, 1, false, topLeft, bottomRight, image);
        fillStandardAttributes(element, imageShape);
        return imageShape;
    }
}
