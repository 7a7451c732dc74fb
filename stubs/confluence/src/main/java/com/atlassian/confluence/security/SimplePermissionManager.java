// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

/**
 * A plain rule: a signed-in user may view, edit and create anything; an anonymous user may only
 * view. Nothing is permitted on a null target.
 */
public class SimplePermissionManager implements PermissionManager {

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        // Unlike Confluence, space permissions are ignored.
        return target != null && (user != null || permission == Permission.VIEW);
    }

    @Override
    public boolean hasCreatePermission(User user, Object container, Class typeToCreate) {
        return container != null && user != null;
    }
}
