// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.util;

import com.opensymphony.webwork.ServletActionContext;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Small host utilities. The version number comes from the system property
 * {@code confluence.version}, else {@link #DEFAULT_VERSION}.
 */
public class GeneralUtil {

    /** A Confluence 4+ version. */
    public static final String DEFAULT_VERSION = "5.10.8";

    public static String getVersionNumber() {
        // Confluence returns the version of the running build instead.
        return System.getProperty("confluence.version", DEFAULT_VERSION);
    }

    /**
     * Escapes {@code & < > " '} for XML text and attribute values; null stays null.
     */
    public static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * @return the value as an Integer, or null when it is null or not an integer
     */
    public static Integer convertToInteger(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the value of the named cookie of the current request, or null
     */
    public static String getCookieValue(String name) {
        HttpServletRequest request = ServletActionContext.getRequest();
        if (request == null || request.getCookies() == null) {
            return null;
        }
        for (Cookie cookie : request.getCookies()) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
