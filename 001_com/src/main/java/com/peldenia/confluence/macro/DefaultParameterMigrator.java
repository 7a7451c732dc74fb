/*
 * Rewrites storage-format XHTML by streaming it as StAX events and copying each event to a writer.
 * The exception is default-parameter start and end tags found inside a macro, which are swapped
 * for parameter tags. A depth counter tracks whether the current event lies within any macro, and
 * a flag records whether any tag was swapped. migrate returns the serialized text together with
 * that flag.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.spring.container.ContainerManager;
import com.ctc.wstx.evt.SimpleStartElement;
import com.ctc.wstx.evt.WAttribute;
import com.ctc.wstx.evt.WEndElement;
import com.ctc.wstx.util.SingletonIterator;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Replaces &lt;ac:default-parameter&gt; with &lt;ac:parameter ac:name="file"&gt;
 * in PeldeNia macro invocations.
 */
public class DefaultParameterMigrator extends AbstractXhtmlEventParser {
    private final XmlEventReaderFactory xmlEventReaderFactory;
    private final XmlOutputFactory xmlOutputFactory;

    /**
     * Looks up the reader and writer factories by bean name in the Confluence container; the other
     * constructor takes them directly.
     */
    public DefaultParameterMigrator() {
        xmlEventReaderFactory = ContainerManager.getComponent("xmlEventReaderFactory", XmlEventReaderFactory.class);
        xmlOutputFactory = ContainerManager.getComponent("xmlFragmentOutputFactory", XmlOutputFactory.class);
    }

    public DefaultParameterMigrator(XmlEventReaderFactory xmlEventReaderFactory, XmlOutputFactory xmlOutputFactory) {
        this.xmlEventReaderFactory = xmlEventReaderFactory;
        this.xmlOutputFactory = xmlOutputFactory;
    }

    public DefaultParameterMigrationResult migrate(String content) throws XMLStreamException {
        XMLEventReader xmlReader = xmlEventReaderFactory.createStorageXmlEventReader(new StringReader(content));

        StringWriter stringWriter = new StringWriter();
        XMLEventWriter xmlWriter = xmlOutputFactory.createXMLEventWriter(stringWriter);

        // Depth zero means outside every macro, so default-parameter tags there pass through
        // unchanged.
        int ssMacroDepth = 0;
        boolean contentChanged = false;

        while (xmlReader.hasNext()) {
            XMLEvent event = xmlReader.nextEvent();

            // Macros are counted as they nest, so a default-parameter after an inner macro closes
            // is still inside the outer one.
            if (isStart(SS_MACRO, event)) {
                xmlWriter.add(event);

                ssMacroDepth++;
            } else if (isEnd(SS_MACRO, event)) {
                xmlWriter.add(event);

                ssMacroDepth--;
            } else if (ssMacroDepth > 0) {
                // Example: <ac:macro><ac:default-parameter>a.png</ac:default-parameter></ac:macro>
                // becomes <ac:macro><ac:parameter ac:name="file">a.png</ac:parameter></ac:macro>,
                // and the text event between the tags is copied as is.
                if (isStart(SS_MACRO_FILENAME, event)) {
                    StartElement startEvent = (StartElement) event;
                    WAttribute attribute = createAttribute("name", "file");
                    // The new start tag keeps the old tag's namespace declarations and context but
                    // carries only the name attribute, so any other attribute of the old tag is
                    // dropped.
                    xmlWriter.add(SimpleStartElement.construct(null, SS_MACRO_PARAMETER, new SingletonIterator(attribute), startEvent.getNamespaces(),
                            startEvent.getNamespaceContext()));
                    contentChanged = true;
                } else if (isEnd(SS_MACRO_FILENAME, event)) {
                    EndElement endEvent = (EndElement) event;
                    // The start and end tags of one default-parameter sit at the same macro depth,
                    // so either both are renamed or neither is, which keeps the output
                    // well-formed.
                    xmlWriter.add(new WEndElement(null, SS_MACRO_PARAMETER, endEvent.getNamespaces()));
                    contentChanged = true;
                } else {
                    xmlWriter.add(event);
                }
            } else {
                xmlWriter.add(event);
            }
        }

        // Closed before the buffer is read so that every added event has been written out.
        xmlWriter.close();

        return new DefaultParameterMigrationResult(stringWriter.toString(), contentChanged);
    }

    /**
     * Compares full qualified names, so the namespace must match and the prefix is ignored; an
     * element with the same local name in another namespace is not treated as a macro.
     */
    private boolean isStart(QName element, XMLEvent event) {
        return event instanceof StartElement && element.equals(((StartElement) event).getName());
    }

    private boolean isEnd(QName element, XMLEvent event) {
        return event instanceof EndElement && element.equals(((EndElement) event).getName());
    }

}
