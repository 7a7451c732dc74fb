// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.opensymphony.xwork;

import java.util.HashMap;
import java.util.Map;

/**
 * The action context of the current thread: the request parameters (String[] values), set by
 * the host for each request. {@link #getContext()} gives an empty context when none was set.
 */
public class ActionContext {

    private static final ThreadLocal<ActionContext> CONTEXT = new ThreadLocal<>();

    private Map<String, String[]> parameters = new HashMap<>();

    public static ActionContext getContext() {
        ActionContext context = CONTEXT.get();
        if (context == null) {
            context = new ActionContext();
            CONTEXT.set(context);
        }
        return context;
    }

    /**
     * Sets the context of the current thread; null removes it.
     */
    public static void setContext(ActionContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }

    public Map<String, String[]> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String[]> parameters) {
        this.parameters = parameters;
    }
}
