// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

/**
 * Flags for a content save.
 */
public class DefaultSaveContext {

    private boolean suppressNotifications;
    private boolean updateLastModifier = true;
    private boolean suppressEvents;
    private boolean minorEdit;

    public DefaultSaveContext() {
    }

    public DefaultSaveContext(boolean suppressNotifications, boolean updateLastModifier, boolean suppressEvents) {
        this.suppressNotifications = suppressNotifications;
        this.updateLastModifier = updateLastModifier;
        this.suppressEvents = suppressEvents;
    }

    public boolean isSuppressNotifications() {
        return suppressNotifications;
    }

    public boolean isUpdateLastModifier() {
        return updateLastModifier;
    }

    public void setUpdateLastModifier(boolean updateLastModifier) {
        this.updateLastModifier = updateLastModifier;
    }

    public boolean isSuppressEvents() {
        return suppressEvents;
    }

    public boolean isMinorEdit() {
        return minorEdit;
    }

    public void setMinorEdit(boolean minorEdit) {
        this.minorEdit = minorEdit;
    }
}
