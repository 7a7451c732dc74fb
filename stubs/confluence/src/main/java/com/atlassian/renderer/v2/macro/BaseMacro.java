// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

/**
 * A wiki-markup macro. The host calls {@link #execute} with the macro's parameters (the unnamed
 * first one under the key "0"), its body and the render context.
 */
public abstract class BaseMacro {

    public abstract String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;

    public abstract boolean hasBody();

    public abstract RenderMode getBodyRenderMode();
}
