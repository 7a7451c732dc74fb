package com.solletia.ss.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.jetbrains.annotations.Nullable;

/**
 * Static stream and connection helpers.
 */
public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Sends the servlet session cookie, so the request runs as the logged-in user; a null id
     * sends none.
     */
    public static void addSessionCookie(URLConnection connection, @Nullable String sessionId) {
        if (sessionId != null) {
            // setRequestProperty replaces any Cookie header set earlier on this connection.
            connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
        }
    }

    /**
     * Closes the stream or reader, if any, ignoring a failure to close.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // A failure to close is dropped, so a call from a finally block cannot replace an
            // exception already thrown.
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        // Only -1 ends the loop. A read of zero bytes just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
