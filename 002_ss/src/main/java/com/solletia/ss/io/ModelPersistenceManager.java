/*
 * Saves the model to XML with a StAX writer and reads it back with a JDOM SAX build, using the
 * same layout in both directions. The root element carries a version attribute and holds a
 * background colour, a crop box, a zoom element and a shapes element. Each shape is handled by a
 * serializer from one fixed list. On save the serializer is found by the shape's class; on load it
 * is found by element name, which works because writeShape names each element after the
 * serializer's shape id. Load reads every shape before it replaces the model's shapes, but it sets
 * the zoom values and clears the screenshot earlier.
 */
package com.solletia.ss.io;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.save.AbstractShapeSerializer;
import com.solletia.ss.io.save.AnonymiserSerializer;
import com.solletia.ss.io.save.ArrowSerializer;
import com.solletia.ss.io.save.CropBoxSerializer;
import com.solletia.ss.io.save.EllipseSerializer;
import com.solletia.ss.io.save.ImageSerializer;
import com.solletia.ss.io.save.LineSerializer;
import com.solletia.ss.io.save.MagnifierSerializer;
import com.solletia.ss.io.save.NumberMarkerSerializer;
import com.solletia.ss.io.save.RectangleSerializer;
import com.solletia.ss.io.save.ScreenshotSerializer;
import com.solletia.ss.io.save.ScribbleSerializer;
import com.solletia.ss.io.save.ShapeSerializer;
import com.solletia.ss.io.save.SsParseException;
import com.solletia.ss.io.save.SsPersistanceException;
import com.solletia.ss.io.save.TextSerializer;
import com.solletia.ss.io.save.XmlUtil;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import static com.solletia.ss.io.save.AbstractShapeSerializer.readBooleanAttributeValue;
import static com.solletia.ss.io.save.AbstractShapeSerializer.readDoubleAttributeValue;
import static com.solletia.ss.io.save.AbstractShapeSerializer.writeColorWithAlpha;
import static com.solletia.ss.io.save.AbstractShapeSerializer.writeNewline;

/**
 * Persistence manager which knows how to serialize all the information about
 * current state of the application and its GUI to XML and how to deserialize
 * its state from XML.
 */
public class ModelPersistenceManager {
    /**
     * Written on save. Load rejects a file with a higher number and hands a lower one to
     * runUpgrade.
     */
    private static final int PERSISTANCE_MODEL_VERSION = 1;

    /**
     * The crop box has no entry here. It is read and written with its own CropBoxSerializer. If
     * two entries share a class or an id, the later one overwrites the earlier one in each map.
     */
    private static final ShapeSerializer[] shapeSavers = {
            new ArrowSerializer(),
            new EllipseSerializer(),
            new TextSerializer(),
            new AnonymiserSerializer(),
            new RectangleSerializer(),
            new ImageSerializer(),
            new ScreenshotSerializer(),
            new LineSerializer(),
            new NumberMarkerSerializer(),
            new ScribbleSerializer(),
            new MagnifierSerializer()
    };
    /**
     * Instance fields built from the static array, which is already initialised when any instance
     * is created.
     */
    private final Map<Class<? extends SsShape>, ShapeSerializer> shapeSaversMap = createShapeSaversMap();
    private final Map<String, ShapeSerializer> shapeIdToSerializers = createShapeIdToSerializersMap();

    /**
     * Keyed by exact class. save looks up shape.getClass(), so a subclass of a registered shape
     * class has no match.
     */
    private Map<Class<? extends SsShape>, ShapeSerializer> createShapeSaversMap() {
        Map<Class<? extends SsShape>, ShapeSerializer> res = new HashMap<Class<? extends SsShape>, ShapeSerializer>();

        for (ShapeSerializer shapeSerializer : shapeSavers) {
            res.put(shapeSerializer.getSupportedShapeClass(), shapeSerializer);
        }

        return res;
    }

