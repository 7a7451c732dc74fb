package stubs.hosts.confluence;

import com.atlassian.user.impl.DefaultUser;
import com.peldenia.confluence.action.AttachScreenshotAction;
import com.peldenia.confluence.action.EditScreenshotAction;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5, 6 and 7: the attach-screenshot and edit-screenshot actions, and the upload action the editor posts to. */
public class ScreenshotActionsTest extends Site.WithServer {

    private static final String LICENCE = "There is no valid licence for the screenshot editor.";
    private Site alice;
    private long pageId;

    @Before
    public void page() throws Exception {
        alice = new Site(server).signIn("alice");
        pageId = alice.createPage("DS", "Actions " + System.nanoTime(), "<p>x</p>");
    }

    @Test
    public void attachActionShowsItsViewToWhoMayAttachAndRefusesOthers() throws Exception {
        String view = alice.get("/edit-screenshot/attach-screenshot.action?ssPageId=" + pageId).text();
        assertTrue(view, view.contains(LICENCE));
        Site.Answer anonymous = new Site(server).get("/edit-screenshot/attach-screenshot.action?ssPageId=" + pageId);
        assertEquals(403, anonymous.status);
        assertTrue(anonymous.text(), anonymous.text().contains("You do not have permissions to create attachments."));
    }

    @Test
    public void nextNameIsTheFirstFreeOneWhateverTheOrder() throws Exception {
        assertEquals("PeldeNia-1.ss", nextName());
        alice.attach(pageId, "PeldeNia-1.ss", "text/xml", Site.ssFile());
        alice.attach(pageId, "PeldeNia-2.ss", "text/xml", Site.ssFile());
        assertEquals("PeldeNia-3.ss", nextName());
        // a new version of PeldeNia-1.ss comes after PeldeNia-2.ss in the page's list
        alice.attach(pageId, "PeldeNia-1.ss", "text/xml", Site.ssFile());
        assertEquals("PeldeNia-3.ss", nextName());
    }

    private String nextName() throws Exception {
        return ((AttachScreenshotAction) alice.runAction("/edit-screenshot/attach-screenshot.action",
                new DefaultUser("alice"), "ssPageId", "" + pageId)).getNextName();
    }

