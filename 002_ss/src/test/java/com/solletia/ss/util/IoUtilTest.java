/*
 * Checks that IoUtil.addSessionCookie sets a JSESSIONID Cookie header when given an id, and sets
 * no header when given null.
 */
package com.solletia.ss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;

public class IoUtilTest {

    @Test
    public void sessionCookieIsSentAsJsessionidAndNullSendsNone() throws Exception {
        // openConnection does not connect, so nothing needs to listen on port 1.
        URLConnection withId = new URL("http://localhost:1/upload").openConnection();
        IoUtil.addSessionCookie(withId, "ABC123");
        assertEquals("JSESSIONID=ABC123", withId.getRequestProperty("Cookie"));

        URLConnection withoutId = new URL("http://localhost:1/upload").openConnection();
        IoUtil.addSessionCookie(withoutId, null);
        assertNull(withoutId.getRequestProperty("Cookie"));
    }
}
