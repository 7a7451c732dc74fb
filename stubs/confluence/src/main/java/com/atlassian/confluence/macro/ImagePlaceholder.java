// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.pages.thumbnail.Dimensions;

/**
 * The image the editor shows in place of a macro.
 */
public interface ImagePlaceholder {

    String getUrl();

    /** The size to show it at, or null for its own size. */
    Dimensions getDimensions();
}
