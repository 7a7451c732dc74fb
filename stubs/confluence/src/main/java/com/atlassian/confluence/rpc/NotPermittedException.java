// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.rpc;

public class NotPermittedException extends Exception {

    public NotPermittedException(String message) {
        super(message);
    }
}
