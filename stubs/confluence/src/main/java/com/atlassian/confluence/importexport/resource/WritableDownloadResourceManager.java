// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.importexport.resource;

public interface WritableDownloadResourceManager {

    DownloadResourceWriter getResourceWriter(String userName, String prefix, String suffix);
}
