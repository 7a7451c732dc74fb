// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;

public interface PageManager extends ContentEntityManager {

    /**
     * @return the page with that title in that space, or null
     */
    ContentEntityObject getPage(String spaceKey, String title);

    /**
     * Stores the content with its current body; content with id 0 gets a new id.
     */
    void saveContentEntity(ContentEntityObject content, DefaultSaveContext saveContext);
}
