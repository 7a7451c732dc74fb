/*
 * Adapts the base applet to Confluence. parseParameters reads page, file and URL parameters into
 * fields, and the other overrides turn those fields into a pink desktop, a ConfluenceImageSaver
 * and a starting model. getIntegrationSpecificSaver must run after parseParameters, because the
 * saver is built from the fields it sets. getModel builds the model once. Unless editing new, it
 * downloads screenshotUrl with the session cookie and reads the bytes either as an image or else
 * as an XML model. onWindowClosed reads the saver's save count to choose between afterUrl and
 * closeUrl.
 */
package com.solletia.ss.applet;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.io.save.confluence.ConfluenceImageSaver;
import com.solletia.ss.logging.Logger;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.util.IoUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;

public class ConfluencePeldeNiaApplet extends BasePeldeNiaApplet {

    private String pageId;
    private String nestedContentId;
    private String sourcePageId;

    private String baseUrl;
    private String attachFileUrl;

    private String fileName;
    private boolean isRawImage;

    private String afterUrl;
    private String closeUrl;

    private String sessionId;

    /**
     * Built on the first getModel call and returned on every later call, so the download happens
     * at most once.
     */
    private SsModel ssModel;

    /**
     * Can be null if starting from scratch (not yet screenshot has been made).
     */
    @Nullable
    private String screenshotUrl;
    /**
     * True only when the screenshotUrl parameter is absent; an empty string counts as given here,
     * although getModel treats it like a missing URL and starts empty.
     */
    private boolean isNewScreenshot;
    /**
     * When true, getModel ignores screenshotUrl and starts empty, while the saver still receives
     * isNewScreenshot as computed from the URL alone.
     */
    private boolean editNew;

    private ConfluenceImageSaver imageSaver;

    @Override
    protected boolean parseParameters() {
        this.pageId = getParameter("ssPageId");
        this.nestedContentId = getParameter("nestedContentId");
        this.sourcePageId = getParameter("sourcePageId");

        this.fileName = getParameter("fileName");
        // Only the exact lowercase text "true" enables it; null, "TRUE" or any other value leaves
        // it false, and the same holds for editNew below.
        this.isRawImage = "true".equals(getParameter("isRawImage"));

        // Can be null if starting from scratch (not yet screenshot has been made).
        this.screenshotUrl = getParameter("screenshotUrl");
        this.isNewScreenshot = screenshotUrl == null;
        this.editNew = "true".equals(getParameter("editNew"));

        // Protocol and authority of the page hosting the applet
        URL docBase = getDocumentBase();
        // Keeps only protocol and authority (host plus any port) and drops the page's path and
        // query, so the attach URL below starts from the server root.
        this.baseUrl = docBase.getProtocol() + "://" + docBase.getAuthority();

        this.afterUrl = getParameter("afterUrl");
        this.closeUrl = getParameter("closeUrl");

        final String contextPath = getParameter("contextPath");
        // The three parts are joined as plain text with no separator added, so contextPath and
        // attachFileUrl must carry their own leading slashes.
        this.attachFileUrl = baseUrl + contextPath + getParameter("attachFileUrl");

        this.sessionId = getParameter("sessionId");

        // fromString maps a missing or unknown style name to DISABLED, so this line never throws.
        WatermarkStyle watermarkStyle = WatermarkStyle.fromString(getParameter("watermarkStyle"));
        String watermarkText = getParameter("watermarkText");

        System.out.println("Watermark text: " + watermarkText);
        System.out.println("Watermark style: " + watermarkStyle);

        Logger.info("Page: " + pageId);
        Logger.info("Nested content ID: " + nestedContentId);
        Logger.info("Source page: " + sourcePageId);
        Logger.info("File: " + fileName);
        Logger.info("Is new: " + isNewScreenshot);
        Logger.info("Edit new: " + editNew);
        Logger.info("Edit raw image: " + isRawImage);
        Logger.info("Screenshot URL: " + screenshotUrl);
        Logger.info("Base URL: " + baseUrl);
        Logger.info("Submit URL: " + attachFileUrl);
        Logger.info("After URL: " + afterUrl);
        // Logs only whether a session id arrived, so the id itself never appears in the log.
        Logger.info("Session ID given: " + (sessionId != null));

        return true;
    }

