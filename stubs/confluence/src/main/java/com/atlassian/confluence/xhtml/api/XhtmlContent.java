// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

public interface XhtmlContent {

    /**
     * Turns storage format into the HTML a browser is shown.
     */
    String convertStorageToView(String storage, ConversionContext context);
}
