package stubs.hosts.confluence;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.peldenia.confluence.config.Config;
import com.peldenia.confluence.config.UpmLicenseChecker;

import java.net.URI;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: the licence check stays in force; the stand-in's licence storage holds no licence. */
public class LicenceCheckTest extends Site.WithServer {

    private static final String MESSAGE = "<p class=\"peldenia-license\">There is no valid licence for the screenshot editor.";

    @Test
    public void withoutALicenceTheEditorViewsShowTheMessageAndTheManagementLinkInsteadOfTheApplet() throws Exception {
        assertFalse(server.getContainer().find(Config.class, "config").isValidLicense());
        Site alice = new Site(server).signIn("alice");
        long pageId = alice.createPage("DS", "Licence", "");
        String manage = "<a href=\"" + server.getBaseUrl() + "/plugins/servlet/upm\">Manage the licence</a>";
        for (String path : new String[] {
                "/edit-screenshot/attach-screenshot.action?ssPageId=" + pageId,
                "/edit-screenshot/edit-screenshot.action?ssPageId=" + pageId + "&sourcePageId=" + pageId + "&attachment=a.ss"}) {
            Site.Answer answer = alice.get(path);
            assertEquals(200, answer.status);
            String html = answer.text();
            assertTrue(html, html.contains(MESSAGE) && html.contains(manage));
            assertFalse(html, html.contains("<applet") || html.contains("secureToken"));
        }
    }

    @Test
    public void anUnreachableLicenceStorageCountsAsNoLicence() {
        UpmLicenseChecker checker = new UpmLicenseChecker(new ThirdPartyPluginLicenseStorageManager() {
            @Override
            public Option<PluginLicense> getLicense() {
                throw new PluginLicenseStoragePluginUnresolvedException("unresolved");
            }

            @Override
            public boolean isUpmLicensingAware() {
                return true;
            }

            @Override
            public URI getPluginManagementUri() {
                throw new PluginLicenseStoragePluginUnresolvedException("unresolved");
            }
        });
        assertFalse(checker.isLicenseValid());
        assertEquals("#", checker.getUpmLicenseUrl());
    }
}
