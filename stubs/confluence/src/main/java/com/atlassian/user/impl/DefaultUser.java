// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.user.impl;

import com.atlassian.user.User;

/**
 * A user known by name only; equal by name.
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
    public boolean equals(Object o) {
        return o instanceof DefaultUser && name.equals(((DefaultUser) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
