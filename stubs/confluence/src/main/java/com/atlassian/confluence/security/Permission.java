// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.security;

public final class Permission {

    public static final Permission VIEW = new Permission();
    public static final Permission EDIT = new Permission();

    private Permission() {
    }
}
