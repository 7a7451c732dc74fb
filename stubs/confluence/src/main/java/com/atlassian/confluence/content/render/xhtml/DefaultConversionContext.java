// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.RenderContext;

public class DefaultConversionContext implements ConversionContext {

    private final RenderContext renderContext;

    public DefaultConversionContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /**
     * @return the render context when it is a page context, else null
     */
    @Override
    public PageContext getPageContext() {
        return renderContext instanceof PageContext ? (PageContext) renderContext : null;
    }
}
