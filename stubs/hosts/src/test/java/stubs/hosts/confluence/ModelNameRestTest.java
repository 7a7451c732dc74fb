package stubs.hosts.confluence;

import com.peldenia.confluence.macro.SsMacroUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: the REST resource attachment-filenames/model-name-for-url, through the stand-in server. */
public class ModelNameRestTest extends Site.WithServer {

    private static final String URL = "/rest/peldenia/1.0/attachment-filenames/model-name-for-url";


    @Test
    public void theModelNameOfAnImageUrlIsAnsweredAsJson() throws Exception {
        Site.Answer answer = new Site(server).form(URL, "url", "http://wiki/download/attachments/12/my%20shot.png?version=2");
        assertEquals(200, answer.status);
        assertEquals("application/json", answer.type);
        assertEquals("{\"name\":\"my shot.ss\"}", answer.text());
    }

    @Test
    public void aMissingOrMalformedUrlGivesTheDefaultName() throws Exception {
        Site site = new Site(server);
        assertEquals("{\"name\":\"PeldeNia.ss\"}", site.post(URL, "application/x-www-form-urlencoded", new byte[0]).text());
        assertEquals("{\"name\":\"PeldeNia.ss\"}", site.form(URL, "url", "no url").text());
        assertEquals("{\"name\":\"PeldeNia.ss\"}", site.form(URL, "url", "http://wiki/").text());
    }

    @Test
    public void theLastNonBlankPathSegmentIsTakenAndOnlyItsLastExtensionReplaced() throws Exception {
        assertEquals("b.png", SsMacroUtils.getScreenshotNameFromUrl("http://wiki/a/b.png//?x=/c.png#d"));
        assertEquals("a.b.ss", new Site(server).form(URL, "url", "http://wiki/a.b.png").text().split("\"")[3]);
    }
}
