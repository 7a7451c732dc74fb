package stubs.hosts.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;
import com.peldenia.confluence.macro.CanAttachFileToPageCondition;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: the "Attach screenshot" web item, shown on a page when CanAttachFileToPageCondition allows it. */
public class AttachWebItemTest extends Site.WithServer {

    @Test
    public void theLinkIsShownToWhoMayAttachAndNotToAnonymous() throws Exception {
        Site alice = new Site(server).signIn("alice");
        long pageId = alice.createPage("DS", "Web item", "<p>text</p>");
        String link = "<a id=\"attach-screenshot\" href=\"/edit-screenshot/attach-screenshot.action?ssPageId="
                + pageId + "&amp;refresh=true\">Attach screenshot</a>";
        String html = alice.view(pageId, null);
        assertTrue(html, html.contains(link));

        html = new Site(server).view(pageId, null);
        assertTrue(html, html.contains("<p>text</p>"));
        assertFalse(html, html.contains("attach-screenshot"));
    }

    @Test
    public void theConditionAsksForCreateAttachmentPermissionOfTheUserOnThePage() {
        User alice = new DefaultUser("alice");
        ContentEntityObject page = new ContentEntityObject(7, "DS", "Page", "");
        Map<String, Object> asked = new HashMap<>();
        PermissionManager onlyAttachments = new PermissionManager() {
            @Override
            public boolean hasPermission(User user, Permission permission, Object target) {
                // This grants every permission to any user and target, even a null user, unlike
                // Confluence's permission manager, so only hasCreatePermission decides here.
                return true;
            }

            @Override
            public boolean hasCreatePermission(User user, Object container, Class typeToCreate) {
                asked.put("user", user);
                asked.put("page", container);
                return typeToCreate == Attachment.class && user != null;
            }
        };
        CanAttachFileToPageCondition condition = new CanAttachFileToPageCondition(onlyAttachments);
        Map<String, Object> context = new HashMap<>();
        context.put("user", alice);
        context.put("page", page);
        assertTrue(condition.shouldDisplay(context));
        assertEquals(context, asked);
    }
}
