/*
 * Renders both templates with VelocityUtils from hand-filled contexts and checks the HTML by
 * substring. Values holding '&', quotes and angle brackets must come out escaped, and the edit
 * link must vanish when hideEditLink is true. The attach link must be built from urlPrefix,
 * filename and the page id.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import org.apache.velocity.VelocityContext;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The two macro templates, with the variables PeldeNiaMacro puts in on Confluence 4 and later (unescaped). */
public class MacroTemplatesTest {

    /**
     * Every string holds a character that HTML escaping changes, so any unescaped output shows in
     * the assertions; only hideEditLink varies between calls.
     */
    private static VelocityContext screenshot(boolean hideEditLink) {
        final VelocityContext c = new VelocityContext();
        c.put("imageUrl", "/download/attachments/7/a&b.ss.png?version=1");
        c.put("thumbnailUrl", "/download/attachments/7/a&b.ss.png?version=1&width=200");
        c.put("width", 200);
        c.put("imgTitle", "say \"<hi>\"");
        c.put("imgAlt", "say \"<hi>\"");
        c.put("align", "null");
        c.put("borderCss", "0px solid black");
        c.put("editable", true);
        c.put("hideEditLink", hideEditLink);
        c.put("editUrl", "http://wiki/edit-screenshot/edit-screenshot.action?attachment=a&b.ss&ssPageId=7&sourcePageId=7");
        c.put("editMessage", "Edit screenshot");
        c.put("confluence3", false);
        return c;
    }

    @Test
    public void screenshotShowsEscapedImageAndEditLinkUnlessHidden() {
        final String html = VelocityUtils.getRenderedTemplate("com/peldenia/confluence/macro/macro.vm", screenshot(false));
        // The image source is the thumbnail URL, with each '&' turned into &amp;. The rendered
        // HTML is the failure message.
        assertTrue(html, html.contains("src=\"/download/attachments/7/a&amp;b.ss.png?version=1&amp;width=200\""));
        assertTrue(html, html.contains("title=\"say &quot;&lt;hi&gt;&quot;\""));
        assertTrue(html, html.contains("width=\"200\""));
        assertTrue(html, html.contains("href=\"http://wiki/edit-screenshot/edit-screenshot.action?attachment=a&amp;b.ss&amp;ssPageId=7&amp;sourcePageId=7\">Edit screenshot</a>"));
        // No raw "<hi>" anywhere means neither the title nor the alt text was printed unescaped.
        assertFalse(html, html.contains("<hi>"));

        final String hidden = VelocityUtils.getRenderedTemplate("com/peldenia/confluence/macro/macro.vm", screenshot(true));
        assertFalse(hidden, hidden.contains("edit-screenshot.action"));
    }

    @Test
    public void attachBoxLinksToTheEditorForThatFileOnThePage() {
        final VelocityContext c = new VelocityContext();
        c.put("ssPageId", 7L);
        c.put("filename", "<new>.ss");
        c.put("attachMessage", "Attach screenshot");
        c.put("refresh", true);
        c.put("urlPrefix", "http://wiki");
        final String html = VelocityUtils.getRenderedTemplate("com/peldenia/confluence/macro/insert-macro.vm", c);
        // The expected href traces the context: urlPrefix plus the editor path, then "<new>.ss"
        // escaped to &lt;new&gt;.ss, the page id 7 as both ssPageId and sourcePageId, and finally
        // refresh=true.
        assertTrue(html, html.contains("href=\"http://wiki/edit-screenshot/edit-screenshot.action?attachment=&lt;new&gt;.ss&amp;ssPageId=7&amp;sourcePageId=7&amp;refresh=true\">Attach screenshot</a>"));
    }
}
