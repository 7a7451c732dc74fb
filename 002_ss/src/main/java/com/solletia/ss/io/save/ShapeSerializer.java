/*
 * Contract for persisting one kind of shape: a string id, the shape class it handles, writing into
 * a StAX stream, and reading back from a JDOM element with access to the editor.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface ShapeSerializer {

    void write(XMLStreamWriter writer, @NotNull SsShape shape) throws XMLStreamException;

    @NotNull
    String getSupportedShapeId();

    @NotNull
    Class<? extends SsShape> getSupportedShapeClass();

    @NotNull
    SsShape read(Element element, SsEditor model) throws SsParseException;
}
