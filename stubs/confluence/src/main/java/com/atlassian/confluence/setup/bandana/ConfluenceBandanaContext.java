// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.setup.bandana;

/**
 * The global settings context; all instances stand for the same context.
 */
public class ConfluenceBandanaContext {

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceBandanaContext;
    }

    @Override
    public int hashCode() {
        return ConfluenceBandanaContext.class.hashCode();
    }
}
