/*
 * Stand-in: part of the runnable stand-in Confluence server. Page restrictions in front of the
 * stubs/confluence permission rule: a restricted page is seen, edited and attached to only by the
 * users it names.
 */
package stubs.hosts.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The host's permission manager: the given rule, narrowed by per-page user restrictions. */
public class PageRestrictions implements PermissionManager {

    private final PermissionManager rule;
    private final Map<Long, Set<String>> allowedUsers = new ConcurrentHashMap<>();

    public PageRestrictions(PermissionManager rule) {
        this.rule = rule;
    }

    /** Restricts the page to the named users; an empty set lifts the restriction. */
    public void restrict(long pageId, Set<String> userNames) {
        if (userNames.isEmpty()) {
            allowedUsers.remove(pageId);
        } else {
            allowedUsers.put(pageId, userNames);
        }
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        return rule.hasPermission(user, permission, target) && allowed(user, target);
    }

    @Override
    public boolean hasCreatePermission(User user, Object container, Class typeToCreate) {
        return rule.hasCreatePermission(user, container, typeToCreate) && allowed(user, container);
    }

    private boolean allowed(User user, Object target) {
        if (target instanceof Attachment) {
            target = ((Attachment) target).getContent();
        }
        if (target instanceof Comment) {
            target = ((Comment) target).getOwner();
        }
        if (!(target instanceof ContentEntityObject)) {
            return true;
        }
        Set<String> users = allowedUsers.get(((ContentEntityObject) target).getId());
        // One set of users governs every permission here. Confluence keeps view and edit
        // restrictions apart.
        return users == null || (user != null && users.contains(user.getName()));
    }
}
