// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.plugin.servlet;

public class DownloadException extends Exception {

    public DownloadException(Exception cause) {
        super(cause);
    }
}