    @Override
    protected void initIntegrationSpecificDefaults(AppConfiguration cfgToAdjust) {
        cfgToAdjust.setDesktopColor(Color.PINK);
    }

    @Override
    protected ImageSaver getIntegrationSpecificSaver() {
        // The saver is also kept in imageSaver, because onWindowClosed asks it how many saves were
        // made.
        imageSaver = new ConfluenceImageSaver(attachFileUrl, pageId, nestedContentId, sourcePageId, fileName, isNewScreenshot, isRawImage, sessionId);

        return imageSaver;
    }

    @Override
    protected void setIntegrationSpecificSettings(AppConfiguration cfgToAdjust) {
        cfgToAdjust.setProductIntegrationInfo("for Confluence");
        cfgToAdjust.setRequestedFileName(fileName);
        cfgToAdjust.setShouldDrawWatermark(false);
    }

    @Override
    protected SsModel getModel(AppConfiguration appCfg) {
        if (this.ssModel == null) {
            this.ssModel = new SsModel(appCfg);

            // Try to load external model if applet allows this.
            if (editNew || screenshotUrl == null || screenshotUrl.equals("")) {
                Logger.info("Creating empty model.");
            } else {
                InputStream in = null;

                try {
                    URL url = new URL(screenshotUrl);

                    Logger.info("Loading external model/image from " + url);


                    // Pass the session cookie along with the request
                    URLConnection connection = url.openConnection();
                    IoUtil.addSessionCookie(connection, sessionId);

                    in = connection.getInputStream();

                    // The whole response is buffered so it can be read twice: first as an image,
                    // then, if that fails, as an XML model.
                    final byte[] bytes = IoUtil.toByteArray(in);

                    // ImageIO.read returns null instead of throwing when no installed reader
                    // recognises the bytes, and that null is what sends non-image content to the
                    // XML branch.
                    final BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                    if (image != null) {
                        // This means starting screenshot is a simple .png image
                        Logger.info("Image loaded");

                        final Point2D.Double topLeftPoint = new Point2D.Double(0,0);
                        // Screenshot and crop box both span the full image; an 800 by 600 image
                        // gives corners (0,0) and (800,600).
                        final Point2D.Double bottomRightPoint = new Point2D.Double(image.getWidth(),image.getHeight());

                        ssModel.setScreenshot(new SsScreenshot(Color.PINK, 1, null, topLeftPoint, bottomRightPoint, image));
                        ssModel.setCropBox(new SsCropBox(topLeftPoint, bottomRightPoint));
                    } else {
                        // Try to make it a model XML
                        Logger.info("Not an image - assuming XML model");
                        new ModelPersistenceManager().load(new ByteArrayInputStream(bytes), ssModel);
                    }
                } catch (Exception e) {
                    Logger.error("Could not load screenshot from " + screenshotUrl, e);
                    reportInitialProblem(new IOException("Could not load screenshot from " + screenshotUrl + ". Using empty model.", e));
                } finally {
                    IoUtil.closeQuietly(in);
                }
            }
        }

        return this.ssModel;
    }

    @Override
    protected void onWindowClosed() {
            // Redirect to the after URL if something was saved, otherwise to the close URL
            final boolean savedSomething = this.imageSaver.getSaveCount() > 0;
            String url = savedSomething ? afterUrl : closeUrl;

            // A missing afterUrl or closeUrl parameter leaves the browser where it is; a malformed
            // one is only logged.
            if (url != null) {
                try {
                    Logger.info("Redirecting to " + url);
                    getAppletContext().showDocument(new URL(url));
                } catch (MalformedURLException e) {
                    Logger.error("Could not redirect to " + url, e);
                }
            }        
    }

}
