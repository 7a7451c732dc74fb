// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public interface XmlEventReaderFactory {

    /**
     * Reads storage format: a fragment of XHTML with no {@code xmlns} declarations, whose
     * {@code ac} and {@code ri} prefixes stand for the content and resource namespaces.
     */
    XMLEventReader createStorageXmlEventReader(Reader storage) throws XMLStreamException;
}
