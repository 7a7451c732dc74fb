/*
 * Prepares the screenshot editor for an existing image. The setters fill the attachment, source
 * page, nested content id and the two flags from the request before execute runs. execute takes
 * one of three paths and sets screenshotUrl and screenshotName for the view. An external image
 * uses attachment directly as its URL. Otherwise attachment is a URL-encoded file name looked up
 * on the source page. When no such attachment exists, only the decoded name is kept, so the editor
 * starts a new screenshot under that name.
 */
package com.peldenia.confluence.action;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.user.User;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;
import com.peldenia.confluence.macro.SsMacroUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpUtils;
import javax.ws.rs.core.UriBuilder;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;

public class EditScreenshotAction extends AbstractScreenshotAction {

    public static final Logger log = Logger.getLogger(EditScreenshotAction.class);

    private final SecureUserTokenManager secureUserTokenManager;
    private final AttachmentManager attachmentManager;
    private final ContentEntityManager contentEntityManager;

    /**
     * Holds either a URL-encoded attachment file name or, when external is set, the image URL
     * itself.
     */
    private String attachment;
    private String screenshotUrl;
    private String screenshotName;
    private long sourcePageId;
    private long nestedContentId;
    private boolean rawImage;
    private boolean external;

    public EditScreenshotAction(Config config, FormatSettingsManager formatSettingsManager, SecureUserTokenManager secureUserTokenManager, AttachmentManager attachmentManager,
                                @Qualifier("contentEntityManager") ContentEntityManager contentEntityManager) {
        super(Mode.EDIT, config, formatSettingsManager, secureUserTokenManager);
        this.secureUserTokenManager = secureUserTokenManager;
        this.attachmentManager = attachmentManager;
        this.contentEntityManager = contentEntityManager;
    }

    @Override
    public String execute() throws Exception {
        if (isExternal()) {
            editExternalImage();
        } else {

            final ContentEntityObject entity = contentEntityManager.getById(sourcePageId);
            // The name is decoded as UTF-8 before lookup, so "My%20Shot.ss" finds "My Shot.ss";
            // URLDecoder also turns "+" into a space.
            final Attachment attachedFile = attachmentManager.getAttachment(entity, URLDecoder.decode(attachment, "UTF-8"));

            // When no attachment matches, screenshotUrl stays unset and only the name is filled
            // in.
            if (attachedFile == null) {
                editNewScreenshot();
            } else {
                editExistingScreenshot(attachedFile);
            }
        }
        // Every path returns "success"; failures surface only as exceptions thrown from execute.
        return "success";
    }

    private void editExistingScreenshot(final Attachment attachment) {
        // The current request is wrapped only to replace its URI, so getRequestURL rebuilds an
        // absolute URL from the request's own scheme, host and port followed by the path and query
        // built below.
        screenshotUrl = HttpUtils.getRequestURL(new HttpServletRequestWrapper(ServletContextThreadLocal.getRequest()) {
            @Override
            public String getRequestURI() {
                // logged-in users get a download URL carrying a one-off secure token
                final User user = EditScreenshotAction.this.getRemoteUser();
                if(user == null) {
                    // Anonymous users get the attachment's standard download path under the
                    // context path.
                    return getContextPath() + attachment.getDownloadPath();
                } else {
                    // Logged-in users get a URL whose entityId, fileName and secureToken
                    // parameters are the ones the token-aware download servlet reads; the token is
                    // of the SCREENSHOT_DOWNLOAD type that the servlet passes to useToken, and
                    // UriBuilder encodes the values, for example spaces in the file name.
                    final UriBuilder uriBuilder = UriBuilder.fromUri(getContextPath() + "/plugins/servlet/peldenia");
                    uriBuilder.queryParam("entityId", attachment.getContent().getId());
                    uriBuilder.queryParam("fileName", attachment.getFileName());
                    uriBuilder.queryParam("version", attachment.getVersion());
                    uriBuilder.queryParam("secureToken", secureUserTokenManager.generateToken(user, SecureUserTokenManager.TokenType.SCREENSHOT_DOWNLOAD));
                    return uriBuilder.build().toString();
                }
            }
        }).toString();

        // The name is taken from the stored attachment rather than from the request text.
        screenshotName = attachment.getFileName();
    }

    private void editNewScreenshot() {
        try {
            // If decoding fails, the raw encoded text is kept as the name after logging the error.
            screenshotName = URLDecoder.decode(attachment, "UTF-8");
        } catch (UnsupportedEncodingException e){
            log.error("Cannot decode '" + attachment + "' using UTF-8");
            screenshotName = attachment;
        }
    }

    private void editExternalImage() {
        // The URL is used unchanged; the display name is derived from it by SsMacroUtils.
        screenshotUrl  = attachment;
        screenshotName = SsMacroUtils.getScreenshotNameFromUrl(screenshotUrl);
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public String getScreenshotName() {
        return screenshotName;
    }

    public long getSourcePageId() {
        return sourcePageId;
    }

    public long getNestedContentId() {
        return nestedContentId;
    }

    public boolean isRawImage() {
        return rawImage;
    }

    public boolean isExternal() {
        return external;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setSourcePageId(long sourcePageId) {
        this.sourcePageId = sourcePageId;
    }

    public void setNestedContentId(long nestedContentId) {
        this.nestedContentId = nestedContentId;
    }

    /**
     * Because the setter is named setIsRawImage, it binds a property called isRawImage rather than
     * rawImage; setIsExternal likewise binds isExternal.
     */
    public void setIsRawImage(boolean rawImage) {
        this.rawImage = rawImage;
    }

    public void setIsExternal(boolean external) {
        this.external = external;
    }
}
