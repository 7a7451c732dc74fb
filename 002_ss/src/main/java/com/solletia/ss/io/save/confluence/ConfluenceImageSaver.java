/*
 * Uploads the current model and a PNG rendering of it as two attachments to a remote page in one
 * multipart request, run from a progress dialog. save builds the dialog, whose background task
 * calls attachScreenshot. That method serializes the model, writes the form fields and both files,
 * and then hands the connection to validateOutput, which checks the one-line JSON reply. State
 * carries across saves on the same instance. A successful upload clears isNewScreenshot, so later
 * saves skip the filename prompt and start at once; it also increments saveCount and puts the
 * token returned by the server into attachFileUrl for the next request.
 */
package com.solletia.ss.io.save.confluence;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.DetailedIoException;
import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.io.ImagePersistencePreparer;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.io.ProgressBarByteArrayInputStream;
import com.solletia.ss.io.ProgressMonitor;
import com.solletia.ss.io.RunnableWithProgress;
import com.solletia.ss.io.save.ImageSaveUtil;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.logging.Logger;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.util.IoUtil;
import com.solletia.ss.util.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumSet;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class ConfluenceImageSaver implements ImageSaver {
    /**
     * Not final because validateOutput rewrites its secureToken parameter after each accepted
     * upload.
     */
    private String attachFileUrl;
    private final String pageId;
    private final String sourcePageId;
    private final String nestedContentId;
    /**
     * Used for the status text, the originalFilename field and both attachment names; replaced by
     * the dialog's text field while the screenshot is new.
     */
    private String filename;
    /**
     * True until the first successful upload; it decides whether the filename prompt is shown,
     * whether the dialog starts the task itself, and the value of the isNew form field.
     */
    private boolean isNewScreenshot;
    private final boolean isRawImage;
    private final String sessionId;
    /**
     * Counts successful uploads only; a failed upload leaves it unchanged.
     */
    private int saveCount;

    public ConfluenceImageSaver(final String attachFileUrl, final String pageId, final String nestedContentId, final String sourcePageId, final String filename, final boolean isNewScreenshot, final boolean isRawImage, final String sessionId) {
        this.attachFileUrl = attachFileUrl;
        this.pageId = pageId;
        this.nestedContentId = nestedContentId;
        this.sourcePageId = sourcePageId;
        this.filename = filename;
        this.isNewScreenshot = isNewScreenshot;
        this.isRawImage = isRawImage;
        this.sessionId = sessionId;
    }

    /**
     * The upload always sends PNG and takes its name from the filename field, not from the
     * ignoredFilename or ext arguments. The result combines uploadSucceeded with how the dialog
     * ended, and it relies on setVisible(true) blocking until the dialog closes.
     */
    public ImageSaver.SaveResult save(final JFrame parentFrame, final ImagePersistencePreparer imageProducer, final String ignoredFilename, final String ext, final SsModel model) {
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("d:grow", ""));
        final JTextField filenameField = new JTextField();

        // Only a first upload shows an editable filename row; later saves reuse the stored name.
        if (isNewScreenshot) {
            filenameField.setText(filename);
            builder.appendRow("fill:d");
            builder.append("Filename:");
            builder.append(filenameField);
        }

        // One-element array so the anonymous task can set a result that the enclosing method reads
        // after the dialog closes.
        final boolean[] uploadSucceeded = new boolean[1];
        final RunnableWithProgress runnableWithProgress = new RunnableWithProgress() {
            @Override
            public void run(final ProgressMonitor progressMonitor) {
                progressMonitor.setStatusText("Uploading " + filename + " to Confluence.");

                if (isNewScreenshot) {
                    // Read when the task runs, so the name typed into the dialog is the one
                    // uploaded.
                    filename = filenameField.getText();
                }

                try {
                    attachScreenshot(model, imageProducer, progressMonitor);
                    // From now on this instance sends isNew as false and shows no prompt.
                    isNewScreenshot = false;
                    progressMonitor.setStatusText("Upload successful!");
                    uploadSucceeded[0] = true;
                    ConfluenceImageSaver.this.saveCount++;
                } catch (Exception e) {
                    Logger.error("Could not upload image.", e);
                    progressMonitor.setCancelled();
                    uploadSucceeded[0] = false;
                }

                // Set on success and on failure alike, so the bar reaches its end either way.
                progressMonitor.setProgress(100);
            }
        };

        final DialogWithProgress uploadDialog = new DialogWithProgress(parentFrame, true, runnableWithProgress, builder.getPanel());

        // With no prompt to fill in, the upload starts immediately; otherwise start is not called
        // here.
        if (!isNewScreenshot) {
            uploadDialog.start(false);
        }

        uploadDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        uploadDialog.setLocationRelativeTo(parentFrame);

        uploadDialog.setStatusText("Uploading " + filename + " to Confluence.");
        uploadDialog.setTitle("Uploading to Confluence");
        uploadDialog.validate();
        uploadDialog.setSize(450, 200);
        uploadDialog.setVisible(true);
        return ImageSaveUtil.convert(uploadSucceeded[0], uploadDialog.getResultType());
    }

    /**
     * Writes, in order, contentId, isNew, isRawImage, originalFilename, then the optional
     * sourcePageId and nestedContentId, then the model as text/xml and the image as image/png.
     * Each file is wrapped so that reading it advances the progress monitor. The connection's
     * output stream is closed even when writing fails, and the reply is read only after the body
     * is complete.
     */
    private void attachScreenshot(final SsModel model, final ImagePersistencePreparer imageProducer, final ProgressMonitor progressMonitor) throws IOException {
        final ByteArrayOutputStream modelStream = new ByteArrayOutputStream();
        final String boundary = MultiPartFormOutputStream.createBoundary();
        // The model is serialized into memory before any connection is opened.
        new ModelPersistenceManager().save(modelStream, model);


        Logger.info("Uploading to URL: " + withoutSecureToken(attachFileUrl));
        Logger.info("Upload page ID: " + pageId);

        final URLConnection urlConnection = MultiPartFormOutputStream.createConnection(new URL(attachFileUrl));
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Cache-Control", "no-cache");

        IoUtil.addSessionCookie(urlConnection, sessionId);

        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            final MultiPartFormOutputStream multipart = new MultiPartFormOutputStream(outputStream, boundary);
            multipart.writeField("contentId", pageId);
            multipart.writeField("isNew", isNewScreenshot);
            multipart.writeField("isRawImage", isRawImage);
            multipart.writeField("originalFilename", filename);
            
            // Null or empty ids are left out of the form rather than sent blank.
            if(sourcePageId != null && !sourcePageId.isEmpty()){
            	multipart.writeField("sourcePageId", sourcePageId);
            }

            if (nestedContentId != null && !nestedContentId.isEmpty()) {
                multipart.writeField("nestedContentId", nestedContentId);
            }

            ConfluenceMultiPartHelper multipartHelper = new ConfluenceMultiPartHelper(multipart);

            // Fixed to PNG, matching the image/png part and the .png binary name.
            final String ext = "png";
            final BufferedImage image = imageProducer.createImageReadyForPersisting(ext);
            final ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
            ImageIO.write(image, ext, imageBytes);

            final String modelName;
            final String binaryName;

            // For a raw image the name belongs to an image file, so its extension is swapped:
            // shot.png gives shot.ss and shot.ss.png. Otherwise it is treated as a model name:
            // shot gives shot.ss and shot.ss.png.
            if (isRawImage) {
                Logger.info("Uploading both XML model and binary image - replacing standard !image! macro.");
                modelName = AttachmentFilenames.getModelNameForBinaryImage(filename);
                binaryName = AttachmentFilenames.getBinaryNameForModel(modelName);
            } else {
                Logger.info("Uploading both XML model and binary image.");
                modelName = AttachmentFilenames.normalizeModelName(filename);
                binaryName = AttachmentFilenames.getBinaryNameForModel(modelName);
            }

            Logger.info("Model: " + modelName + ", binary: " + binaryName);

            multipartHelper.addMultipartAttachment(modelName, "text/xml", new ProgressBarByteArrayInputStream(modelStream, progressMonitor));
            multipartHelper.addMultipartAttachment(binaryName, "image/png", new ProgressBarByteArrayInputStream(imageBytes, progressMonitor));
            // Closing the multipart writer finishes the body before the finally block closes the
            // connection stream.
            multipart.close();
        } finally {
            IoUtil.closeQuietly(outputStream);
        }

        // Read & validate output
        validateOutput(urlConnection);
    }

    /**
     * Only the first line of the reply is read. It must parse as JSON whose attachmentsAdded value
     * has at least 10 characters. A missing line, or an absent or shorter value, throws
     * DetailedIoException carrying the raw line, which save treats as a failed upload.
     */
    private void validateOutput(final URLConnection urlConnection) throws IOException {
        final String line;

        Logger.info("Uploaded " + filename + " to page " + pageId);
        Logger.info("----Output----");

        final BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        try {
            line = in.readLine();
            if (line == null) {
                throw new DetailedIoException("Possible upload failure. Unexpected empty answer from Confluence server.", line);
            }

            Logger.info(line);

            final JsonObject jsonObject = new JsonObject(line);
            final String attachmentsAdded = jsonObject.get("attachmentsAdded");
            final String nextSecureToken = jsonObject.get("nextSecureToken");

            if (attachmentsAdded == null || attachmentsAdded.length() < 10) {
                Logger.info("attachmentsAdded JSON value: " + attachmentsAdded);
                throw new DetailedIoException("Possible upload failure. Unexpected answer from Confluence server.", line);
            }

            // Swaps in the token from the reply, so the next save on this instance sends it.
            attachFileUrl = attachFileUrl.replaceAll("secureToken=(.+)", "secureToken=" + nextSecureToken);
            Logger.info("New submit URL: " + withoutSecureToken(attachFileUrl));
        } finally {
            IoUtil.closeQuietly(in);
        }

        Logger.info("----Output End----");
    }

    // Masks the secure token of a URL so it is not written to the log
    private static String withoutSecureToken(final String url) {
        return url == null ? null : url.replaceAll("secureToken=[^&]*", "secureToken=***");
    }

    /**
     * Appends a hyphen and a random int, which can be negative, so both shot-123 and shot--45 are
     * possible.
     */
    public String getNextFilename(final String filename) {
        return filename + "-" + new Random().nextInt();
    }

    @Override
    public EnumSet<Type> getType() {
        return EnumSet.of(Type.MAIN);
    }

    @Override
    public UiDescriptor getUiDescriptor() {
        return new UiDescriptor("Save", ImageUtil.getImageIcon("/icons/save.png"), "Save to Confluence");
    }

    public int getSaveCount() {
        return saveCount;
    }
}
