// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {

    /**
     * @param user   the user, or null for an anonymous one
     * @param target a content object or an attachment
     */
    boolean hasPermission(User user, Permission permission, Object target);

    /**
     * @param user         the user, or null for an anonymous one
     * @param container    the content the new object would belong to
     * @param typeToCreate the class of the new object, e.g. Attachment.class
     */
    boolean hasCreatePermission(User user, Object container, Class typeToCreate);
}
