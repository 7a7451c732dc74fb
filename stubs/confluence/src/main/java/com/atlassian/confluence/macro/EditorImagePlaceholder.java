// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/**
 * A macro that the editor shows as an image; the host calls {@link #getImagePlaceholder}.
 */
public interface EditorImagePlaceholder {

    ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext context);
}
