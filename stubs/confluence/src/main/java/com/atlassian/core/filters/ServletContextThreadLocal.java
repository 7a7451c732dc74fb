// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;

/**
 * The request of the current thread, set by the host for each request (null outside one).
 */
public final class ServletContextThreadLocal {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private ServletContextThreadLocal() {
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
    }
}
