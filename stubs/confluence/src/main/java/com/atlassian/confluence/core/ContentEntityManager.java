// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

public interface ContentEntityManager {

    /**
     * @return the content, or null when there is none with that id
     */
    ContentEntityObject getById(long id);
}
