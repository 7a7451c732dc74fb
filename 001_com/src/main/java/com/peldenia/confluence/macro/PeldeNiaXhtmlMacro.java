/*
 * Exposes the wiki-markup screenshot macro through Confluence's XHTML macro interface and supplies
 * editor placeholder images. execute migrates the page's default parameters, delegates to the
 * inherited renderer, and rewraps its MacroException. getImagePlaceholder resolves the source,
 * reuses or generates the PNG attachment, and sizes the placeholder from the zoom, width and
 * height parameters. It falls back to generic icons when the filename is absent or the model
 * attachment cannot be found.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.importexport.resource.WritableDownloadResourceManager;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.macro.ResourceAware;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.attachments.ImageDetails;
import com.atlassian.confluence.pages.attachments.ImageDetailsManager;
import com.atlassian.confluence.pages.thumbnail.Dimensions;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.renderer.v2.macro.MacroException;
import com.peldenia.confluence.config.Config;
import com.solletia.ss.ImageGenerator;

import java.util.Map;

public class PeldeNiaXhtmlMacro extends PeldeNiaMacro implements Macro, EditorImagePlaceholder, ResourceAware {
    /**
     * Kept here as well because the superclass field of the same name is private.
     */
    private final PageManager pageManager;
    private final ImageDetailsManager imageDetailsManager;
    private final DefaultParameterMigratorManager defaultParameterMigratorManager;

    public PeldeNiaXhtmlMacro(AttachmentManager attachmentManager, PermissionManager permissionManager,
                                 Config config, SettingsManager settingsManager,
                                 PageManager pageManager, WritableDownloadResourceManager resourceManager,
                                 ImageDetailsManager imageDetailsManager, DefaultParameterMigratorManager defaultParameterMigratorManager) {
        super(attachmentManager, permissionManager, config, settingsManager, pageManager, resourceManager);
        this.pageManager = pageManager;
        this.imageDetailsManager = imageDetailsManager;
        this.defaultParameterMigratorManager = defaultParameterMigratorManager;
    }

    public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
        try {
            // Runs on every execution, before delegation, so rendering sees the page after
            // migration.
            defaultParameterMigratorManager.migratePage(context.getPageContext().getEntity());
            return execute(parameters, body, context.getPageContext());
        } catch (MacroException e) {
            throw new MacroExecutionException(e.getMessage(), e);
        }
    }
    /**
     * Called by the editor. Besides returning an image, it may create the rendered PNG attachment
     * as a side effect, just as page rendering does.
     */
    public ImagePlaceholder getImagePlaceholder(Map<String, String> parameters, ConversionContext context) {
        ScreenshotSource screenshotSource;
        try {
            screenshotSource = new ScreenshotSource(parameters, context.getPageContext(), pageManager);
        } catch (MacroException e) {
            // ScreenshotSource throws only when neither a "file" nor a "0" parameter is present,
            // so this icon means no filename was given.
            return new DefaultImagePlaceholder("/download/resources/com.solletia.ss.peldenia-confluence-plugin:edit-screenshot/icons/placeholder-without-filename.png", null, true);
        }
        final Attachment attachment;
        try {
            final String ext = "png";
            final String renderedImageFilename = getPrerenderedFilename(screenshotSource.getFilename(), ext);
            attachment = renderScreenshot(screenshotSource.getFilename(), screenshotSource.getPageObject(), "image/png", renderedImageFilename);
        } catch (MacroException e) {
            // Reached when the model attachment does not exist or rendering fails.
            return new DefaultImagePlaceholder("/download/resources/com.solletia.ss.peldenia-confluence-plugin:edit-screenshot/icons/placeholder-with-filename.png", null, true);
        }

        ImageDetails imageDetails = this.imageDetailsManager.getImageDetails(attachment);
        int originalWidth = imageDetails.getWidth();
        int originalHeight = imageDetails.getHeight();
        Dimensions dimensions = null;
        try {
            ImageGenerator.Options options = SsMacroUtils.parseOptions(getWidth(parameters), getHeight(parameters), parameters.get("zoom"));
            // Zoom takes precedence, then an explicit width and height pair, then one side with
            // the aspect ratio kept. For an 800x600 image: zoom 50 gives 400x300, and width 400
            // alone gives ratio 0.5 and so 400x300. With no option, dimensions stay null.
            if (options.getZoom() != null) {
                double multiplier = options.getZoom() / 100.0D;
                dimensions = new Dimensions((int)(originalWidth * multiplier), (int)(originalHeight * multiplier));
            } else if (options.getWidth() != null && options.getHeight() != null) {
                dimensions = new Dimensions(options.getWidth(), options.getHeight());
            } else if (options.getWidth() != null) {
                double ratio = (double)options.getWidth() / originalWidth;
                dimensions = new Dimensions(options.getWidth(), (int)(originalHeight * ratio));
            } else if (options.getHeight() != null) {
                double ratio = (double)options.getHeight() / originalHeight;
                dimensions = new Dimensions((int)(originalWidth * ratio), options.getHeight());
            }
        } catch (Exception e) {
            dimensions = new Dimensions(originalWidth, originalHeight);
        }

        return new DefaultImagePlaceholder(attachment.getDownloadPath(), dimensions, true);
    }

    /**
     * No body and block output, matching hasBody returning false in the superclass.
     */
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

    /**
     * ResourceAware is satisfied without keeping a path: the getter always returns null and the
     * setter discards its argument.
     */
    public String getResourcePath() {
        return null;
    }

    public void setResourcePath(String resourcePath) {

    }
}
