/*
 * Holds the element names and attribute helpers that StAX-based parsers of Confluence
 * storage-format macros share; each name is in the same namespace under the ac prefix, so
 * subclasses can compare event names against them directly.
 */
package com.peldenia.confluence.macro;

import com.ctc.wstx.evt.WAttribute;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

public abstract class AbstractXhtmlEventParser {
    static final QName SS_MACRO = new QName("http://atlassian.com/content", "macro", "ac");
    static final QName SS_MACRO_PARAMETER = new QName("http://atlassian.com/content", "parameter", "ac");

    @Deprecated
    static final QName SS_MACRO_FILENAME = new QName("http://atlassian.com/content", "default-parameter", "ac");

    /**
     * Returns null when the element has no such attribute.
     */
    static String getAttribute(QName attributeName, StartElement event) {
        Attribute attribute = event.getAttributeByName(attributeName);
        return attribute != null ? attribute.getValue() : null;
    }
    
    /**
     * Builds an attribute in the ac namespace, marked as specified, with no source location.
     */
    static WAttribute createAttribute(String name, String value) {
        return new WAttribute(null, name, "http://atlassian.com/content", "ac", value, true);
    }
}
