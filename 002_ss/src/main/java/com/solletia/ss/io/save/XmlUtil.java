/*
 * Lookup helpers over JDOM elements that turn a missing child, a missing attribute or a bad
 * integer into an SsParseException whose message names what was expected, so callers need no null
 * checks.
 */
package com.solletia.ss.io.save;

import java.util.Collection;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public final class XmlUtil {
    private XmlUtil() {
    }

    @NotNull
    public static Element getChild(Element element, String elementName) throws SsParseException {
        // JDOM returns the first child with this name, so any duplicate elements after it are
        // ignored.
        final Element child = element.getChild(elementName);
        if (child == null) {
            throw new SsParseException("Cannot find element [" + elementName + "]");
        } else {
            return child;
        }
    }

    @NotNull
    public static String getAttributeValue(Element element, String attributeName) throws SsParseException {
        final String value = element.getAttributeValue(attributeName);
        if (value == null) {
            throw new SsParseException("Element [" + element.getName() + "] does not have attribute [" + attributeName + "]");
        } else {
            return value;
        }
    }

    public static int getIntAttributeValue(Element element, String attributeName) throws SsParseException {
        return parseInt(getAttributeValue(element, attributeName));
    }

    public static int parseInt(String string) throws SsParseException {
        try {
            // Integer.valueOf rejects surrounding spaces and decimals, so " 12" or "1.5" fail
            // here, while "-3" yields -3.
            return Integer.valueOf(string);
        } catch (NumberFormatException e) {
            throw new SsParseException("[" + string + "] is not a valid integer");
        }
    }

    public static Collection<Element> getChildren(Element element) {
        return element.getChildren();
    }

}
