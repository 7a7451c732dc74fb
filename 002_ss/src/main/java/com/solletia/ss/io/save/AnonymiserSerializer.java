/*
 * Saves and loads an anonymiser shape as the standard attributes, a top-left and a bottom-right
 * point, and a filter type stored as a text name. Reading builds the shape with a thickness of 1
 * and no shadow as placeholders. fillStandardAttributes then overwrites those placeholders with
 * the saved values.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsShape;

import java.awt.geom.Point2D;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class AnonymiserSerializer extends AbstractShapeSerializer {
    private static final String TOP_LEFT = "top-left";
    private static final String BOTTOM_RIGHT = "bottom-right";
    /**
     * Fixed two-way mapping between filter types and their saved names; an unregistered type makes
     * write throw IllegalArgumentException, and an unknown saved name makes read throw
     * SsParseException.
     */
    private static final EnumPersistenceMap<SsAnonymiser.FilterType> typeMap = new EnumPersistenceMap<SsAnonymiser.FilterType>("ellipse type") {{
        register(SsAnonymiser.FilterType.BLOCK, "block");
        register(SsAnonymiser.FilterType.BOX_BLUR, "box-blur");
        register(SsAnonymiser.FilterType.GAUSSIAN_BLUR, "gaussian-blur");
        register(SsAnonymiser.FilterType.PIXELLATE, "pixellate");
    }};
    private static final String FILTER_TYPE = "filter-type";

    public AnonymiserSerializer() {
        super("anonymiser");
    }

    @Override
    @NotNull
    public Class<? extends SsShape> getSupportedShapeClass() {
        return SsAnonymiser.class;
    }

    @Override
    public void write(XMLStreamWriter out, @NotNull SsShape shape) throws XMLStreamException {
        SsAnonymiser anonymiser = convert(SsAnonymiser.class, shape);
        writeStandardAttributes(out, anonymiser);
        writePoint2D(out, TOP_LEFT, anonymiser.getTopLeft());
        writePoint2D(out, BOTTOM_RIGHT, anonymiser.getBottomRight());
        // The filter type is stored as its registered name, such as "box-blur", rather than the
        // enum constant name.
        writeString(out, FILTER_TYPE, typeMap.toString(anonymiser.getFilterType()));
    }

    @Override
    @NotNull
    public SsAnonymiser read(Element element, SsEditor model) throws SsParseException {
        Point2D.Double topLeft = readPoint2DChild(element, TOP_LEFT);
        Point2D.Double bottomRight = readPoint2DChild(element, BOTTOM_RIGHT);
        SsAnonymiser.FilterType filterType = typeMap.toInstance(readStringChild(element, FILTER_TYPE));
        // Thickness 1 and no shadow are placeholders replaced by fillStandardAttributes on the
        // next line.
        SsAnonymiser anonymiser = new SsAnonymiser(filterType, 1, false, topLeft, bottomRight);
        fillStandardAttributes(element, anonymiser);
        return anonymiser;
    }
}
