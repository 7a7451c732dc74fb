/*
 * Renders a screenshot macro on a Confluence page. It finds the screenshot model attachment named
 * by the macro parameters, checks that the user may view the page, and fills a Velocity template
 * with image and edit URLs. For normal display it makes a PNG attachment next to the model on
 * first use and links to it, adding width, height and zoom query parameters. For PDF export it
 * writes a sized temporary PNG through the download resource manager, and for Word output it
 * renders with no image or edit URL. When the model is missing, users who may add attachments get
 * an attach prompt; everyone else gets an exception listing the page's attachments.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.importexport.resource.DownloadResourceWriter;
import com.atlassian.confluence.importexport.resource.WritableDownloadResourceManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.util.XMLUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.renderer.v2.macro.basic.validator.ColorStyleValidator;
import com.atlassian.renderer.v2.macro.basic.validator.MacroParameterValidationException;
import com.atlassian.user.User;
import com.opensymphony.webwork.ServletActionContext;
import com.peldenia.confluence.config.Config;
import com.solletia.ss.ImageGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

public class PeldeNiaMacro extends BaseMacro {

    /**
     * Loaded once when the class is initialised; getString throws MissingResourceException at
     * render time if a key is absent.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peldenia.confluence.macro.i18n");

    private final AttachmentManager attachmentManager;
    private final PermissionManager permissionManager;
    private final SettingsManager settingsManager;
    private final WritableDownloadResourceManager resourceManager;
    private final PageManager pageManager;
    private final Config config;

    public PeldeNiaMacro(AttachmentManager attachmentManager, PermissionManager permissionManager,
                            Config config, SettingsManager settingsManager, PageManager pageManager,
                            WritableDownloadResourceManager resourceManager) {
        this.attachmentManager = attachmentManager;
        this.permissionManager = permissionManager;
        this.config = config;
        this.settingsManager = settingsManager;
        this.pageManager = pageManager;
        this.resourceManager = resourceManager;
    }

    /**
     * Entry point: the checks run in a fixed order (filename characters, then view permission,
     * then attachment lookup), and the output type then picks one of three renderings. Contexts
     * other than PageContext are refused because ScreenshotSource and the permission checks need
     * the page entity.
     */
    public String execute(Map parameters, String body, RenderContext renderContext) throws MacroException {
        if (!(renderContext instanceof PageContext)) {
            throw new MacroException("PeldeNia macro not allowed here.");
        }
        final PageContext pageContext = (PageContext) renderContext;

        ScreenshotSource screenshotSource = new ScreenshotSource(parameters, pageContext, pageManager);

        final String filename = screenshotSource.getFilename();

        // Rejects path separators, wildcards, quotes, angle brackets and the pipe, because the
        // name is used as an attachment name and is placed unencoded into the edit URL; for
        // example "shots/a.ss" throws here.
        if (StringUtils.containsAny(filename, "\\/*?\"<>|")) {
            throw new MacroException("Screenshot filename contains invalid characters. Please provide a simple name. Example: {screenshot:simple-filename.ss}");
        }

        final User currentUser = AuthenticatedUserThreadLocal.getUser();

        // Runs before any attachment is read, so a user without view rights gets an exception
        // rather than image content.
        if (!isPageViewable(screenshotSource, currentUser)) {
            throw new MacroException("You have no permission to view the screenshot.");
        }

        final Attachment attachment = attachmentManager.getAttachment(screenshotSource.getPageObject(), screenshotSource.getFilename());

        if (attachment != null) {
            String outputType = pageContext.getOutputType();
            // PDF gets a freshly generated temporary PNG sized by the width, height and zoom
            // options, and no edit link. Word gets neither URL and relies on the wordMode flag
            // that addThumbnail sets.
            if ("pdf".equals(outputType)) {
                String imageUrl = saveTemporaryImage(parameters, screenshotSource, currentUser);
                return renderScreenshot(parameters, screenshotSource, currentUser, imageUrl, null);
            } else if ("word".equals(outputType)) {
                return renderScreenshot(parameters, screenshotSource, currentUser, null, null);
            } else {
                return computeUrlsAndRenderScreenshot(parameters, screenshotSource, currentUser);
            }
        } else if (isAttachable(screenshotSource, currentUser)) {
            return renderClickHereToAttach(screenshotSource);
        } else {
            return renderError(screenshotSource);
        }
    }

    /**
     * Builds the prompt for attaching a new model under the given filename; refresh is false in
     * preview, so the editor page is not asked to reload.
     */
    private String renderClickHereToAttach(ScreenshotSource screenshotSource) {
        final PageContext pageContext = screenshotSource.getPageContext();

        final Context viewModel = new VelocityContext(MacroUtils.defaultVelocityContext());

        viewModel.put("ssPageId", screenshotSource.getPageObject().getId());
        viewModel.put("filename", escapeForHtmlAttribute(screenshotSource.getFilename()));
        viewModel.put("attachMessage", bundle.getString("com.solletia.ss.peldenia-confluence-plugin.screenshot.attach"));
        viewModel.put("refresh", !isPreview(screenshotSource));
        viewModel.put("urlPrefix", getUrlPrefix(pageContext));

        return VelocityUtils.getRenderedTemplate(
                "com/peldenia/confluence/macro/insert-macro.vm", viewModel);
    }

    /**
     * Ensures the PNG exists, then builds the image URL from its download path and an edit-action
     * URL. The same page id is passed as both ssPageId and sourcePageId, and the prefix is the
     * site root, or the base URL for email.
     */
    private String computeUrlsAndRenderScreenshot(Map<String, String> parameters,
                                                  ScreenshotSource screenshotSource, User currentUser) throws MacroException {
        final ContentEntityObject page = screenshotSource.getPageObject();
        final PageContext pageContext = screenshotSource.getPageContext();

        final String urlPrefix = getUrlPrefix(pageContext);

        final long pageId = page.getId();
        final String fileName = screenshotSource.getFilename();

        final String ext = "png";
        final String mimeType = "image/png";

        // For example "login.ss" with ext "png" gives "login.ss.png".
        final String renderedImageFilename = getPrerenderedFilename(fileName, ext);

        final Attachment pngImage = renderScreenshot(fileName, page, mimeType, renderedImageFilename);
        final String imageUrl = urlPrefix + pngImage.getDownloadPath();

        String editUrl = urlPrefix + "/edit-screenshot/edit-screenshot.action?attachment=" + fileName + "&ssPageId=" + pageId + "&sourcePageId=" + pageId;

        if (!isPreview(screenshotSource)) {
            editUrl += "&refresh=true";
        }

        return renderScreenshot(parameters, screenshotSource, currentUser, imageUrl, editUrl);
    }

    /**
     * Overridable naming rule for the generated image; the XHTML subclass calls it so editor
     * placeholders and page rendering share the same attachment.
     */
    protected String getPrerenderedFilename(String fileName, String ext) {
        return fileName + "." + ext;
    }

    /**
     * Acts as a cache: an existing attachment with the rendered name is returned as it is,
     * whatever the model now holds, and only its absence triggers rendering. It throws when the
     * model itself is missing, and IO failures are wrapped in MacroException.
     */
    protected Attachment renderScreenshot(String fileName, ContentEntityObject page, String mimeType, String renderedImageFilename) throws MacroException {
        Attachment pngImage = attachmentManager.getAttachment(page, renderedImageFilename);
        if (pngImage == null) {
            try {
                Attachment attachment = attachmentManager.getAttachment(page, fileName);
                if (attachment == null) {
                    throw new MacroException("Attachment " + fileName + " on page " + page + " does not exist");
                }

                InputStream ssModelIn = attachment.getContentsAsStream();
                ByteArrayOutputStream imgOut = new ByteArrayOutputStream();
                try {
                    // Default options render the full-size image; display sizing is applied later
                    // through URL query parameters in addThumbnail.
                    new ImageGenerator().writeImage(ssModelIn, imgOut, new ImageGenerator.Options());
                } finally {
                    IOUtils.closeQuietly(ssModelIn);
                }

                // The image is buffered in memory so its byte count is known for the Attachment
                // constructor before the data is saved.
                ByteArrayInputStream imgIn = new ByteArrayInputStream(imgOut.toByteArray());

                pngImage = new Attachment(renderedImageFilename, mimeType, imgOut.size(), "Auto-generated by PeldeNia.");
                // The attachment is linked to its content before saveAttachment stores the bytes.
                page.addAttachment(pngImage);
                attachmentManager.saveAttachment(pngImage, null, imgIn);
            } catch (IOException e) {
                throw new MacroException(e);
            }
        }
        return pngImage;
    }

    /**
     * Fills macro.vm. imageUrl and editUrl may be null (Word passes both null, PDF passes a null
     * edit URL), and escapeForHtmlAttribute passes null through.
     */
    private String renderScreenshot(Map<String, String> parameters, ScreenshotSource screenshotSource,
                                    User currentUser, String imageUrl, String editUrl) throws MacroException {
        final PageContext pageContext = screenshotSource.getPageContext();
        long id = screenshotSource.getPageObject().getId();

        final Context viewModel = new VelocityContext(MacroUtils.defaultVelocityContext());

        viewModel.put("imageUrl", escapeForHtmlAttribute(imageUrl));

        viewModel.put("filename", screenshotSource.getFilename());

        addThumbnail(viewModel, imageUrl, parameters, pageContext.getOutputType());

        // Boolean.valueOf is true only for "true" in any letter case; a missing parameter gives
        // false.
        viewModel.put("hideEditLink", Boolean.valueOf(parameters.get("hideEditLink")));

        viewModel.put("urlPrefix", getUrlPrefix(pageContext));
        viewModel.put("editUrl", escapeForHtmlAttribute(editUrl));
        viewModel.put("id", escapeForHtmlAttribute(String.valueOf(id)));

        final String title = parameters.get("title");
        viewModel.put("imgTitle", escapeForHtmlAttribute(title));
        // When the title is missing or empty, the alt text falls back to the filename.
        viewModel.put("imgAlt", escapeForHtmlAttribute(title != null && !title.isEmpty() ? title : screenshotSource.getFilename()));

        viewModel.put("editMessage", bundle.getString("com.solletia.ss.peldenia-confluence-plugin.screenshot.edit"));
        viewModel.put("editable", isScreenshotEditable(screenshotSource, currentUser));

        // String.valueOf turns a missing align into the text "null", not a null value.
        viewModel.put("align", String.valueOf(parameters.get("align")));

        // An invalid border colour throws a validation exception here, which ends the whole macro
        // execution.
        viewModel.put("borderCss", getCssBorderString(parameters.get("border"), parameters.get("border-color")));

        viewModel.put("preview", isPreview(screenshotSource));
        viewModel.put("confluence3", !SsMacroUtils.isConfluenceVersion4OrNewer());

        return VelocityUtils.getRenderedTemplate("com/peldenia/confluence/macro/macro.vm", viewModel);
    }

    /**
     * Builds a CSS border shorthand. A value containing "px", "pt" or "em" is kept as it is;
     * otherwise "px" is appended. For example: null and null give "0px solid black", "2" and "red"
     * give "2px solid red", and "1em" gives "1em solid black".
     */
    private String getCssBorderString(String paramValue, String borderColor) throws MacroParameterValidationException {
        String result = "";

        if (paramValue == null) {
            paramValue = "0";
        }

        if (paramValue.contains("px") || paramValue.contains("pt") || paramValue.contains("em")) {
            result += paramValue;
        } else {
            result += paramValue + "px";
        }

        result += " solid ";

        if (borderColor != null) {
            ColorStyleValidator.getInstance().assertValid(borderColor);
            result += borderColor;
        } else {
            result += "black";
        }

        return result;
    }

    /**
     * Used only for PDF export. It renders the model with the parsed width, height and zoom into a
     * download resource keyed by the user's name (empty for anonymous users) and returns the
     * resource path, which becomes the image URL. A non-numeric option becomes a MacroException.
     */
    private String saveTemporaryImage(Map<String, String> parameters, ScreenshotSource screenshotSource, User user) throws MacroException {
        ImageGenerator.Options options;
        try {
            options = SsMacroUtils.parseOptions(getWidth(parameters), getHeight(parameters), parameters.get("zoom"));
        } catch (NumberFormatException e) {
            throw new MacroException("Invalid width, height or zoom value - integers only allowed. " + e.getMessage(), e);
        }

        String filename = screenshotSource.getFilename();
        final ContentEntityObject page = screenshotSource.getPageObject();

        DownloadResourceWriter writer = resourceManager.getResourceWriter(user != null ? user.getName() : "", "peldenia", ".png");
        OutputStream tempImageOut = null;
        InputStream attachmentIn = null;
        try {
            // execute calls this only after finding this attachment, so the lookup is not
            // null-checked again.
            Attachment attachmentObject = attachmentManager.getAttachment(page, filename);

            attachmentIn = attachmentManager.getAttachmentData(attachmentObject);
            tempImageOut = writer.getStreamForWriting();
            new ImageGenerator().writeImage(attachmentIn, tempImageOut, options);
            return writer.getResourcePath();
        } catch (IOException e) {
            throw new MacroException("Could not export screenshot.", e);
        } finally {
            // Both streams are closed whether rendering succeeds or fails; closeQuietly ignores
            // nulls left by an early exception.
            IOUtils.closeQuietly(attachmentIn);
            IOUtils.closeQuietly(tempImageOut);
        }
    }

    /**
     * Email output gets the global base URL so its links are absolute; every other output type
     * uses the render context's site root.
     */
    private String getUrlPrefix(RenderContext renderContext) {
        final String urlPrefix;
        if ("email".equals(renderContext.getOutputType())) {
            urlPrefix = settingsManager.getGlobalSettings().getBaseUrl();
        } else {
            urlPrefix = renderContext.getSiteRoot();
        }
        return urlPrefix;
    }

    /**
     * Never returns normally; the String return type only lets callers write return
     * renderError(...). For attachments "a.png" and "b.ss" the message lists "a.png, b.ss", and
     * setLength removes the trailing comma and space.
     */
    private String renderError(ScreenshotSource screenshotSource) throws MacroException {
        final String fileName = screenshotSource.getFilename();
        final List<Attachment> attachments = attachmentManager.getAttachments(screenshotSource.getPageObject());
        if (attachments.isEmpty()) {
            throw new MacroException("The attachment named " + fileName + " does not exist. "
                    + "There are no attachments available for this page.");
        } else {
            StringBuilder attachmentsString = new StringBuilder();
            for (Attachment availableAttachment : attachments) {
                attachmentsString.append(availableAttachment.getFileName()).append(", ");
            }
            attachmentsString.setLength(attachmentsString.length() - 2);
            throw new MacroException("The attachment named " + fileName + " does not exist. "
                    + "Attachments available for this page: " + attachmentsString);
        }
    }

    /**
     * On Confluence 4 or newer the value is returned unchanged; on older versions it is
     * XML-escaped and double quotes become &quot;.
     */
    private static String escapeForHtmlAttribute(String attributeValue) {
        if (attributeValue == null) {
            return null;
        } else if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            return attributeValue;
        } else {
            return XMLUtils.escape(attributeValue).replace("\"", "&quot;");
        }
    }

    /**
     * Preview controls the refresh flags on the attach prompt and the edit URL; the test depends
     * on the Confluence version.
     */
    private boolean isPreview(ScreenshotSource screenshotSource) {
        if (SsMacroUtils.isConfluenceVersion4OrNewer()) {
            // without a request, or when rendered through rendercontent.action, treat it as a preview
            final HttpServletRequest request = getRequest();
            return request == null || request.getRequestURI().endsWith("rendercontent.action");
        } else {
            return "preview".equals(screenshotSource.getPageContext().getOutputType());
        }
    }

    /**
     * Overridable access to the current thread's request; a null result is treated as preview by
     * isPreview.
     */
    protected HttpServletRequest getRequest() {
        return ServletActionContext.getRequest();
    }

    /**
     * Editing needs all three: page edit permission, attachment create permission, and an output
     * type of null, "display" or "preview", so exports never offer the edit link.
     */
    private boolean isScreenshotEditable(ScreenshotSource screenshotSource, User user) {
        return isPageEditable(screenshotSource, user) && isAttachable(screenshotSource, user) && isStandardMode(screenshotSource.getPageContext());
    }

    private boolean isPageEditable(ScreenshotSource screenshotSource, User user) {
        return permissionManager.hasPermission(user, Permission.EDIT, screenshotSource.getPageObject());
    }

    private boolean isAttachable(ScreenshotSource screenshotSource, User user) {
        return permissionManager.hasCreatePermission(user, screenshotSource.getPageObject(), Attachment.class);
    }

    private boolean isPageViewable(ScreenshotSource screenshotSource, User user) {
        return permissionManager.hasPermission(user, Permission.VIEW, screenshotSource.getPageObject());
    }

    private boolean isStandardMode(PageContext pageContext) {
        String type = pageContext.getOutputType();
        return type == null || "display".equals(type) || "preview".equals(type);
    }

    /**
     * Word only sets wordMode, and PDF reuses the already sized temporary image URL. Otherwise
     * each parsed option is exposed to the template and appended to the URL as a query parameter;
     * for example, a width that parses to 300 appends "&width=300".
     */
    private static void addThumbnail(Context velocityContext, String baseImageUrl, Map<String, String> parameters, String outputType) throws MacroException {
        if ("word".equals(outputType)) {
            velocityContext.put("wordMode", true);
            return;
        }

        if ("pdf".equals(outputType)) {
            velocityContext.put("thumbnailUrl", baseImageUrl);
            return;
        }

        ImageGenerator.Options options;
        try {
            options = SsMacroUtils.parseOptions(getWidth(parameters), getHeight(parameters), parameters.get("zoom"));
        } catch (NumberFormatException e) {
            throw new MacroException("Invalid width, height or zoom value - integers only allowed. " + e.getMessage(), e);
        }

        String thumbnailUrl = baseImageUrl;
        if (options.getWidth() != null) {
            velocityContext.put("width", options.getWidth());
            thumbnailUrl += "&width=" + options.getWidth();
        }
        if (options.getHeight() != null) {
            velocityContext.put("height", options.getHeight());
            thumbnailUrl += "&height=" + options.getHeight();
        }
        if (options.getZoom() != null) {
            velocityContext.put("zoom", options.getZoom());
            thumbnailUrl += "&zoom=" + options.getZoom();
        }
        velocityContext.put("thumbnailUrl", escapeForHtmlAttribute(thumbnailUrl));
    }

    /**
     * Lookup order: "width" (only the text before its first comma), then the key "widht", then the
     * key "thumbnail,width", then any parameter whose value is "thumbnail", which gives "200". For
     * example, width "300,150" gives "300". It returns null when none match.
     */
    @Nullable
    static String getWidth(Map<String, String> parameters) {
        String width = null;
        if (parameters.containsKey("width")) {
            width = parameters.get("width");
            if (StringUtils.contains(width, ",")) {
                width = StringUtils.substringBefore(width, ",");
            }
        } else if (parameters.containsKey("widht")) {
            width = parameters.get("widht");
        } else if (parameters.containsKey("thumbnail,width")) {
            width = parameters.get("thumbnail,width");
        }  else if (parameters.containsValue("thumbnail")) {
            width = "200";
        }
        return width;
    }

    /**
     * Falls back to the key "heigth" only when "height" is absent, and returns null when neither
     * is present.
     */
    @Nullable
    static String getHeight(Map<String, String> parameters) {
        String height = parameters.get("height");
        return (height == null) ? parameters.get("heigth") : height;
    }

    /**
     * The macro takes no body; execute ignores the body argument.
     */
    public boolean hasBody() {
        return false;
    }

    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_ESCAPE;
    }

}
