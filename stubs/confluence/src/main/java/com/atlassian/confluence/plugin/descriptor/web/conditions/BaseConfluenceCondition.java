// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.user.User;

import java.util.Map;

/**
 * A condition that decides whether a web item is shown.
 */
public abstract class BaseConfluenceCondition {

    /**
     * The host's entry point: the context map holds the page under "page" and the user (null when
     * anonymous) under "user".
     */
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new DefaultWebInterfaceContext((User) context.get("user"), (ContentEntityObject) context.get("page")));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
