// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * A comment on a page; it belongs to the owner's space.
 */
public class Comment extends ContentEntityObject {

    private final ContentEntityObject owner;

    public Comment(long id, ContentEntityObject owner, String body) {
        super(id, null, null, body);
        this.owner = owner;
    }

    public ContentEntityObject getOwner() {
        return owner;
    }

    @Override
    public String getSpaceKey() {
        return owner != null ? owner.getSpaceKey() : super.getSpaceKey();
    }
}
