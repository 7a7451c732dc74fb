/*
 * Uploads a rendered screenshot to a JIRA server as a multipart POST, either attaching it to an
 * existing issue or sending it as a temporary attachment for a new issue. When an issue id is
 * present, save builds a form for a comment, annotation text, system info and a visibility level.
 * It then runs uploadFile inside a progress dialog. uploadFile encodes the image and hands the
 * bytes to postImage, which writes the form in chunks and checks the server's reply. The secure
 * token is state shared across uploads: each accepted reply may replace it, so the next post sends
 * the new value.
 */
package com.solletia.ss.io.save.jira;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.applet.JiraPeldeNiaApplet;
import com.solletia.ss.applet.JiraPeldeNiaConfiguration;
import com.solletia.ss.applet.ProjectRole;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.DetailedIoException;
import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.io.ImagePersistencePreparer;
import com.solletia.ss.io.ProgressMonitor;
import com.solletia.ss.io.RunnableWithProgress;
import com.solletia.ss.io.save.ImageSaveUtil;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.logging.Logger;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.util.FileUtil;
import com.solletia.ss.util.IoUtil;
import com.solletia.ss.util.JsonObject;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance can serve several saves; the token, the success counter and the temporary
 * attachment ids carry over from one upload to the next.
 */
public class JiraImageSaver implements ImageSaver {
    private static final String UPLOAD_FAILURE = "Possible upload failure. Unexpected answer from JIRA server.";
    /**
     * Message for an existing-issue upload whose reply is neither empty nor a token of
     * TOKEN_LENGTH characters.
     */
    private static final String UPLOAD_FAILURE_NO_TOKEN = "Upload failure: no token returned. See https://issues.example/browse/SS-229 for details";
    /**
     * A reply of exactly this many characters to an existing-issue upload is taken as the
     * replacement secure token.
     */
    private static final int TOKEN_LENGTH = 40;

    private final String encoding;
    private final URL postURL;
    private final String userAgent;
    @Nullable
    private final String issueId;
    @Nullable
    private final String issueKey;
    @Nullable
    private final String projectId;

    private final String jsessionId;

    /**
     * Not final because both validate methods overwrite it after an accepted reply; postImage
     * sends it as the first form part.
     */
    private String secureToken;
    private final JiraPeldeNiaConfiguration cfg;
    private int numSuccessfulSaves;

    /**
     * Filled only by new-issue uploads, one id per accepted reply, in upload order; the getter
     * hands out this same list.
     */
    private final List<String> temporaryAttachmentsIds = new ArrayList<String>();

    /**
     * A null issueId selects new-issue mode, in which postImage calls getBytes on projectId, so
     * projectId must then be non-null.
     */
    public JiraImageSaver(String encoding, URL postURL, String userAgent, String secureToken, @Nullable String issueId, @Nullable String issueKey, @Nullable String projectId, JiraPeldeNiaConfiguration cfg, String jsessionId) {
        this.encoding = encoding;
        this.postURL = postURL;
        this.userAgent = userAgent;
        this.secureToken = secureToken;
        this.issueId = issueId;
        this.issueKey = issueKey;
        this.projectId = projectId;
        this.cfg = cfg;
        this.jsessionId = jsessionId;
    }

