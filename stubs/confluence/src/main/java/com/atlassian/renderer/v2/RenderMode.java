// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.renderer.v2;

/**
 * How a macro body is rendered before the macro gets it.
 */
public final class RenderMode {

    /** The body is passed on without escaping. */
    public static final RenderMode NO_ESCAPE = new RenderMode();

    private RenderMode() {
    }
}
