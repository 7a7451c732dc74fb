// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.user;

public class EntityException extends Exception {

    public EntityException(String message) {
        super(message);
    }
}
