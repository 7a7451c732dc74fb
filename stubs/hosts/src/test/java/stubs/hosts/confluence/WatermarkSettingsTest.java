package stubs.hosts.confluence;

import com.peldenia.confluence.config.Config;
import com.solletia.ss.applet.WatermarkStyle;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the watermark settings view and save actions, through the stand-in server. */
public class WatermarkSettingsTest extends Site.WithServer {

    private static final String SAVE = "/admin/peldenia/save-watermark.action";

    private Site admin;

    @Before
    public void signIn() throws Exception {
        admin = new Site(server).signIn("admin");
    }

    private Config config() {
        return server.getContainer().find(Config.class, "config");
    }

    @Test
    public void savedStyleAndTextAreShownByTheView() throws Exception {
        Site.Answer saved = admin.form(SAVE, "watermark-enabled", "true", "watermark-style", "BOTTOM_LEFT",
                "watermark-text", "Draft <1>");
        assertEquals(200, saved.status);
        String html = admin.get("/admin/peldenia/watermark.action").text();
        assertTrue(html, html.contains("name=\"watermark-enabled\" value=\"true\" checked=\"checked\">"));
        assertTrue(html, html.contains("<option value=\"BOTTOM_LEFT\" selected=\"selected\">Bottom left</option>"));
        assertTrue(html, html.contains("name=\"watermark-text\" value=\"Draft &lt;1&gt;\">"));
        // the save action shows the form again with the stored values
        assertEquals(html, saved.text());
    }

    @Test
    public void withoutTheEnabledBoxTheWatermarkIsDisabledAndTheTextStillStored() throws Exception {
        admin.form(SAVE, "watermark-enabled", "true", "watermark-style", "TOP_LEFT", "watermark-text", "old");
        String html = admin.form(SAVE, "watermark-style", "TOP_RIGHT", "watermark-text", "new").text();
        assertEquals(WatermarkStyle.DISABLED, config().getWatermarkStyle());
        assertEquals("new", config().getWatermarkText());
        assertFalse(html, html.contains("checked") || html.contains("selected"));
    }

    @Test
    public void anUnknownOrMissingStyleStoresNothing() throws Exception {
        admin.form(SAVE, "watermark-enabled", "true", "watermark-style", "TO_UPPER_RIGHT", "watermark-text", "kept");
        assertEquals(200, admin.form(SAVE, "watermark-enabled", "true", "watermark-style", "MIDDLE", "watermark-text", "lost").status);
        admin.form(SAVE, "watermark-enabled", "true", "watermark-text", "lost");
        assertEquals(WatermarkStyle.TO_UPPER_RIGHT, config().getWatermarkStyle());
        assertEquals("kept", config().getWatermarkText());
    }
}
