package stubs.hosts.applet;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.user.impl.DefaultUser;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.solletia.ss.applet.ConfluencePeldeNiaApplet;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.ui.MainFrame;
import stubs.hosts.confluence.ConfluenceServer;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Confluence applet started from the applet host against the stand-in Confluence server, with
 * the parameters the editor's page gives it (the page itself stays behind the licence check).
 */
public class ConfluenceAppletTest {
    private static final String SAVE = "Save to Confluence";
    private static final String MACRO = "<ac:macro ac:name=\"screenshot\">";

    @Rule
    public Gui.Home home = new Gui.Home();
    private ConfluenceServer server;
    private String session;
    private long pageId;
    private AppletHost host;
    private MainFrame editor;

    @Before
    public void startConfluence() throws Exception {
        server = new ConfluenceServer(0);
        server.start();
        HttpURLConnection login = (HttpURLConnection) new URL(server.getBaseUrl() + "/login?os_username=alice").openConnection();
        session = login.getHeaderField("Set-Cookie").replaceAll("JSESSIONID=([^;]*).*", "$1");
        pageId = Long.parseLong(call("/pages/create?spaceKey=DS&title=Shots", null).trim());
    }

    @After
    public void stopAll() throws Exception {
        if (host != null) {
            host.close();
        }
        server.stop();
    }

    /** A request as alice's browser makes it; a body is posted. */
    private String call(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void startApplet(String... params) throws Exception {
        SecureUserTokenManager tokens = server.getContainer().find(SecureUserTokenManager.class, null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ssPageId", "" + pageId);
        map.put("isRawImage", "false");
        map.put("editNew", "false");
        map.put("afterUrl", "javascript:screenshotAttached(true)");
        map.put("closeUrl", "javascript:screenshotAttached(false)");
        map.put("contextPath", "");
        map.put("attachFileUrl", "/edit-screenshot/attach-file.action?secureToken="
                + tokens.generateToken(new DefaultUser("alice"), SecureUserTokenManager.TokenType.SCREENSHOT));
        map.put("sessionId", session);
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        host = AppletHost.start(ConfluencePeldeNiaApplet.class.getName(),
                new URL(server.getBaseUrl() + "/edit-screenshot/edit-screenshot.action?ssPageId=" + pageId), map);
        editor = Gui.showing(MainFrame.class);
    }

    private void save() throws Exception {
        Gui.upload(editor, SAVE, new Gui.Step() {
            public void run() throws Exception {
                // a new screenshot asks for its name first; a known one uploads at once
                if (Gui.find(Gui.showing(DialogWithProgress.class), JTextField.class, null) != null) {
                    Gui.press(Gui.showing(DialogWithProgress.class), "Attach");
                }
            }
        });
    }

    private Attachment attachment(String name) {
        ContentEntityObject page = server.getContainer().find(PageManager.class, "pageManager").getById(pageId);
        return server.getContainer().find(AttachmentManager.class, "attachmentManager").getAttachment(page, name);
    }

    private int macros() throws Exception {
        return call("/pages/viewpagesrc.action?pageId=" + pageId, null).split(MACRO, -1).length - 1;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void uploadsANewScreenshotAndAppendsItsMacroOnce() throws Exception {
        startApplet("fileName", "PeldeNia-1.ss", "editNew", "true");
        Gui.onEdt(new Callable<Object>() {
            public Object call() {
                editor.setScreenshot(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB));
                return null;
            }
        });
        save();
        save();

        assertEquals(2, attachment("PeldeNia-1.ss").getVersion());
        assertEquals("text/xml", attachment("PeldeNia-1.ss").getContentType());
        assertEquals(2, attachment("PeldeNia-1.ss.png").getVersion());
        assertEquals(1, macros());
        assertEquals("javascript:screenshotAttached(true)", Gui.close(editor, host, false));
    }

    @Test
    public void editsAnExistingScreenshotOfARestrictedPageIntoNewVersions() throws Exception {
        call("/pages/attach?pageId=" + pageId + "&fileName=shot.ss", ssModel());
        call("/pages/body?pageId=" + pageId + "&body=" + URLEncoder.encode("<p>" + MACRO
                + "<ac:parameter ac:name=\"file\">shot.ss</ac:parameter></ac:macro></p>", "UTF-8"), new byte[0]);
        call("/pages/restrict?pageId=" + pageId + "&users=alice", new byte[0]);
        startApplet("fileName", "shot.ss", "screenshotUrl", server.getBaseUrl() + "/download/attachments/" + pageId + "/shot.ss");

        Gui.onEdt(new Callable<Object>() {
            public Object call() {
                editor.addShape(new SsRectangle(Color.RED, 4, false, new Point2D.Double(5, 5), new Point2D.Double(30, 30)));
                return null;
            }
        });
        save();

        assertEquals(2, attachment("shot.ss").getVersion());
        assertEquals(1, attachment("shot.ss.png").getVersion());
        SsModel saved = new SsModel(new AppConfiguration());
        new ModelPersistenceManager().load(
                server.getContainer().find(AttachmentManager.class, "attachmentManager").getAttachmentData(attachment("shot.ss")), saved);
        assertEquals(100, saved.getScreenshot().getImage().getWidth());
        assertEquals(1, saved.getShapesCount());
        assertEquals(1, macros());
        assertEquals("javascript:screenshotAttached(true)", Gui.close(editor, host, false));
    }

    private static byte[] ssModel() throws Exception {
        SsModel model = new SsModel(new AppConfiguration());
        model.setScreenshot(new SsScreenshot(Color.BLACK, 1, null, new Point2D.Double(0, 0),
                new Point2D.Double(100, 80), new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ModelPersistenceManager().save(out, model);
        return out.toByteArray();
    }

    @Test
    public void anEditedPageImageBecomesAScreenshotInItsPlace() throws Exception {
        call("/pages/attach?pageId=" + pageId + "&fileName=shot.png", png(60, 40));
        call("/pages/body?pageId=" + pageId + "&body=" + URLEncoder.encode(
                "<p><ac:image><ri:attachment ri:filename=\"shot.png\" /></ac:image></p>", "UTF-8"), new byte[0]);
        startApplet("fileName", "shot.png", "isRawImage", "true", "sourcePageId", "" + pageId,
                "screenshotUrl", server.getBaseUrl() + "/download/attachments/" + pageId + "/shot.png");
        save();

        assertEquals(1, attachment("shot.ss").getVersion());
        assertEquals(60, ImageIO.read(server.getContainer().find(AttachmentManager.class, "attachmentManager")
                .getAttachmentData(attachment("shot.ss.png"))).getWidth());
        String body = call("/pages/viewpagesrc.action?pageId=" + pageId, null);
        assertEquals(body, 1, macros());
        assertTrue(body, !body.contains("ac:image"));
    }

    @Test
    public void closingWithNothingSavedGoesToTheCloseUrl() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            startApplet("fileName", "PeldeNia-1.ss");
        } finally {
            System.setOut(console);
        }
        // the applet logs its parameters, but not the session that signs the user in
        assertTrue(printed.toString().contains("Submit URL"));
        assertFalse(printed.toString().contains(session));
        assertEquals("javascript:screenshotAttached(false)", Gui.close(editor, host, false));
    }
}
