// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

/**
 * A macro that is told the path of its plug-in resources.
 */
public interface ResourceAware {

    String getResourcePath();

    void setResourcePath(String resourcePath);
}
