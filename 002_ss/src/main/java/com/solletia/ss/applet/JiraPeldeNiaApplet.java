/*
 * Adapts the base applet to JIRA issues. parseParameters resolves the post, after and screenshot
 * URLs against the page and reads the issue and project ids, localised label texts, and comment
 * visibility groups and roles. The groups and roles go into a JiraPeldeNiaConfiguration.
 * getIntegrationSpecificSaver hands all of this to a JiraImageSaver, whose temporary attachment
 * ids are passed to the page's attachScreenshots JavaScript function when the window closes. That
 * call goes through JSObject when the page is flagged as Internet Explorer, and through a
 * javascript: URL otherwise or when JSObject fails.
 */
package com.solletia.ss.applet;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.io.save.jira.JiraImageSaver;
import com.solletia.ss.logging.Logger;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.util.IoUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class JiraPeldeNiaApplet extends BasePeldeNiaApplet {
    public static final String CANCEL_JAVASCRIPT = "window.close();";
    public String ATTACH_JAVASCRIPT;
    @SuppressWarnings({"UnusedDeclaration"})
    private ImageIcon imageIcon;
    @SuppressWarnings({"UnusedDeclaration"})
    private JLabel photographLabel;

    /**
     * Upload target resolved against the document base; parseParameters returns false if the
     * parameter is missing or malformed.
     */
    private URL postUrl;
    private String afterURL;
    private String issueId;
    private String screenshotName;
    private String encoding;
    private String pasteButtonText;
    private String fileNameLabelText;
    private String commentLabelText;
    private String attachButtonText;
    private String cancelButtonText;
    private String badAppletConfigurationText;
    private String securityProblemText;
    private String userAgent;
    private char submitKey;
    private char cancelKey;
    private JTextArea comment;
    private JTextField filename;

    /**
     * Reload action performed when the reload button is clicked
     */
    public static final String RELOAD_ACTION = "reload";

    /**
     * Submit action performed when the submit button is clicked
     */
    public static final String SUBMIT_ACTION = "submit";

    /**
     * Cancel action performed when the cancel button is clicked
     */
    public static final String CANCEL_ACTION = "cancel";

    @SuppressWarnings({"UnusedDeclaration"})
    private JComboBox commentLevelCombo;
    @SuppressWarnings({"UnusedDeclaration"})
    private JLabel errorMessageLabel;
    private String errorMsgFilenameText;
    private final JiraPeldeNiaConfiguration jiraPeldeNiaConfiguration = new JiraPeldeNiaConfiguration();
    private String issueKey;
    private static final String ISSUE_KEY = "issueKey";
    private static final String ISSUE_ID = "issue";
    private static final String PROJECT_ID = "projectId";

    private JiraImageSaver jiraImageSaver;

    private SsModel ssModel;

    private String projectId;

    /**
     * Null when the parameter is absent or blank, in which case getModel leaves the model empty.
     */
    private URL screenshotUrl;

    private String secureToken;
    /**
     * May be null; it is sent as the session cookie on the screenshot download and is also passed
     * to the saver.
     */
    private String jsessionId;
    /**
     * Selects the JSObject callback path in closeHtmlWindow.
     */
    private boolean isIE;

    @Override
    protected boolean parseParameters() {
        badAppletConfigurationText = getParameter("badconfiguration.text", "Bad Applet Configuration.");
        String post = getParameter("post");
        if (post == null) {
            // A missing or malformed post URL is reported by returning false, while the after and
            // screenshot URLs below fail by throwing RuntimeException instead.
            return false;
        } else {
            try {
                URL base = getDocumentBase();
                // The two-argument URL constructor lets post be relative: a bare file name
                // resolves against the page's directory, while an absolute URL replaces the base
                // entirely.
                postUrl = new URL(base, post);
            } catch (MalformedURLException e) {
                return false;
            }
        }
        String after = getParameter("after");
        if (after == null) {
            throw new RuntimeException("Missing 'after' applet parameter");
        } else {
            try {
                URL base = getDocumentBase();
                URL url = new URL(base, after);
                afterURL = url.toString();
            } catch (MalformedURLException e) {
                throw new RuntimeException("Cannot construct afterUrl: " + e.getMessage(), e);
            }
        }

        String screenshotUrlStr = getNonBlankStringParameterOrNull("screenshotUrl");
        if (screenshotUrlStr != null) {
            try {
                screenshotUrl = new URL(getDocumentBase(), screenshotUrlStr);
            } catch (MalformedURLException e) {
                throw new RuntimeException("Cannot construct screenshotUrl: " + e.getMessage(), e);
            }
        }

        issueId = getNonBlankStringParameterOrNull(ISSUE_ID);
        issueKey = getNonBlankStringParameterOrNull(ISSUE_KEY);

        projectId = getNonBlankStringParameterOrNull(PROJECT_ID);

        secureToken = getStringParameter("secureToken");

        // Only the exact text "true" selects the Internet Explorer path.
        isIE = getStringParameter("internetexplorer").equals("true");

        ArrayList<String> al = new ArrayList<String>();
        // Reads usergroup.0, usergroup.1 and so on, stopping at the first missing index, so a gap
        // hides every later entry.
        for (int i = 0; ; i++) {
            String x = getParameter("usergroup." + i);

            if (x == null) {
                break;
            }
            al.add(x);

        }

        al.toArray(new String[al.size()]);
        encoding = getParameter("encoding", "UTF-8");
        jsessionId = getParameter("jsessionid", null);

        pasteButtonText = getParameter("paste.text", "Paste");
        fileNameLabelText = getParameter("filename.text", "File name: ");
        screenshotName = getParameter("screenshotname", "screenshot-1");

        // For the label text, we will take the string that was given and if the string doesn't end
        // with a space, we will add a colon followed by a space to the end of the string to make it
        // look prettier.  If the trailing character of the string is a colon, we will simply add a 
        // space to the end of the string
        fileNameLabelText = appendLabelEnding(fileNameLabelText);

        commentLabelText = getParameter("comment.text", "Comment: ");
        commentLabelText = appendLabelEnding(commentLabelText);

        String commentLevelLabelText = getParameter("comment.level.text", " Comment Viewable By: ");
        commentLevelLabelText = appendLabelEnding(commentLevelLabelText);
        jiraPeldeNiaConfiguration.setCommentLevelLabelText(commentLevelLabelText);

        attachButtonText = getParameter("attach.text", "Attach");
        cancelButtonText = getParameter("cancel.text", "Cancel");
        securityProblemText = getParameter("security.text", "Applet security not setup correctly.  You must accept this applet's certificate for it to run.");
        jiraPeldeNiaConfiguration.setAllUsersText(getParameter("allusers.text", "All Users"));
        // Trimmed, so the default text loses its trailing space.
        errorMsgFilenameText = getParameter("errormsg.filename.text", "ERROR: The filename must not contain the characters: ").trim();

        jiraPeldeNiaConfiguration.setGroupsHeaderText(getParameter("groups.text", "Groups"));
        jiraPeldeNiaConfiguration.setProjectRolesHeaderText(getParameter("projectroles.text", "Project Roles"));
        userAgent = getParameter("useragent");
        // Only the first character is used; an empty value throws StringIndexOutOfBoundsException
        // from charAt.
        submitKey = getParameter("submit.access.key", "S").charAt(0);
        cancelKey = getParameter("cancel.access.key", "`").charAt(0);
        // Groups come from the comment.group.name.N series, and roles from the comment.role.N
        // series converted by buildProjectRoleList.
        jiraPeldeNiaConfiguration.setCommentGroups(buildViewableByList("comment.group.name."));
        jiraPeldeNiaConfiguration.setCommentRoles(buildProjectRoleList(buildViewableByList("comment.role.")));
        return true;
    }

    /**
     * Returns defaultValue only for a missing parameter; an empty string is returned as it is.
     */
    private String getParameter(String key, String defaultValue) {
        String value = getParameter(key);

        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * "File name" becomes "File name: ", "Comment:" becomes "Comment: ", and " Comment Viewable
     * By: " stays unchanged because it already ends in a space; an empty string becomes ": ".
     */
    private String appendLabelEnding(String s) {
        if (s.endsWith(" ")) {
            return s;
        } else if (s.endsWith(":")) {
            return s + " ";
        } else {
            return s + ": ";
        }
    }

    /**
     * Values that ProjectRole.valueOf rejects are logged and skipped, so the result can be shorter
     * than the input.
     */
    private List<ProjectRole> buildProjectRoleList(final List<String> paramList) {
        List<ProjectRole> roles = new ArrayList<ProjectRole>(paramList.size());

        for (String value : paramList) {
            try {
                roles.add(ProjectRole.valueOf(value));
            } catch (IllegalArgumentException e) {
                System.err.println("Parameter value '" + value + "' for project role ignored");
            } catch (Exception e) {
                System.err.println("Exception caught while creating project role levels: " + e.getMessage());
            }
        }

        return roles;
    }

    /**
     * Reads key0, key1 and so on until the first missing or blank value, and prefixes each kept
     * name with four spaces; with values "devs", "" and "qa" only "    devs" is returned.
     */
    private List<String> buildViewableByList(final String viewableListKey) {
        String name;
        List<String> commentList = new ArrayList<String>();

        for (int i = 0; (name = getParameter(viewableListKey + i)) != null && name.trim().length() != 0; i++) {
            commentList.add("    " + name);
        }

        return commentList;
    }

    @Override
    protected void initIntegrationSpecificDefaults(final AppConfiguration cfgToAdjust) {
        cfgToAdjust.setDesktopColor(Color.WHITE);
    }

    @Override
    protected ImageSaver getIntegrationSpecificSaver() {
        // Reads every field set by parseParameters, so it must run after it; the saver is also
        // kept for the close callback and for getJsonAttachmentsIds.
        jiraImageSaver = new JiraImageSaver(encoding, postUrl, userAgent, secureToken, issueId, issueKey, projectId, jiraPeldeNiaConfiguration, jsessionId);
        return jiraImageSaver;
    }

    @Override
    protected SsModel getModel(final AppConfiguration appCfg) {
        // Built and loaded once; later calls return the cached model even if loading failed.
        if (ssModel == null) {
            Logger.info("Creating empty model.");
            this.ssModel = new SsModel(appCfg);

            // Try to load external model if applet allows this.
            if (screenshotUrl != null) {
                InputStream in = null;
                try {
                    Logger.info("Loading external model from " + screenshotUrl);

                    // Pass the session cookie along with the request
                    URLConnection connection = screenshotUrl.openConnection();
                    IoUtil.addSessionCookie(connection, jsessionId);

                    in = connection.getInputStream();

                    // Only images are accepted here, with no XML model fallback; content that no
                    // reader recognises gives null, and that null is turned into an IOException.
                    BufferedImage image = ImageIO.read(in);
                    if (image == null) {
                        throw new IOException("No image found. Possibly access denied?");
                    }

                    Point2D.Double topLeftPoint = new Point2D.Double(0, 0);
                    // Screenshot and crop box both cover the whole image, from (0,0) to
                    // (width,height).
                    Point2D.Double bottomRightPoint = new Point2D.Double(image.getWidth(), image.getHeight());
                    ssModel.setScreenshot(new SsScreenshot(Color.PINK, 1, null, topLeftPoint, bottomRightPoint, image));
                    ssModel.setCropBox(new SsCropBox(topLeftPoint, bottomRightPoint));
                } catch (IOException e) {
                    Logger.error("Could not load screenshot from " + screenshotUrl, e);
                } finally {
                    IoUtil.closeQuietly(in);
                }
            }
        }

        return this.ssModel;
    }

    @Override
    protected void setIntegrationSpecificSettings(AppConfiguration cfgToAdjust) {
        cfgToAdjust.setProductIntegrationInfo("for JIRA");
        cfgToAdjust.setRequestedFileName(screenshotName);
        cfgToAdjust.setShouldDrawWatermark(false);
    }

    private void closeHtmlWindow(boolean goToManageAttachments) {
        Logger.info("Attachment IDs: " + getJsonAttachmentsIds());
        // Escape newlines and quotes so the text can be embedded in a JavaScript string literal
        String osInfo = getSystemInformationComment(userAgent).replace("\n", "\\n").replace("'", "\\'");
        // A JSException from the JSObject path, including the one raised when getWindow is
        // unavailable, falls back to the redirect path, so the page callback is still attempted.
        if (isIE) {
            try {
                callJavascriptCallbackByJSObject(goToManageAttachments, osInfo);
            } catch (JSException e) {
                Logger.error("Could not use JSObject, falling back to old showDocument() method of calling JS.", e);
                callJavascriptCallbackByRedirect(goToManageAttachments, osInfo);
            }
        } else {
            callJavascriptCallbackByRedirect(goToManageAttachments, osInfo);
        }
    }

    private void callJavascriptCallbackByJSObject(final boolean goToManageAttachments, final String osInfo) throws JSException {
        Logger.info("Calling JS callback by JSObject");
        // Java 17's JSObject has no getWindow; only a host that still provides it can give the
        // window, otherwise JSException sends the caller to its fallback.
        JSObject window;
        try {
            // getWindow is looked up by reflection as a static method taking an Applet and invoked
            // with this applet; any reflection failure is rethrown as a JSException for
            // closeHtmlWindow to catch.
            window = (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
        } catch (Exception e) {
            throw new JSException("JSObject.getWindow not available: " + e);
        }
        // Unlike getJsonAttachmentsIds, this reads the saver directly, so
        // getIntegrationSpecificSaver must have run.
        String attachmentsAsJsArgument = this.convertListToJsArrayString(jiraImageSaver.getTemporaryAttachmentsIds());
        // With ids 7 and 9, a true flag and info text X, this builds attachScreenshots(['7','9'],
        // true, 'X');.
        String jsMethodAsString = "attachScreenshots(" + attachmentsAsJsArgument + ", " + goToManageAttachments + ", '" + osInfo + "');";
        Logger.info(jsMethodAsString);
        window.eval(jsMethodAsString);
    }

    private void callJavascriptCallbackByRedirect(final boolean goToManageAttachments, final String osInfo) {
        try {
            // The bracketed id list is percent-encoded because it sits inside a javascript: URL,
            // while osInfo goes in without URL encoding, as escaped by closeHtmlWindow; "UTF8" is
            // a charset alias Java accepts.
            String ids = URLEncoder.encode(getJsonAttachmentsIds(), "UTF8");
            String afterUrl = "javascript:attachScreenshots(" + ids + "," + goToManageAttachments + ",'" + osInfo + "')";
            Logger.info("Redirecting by showDocument() to: " + afterUrl);
            getAppletContext().showDocument(new URL(afterUrl));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps each element in single quotes and adds a comma unless the element's first position in
     * the list is the last one, so ["7","9"] gives ['7','9'] and an empty list gives [].
     */
    private String convertListToJsArrayString(final List<String> list) {
        String jsArrayString = "[";
        for (final String string : list) {
            jsArrayString += "'" + string + "'";
            if (list.indexOf(string) + 1 != list.size()) {
                jsArrayString += ",";
            }
        }
        jsArrayString += "]";
        return jsArrayString;
    }

    public String getJsonAttachmentsIds() {
        // The saver is made only when the editor opens, so a window closed before that has none.
        final List<String> ids = jiraImageSaver == null ? Collections.<String>emptyList() : jiraImageSaver.getTemporaryAttachmentsIds();
        // The empty case returns early because the trimming below would otherwise cut off the
        // opening bracket.
        if (ids.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (final String id : ids) {
            sb.append("'").append(id).append("',");
        }
        // Drops the comma after the last id, so ids 7 and 9 give ['7','9'].
        sb.setLength(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Produces two lines: "Web browser: " plus the agent, then "Operating system: " plus six
     * property values, each followed by a space; a null agent or missing property appears as the
     * text null.
     */
    public static String getSystemInformationComment(final String userAgent) {
        String comment = "Web browser: " + userAgent;

        comment += "\nOperating system: ";
        comment += getFromSystemProperties("os.name", "os.version",
                "os.arch", "java.version", "java.vm.version", "java.vendor");

        return comment;
    }

    private static String getFromSystemProperties(String... systemProperties) {
        StringBuilder sb = new StringBuilder();
        for (String systemProperty : systemProperties) {
            sb.append(System.getProperty(systemProperty)).append(" ");
        }
        return sb.toString();
    }

    @Override
    protected void onWindowClosed() {
        // Go to manage attachments only if some image was saved
        closeHtmlWindow(jiraImageSaver != null && jiraImageSaver.getNumSuccessfulSaves() > 0);
    }
}
