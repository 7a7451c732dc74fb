/*
 * Extends Confluence's attach-file action so that a client holding a secure token can upload files
 * as the token's user, then edits pages based on what was uploaded. The request parameters fill
 * the setters before execute runs, and the servlet request is kept for re-reading the multipart
 * upload. Once the base action stores the attachments, each text/xml upload either appends a
 * screenshot macro to the target page or rewrites image macros that refer to the original file.
 * The target page is the nested content if one was given, otherwise the attachment's page. Every
 * JSON reply carries a freshly generated token for the next request.
 */
package com.peldenia.confluence.atlassian;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.AttachFileAction;
import com.atlassian.confluence.pages.actions.AttachmentUploadRequest;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.user.User;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.peldenia.confluence.macro.ImageMacroReplacer;
import com.peldenia.confluence.macro.SsMacroUtils;
import com.solletia.util.ReflectiveMethodInvoker;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CustomAttachFile extends AttachFileAction {

    public static final Logger log = Logger.getLogger(CustomAttachFile.class);

    private final SecureUserTokenManager secureUserTokenManager;
    private final PermissionManager permissionManager;
    private final PageManager pageManager;
    private final ImageMacroReplacer imageMacroReplacer;

    /**
     * Kept so execute can cast it to a multipart wrapper and list the uploaded resources again;
     * setServletRequest must run before execute.
     */
    private HttpServletRequest request;
    /**
     * User resolved from secureToken, cached once found so later calls reuse it.
     */
    private User secureUser;

    private String secureToken;
    /**
     * Content that holds the attachments, set through setContentId.
     */
    private long pageId;
    /**
     * When set, page edits go to this content instead of pageId.
     */
    private Long nestedContentId;
    /**
     * Needed by replaceImageMacro; if it was never set, unboxing the null throws
     * NullPointerException.
     */
    private Long sourcePageId;
    private boolean isNew;
    private boolean isRawImage;
    private String originalFilename;
    private String originalScreenshotUrl;
    private boolean isExternal;


    public CustomAttachFile(SecureUserTokenManager secureUserTokenManager, PermissionManager permissionManager, PageManager pageManager, ImageMacroReplacer imageMacroReplacer) {
        this.secureUserTokenManager = secureUserTokenManager;
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
        this.imageMacroReplacer = imageMacroReplacer;
    }

    @Override
    public String execute() {

        // Puts the token or remote user into the thread-local, so code in the base action that
        // reads the current user from there acts as this user. This first getRemoteUser call is
        // also where the token is usually used.
        if (AuthenticatedUserThreadLocal.getUser() == null && getRemoteUser() != null) {
            log.debug("Inserting user '" + getRemoteUser() + "' into AuthenticatedUserThreadLocal");
            AuthenticatedUserThreadLocal.setUser(getRemoteUser());
        }

        // Validation runs here explicitly, so errors return "error" before any attachment is
        // stored.
        validate();
        if (hasActionErrors()) {
            log.debug("Upload errors: " + getActionErrors());
            return "error";
        }

        // The attachment is stored first; the page edits below depend on it and run only
        // after it succeeded.
        String view = super.execute();
        if (!SUCCESS.equals(view)) {
            return view;
        }

        // The cast fails unless the request is multipart.
        List<AttachmentResource> attachments = new AttachmentUploadRequest((MultiPartRequestWrapper) request).getResources();
        for (AttachmentResource attachment : attachments) {
            // Only XML uploads lead to page edits; other files are just stored.
            if (!"text/xml".equals(attachment.getContentType()))
                continue;

            // isNew wins over the raw-image and external flags. The choice is made per XML upload,
            // so two XML files append two macros or run the replacement twice.
            if (shouldAppendPeldeNiaMacro()) {

                log.debug("Appending SS macro.");
                // Example: nestedContentId 42 and pageId 7 puts the macro into content 42.
                long contentId = nestedContentId != null ? nestedContentId : pageId;
                appendPeldeNiaMacro(attachment, getById(contentId));

            } else if (shouldReplaceImageMacro()) {

                log.debug("Replacing image macro.");
                replaceImageMacro();

            }
        }
        return view;
    }

    private boolean shouldReplaceImageMacro() {
        return isRawImage || isExternal;
    }

    private boolean shouldAppendPeldeNiaMacro() {
        return isNew;
    }

    /**
     * Turns a missing page into a RuntimeException instead of returning null.
     */
    private ContentEntityObject getById(long pageId) {
        ContentEntityObject entity = pageManager.getById(pageId);
        if (entity == null) {
            throw new RuntimeException("Page not found.");
        }
        return entity;
    }

    /**
     * Checks edit permission, then adds the macro for the uploaded file to the end of the existing
     * body and saves a new version.
     */
    private void appendPeldeNiaMacro(AttachmentResource attachment, ContentEntityObject page) {

        if (!canEdit(page)) {
            throw new RuntimeException("No permission for page edit.");
        }

        String macroContent = getMacroContent(attachment.getFilename());

        String pageContent;
        // Confluence 4 and newer expose the body directly; older versions go through reflection.
        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            pageContent = page.getBodyAsString();
        } else {
            // Older Confluence versions expose page content only through getContent/setContent.
            pageContent = new ReflectiveMethodInvoker().invoke(String.class, page, "getContent");
        }
        setBodyAndSave(page, pageContent + macroContent);

    }

    /**
     * Sets the page's body and saves it as a new version: a non-minor edit that updates the last
     * modifier, through the API each Confluence version offers.
     */
    private void setBodyAndSave(ContentEntityObject page, String newContent) {
        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            page.setBodyAsString(newContent);
            pageManager.saveContentEntity(page, new DefaultSaveContext(true, true, true));
        } else {
            new ReflectiveMethodInvoker().invoke(null, page, "setContent", new ReflectiveMethodInvoker.SimpleParameter(newContent, String.class));

            DefaultSaveContext saveContext = new DefaultSaveContext();
            saveContext.setMinorEdit(false);
            saveContext.setUpdateLastModifier(true);

            pageManager.saveContentEntity(page, saveContext);
        }
    }

    /**
     * Uses getRemoteUser, so the token's user is checked when a token was given.
     */
    private boolean canEdit(ContentEntityObject page) {
        return permissionManager.hasPermission(getRemoteUser(), Permission.EDIT, page);
    }

    /**
     * Loads the edited content, the attachment holder and the source page. Each lookup throws if
     * the page is missing. Edit permission is checked only on the content being changed.
     */
    private void replaceImageMacro() {

        ContentEntityObject content = getById(nestedContentId != null ? nestedContentId : pageId);
        ContentEntityObject attachmentHolder = getById(pageId);
        ContentEntityObject source = getById(sourcePageId);

        if (!canEdit(content)) {
            throw new RuntimeException("No permission for page edit.");
        }

        ReflectiveMethodInvoker invoker = new ReflectiveMethodInvoker();
        PageContext pageContext = content.toPageContext();

        String spaceKey = pageContext.getSpaceKey();
        String sourceSpaceKey = source.toPageContext().getSpaceKey();

        String newContent;

        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            newContent = content.getBodyAsString();
        } else {
            newContent = invoker.invoke(String.class, content, "getContent");
        }

        if (isExternal) {

            // External screenshots are matched by their original URL and filename rather than by
            // page references.
            newContent = imageMacroReplacer.replaceExternalImageMacroInText(newContent, originalScreenshotUrl, originalFilename, pageContext);

        } else {

            // The passes run one after another, each on the previous pass's output, passing
            // references from least to most qualified: no space or title, title only, then space
            // and title. Example: with the source page in the same space but not the edited page,
            // only the last two passes run.
            if (content.equals(source) || attachmentHolder.equals(source)) {
                newContent = imageMacroReplacer.replaceImageMacroInText(newContent, null, null, originalFilename, pageContext);
            }

            if (spaceKey.equals(sourceSpaceKey)) {
                newContent = imageMacroReplacer.replaceImageMacroInText(newContent, null, source.getTitle(), originalFilename, pageContext);
            }

            newContent = imageMacroReplacer.replaceImageMacroInText(newContent, sourceSpaceKey, source.getTitle(), originalFilename, pageContext);

        }

        setBodyAndSave(content, newContent);

    }

    /**
     * Storage-format XML escapes the filename, turning "a&b.xml" into "a&amp;b.xml". The
     * wiki-markup form inserts it unescaped and adds a non-breaking space.
     */
    private static String getMacroContent(@Nonnull String filename) {
        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            return "<ac:macro ac:name=\"screenshot\"><ac:parameter ac:name=\"file\">" +
                    GeneralUtil.escapeXml(filename) +
                    "</ac:parameter></ac:macro>";
        }
        return "{screenshot:file=" + filename + "}&nbsp;";
    }

    /**
     * While a token is set but resolves to no user, every call passes the token to useToken again
     * before falling back to the base action's user.
     */
    @Override
    public User getRemoteUser() {
        if (secureUser == null && secureToken != null) {
            secureUser = secureUserTokenManager.useToken(secureToken, SecureUserTokenManager.TokenType.SCREENSHOT);
            log.debug("User retrieved from secure token is '" + secureUser + "'");
        }
        if (secureUser == null) {
            User remoteUser = super.getRemoteUser();
            log.debug("User retrieved from super.getRemoteUser() call is '" + remoteUser + "'");
            return remoteUser;
        }
        return secureUser;
    }

    // Adds the next secure token to the JSON bean returned to the client.
    @Override
    public Object getBean() {
        Object bean = super.getBean();
        if (bean instanceof Map) {
            Map<String, Object> jsonMap = (Map) bean;
            jsonMap.put("nextSecureToken", getNextSecureToken());
        }
        return bean;
    }

    /**
     * Generates a new token for whoever getRemoteUser returns; getBean calls this once per reply.
     */
    public String getNextSecureToken() {
        return secureUserTokenManager.generateToken(getRemoteUser(), SecureUserTokenManager.TokenType.SCREENSHOT);
    }

    public String getSecureToken() {
        return secureToken;
    }

    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    @Override
    public void setContentId(long contentId) {
        // Records the id before passing it on, so it serves as both the attachment holder and the
        // default edit target.
        this.pageId = contentId;
        super.setContentId(contentId);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setNestedContentId(long nestedContentId) {
        this.nestedContentId = nestedContentId;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setSourcePageId(long sourcePageId) {
        this.sourcePageId = sourcePageId;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setIsRawImage(boolean isRawImage) {
        this.isRawImage = isRawImage;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public void setOriginalScreenshotUrl(String originalScreenshotUrl) {
        this.originalScreenshotUrl = originalScreenshotUrl;
    }

    @Override
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
        super.setServletRequest(request);
    }

}
