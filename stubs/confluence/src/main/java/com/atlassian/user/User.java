// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.user;

/**
 * A user of the host.
 */
public interface User {

    String getName();
}
