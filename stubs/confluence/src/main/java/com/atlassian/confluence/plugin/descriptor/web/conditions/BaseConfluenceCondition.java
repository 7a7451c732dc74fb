// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import java.util.Map;

/**
 * A condition that decides whether a web item is shown.
 */
public abstract class BaseConfluenceCondition {

    /**
     * The host's entry point: the context map holds the page under "page" and the user under
     * "user"; without a "user" entry the signed-in user of the request is taken.
     */
    public boolean shouldDisplay(Map<String, Object> context) {
        User user = context.containsKey("user") ? (User) context.get("user") : AuthenticatedUserThreadLocal.getUser();
        return shouldDisplay(new DefaultWebInterfaceContext(user, (ContentEntityObject) context.get("page")));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
