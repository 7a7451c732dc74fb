// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the host's actions. The host injects {@link #setPermissionManager}, calls
 * {@link #execute()} and renders the view named by its result.
 */
public class ConfluenceActionSupport {

    public static final String SUCCESS = "success";
    public static final String INPUT = "input";
    public static final String ERROR = "error";

    protected PermissionManager permissionManager;

    private final List<String> actionErrors = new ArrayList<>();

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public String execute() throws Exception {
        return SUCCESS;
    }

    /**
     * Checks the action's input, adding an action error for each fault.
     */
    public void validate() {
    }

    public void addActionError(String message) {
        actionErrors.add(message);
    }

    public Collection<String> getActionErrors() {
        return actionErrors;
    }

    public boolean hasActionErrors() {
        return !actionErrors.isEmpty();
    }

    /**
     * Only action errors count here; in XWork's ActionSupport field errors count too.
     */
    public boolean hasErrors() {
        return hasActionErrors();
    }

    /**
     * @return the signed-in user of the request, or null when anonymous
     */
    public User getRemoteUser() {
        return AuthenticatedUserThreadLocal.getUser();
    }
}
