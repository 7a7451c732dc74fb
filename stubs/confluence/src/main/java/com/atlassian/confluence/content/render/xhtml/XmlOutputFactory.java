// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;

public interface XmlOutputFactory {

    XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException;
}
