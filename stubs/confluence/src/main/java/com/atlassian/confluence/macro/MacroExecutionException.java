// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
