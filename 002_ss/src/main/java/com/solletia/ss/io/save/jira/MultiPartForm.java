/*
 * Builds a multipart/form-data body in memory: addPart encodes each part's headers and value into
 * one stored byte array, and toByteArray frames the stored parts with boundary lines and the
 * closing delimiter. The boundary is fixed per instance, so getBoundary supplies the Content-Type
 * parameter that matches every body produced.
 */
package com.solletia.ss.io.save.jira;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the parts of a multipart/form-data body in the order they are added.
 */
public class MultiPartForm {
    private static final String CRLF = "\r\n";

    private final String encoding;
    private final List<byte[]> parts = new ArrayList<byte[]>();
    private final String boundary = "----------" + Long.toHexString(new Random().nextLong()) + Long.toHexString(System.currentTimeMillis());

    /**
     * @param encoding the charset of the part headers
     */
    public MultiPartForm(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @param fileName    null for an ordinary field
     * @param contentType null to send none
     */
    public void addPart(String name, @Nullable String fileName, @Nullable String contentType, byte[] value) throws IOException {
        final StringBuilder header = new StringBuilder();
        header.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append('"');
        }
        header.append(CRLF);
        if (contentType != null) {
            header.append("Content-Type: ").append(contentType).append(CRLF);
        }
        // The blank line ends the part headers. The value bytes follow unchanged; only the headers
        // use the constructor's charset.
        header.append(CRLF);

        final ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write(header.toString().getBytes(encoding));
        part.write(value);
        parts.add(part.toByteArray());
    }

    public byte[] toByteArray() throws IOException {
        final byte[] delimiter = ("--" + boundary + CRLF).getBytes("US-ASCII");
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For parts P1 and P2 and boundary B, the body is "--B", CRLF, P1, CRLF, "--B", CRLF, P2,
        // CRLF, "--B--", CRLF. With no parts, only the closing line is written.
        for (byte[] part : parts) {
            body.write(delimiter);
            body.write(part);
            body.write(CRLF.getBytes("US-ASCII"));
        }
        body.write(("--" + boundary + "--" + CRLF).getBytes("US-ASCII"));
        return body.toByteArray();
    }

    public String getBoundary() {
        return boundary;
    }
}
