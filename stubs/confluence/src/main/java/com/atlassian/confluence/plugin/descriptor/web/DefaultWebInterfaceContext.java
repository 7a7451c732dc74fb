// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public class DefaultWebInterfaceContext implements WebInterfaceContext {

    private final User user;
    private final ContentEntityObject page;

    public DefaultWebInterfaceContext(User user, ContentEntityObject page) {
        this.user = user;
        this.page = page;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public ContentEntityObject getPage() {
        return page;
    }
}