    private Map<String, ShapeSerializer> createShapeIdToSerializersMap() {
        Map<String, ShapeSerializer> res = new HashMap<String, ShapeSerializer>(shapeSavers.length);

        for (ShapeSerializer shapeSerializer : shapeSavers) {
            res.put(shapeSerializer.getSupportedShapeId(), shapeSerializer);
        }

        return res;
    }

    private static final String ROOT_ELEMENT_NAME = "peldenia";

    private static final String ATT_MODEL_VERSION = "model-version";
    private static final String BACKGROUND_COLOR = "background-color";
    private static final String SHAPES = "shapes";
    private static final String ZOOM = "zoom";
    private static final String ZOOM_RATIO = "ratio";
    private static final String SAVE_AT_1_1 = "save-at-1-1";

    private void runUpgrade(Document doc, int fromVersion) {
    }

    public void load(InputStream in, SsModel model) throws IOException {
        SAXBuilder builder = new SAXBuilder(false);
        // never resolve external entities or DTDs from loaded files
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        try {
            Document doc = builder.build(in);

            Element root = doc.getRootElement();
            // Only the root's name is checked; any other XML root stops the load before the model
            // is touched.
            if (!ROOT_ELEMENT_NAME.equals(root.getName())) {
                throw new SsPersistanceException("[" + ROOT_ELEMENT_NAME + "] expected, but found [" + root.getName());
            }

            int modelVersion = XmlUtil.getIntAttributeValue(root, ATT_MODEL_VERSION);
            // For example, a file with version 2 fails here, while a version 0 file goes on to
            // runUpgrade.
            if (modelVersion > PERSISTANCE_MODEL_VERSION) {
                throw new SsPersistanceException("This program can support only saved model version up to " + PERSISTANCE_MODEL_VERSION + " whereas version " + modelVersion + " was detected. Please upgrade " + "PeldeNia");
            }

            if (modelVersion != PERSISTANCE_MODEL_VERSION) {
                runUpgrade(doc, modelVersion);
            }

            // Read now but applied only at the end, after every shape has parsed.
            Color backgroundColor = AbstractShapeSerializer.readColorChild(root, BACKGROUND_COLOR);

            CropBoxSerializer cropBoxSerializer = new CropBoxSerializer();
            // The child is found by the serializer's shape id, the same element name that
            // writeShape gave the crop box on save.
            SsCropBox cropBox = cropBoxSerializer.read(XmlUtil.getChild(root, cropBoxSerializer.getSupportedShapeId()), model);
            readZoomInfo(root, model);

            Element shapesElement = XmlUtil.getChild(root, SHAPES);

            Collection<Element> children = XmlUtil.getChildren(shapesElement);
            Collection<SsShape> shapes = new ArrayList<SsShape>(children.size());

            // Cleared before the loop so a file with no screenshot element leaves none. If a later
            // element fails, the old screenshot is already gone.
            model.setScreenshot(null);

            for (Element element : children) {
                String shapeId = element.getName();

                ShapeSerializer shapeSerializer = shapeIdToSerializers.get(shapeId);
                if (shapeSerializer == null) {
                    throw new SsPersistanceException("Cannot find any registered serializer which can handle shape id [" + shapeId + "]");
                }

                SsShape shape = shapeSerializer.read(element, model);

                // The screenshot goes into the model's own slot, not the shape list. If there are
                // several screenshot elements, the last one wins.
                if (shape instanceof SsScreenshot) {
                    model.setScreenshot((SsScreenshot) shape);
                } else {
                    shapes.add(shape);
                }
            }

            // Existing shapes are removed only after every element has been read, so a bad element
            // leaves the old shapes in place.
            model.clear();
            model.addShapes(shapes);

            model.setBackgroundColor(backgroundColor);
            model.getSettings().setDesktopColor(backgroundColor);
            model.setCropBox(cropBox);

        } catch (JDOMException e) {
            throw new SsPersistanceException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    /**
     * Writes in the same order that load reads. The output stream is not closed here.
     */
    public void save(OutputStream out, SsModel model) throws IOException {
        Collection<SsShape> shapes = model.getShapes();

        XMLStreamWriter writer;
        try {
            writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        } catch (XMLStreamException e) {
            throw new SsPersistanceException("Cannot instantiate XML writer " + e.getMessage(), e);
        }

        try {

            writer.writeStartDocument();
            writeNewline(writer);
            writer.writeStartElement(ROOT_ELEMENT_NAME);
            writer.writeAttribute(ATT_MODEL_VERSION, String.valueOf(PERSISTANCE_MODEL_VERSION));

            writeNewline(writer);

            writeColorWithAlpha(writer, BACKGROUND_COLOR, model.getBackgroundColor());

            // A fresh CropBoxSerializer, matching the separate read in load, because the crop box
            // is not in the registry.
            writeShape(writer, model.getCropBox(), new CropBoxSerializer());

            writeZoomInfo(writer, model);

            writer.writeStartElement(SHAPES);
            writeNewline(writer);

            {
                // The screenshot is written first inside the shapes element, and load sends it
                // back to the screenshot slot by instanceof.
                SsScreenshot screenshot = model.getScreenshot();
                if (screenshot != null) {
                    writeShape(writer, screenshot, new ScreenshotSerializer());
                }
            }

            for (SsShape shape : shapes) {
                ShapeSerializer shapeSerializer = shapeSaversMap.get(shape.getClass());
                if (shapeSerializer == null) {
                    // Thrown inside the try, so the catch below wraps it again. Elements written
                    // before this point may already be in the stream.
                    throw new SsPersistanceException("Cannot find any registered serializer which can handle shape [" + shape.getClass().getSimpleName() + "]");
                }

                writeShape(writer, shape, shapeSerializer);
            }

            // Closes the shapes element and then the root.
            writer.writeEndElement();
            writeNewline(writer);
            writer.writeEndElement();
            writer.writeEndDocument();
            // The stream stays open for the caller, so what the writer still holds is pushed out.
            writer.flush();

        } catch (Exception e) {
            throw new SsPersistanceException("Exception while saving data " + e.getMessage(), e);
        }
    }

    /**
     * Writes an empty element such as <zoom ratio="1.5" save-at-1-1="true"/>, using String.valueOf
     * for both values.
     */
    private void writeZoomInfo(XMLStreamWriter writer, SsModel model) throws XMLStreamException {
        writer.writeEmptyElement(ZOOM);
        writer.writeAttribute(ZOOM_RATIO, String.valueOf(model.getZoomRatio()));
        writer.writeAttribute(SAVE_AT_1_1, String.valueOf(model.isSaveAt1to1()));
        writeNewline(writer);
    }

    /**
     * Both attributes are required by the readers, and the values are set on the model at once,
     * before the shapes are read.
     */
    private void readZoomInfo(Element element, SsModel model) throws SsParseException {
        Element zoomElement = XmlUtil.getChild(element, ZOOM);
        double zoomRatio = readDoubleAttributeValue(zoomElement, ZOOM_RATIO);
        boolean saveAt1to1 = readBooleanAttributeValue(zoomElement, SAVE_AT_1_1);

        model.setZoomRatio(zoomRatio);
        model.setSaveAt1to1(saveAt1to1);
    }

    /**
     * Wraps the serializer's output in an element named by its shape id, which is the name load
     * uses to find the serializer.
     */
    private void writeShape(XMLStreamWriter writer, SsShape shape, ShapeSerializer shapeSerializer) throws XMLStreamException {
        writer.writeStartElement(shapeSerializer.getSupportedShapeId());
        writeNewline(writer);
        shapeSerializer.write(writer, shape);
        writer.writeEndElement();
        writeNewline(writer);
    }
}
