// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/**
 * The signed-in user of the current request; the host sets it, and resets it to null, for each
 * request.
 */
public final class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<User> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static User getUser() {
        return USER.get();
    }

    public static void setUser(User user) {
        if (user == null) {
            USER.remove();
        } else {
            USER.set(user);
        }
    }
}
