// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.pages.thumbnail.Dimensions;

public class DefaultImagePlaceholder implements ImagePlaceholder {

    private final String url;
    private final Dimensions dimensions;

    /**
     * This stub ignores applyPlaceholderChrome; Confluence's class keeps the flag.
     */
    public DefaultImagePlaceholder(String url, Dimensions dimensions, boolean applyPlaceholderChrome) {
        this.url = url;
        this.dimensions = dimensions;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Dimensions getDimensions() {
        return dimensions;
    }
}
