// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps pages and comments in memory, by id. Also the host's content entity manager.
 */
public class InMemoryPageManager implements PageManager {

    private final Map<Long, ContentEntityObject> contents = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    @Override
    public ContentEntityObject getById(long id) {
        return contents.get(id);
    }

    @Override
    public ContentEntityObject getPage(String spaceKey, String title) {
        for (ContentEntityObject content : contents.values()) {
            if (!(content instanceof Comment)
                    && spaceKey != null && spaceKey.equals(content.getSpaceKey())
                    && title != null && title.equals(content.getTitle())) {
                return content;
            }
        }
        return null;
    }

    /**
     * This stub ignores saveContext. Confluence uses it to decide on notifications, events and
     * updating the last modifier.
     */
    @Override
    public synchronized void saveContentEntity(ContentEntityObject content, DefaultSaveContext saveContext) {
        if (content.getId() == 0) {
            content.setId(lastId.incrementAndGet());
        }
        contents.put(content.getId(), content);
    }
}