    @Test
    public void editLinkOfTheMacroOpensTheEditActionView() throws Exception {
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());
        alice.form("/pages/body", "pageId", "" + pageId, "body", Site.macro("shot.ss"));
        String link = alice.view(pageId, null).replaceAll("(?s).*class=\"peldenia-edit-link\" href=\"([^\"]+)\".*", "$1");
        Site.Answer view = alice.get(link.replace("&amp;", "&"));
        assertEquals(200, view.status);
        assertTrue(view.text(), view.text().contains(LICENCE));
    }

    private EditScreenshotAction edit(String... parameters) throws Exception {
        return (EditScreenshotAction) alice.runAction("/edit-screenshot/edit-screenshot.action", null, parameters);
    }

    @Test
    public void editActionForAnExistingANewAndAnExternalScreenshot() throws Exception {
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());
        EditScreenshotAction existing = edit("attachment", "shot.ss", "ssPageId", "" + pageId, "sourcePageId", "" + pageId, "refresh", "true");
        // anonymous: the plain download path (signed in: the token URL, see PluginServletsTest)
        assertEquals(server.getBaseUrl() + "/download/attachments/" + pageId + "/shot.ss?version=1", existing.getScreenshotUrl());
        assertEquals("shot.ss", existing.getScreenshotName());
        assertEquals("javascript:screenshotAttached(true)", existing.getAfterUrl());

        EditScreenshotAction fresh = edit("attachment", "new%20one.ss", "sourcePageId", "" + pageId);
        assertNull(fresh.getScreenshotUrl());
        assertEquals("new one.ss", fresh.getScreenshotName());

        EditScreenshotAction external = edit("attachment", "http://images.example/a/shot%20two.png", "isExternal", "true");
        assertEquals("http://images.example/a/shot%20two.png", external.getScreenshotUrl());
        assertEquals("shot two.png", external.getScreenshotName());
    }

    /** The editor's upload: contentId and the flags, then the model and its PNG as file_0/comment_0, file_1/comment_1. */
    private Site.Answer upload(Site site, String token, String name, String... fields) throws Exception {
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            part(body, boundary, fields[i], null, null, fields[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        part(body, boundary, "file_0", name, "text/xml", Site.ssFile());
        part(body, boundary, "comment_0", null, null, "Uploaded by PeldeNia.".getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "file_1", name + ".png", "image/png", new byte[] {1, 2, 3});
        part(body, boundary, "comment_1", null, null, "Uploaded by PeldeNia.".getBytes(StandardCharsets.UTF_8));
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return site.post("/edit-screenshot/attach-file.action" + (token != null ? "?secureToken=" + token : ""),
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static void part(ByteArrayOutputStream out, String boundary, String name, String fileName, String type, byte[] data)
            throws Exception {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"" : "") + "\r\n"
                + (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private String source() throws Exception {
        return alice.get("/pages/viewpagesrc.action?pageId=" + pageId).text().trim();
    }

    @Test
    public void uploadOfANewScreenshotStoresItAppendsTheMacroAndAnswersOneJsonLine() throws Exception {
        Site.Answer answer = upload(alice, null, "PeldeNia-1.ss", "contentId", "" + pageId, "isNew", "true", "isRawImage", "false",
                "originalFilename", "PeldeNia-1.ss");
        assertEquals(200, answer.status);
        String json = answer.text();
        assertTrue(json, json.startsWith("{\"attachmentsAdded\":[{\"fileName\":\"PeldeNia-1.ss\"") && json.indexOf('\n') == json.length() - 1);
        assertTrue(json, json.matches("(?s).*\"nextSecureToken\":\"[A-Za-z0-9_-]+\".*"));
        assertTrue(json, json.contains("\"comment\":\"Uploaded by PeldeNia.\""));
        assertEquals("<p>x</p>" + Site.macro("PeldeNia-1.ss"), source());
        assertEquals(3, alice.get("/download/attachments/" + pageId + "/PeldeNia-1.ss.png").bytes.length);
    }

    @Test
    public void uploadOfARawImageReplacesItsImageMacro() throws Exception {
        alice.form("/pages/body", "pageId", "" + pageId, "body", "<p><ac:image><ri:attachment ri:filename=\"shot.png\" /></ac:image></p>");
        upload(alice, null, "shot.ss", "contentId", "" + pageId, "isNew", "false", "isRawImage", "true",
                "originalFilename", "shot.png", "sourcePageId", "" + pageId);
        assertEquals("<p>" + Site.macro("shot.ss") + "</p>", source());
    }

    @Test
    public void onConfluence3TheWikiMacroIsAppended() throws Exception {
        System.setProperty("confluence.version", "3.5.17");
        upload(alice, null, "PeldeNia-1.ss", "contentId", "" + pageId, "isNew", "true");
        assertEquals("<p>x</p>{screenshot:file=PeldeNia-1.ss}&nbsp;", source());
    }

    @Test
    public void withoutSessionTheTokenUserUploadsOnceAndOthersAreRefused() throws Exception {
        String token = server.getContainer().find(SecureUserTokenManager.class, null)
                .generateToken(new DefaultUser("alice"), SecureUserTokenManager.TokenType.SCREENSHOT);
        Site applet = new Site(server);
        Site.Answer first = upload(applet, token, "PeldeNia-1.ss", "contentId", "" + pageId, "isNew", "true");
        assertEquals(200, first.status);
        assertEquals("<p>x</p>" + Site.macro("PeldeNia-1.ss"), source());

        Site.Answer again = upload(applet, token, "PeldeNia-2.ss", "contentId", "" + pageId, "isNew", "true");
        assertEquals(400, again.status);
        assertTrue(again.text(), again.text().startsWith("{\"actionErrors\":[\"You may not attach files to"));
        String next = first.text().replaceAll("(?s).*\"nextSecureToken\":\"([^\"]+)\".*", "$1");
        assertEquals(200, upload(applet, next, "PeldeNia-2.ss", "contentId", "" + pageId, "isNew", "true").status);
    }
}
