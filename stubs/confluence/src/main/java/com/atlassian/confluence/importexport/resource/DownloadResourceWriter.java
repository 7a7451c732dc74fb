// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.importexport.resource;

import java.io.OutputStream;

/**
 * A temporary download resource being written.
 */
public interface DownloadResourceWriter {

    OutputStream getStreamForWriting();

    /**
     * The path the resource is served under, relative to the context path.
     */
    String getResourcePath();
}
