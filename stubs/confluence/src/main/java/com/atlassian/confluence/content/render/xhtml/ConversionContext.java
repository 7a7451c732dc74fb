// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

/**
 * The context of a storage-format macro call or conversion.
 */
public interface ConversionContext {

    PageContext getPageContext();
}
