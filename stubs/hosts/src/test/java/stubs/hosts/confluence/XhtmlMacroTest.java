package stubs.hosts.confluence;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the storage-format macro, its editor placeholder, and the default-parameter migration (Confluence 4+). */
public class XhtmlMacroTest extends Site.WithServer {

    private static final String ICONS = "/download/resources/com.solletia.ss.peldenia-confluence-plugin:edit-screenshot/icons/";
    private Site alice;

    @Before
    public void signIn() throws Exception {
        alice = new Site(server).signIn("alice");
    }

    private long page(String body) throws Exception {
        long id = alice.createPage("DS", "Xhtml " + System.nanoTime(), body);
        alice.attach(id, "shot.ss", "text/xml", Site.ssFile());
        return id;
    }

    private String placeholder(String parameters) throws Exception {
        long id = page("<ac:macro ac:name=\"screenshot\">" + parameters + "</ac:macro>");
        return alice.get("/pages/editpage.action?pageId=" + id).text().replaceAll("(?s).*(<img [^>]*>).*", "$1");
    }

    @Test
    public void defaultParameterMacroIsShownMigratedAndHasItsPlaceholder() throws Exception {
        String macro = "<ac:macro ac:name=\"screenshot\"><ac:default-parameter>shot.ss</ac:default-parameter></ac:macro>";
        long id = page("<p>a</p>" + macro);

        String html = alice.view(id, null);
        assertTrue(html, html.contains("<img src=\"/download/attachments/" + id + "/shot.ss.png?version=1\""));
        assertEquals("<p>a</p>" + Site.macro("shot.ss"), alice.get("/pages/viewpagesrc.action?pageId=" + id).text().trim());
        String editor = alice.get("/pages/editpage.action?pageId=" + id).text();
        assertTrue(editor, editor.contains("src=\"/download/attachments/" + id + "/shot.ss.png?version=1\""));
    }

    @Test
    public void migrationRunsOncePerPage() throws Exception {
        String macro = "<ac:macro ac:name=\"screenshot\"><ac:default-parameter>shot.ss</ac:default-parameter></ac:macro>";
        long id = page(macro);
        alice.view(id, null);
        alice.form("/pages/body", "pageId", "" + id, "body", macro);
        alice.view(id, null);
        assertEquals(macro, alice.get("/pages/viewpagesrc.action?pageId=" + id).text().trim());
    }

    @Test
    public void placeholderSizeFollowsZoomWidthAndHeight() throws Exception {
        String file = "<ac:parameter ac:name=\"file\">shot.ss</ac:parameter>";
        // the PNG is 200x180
        assertTrue(placeholder(file + "<ac:parameter ac:name=\"zoom\">50</ac:parameter>").endsWith("width=\"100\" height=\"90\">"));
        assertTrue(placeholder(file + "<ac:parameter ac:name=\"width\">50</ac:parameter>").endsWith("width=\"50\" height=\"45\">"));
        assertTrue(placeholder(file + "<ac:parameter ac:name=\"height\">90</ac:parameter>").endsWith("width=\"100\" height=\"90\">"));
        assertTrue(placeholder(file + "<ac:parameter ac:name=\"width\">30</ac:parameter><ac:parameter ac:name=\"height\">20</ac:parameter>")
                .endsWith("width=\"30\" height=\"20\">"));
        // a bad number gives the PNG's own size; no size parameter gives none
        assertTrue(placeholder(file + "<ac:parameter ac:name=\"zoom\">x</ac:parameter>").endsWith("width=\"200\" height=\"180\">"));
        assertTrue(placeholder(file).endsWith("shot.ss.png?version=1\">"));
    }

    @Test
    public void placeholderIconsWithoutFileOrAttachment() throws Exception {
        assertTrue(placeholder("").contains(ICONS + "placeholder-without-filename.png"));
        String missing = placeholder("<ac:parameter ac:name=\"file\">none.ss</ac:parameter>");
        assertTrue(missing, missing.contains(ICONS + "placeholder-with-filename.png"));
        Site.Answer icon = alice.get(ICONS + "placeholder-with-filename.png");
        assertEquals(200, icon.status);
        assertEquals("image/png", icon.type);
    }

    @Test
    public void renderedThroughRendercontentItIsAPreviewWhoseLinksDoNotRefreshThePage() throws Exception {
        long id = page(Site.macro("shot.ss") + Site.macro("none.ss"));
        String display = alice.view(id, null);
        assertTrue(display, display.contains("sourcePageId=" + id + "&amp;refresh=true\">Edit screenshot")
                && display.contains("sourcePageId=" + id + "&amp;refresh=true\">Attach screenshot"));
        String preview = alice.get("/rendercontent.action?pageId=" + id + "&outputType=preview").text();
        assertTrue(preview, preview.contains("sourcePageId=" + id + "\">Edit screenshot")
                && preview.contains("sourcePageId=" + id + "\">Attach screenshot"));
    }
}
