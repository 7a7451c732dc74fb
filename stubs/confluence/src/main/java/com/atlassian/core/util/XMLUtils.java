// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.core.util;

public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Escapes {@code & < >} for XML text; null stays null.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
