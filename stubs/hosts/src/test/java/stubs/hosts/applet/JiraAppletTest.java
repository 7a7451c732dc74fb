package stubs.hosts.applet;

import com.solletia.ss.applet.JiraPeldeNiaApplet;
import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.ui.MainFrame;
import stubs.hosts.jira.JiraStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The JIRA applet started from the applet host against the JIRA stand-in, as a user runs it. */
public class JiraAppletTest {
    private static final String TOKEN = "0123456789abcdef0123456789abcdef01234567";
    private static final String SAVE = "Save to JIRA";

    @Rule
    public Gui.Home home = new Gui.Home();
    private JiraStandIn jira;
    private AppletHost host;
    private MainFrame editor;

    @Before
    public void startJira() throws Exception {
        jira = new JiraStandIn(0, TOKEN);
        jira.start();
    }

    @After
    public void stopAll() throws Exception {
        if (host != null) {
            host.close();
        }
        jira.stop();
    }

    private void startApplet(String... params) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("post", JiraStandIn.ATTACH_PATH);
        map.put("after", "/browse/TEST-1");
        map.put("secureToken", TOKEN);
        map.put("jsessionid", "S1");
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        host = AppletHost.start(JiraPeldeNiaApplet.class.getName(), new URL(jira.getBaseUrl() + "/browse/TEST-1"), map);
        editor = Gui.showing(MainFrame.class);
    }

    private void uploadWithComment(final String comment, final int levelIndex) throws Exception {
        Gui.upload(editor, SAVE, new Gui.Step() {
            public void run() throws Exception {
                final DialogFields f = new DialogFields();
                Gui.onEdt(new Callable<Object>() {
                    public Object call() {
                        f.comment.setText(comment);
                        f.level.setSelectedIndex(levelIndex);
                        return null;
                    }
                });
                Gui.press(Gui.showing(DialogWithProgress.class), "Attach");
            }
        });
    }

    private static class DialogFields {
        final JTextArea comment;
        final JComboBox level;

        DialogFields() throws Exception {
            DialogWithProgress d = Gui.showing(DialogWithProgress.class);
            comment = Gui.find(d, JTextArea.class, null);
            level = Gui.find(d, JComboBox.class, null);
        }
    }

    @Test
    public void preloadsAndUploadsToAnIssueWithEachVisibility() throws Exception {
        startApplet("issue", "10000", "issueKey", "TEST-1", "screenshotUrl", JiraStandIn.SCREENSHOT_PATH,
                "comment.role.0", "10002|Developers", "comment.group.name.0", "jira-users");

        // combo: All Users, Project Roles, Developers, Groups, jira-users
        uploadWithComment("for all", 0);
        uploadWithComment("for developers", 2);
        uploadWithComment("for the group", 4);

        List<JiraStandIn.Upload> uploads = jira.getUploads();
        assertEquals(3, uploads.size());
        String[] levels = {null, "role:10002", "group:jira-users"};
        for (int i = 0; i < 3; i++) {
            JiraStandIn.Upload u = uploads.get(i);
            assertEquals("10000", u.issueId);
            assertEquals("screenshot-" + (i + 1) + ".png", u.fileName);
            assertEquals(levels[i], u.commentLevel);
            assertEquals("JSESSIONID=S1", u.sessionCookie);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(u.data));
            assertEquals(320, image.getWidth());
        }
        assertEquals("for developers", uploads.get(1).comment);
        assertTrue(Gui.close(editor, host, false).startsWith("javascript:attachScreenshots(%5B%5D,true,'Web browser: null\\nOperating system: "));
    }

    @Test
    public void uploadsTemporaryAttachmentsForANewIssueAndHandsTheirIdsToThePage() throws Exception {
        startApplet("projectId", "10100");
        setScreenshot();
        Gui.upload(editor, SAVE, NOTHING);
        // the stand-in refuses any token but the one its first answer gave
        Gui.upload(editor, SAVE, NOTHING);

        List<JiraStandIn.Upload> uploads = jira.getUploads();
        assertEquals(2, uploads.size());
        assertEquals("10100", uploads.get(1).projectId);
        assertEquals("screenshot-2.png", uploads.get(1).fileName);
        assertNull(uploads.get(1).comment);
        assertTrue(Gui.close(editor, host, false).startsWith("javascript:attachScreenshots(%5B%2710000%27%2C%2710001%27%5D,true,'"));
    }

    @Test
    public void sendsGroupVisibilityWithoutProjectRoles() throws Exception {
        startApplet("issue", "10000", "screenshotUrl", JiraStandIn.SCREENSHOT_PATH, "comment.group.name.0", "jira-users");
        // combo: All Users, Groups, jira-users
        uploadWithComment("for the group", 2);
        assertEquals("group:jira-users", jira.getUploads().get(0).commentLevel);
    }

    @Test
    public void aRefusedUploadIsNeitherKeptNorCounted() throws Exception {
        startApplet("projectId", "10100", "secureToken", "stale");
        setScreenshot();
        Gui.upload(editor, SAVE, new Gui.Step() {
            public void run() throws Exception {
                JOptionPane error = Gui.optionPane();
                assertEquals("Wrong secure token", error.getMessage());
                Gui.press(error, "OK");
            }
        });
        assertTrue(jira.getUploads().isEmpty());
        assertTrue(Gui.close(editor, host, true).startsWith("javascript:attachScreenshots(%5B%5D,false,'"));
    }

    @Test
    public void aCancelledUploadIsNeitherSentNorCounted() throws Exception {
        startApplet("issue", "10000", "issueKey", "TEST-1");
        // noise takes long enough to encode for the cancel to come before the body is sent
        final BufferedImage noise = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < noise.getHeight(); y++) {
            for (int x = 0; x < noise.getWidth(); x++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        Gui.onEdt(new Callable<Object>() {
            public Object call() {
                editor.setScreenshot(noise);
                return null;
            }
        });
        Gui.press(editor, SAVE);
        DialogWithProgress dialog = Gui.showing(DialogWithProgress.class);
        Gui.press(dialog, "Attach");
        Gui.press(dialog, "Cancel");
        Gui.waitFor("the upload to end", new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().equals(DialogWithProgress.class.getName() + "$MyRunnable")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        assertTrue(jira.getUploads().isEmpty());
        assertTrue(Gui.close(editor, host, true).startsWith("javascript:attachScreenshots(%5B%5D,false,'"));
    }

    private static final Gui.Step NOTHING = new Gui.Step() {
        public void run() {
        }
    };

    private void setScreenshot() throws Exception {
        Gui.onEdt(new Callable<Object>() {
            public Object call() {
                editor.setScreenshot(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
                return null;
            }
        });
    }
}
