// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

/**
 * Flags for a content save. The stand-in's page manager sends no notifications or events and
 * keeps no modifier or edit history, so nothing reads them.
 */
public class DefaultSaveContext {

    public DefaultSaveContext() {
    }

    public DefaultSaveContext(boolean suppressNotifications, boolean updateLastModifier, boolean suppressEvents) {
    }

    public void setUpdateLastModifier(boolean updateLastModifier) {
    }

    public void setMinorEdit(boolean minorEdit) {
    }
}
