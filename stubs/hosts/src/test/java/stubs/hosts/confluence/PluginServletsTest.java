package stubs.hosts.confluence;

import com.atlassian.user.impl.DefaultUser;
import com.peldenia.confluence.action.EditScreenshotAction;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 3 and 4: the image servlet and the secure-token download servlet, under /plugins/servlet. */
public class PluginServletsTest extends Site.WithServer {

    private Site alice;
    private long pageId;

    @Before
    public void page() throws Exception {
        alice = new Site(server).signIn("alice");
        pageId = alice.createPage("DS", "Servlets " + System.nanoTime(), "");
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());
    }

    private Site.Answer image(Site site, String query) throws Exception {
        return site.get("/plugins/servlet/peldenia-image?ssPageId=" + pageId + "&attachment=shot.ss" + query);
    }

    @Test
    public void imageServletRendersTheModelAtTheAskedSize() throws Exception {
        BufferedImage png = image(alice, "&width=100").image();
        assertEquals(100, png.getWidth());
        assertEquals(90, png.getHeight());
        assertEquals(90, image(alice, "&height=90").image().getHeight());
        assertEquals(300, image(alice, "&zoom=150").image().getWidth());
        assertEquals(200, image(alice, "").image().getWidth());
    }

    @Test
    public void imageServletRefusesBadNumbersAndViewersWithoutPermission() throws Exception {
        assertEquals(400, alice.get("/plugins/servlet/peldenia-image?ssPageId=x&attachment=shot.ss").status);
        assertEquals(400, image(alice, "&zoom=big").status);
        alice.get("/pages/restrict?pageId=" + pageId + "&users=alice");
        assertEquals(403, image(new Site(server).signIn("bob"), "").status);
        assertEquals(403, image(new Site(server), "").status);
        assertEquals(200, image(alice, "").status);
    }

    private String screenshotUrl() throws Exception {
        EditScreenshotAction edit = (EditScreenshotAction) alice.runAction("/edit-screenshot/edit-screenshot.action",
                new DefaultUser("alice"), "attachment", "shot.ss", "sourcePageId", "" + pageId, "ssPageId", "" + pageId);
        return edit.getScreenshotUrl();
    }

    @Test
    public void tokenFromTheEditActionDownloadsTheAttachmentOnce() throws Exception {
        alice.get("/pages/restrict?pageId=" + pageId + "&users=alice");
        String url = screenshotUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/plugins/servlet/peldenia?entityId=" + pageId
                + "&fileName=shot.ss&version=1&secureToken="));

        Site applet = new Site(server);
        Site.Answer first = applet.get(url);
        assertEquals(200, first.status);
        assertEquals("text/xml", first.type);
        assertArrayEquals(Site.ssFile(), first.bytes);
        assertEquals(401, applet.get(url).status);
    }

    @Test
    public void missingOrWrongTokenServesNothing() throws Exception {
        alice.get("/pages/restrict?pageId=" + pageId + "&users=alice");
        String url = screenshotUrl();
        Site applet = new Site(server);
        Site.Answer noToken = applet.get(url.replaceAll("&secureToken=.*", ""));
        assertEquals(200, noToken.status);
        assertEquals(0, noToken.bytes.length);
        String uploadToken = server.getContainer().find(SecureUserTokenManager.class, null)
                .generateToken(new DefaultUser("alice"), SecureUserTokenManager.TokenType.SCREENSHOT);
        assertEquals(401, applet.get(url.replaceAll("secureToken=.*", "secureToken=" + uploadToken)).status);
        // a token user without view permission gets 404, giving nothing away
        String alices = screenshotUrl();
        server.getContainer().find(PageRestrictions.class, null).restrict(pageId, java.util.Set.of("carol"));
        assertEquals(404, applet.get(alices).status);
        assertEquals(400, applet.get(url.replaceAll("entityId=\\d+", "entityId=x")).status);
    }
}
