/*
 * Opens the screenshot editor for adding a new attachment to a page. The page comes from the
 * ssPageId request parameter. execute refuses with NotPermittedException unless the current user
 * may create attachments there, and getNextName proposes the first free name of the form
 * PeldeNia-N.ss.
 */
package com.peldenia.confluence.action;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.util.GeneralUtil;
import com.peldenia.confluence.AttachmentUtils;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;

import org.springframework.beans.factory.annotation.Qualifier;

public class AttachScreenshotAction extends AbstractScreenshotAction {

    private static final String FILE_PREFIX    = "PeldeNia-";
    private static final String FILE_EXTENSION = ".ss";

    private final ContentEntityManager contentEntityManager;
    public AttachScreenshotAction(
            Config config,
            FormatSettingsManager formatSettingsManager,
            @Qualifier("contentEntityManager") ContentEntityManager contentEntityManager,
            SecureUserTokenManager secureUserTokenManager) {
        super(Mode.ADD, config, formatSettingsManager, secureUserTokenManager);
        this.contentEntityManager = contentEntityManager;
    }
    
    public String getNextName() {
        final ContentEntityObject page = getEntity();

        // The lowest free number is used, not one past the highest: with PeldeNia-1.ss and
        // PeldeNia-2.ss attached the result is 3, giving PeldeNia-3.ss, but with only
        // PeldeNia-2.ss attached it is 1.
        int fileNumber = AttachmentUtils.getNextFileNumber(page.getAttachments(),FILE_PREFIX, FILE_EXTENSION);

        return FILE_PREFIX + fileNumber + FILE_EXTENSION;
    }

    private ContentEntityObject getEntity() {
        // ssPageId must be present and numeric, since Long.parseLong throws NumberFormatException
        // for null or non-numeric text; each call looks the page up again.
        return contentEntityManager.getById(Long.parseLong(getRequestParameter("ssPageId")));
    }

    public boolean isOldConfluence() {
        final String version = GeneralUtil.getVersionNumber();
        return version.startsWith("3.0") || version.startsWith("3.1");
    }

    @Override
    public String execute() throws Exception {
        final ContentEntityObject entity = getEntity();

        // permissionManager is inherited from the Confluence action support base class; the check
        // is for creating an Attachment on this specific entity.
        final boolean hasPermissionToAddAttachment = permissionManager.hasCreatePermission(getRemoteUser(), entity,  Attachment.class);
        if (!hasPermissionToAddAttachment) {
            throw new NotPermittedException("You do not have permissions to create attachments.");
        }

        // The default action result is reached only once the create-permission check has passed.
        return super.execute();
    }
}
