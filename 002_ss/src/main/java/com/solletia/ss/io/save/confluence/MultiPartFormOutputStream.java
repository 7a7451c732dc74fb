package com.solletia.ss.io.save.confluence;

import com.solletia.ss.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data body straight to a stream, field by field; close() ends it.
 * Names, values and file names are written as UTF-8.
 */
public class MultiPartFormOutputStream {
    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";

    private final OutputStream out;
    private final String boundary;

    public MultiPartFormOutputStream(OutputStream os, String boundary) {
        this.out = os;
        this.boundary = boundary;
    }

    public static String createBoundary() {
        // Twenty dashes, then the time and the bits of a random double, both in hex. For example,
        // a time of 1000 ms gives "3e8". The delimiter line adds "--" in front.
        return "--------------------" + Long.toString(System.currentTimeMillis(), 16)
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    /**
     * An unconnected POST connection with output enabled and caching off; request headers can
     * still be set on it.
     */
    public static URLConnection createConnection(URL url) throws IOException {
        final URLConnection connection = url.openConnection();
        // Only HTTP connections take a request method; other URL schemes keep their default.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod("POST");
        }
        // Output must be enabled before the connection is made, or writing to it fails.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, boolean value) throws IOException {
        writeField(name, String.valueOf(value));
    }

    /**
     * A null value is sent as an empty one.
     */
    public void writeField(String name, String value) throws IOException {
        // Each part is a delimiter line, the header, a blank line, the value and a CRLF. The next
        // part's delimiter follows directly.
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + CRLF
                + (value != null ? value : "") + CRLF);
        out.flush();
    }

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public void writeFile(String name, String mimeType, String fileName, InputStream is) throws IOException {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + mimeType + CRLF
                + CRLF);
        // The whole file is read into memory before any of it is written.
        out.write(IoUtil.toByteArray(is));
        write(CRLF);
        out.flush();
    }

    /**
     * Writes the closing boundary and closes the underlying stream.
     */
    public void close() throws IOException {
        // The closing delimiter carries a trailing "--" and must follow the last part. Nothing can
        // be written after this.
        write("--" + boundary + "--" + CRLF);
        out.flush();
        out.close();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }
}
