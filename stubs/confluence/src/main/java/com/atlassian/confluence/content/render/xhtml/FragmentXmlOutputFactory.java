// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Writes events as a fragment: each event in its own encoded form, without an XML declaration,
 * a DTD or namespace declarations the events do not carry themselves. An element with no content
 * is written as an empty-element tag.
 */
public class FragmentXmlOutputFactory implements XmlOutputFactory {

    @Override
    public XMLEventWriter createXMLEventWriter(Writer writer) {
        return new FragmentWriter(writer);
    }

    private static final class FragmentWriter implements XMLEventWriter {

        private final Writer writer;
        private NamespaceContext namespaceContext;
        private String pendingStartTag;

        FragmentWriter(Writer writer) {
            this.writer = writer;
        }

        @Override
        public void add(XMLEvent event) throws XMLStreamException {
            switch (event.getEventType()) {
                case XMLEvent.START_DOCUMENT:
                case XMLEvent.END_DOCUMENT:
                case XMLEvent.DTD:
                    return;
                case XMLEvent.END_ELEMENT:
                    if (pendingStartTag != null) {
                        write(pendingStartTag.substring(0, pendingStartTag.length() - 1) + "/>");
                        pendingStartTag = null;
                        return;
                    }
                    break;
                default:
                    writePendingStartTag();
            }
            if (event.isStartElement()) {
                StringWriter startTag = new StringWriter();
                event.writeAsEncodedUnicode(startTag);
                pendingStartTag = startTag.toString();
            } else {
                event.writeAsEncodedUnicode(writer);
            }
        }

        private void writePendingStartTag() throws XMLStreamException {
            if (pendingStartTag != null) {
                write(pendingStartTag);
                pendingStartTag = null;
            }
        }

        private void write(String text) throws XMLStreamException {
            try {
                writer.write(text);
            } catch (IOException e) {
                throw new XMLStreamException(e);
            }
        }

        @Override
        public void add(XMLEventReader reader) throws XMLStreamException {
            while (reader.hasNext()) {
                add(reader.nextEvent());
            }
        }

        @Override
        public void flush() throws XMLStreamException {
            writePendingStartTag();
            try {
                writer.flush();
            } catch (IOException e) {
                throw new XMLStreamException(e);
            }
        }

        /**
         * Flushes; the underlying writer stays open.
         */
        @Override
        public void close() throws XMLStreamException {
            flush();
        }

        @Override
        public String getPrefix(String uri) {
            return namespaceContext != null ? namespaceContext.getPrefix(uri) : null;
        }

        /**
         * Has no effect: each event is written with the prefixes it carries.
         */
        @Override
        public void setPrefix(String prefix, String uri) {
        }

        /**
         * Has no effect: each event is written with the prefixes it carries.
         */
        @Override
        public void setDefaultNamespace(String uri) {
        }

        @Override
        public void setNamespaceContext(NamespaceContext context) {
            namespaceContext = context;
        }

        @Override
        public NamespaceContext getNamespaceContext() {
            return namespaceContext;
        }
    }
}
