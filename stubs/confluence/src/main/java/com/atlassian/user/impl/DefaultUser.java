// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.user.impl;

import com.atlassian.user.User;

/**
 * A user known by name only.
 */
public class DefaultUser implements User {

    private final String name;

    public DefaultUser(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
