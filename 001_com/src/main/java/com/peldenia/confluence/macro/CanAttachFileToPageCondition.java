/*
 * Shows a web item only when the current user may create attachments on the page in the context.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;

public class CanAttachFileToPageCondition extends BaseConfluenceCondition {
    private final PermissionManager permissionManager;

    public CanAttachFileToPageCondition(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        User user = context.getUser();
        // This assert runs only when assertions are enabled; otherwise the page reaches the
        // permission check unchecked.
        assert context.getPage() != null;
        return permissionManager.hasCreatePermission(user, context.getPage(), Attachment.class);
    }
}
