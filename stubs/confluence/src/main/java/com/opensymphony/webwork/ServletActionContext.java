// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.opensymphony.webwork;

import com.atlassian.core.filters.ServletContextThreadLocal;

import javax.servlet.http.HttpServletRequest;

/**
 * The request of the action or render running on this thread: the one the host sets for each
 * request in {@link ServletContextThreadLocal} (null outside one).
 */
public final class ServletActionContext {

    private ServletActionContext() {
    }

    public static HttpServletRequest getRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
