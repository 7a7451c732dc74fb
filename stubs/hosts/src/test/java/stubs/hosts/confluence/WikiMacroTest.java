package stubs.hosts.confluence;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the wiki macro {screenshot:file.ss} on a page viewed through the stand-in server (Confluence 3). */
public class WikiMacroTest extends Site.WithServer {

    private Site alice;
    private long pageId;

    @Before
    public void page() throws Exception {
        System.setProperty("confluence.version", "3.5.17");
        alice = new Site(server).signIn("alice");
        pageId = alice.createPage("DS", "Wiki " + System.nanoTime(), "Intro {screenshot:shot.ss|width=100|title=My shot|align=center|border=2}");
    }

    @Test
    public void firstViewGeneratesThePngAndShowsItWithTheEditLink() throws Exception {
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());
        assertEquals(404, alice.get("/download/attachments/" + pageId + "/shot.ss.png").status);

        String html = alice.view(pageId, null);
        assertTrue(html, html.contains("<img src=\"/download/attachments/" + pageId + "/shot.ss.png?version=1&amp;width=100\""));
        assertTrue(html, html.contains("title=\"My shot\"") && html.contains("width=\"100\""));
        assertTrue(html, html.contains("text-align: center;") && html.contains("border: 2px solid black;"));
        assertTrue(html, html.contains("href=\"/edit-screenshot/edit-screenshot.action?attachment=shot.ss&amp;ssPageId=" + pageId));
        BufferedImage png = alice.get("/download/attachments/" + pageId + "/shot.ss.png").image();
        assertEquals(200, png.getWidth());
        assertEquals(180, png.getHeight());
    }

    @Test
    public void missingAttachmentShowsTheAttachBoxToWhoMayAttachAndTheListToOthers() throws Exception {
        alice.attach(pageId, "notes.txt", "text/plain", "x".getBytes());
        String html = alice.view(pageId, null);
        assertTrue(html, html.contains("class=\"peldenia-attach\"") && html.contains("attachment=shot.ss"));

        String anonymous = new Site(server).view(pageId, null);
        assertTrue(anonymous, anonymous.contains("The attachment named shot.ss does not exist. Attachments available for this page: notes.txt"));
        assertFalse(anonymous, anonymous.contains("peldenia-attach"));
    }

    @Test
    public void pdfWordAndEmailOutput() throws Exception {
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());

        String pdf = alice.view(pageId, "pdf");
        String temp = pdf.replaceAll("(?s).*<img src=\"(/download/temp/[^\"]+)\".*", "$1");
        assertEquals(100, alice.get(temp).image().getWidth());
        assertFalse(pdf, pdf.contains("edit-screenshot.action"));

        String word = alice.view(pageId, "word");
        assertTrue(word, word.contains("<span class=\"peldenia-screenshot\">My shot</span>"));
        assertFalse(word, word.contains("<img"));

        String email = alice.view(pageId, "email");
        assertTrue(email, email.contains("src=\"" + server.getBaseUrl() + "/download/attachments/" + pageId + "/shot.ss.png"));
        assertFalse(email, email.contains("edit-screenshot.action"));
    }

    @Test
    public void badSizeOrFileNameIsAnError() throws Exception {
        alice.attach(pageId, "shot.ss", "text/xml", Site.ssFile());
        alice.form("/pages/body", "pageId", "" + pageId, "body", "{screenshot:shot.ss|width=wide} {screenshot:a/b.ss}");
        String html = alice.view(pageId, null);
        assertTrue(html, html.contains("Invalid width, height or zoom value"));
        assertTrue(html, html.contains("Screenshot filename contains invalid characters"));
    }
}
