// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

/**
 * What a web item is shown for: the user (null when anonymous) and the page.
 */
public interface WebInterfaceContext {

    User getUser();

    ContentEntityObject getPage();
}