    /**
     * Returns true as soon as any shape is an SsText; save uses this to enable the annotation
     * checkbox and to decide whether annotation text is appended.
     */
    private boolean hasTextAnnotations(SsModel model) {
        for (SsShape shape : model.getShapes()) {
            if (shape instanceof SsText) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the text of every SsText in model order, each followed by a newline; shapes "a" and
     * "b" give "a\nb\n".
     */
    private String getAdditionalCommentTextFromShapes(SsModel model) {
        StringBuilder sb = new StringBuilder();

        for (SsShape shape : model.getShapes()) {
            if (shape instanceof SsText) {
                SsText text = (SsText) shape;
                sb.append(text.getText());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    @Override
    public SaveResult save(JFrame parentFrame, @NotNull final ImagePersistencePreparer imageProducer, final String filename, final String ext, final SsModel model) {
        // A one-element array lets the anonymous runnables, which can only capture final locals,
        // pass the upload outcome back to save after the dialog closes.
        final boolean[] isUploadSuccessful = new boolean[1];
        /* Configuration panel with comment and comment's visibility */
        final JPanel jPanel;
        final RunnableWithProgress runnableWithProgress;

        // Only an existing issue gets the comment form; in new-issue mode the upload carries no
        // comment and no visibility level.
        if (issueId != null) {
            DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("d:grow", ""));
            final JTextArea commentField;
            final JCheckBox includeTextShapesInComment;
            final JCheckBox includeSystemInfo;
            final OptionGroupComboBox commentLevelCombo;

            // init
            commentField = new JTextArea();
            includeTextShapesInComment = new JCheckBox("Include annotations from picture in the comment text", true);
            includeSystemInfo = new JCheckBox("Include browser and operating system information in the comment text", false);
            commentField.setWrapStyleWord(true);
            commentField.setLineWrap(true);

            // The all-users entry is inserted first and selected, so sending to everyone is the
            // default.
            commentLevelCombo = new OptionGroupComboBox(cfg.getHeaders());
            commentLevelCombo.insertItemAt(cfg.getAllUsersText(), 0);
            commentLevelCombo.setSelectedIndex(0);
            commentLevelCombo.setRenderer(new OptionGroupListCellRenderer(cfg.getHeaders()));

            boolean hasGroups = !cfg.getCommentGroups().isEmpty();
            boolean hasProjectRoles = !cfg.getCommentRoles().isEmpty();
            // Roles come before groups, each block led by its header item; for roles 1 and 2 and
            // group grup1 the list reads all-users, role header, role 1, role 2, group header,
            // grup1.
            if (hasProjectRoles) {
                commentLevelCombo.addItem(cfg.getProjectRolesHeaderText());
                for (ProjectRole item : cfg.getCommentRoles()) {
                    commentLevelCombo.addItem(item);
                }
            }
            if (hasGroups) {
                commentLevelCombo.addItem(cfg.getGroupsHeaderText());
                for (String item : cfg.getCommentGroups()) {
                    commentLevelCombo.addItem(item);
                }
            }

            // layout
            builder.append("Comment:");
            builder.appendRow("fill:d:g");
            builder.append(new JScrollPane(commentField));
            builder.nextLine();
            builder.appendRow("d");
            builder.append(includeTextShapesInComment);
            builder.nextLine();
            builder.append(includeSystemInfo);
            builder.nextLine();
            // Computed once while the form is built and read again by the runnable, which only
            // appends annotation text when the checkbox is ticked and annotations exist.
            boolean hasTextAnnotations = hasTextAnnotations(model);
            if (!hasTextAnnotations) {
                includeTextShapesInComment.setEnabled(false);
                includeTextShapesInComment.setToolTipText("There are no text annotations in the screenshot");
            }
            builder.appendRow("6dlu");
            builder.nextLine();
            builder.appendRow("d");
            builder.addLabel(cfg.getCommentLevelLabelText());
            builder.nextLine();
            builder.append(commentLevelCombo);
            jPanel = builder.getPanel();

            runnableWithProgress = new RunnableWithProgress() {

                @Override
                public void run(ProgressMonitor progressMonitor) {
                    // The components are disabled through invokeLater, so the change happens on
                    // the Swing event thread whichever thread calls run.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            commentField.setEnabled(false);
                            commentLevelCombo.setEnabled(false);
                        }
                    });
                    String comment = commentField.getText();
                    // A separator precedes the system info only if the typed comment is non-empty,
                    // but the annotation separator is always added. An empty comment with
                    // annotation "a" becomes "\n\n-----\na\n".
                    if (includeSystemInfo.isSelected()) {
                        if (!comment.isEmpty()) {
                            comment += "\n\n-----\n";
                        }
                        comment += JiraPeldeNiaApplet.getSystemInformationComment(userAgent);
                    }

                    if (includeTextShapesInComment.isSelected() && hasTextAnnotations) {
                        comment += "\n\n-----\n";
                        comment += getAdditionalCommentTextFromShapes(model);
                    }

                    // The selection is either the all-users string, a ProjectRole or a group
                    // string; postImage turns it into a commentLevel part.
                    Object commentLevel = commentLevelCombo.getSelectedItem();
                    isUploadSuccessful[0] = uploadFile(progressMonitor, filename, imageProducer, ext, commentLevel, comment);
                }
            };
        } else {
            // With a null comment and null level, postImage sends neither a comment part nor a
            // commentLevel part.
            jPanel = null;
            runnableWithProgress = new RunnableWithProgress() {

                public void run(ProgressMonitor progressMonitor) {
                    isUploadSuccessful[0] = uploadFile(progressMonitor, filename, imageProducer, ext, null, null);
                }
            };
        }

        DialogWithProgress uploadDialog = new DialogWithProgress(parentFrame, true, runnableWithProgress, jPanel);
        uploadDialog.setStartText("Attach");
        uploadDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        uploadDialog.setLocationRelativeTo(parentFrame);

        String statusText = issueId != null ? "Enter optional comment and start the upload" : "Uploading";
        uploadDialog.setStatusText(statusText);
        if (issueKey != null) {
            uploadDialog.setTitle("Attaching image to JIRA issue " + issueKey);
        } else {
            uploadDialog.setTitle("Attaching image to a new JIRA issue");
        }
        uploadDialog.validate();
        // In new-issue mode there is no form to fill in, so start is called before the dialog is
        // shown.
        if (issueId != null) {
            uploadDialog.setSize(500, 400);
        } else {
            uploadDialog.setSize(500, 180);
            uploadDialog.start(false);
        }
        uploadDialog.setVisible(true);
        // The result combines the flag set by the runnable with the dialog's own result type.
        return ImageSaveUtil.convert(isUploadSuccessful[0], uploadDialog.getResultType());
    }

    /**
     * A null image from the preparer counts as a cancel and yields false. An IOException from
     * encoding or posting is rethrown as a RuntimeException.
     */
    private boolean uploadFile(ProgressMonitor progressMonitor, String filename, ImagePersistencePreparer imageProducer, String ext, @Nullable Object /* ProjectRole or String */ commentLevel, @Nullable String comment) {
        progressMonitor.setStatusText("Uploading file " + filename + " to JIRA server");
        BufferedImage image = imageProducer.createImageReadyForPersisting(ext);
        if (image == null) {
            progressMonitor.setCancelled();
            return false;
        } else {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                // This 10 becomes initialProgress in postImage, which spreads the remaining 90
                // over the bytes it writes.
                progressMonitor.setProgress(10);
                ImageIO.write(image, ext, os);

                // Used as the content type of the image part.
                String mimeType = FileUtil.getMimeType(ext);

                // A cancel while the body is written makes postImage return false without sending
                // it.
                if (!postImage(os.toByteArray(), mimeType, comment, progressMonitor, filename, commentLevel, issueId, projectId)) {
                    return false;
                }
                progressMonitor.setStatusText("Upload successful!");
                // Counted only after postImage returns without throwing or being cancelled.
                numSuccessfulSaves++;
                progressMonitor.setProgress(100);

                return true;
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public String getNextFilename(String filename) {
        return getNextFileNameImpl(filename);
    }

    @Override
    public EnumSet<Type> getType() {
        return EnumSet.of(ImageSaver.Type.MAIN);
    }

    @Override
    public UiDescriptor getUiDescriptor() {
        return new UiDescriptor("Save", ImageUtil.getImageIcon("/icons/save.png"), "Save to JIRA");
    }

    /**
     * Increments the digit run directly after the last hyphen and keeps the rest of the name;
     * "shot-9.png" becomes "shot-10.png" and "a-b-3" becomes "a-b-4". Returns null when there is
     * no hyphen, when no digit follows it (as in "shot-"), or when the digits exceed the int range
     * and parseInt throws.
     */
    static String getNextFileNameImpl(String filename) {
        int hyphenPos = filename.lastIndexOf('-');
        if (hyphenPos != -1 && hyphenPos != filename.length()) {
            int i;
            // The empty loop only moves i past the consecutive digits after the hyphen.
            for (i = hyphenPos + 1; i < filename.length() && Character.isDigit(filename.charAt(i)); i++) {
            }
            String digits = filename.substring(hyphenPos + 1, i);
            if (digits.length() == 0) {
                return null;
            } else {
                int num;
                try {
                    num = Integer.parseInt(digits);
                } catch (NumberFormatException e) {
                    return null;
                }

                return filename.substring(0, hyphenPos) + "-" + (num + 1) + filename.substring(i);
            }
        } else {
            return null;
        }
    }

    /**
     * Draws any item found in the header list as disabled, after the default rendering has set the
     * text and colours.
     */
    private static final class OptionGroupListCellRenderer extends DefaultListCellRenderer {
        private List<String> optionGroupHeaders;

        public OptionGroupListCellRenderer(List<String> optionGroupHeaders) {
            this.optionGroupHeaders = optionGroupHeaders;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // contains compares with equals, so a role or group whose value equals a header text
            // is also drawn disabled.
            boolean enabled = !optionGroupHeaders.contains(value);
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setEnabled(enabled);
            return this;
        }
    }

    /**
     * Refuses to select header items by index: setSelectedIndex on a header leaves the current
     * selection unchanged.
     */
    private static final class OptionGroupComboBox extends JComboBox {
        private List<String> optionGroupHeaders;

        public OptionGroupComboBox(List<String> optionGroupHeaders) {
            this.optionGroupHeaders = optionGroupHeaders;
        }

        public OptionGroupComboBox(List<String> optionGroupHeaders, Object[] objects) {
            super(objects);
            this.optionGroupHeaders = optionGroupHeaders;
        }

        @Override
        public void setSelectedIndex(int anIndex) {
            if (!optionGroupHeaders.contains(getItemAt(anIndex))) {
                super.setSelectedIndex(anIndex);
            }
        }
    }

    /**
     * The body is written in chunks of this many bytes, with a cancel check before each; 40000
     * bytes are written as 16384, 16384 and 7232.
     */
    private static final int PACKET_SIZE = 16384;

    /**
     * Returns false only when cancelled while writing. It throws IOException on connection errors
     * and DetailedIoException when the reply is rejected.
     */
    private boolean postImage(byte[] image, String mimeType, @Nullable String commentText
            , @NotNull ProgressMonitor progressMonitor, @NotNull String completeFileName, @Nullable Object commentLevel
            , @Nullable String issueId, @Nullable String projectId) throws IOException {

        int initialProgress = progressMonitor.getProgress();
        MultiPartForm mpf = new MultiPartForm(encoding);
        mpf.addPart("secureToken", null, null, secureToken.getBytes(encoding));
        // An existing issue gets its id and the image as "ss-filename"; a new issue gets the
        // project id, the image as "tempFilename" and create=true.
        if (issueId != null) {
            mpf.addPart("id", null, null, issueId.getBytes(encoding));
            mpf.addPart("ss-filename", completeFileName, mimeType, image);
        } else {
            mpf.addPart("projectId", null, null, projectId.getBytes(encoding));
            mpf.addPart("tempFilename", completeFileName, mimeType, image);
            mpf.addPart("create", null, null, "true".getBytes(encoding));
        }
        String commentToSend = commentText != null ? commentText : "";
        // An empty comment typed in the form is still sent as an empty part, while new-issue mode
        // sends no comment part.
        if (commentText != null) {
            mpf.addPart("comment", null, null, commentToSend.getBytes(encoding));
        }
        // Choosing all users sends no level. A ProjectRole sends "role:" plus its trimmed id, so
        // id " 2" gives "role:2"; any other value is cast to String and sent as "group:" plus its
        // trimmed name.
        if (commentLevel != null && !commentLevel.equals(cfg.getAllUsersText())) {
            if (commentLevel instanceof ProjectRole) {
                String roleCommentLevelId = "role:" + ((ProjectRole) commentLevel).getId().trim();
                mpf.addPart("commentLevel", null, null, roleCommentLevelId.getBytes(encoding));
            } else {
                String groupCommentLevel = "group:" + ((String) commentLevel).trim();
                mpf.addPart("commentLevel", null, null, groupCommentLevel.getBytes(encoding));
            }
        }
        // The whole body is built in memory before connecting, so its length is known for the
        // progress ratio.
        byte[] data = mpf.toByteArray();

        Logger.info("Opening URL connecton to [" + postURL + "]");
        URLConnection connection = postURL.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-type", "multipart/form-data; boundary=" + mpf.getBoundary());
        // Asks the server to skip its XSRF token check for this form post.
        connection.setRequestProperty("X-Atlassian-Token", "no-check");

        // The session cookie ties the upload to the user's existing server session.
        IoUtil.addSessionCookie(connection, jsessionId);
        // Without a User-Agent only a warning is printed, and the request is sent without the
        // header.
        if (userAgent != null && !userAgent.equals("")) {
            connection.setRequestProperty("User-Agent", userAgent);
        } else {
            System.out.println("WARNING: User-Agent unknown, user will be logged out");
        }

        OutputStream os = connection.getOutputStream();
        try {
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                if (progressMonitor.isCancelled()) {
                    // On cancel the stream is closed in finally and the request is never sent, as
                    // the response is never read.
                    return false;
                }
                int size = PACKET_SIZE;
                if (i + size > data.length) {
                    size = data.length - i;
                }
                os.write(data, i, size);

                // i is the start of the chunk just written; with initialProgress 10 and 40000
                // bytes, the second chunk reports 10 + 90*16384/40000 = 46 in integer arithmetic.
                int progress = initialProgress + (100 - initialProgress) * i / data.length;
                progressMonitor.setProgress(progress);
            }
        } finally {
            os.close();
        }

        // Reading the response is what completes the request; lines are concatenated without
        // separators and then trimmed before validation.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        try {
            Logger.info("----Output----");
            String inputLine;
            StringWriter stringWriter = new StringWriter();

            while ((inputLine = in.readLine()) != null) {
                stringWriter.append(inputLine);
                Logger.info(inputLine);
            }
            Logger.info("----Output End----");
            final String responseText = stringWriter.toString().trim();

            // The issueId parameter, not the field, picks how the reply is validated.
            if (issueId == null) {
                validateTemporaryAttachmentUpload(responseText);
            } else {
                validateAttachmentUpload(responseText);
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * A reply of TOKEN_LENGTH characters replaces the token, and an empty reply keeps the old one.
     * Any other reply throws, with the reply kept as the detail.
     */
    private void validateAttachmentUpload(final String responseText) {
        if (responseText.length() == TOKEN_LENGTH) {
            Logger.info("Secure token updated");
            secureToken = responseText;
        } else if (responseText.isEmpty()) {
            // OK, empty answer is accepted
        } else {
            throw new DetailedIoException(UPLOAD_FAILURE_NO_TOKEN, responseText);
        }
    }

    /**
     * A blank reply throws. A JSON reply with errorMsg throws that message; otherwise the id is
     * recorded and the token is replaced by the reply's secureToken.
     */
    private void validateTemporaryAttachmentUpload(String responseText) {
        if (responseText == null || responseText.trim().isEmpty()) {
            throw new DetailedIoException(UPLOAD_FAILURE, responseText);
        }

        JsonObject json = new JsonObject(responseText);
        String errorMsg = json.get("errorMsg");
        if (errorMsg != null) {
            throw new DetailedIoException(errorMsg, responseText);
        }

        temporaryAttachmentsIds.add(json.get("id"));
        secureToken = json.get("secureToken");
        Logger.info("Secure token updated");
    }

    /**
     * Counts uploads that reached a reply which passed validation; cancelled or failed uploads are
     * not included.
     */
    public int getNumSuccessfulSaves() {
        return numSuccessfulSaves;
    }

    /**
     * Returns the live list, so callers see ids added by later uploads.
     */
    public List<String> getTemporaryAttachmentsIds() {
        return temporaryAttachmentsIds;
    }

    /**
     * Manual demo: a sample configuration with issue id "123" shows the comment form, and because
     * the preparer returns null, any upload stops at once as cancelled.
     */
    public static void main(String[] args) throws MalformedURLException {
        JiraPeldeNiaConfiguration cfg = new JiraPeldeNiaConfiguration();
        cfg.setCommentGroups(Arrays.asList("grup1"));
        cfg.setCommentRoles(Arrays.asList(ProjectRole.valueOf("1|Users"), ProjectRole.valueOf("2|Developers")));
        cfg.setGroupsHeaderText("Grupy");
        cfg.setProjectRolesHeaderText("Role");
        cfg.setAllUsersText("Wszyscy");
        cfg.setCommentLevelLabelText("Widoczne dla");

        SsModel model = new SsModel(new AppConfiguration());
        new JiraImageSaver("utf-8", new URL("http://localhost"), "agent", "", "123", "ABC-342", "10000", cfg, "dummy").save(null, new ImagePersistencePreparer() {
            @Override
            public
            @Nullable
            BufferedImage createImageReadyForPersisting(String ext) {
                return null;
            }
        }, "f1", "png", model);
    }
}
