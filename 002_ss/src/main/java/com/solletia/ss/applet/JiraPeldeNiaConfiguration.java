/*
 * Serializable holder for comment visibility settings and their label texts, filled by
 * JiraPeldeNiaApplet.parseParameters and handed to JiraImageSaver. The setters store the given
 * references directly, so any list passed in stays shared with the caller.
 */
package com.solletia.ss.applet;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class JiraPeldeNiaConfiguration implements Serializable {

    private String projectRolesHeaderText;
    private String groupsHeaderText;
    private List<String> commentGroups;
    private List<ProjectRole> commentRoles;
    private String allUsersText;
    private String commentLevelLabelText;

    /**
     * Returns a fixed-size list from Arrays.asList, with the project roles header first and the
     * groups header second; an entry is null if its setter was never called.
     */
    public List<String> getHeaders() {
        return Arrays.asList(getProjectRolesHeaderText(), getGroupsHeaderText());
    }

    public String getProjectRolesHeaderText() {
        return projectRolesHeaderText;
    }

    public void setProjectRolesHeaderText(String projectRolesHeaderText) {
        this.projectRolesHeaderText = projectRolesHeaderText;
    }

    public String getGroupsHeaderText() {
        return groupsHeaderText;
    }

    public void setGroupsHeaderText(String groupsHeaderText) {
        this.groupsHeaderText = groupsHeaderText;
    }

    public List<String> getCommentGroups() {
        return commentGroups;
    }

    public void setCommentGroups(List<String> commentGroups) {
        this.commentGroups = commentGroups;
    }

    public List<ProjectRole> getCommentRoles() {
        return commentRoles;
    }

    public void setCommentRoles(List<ProjectRole> commentRoles) {
        this.commentRoles = commentRoles;
    }

    public String getAllUsersText() {
        return allUsersText;
    }

    public void setAllUsersText(final String text) {
        this.allUsersText = text;
    }

    public String getCommentLevelLabelText() {
        return commentLevelLabelText;
    }

    public void setCommentLevelLabelText(String commentLevelLabelText) {
        this.commentLevelLabelText = commentLevelLabelText;
    }
}
