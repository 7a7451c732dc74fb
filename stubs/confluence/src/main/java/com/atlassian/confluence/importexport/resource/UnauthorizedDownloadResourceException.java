// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.importexport.resource;

public class UnauthorizedDownloadResourceException extends Exception {

    public UnauthorizedDownloadResourceException(String message) {
        super(message);
    }
}
