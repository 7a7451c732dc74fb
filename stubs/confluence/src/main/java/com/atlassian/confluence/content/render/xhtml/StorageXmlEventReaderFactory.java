// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import com.ctc.wstx.stax.WstxInputFactory;

/**
 * Reads storage format with Woodstox: the text is wrapped in an element that binds {@code ac} and
 * {@code ri} to their namespaces (and declares the HTML entities storage text uses most); the
 * reader gives only the events of the text itself, without document, DTD or wrapper events.
 */
public class StorageXmlEventReaderFactory implements XmlEventReaderFactory {

    public static final String CONTENT_NAMESPACE = "http://atlassian.com/content";
    public static final String RESOURCE_NAMESPACE = "http://atlassian.com/resource/identifier";

    private static final QName WRAPPER = new QName("urn:stand-in:storage-fragment", "fragment");

    private static final String PROLOGUE = "<!DOCTYPE fragment ["
            + "<!ENTITY nbsp '&#160;'><!ENTITY ndash '&#8211;'><!ENTITY mdash '&#8212;'>"
            + "<!ENTITY lsquo '&#8216;'><!ENTITY rsquo '&#8217;'><!ENTITY ldquo '&#8220;'><!ENTITY rdquo '&#8221;'>"
            + "<!ENTITY hellip '&#8230;'><!ENTITY bull '&#8226;'><!ENTITY middot '&#183;'><!ENTITY copy '&#169;'>"
            + "<!ENTITY reg '&#174;'><!ENTITY trade '&#8482;'><!ENTITY euro '&#8364;'><!ENTITY times '&#215;'>"
            + "<!ENTITY laquo '&#171;'><!ENTITY raquo '&#187;'>]>"
            + "<fragment xmlns='" + WRAPPER.getNamespaceURI() + "' xmlns:ac='" + CONTENT_NAMESPACE
            + "' xmlns:ri='" + RESOURCE_NAMESPACE + "'>";

    private final XMLInputFactory inputFactory = new WstxInputFactory();

    @Override
    public XMLEventReader createStorageXmlEventReader(Reader storage) throws XMLStreamException {
        StringWriter text = new StringWriter();
        try {
            storage.transferTo(text);
        } catch (IOException e) {
            throw new XMLStreamException("Could not read the storage text", e);
        }
        XMLEventReader reader = inputFactory.createXMLEventReader(new StringReader(PROLOGUE + text + "</fragment>"));
        return inputFactory.createFilteredReader(reader, StorageXmlEventReaderFactory::isOwnEvent);
    }

    private static boolean isOwnEvent(XMLEvent event) {
        switch (event.getEventType()) {
            case XMLEvent.START_DOCUMENT:
            case XMLEvent.END_DOCUMENT:
            case XMLEvent.DTD:
                return false;
            case XMLEvent.START_ELEMENT:
                return !WRAPPER.equals(event.asStartElement().getName());
            case XMLEvent.END_ELEMENT:
                return !WRAPPER.equals(event.asEndElement().getName());
            default:
                return true;
        }
    }
}
