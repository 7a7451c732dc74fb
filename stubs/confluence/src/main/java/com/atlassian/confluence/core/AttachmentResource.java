// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * One uploaded file.
 */
public interface AttachmentResource {

    String getFilename();

    String getContentType();

    long getContentLength();

    /** The comment sent with the file, or null. */
    String getComment();

    InputStream getInputStream() throws IOException;
}
