package com.solletia.ss.io.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solletia.ss.io.save.confluence.MultiPartFormOutputStream;
import com.solletia.ss.io.save.jira.MultiPartForm;
import com.solletia.ss.util.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.Part;

import org.eclipse.jetty.http.MultiPartFormInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both upload bodies (JIRA's MultiPartForm, Confluence's MultiPartFormOutputStream) are read back
 * by Jetty's multipart parser.
 */
public class MultiPartBodyTest {
    // Holds CRLF and "--" so a careless framing would split the file.
    private static final byte[] FILE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', '-', '-', 0, (byte) 0xff, '\r', '\n'};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jiraFormKeepsFieldsFilePartsAndOrder() throws Exception {
        MultiPartForm form = new MultiPartForm("UTF-8");
        // A null file name and content type make this a plain field.
        form.addPart("secureToken", null, null, "tok".getBytes("UTF-8"));
        form.addPart("ss-filename", "shot.png", "image/png", FILE);
        // A non-ASCII value, sent as UTF-8 bytes.
        form.addPart("comment", null, null, "Zażółć".getBytes("UTF-8"));
        byte[] body = form.toByteArray();

        // The parser only finds the parts when the form's own boundary is given.
        List<Part> parts = parse(body, "multipart/form-data; boundary=" + form.getBoundary());
        assertEquals(3, parts.size());
        // The parts come back in the order they were added.
        assertField(parts.get(0), "secureToken", "tok");
        assertFile(parts.get(1), "ss-filename", "shot.png", "image/png", FILE);
        assertField(parts.get(2), "comment", "Zażółć");
    }

    @Test
    public void confluenceStreamKeepsFieldsFilePartsAndNonAsciiNames() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String boundary = MultiPartFormOutputStream.createBoundary();
        MultiPartFormOutputStream multipart = new MultiPartFormOutputStream(out, boundary);
        // A null value is read back as an empty string.
        multipart.writeField("contentId", (String) null);
        multipart.writeField("isNew", true);
        multipart.writeField("originalFilename", "Zrzut ekranu ąę.ss");
        multipart.writeFile("file_0", "image/png", "Zrzut ekranu ąę.ss.png", new ByteArrayInputStream(FILE));
        // The bytes are taken only after close, so whatever close writes is included.
        multipart.close();

        List<Part> parts = parse(out.toByteArray(), MultiPartFormOutputStream.getContentType(boundary));
        assertEquals(4, parts.size());
        // The null contentId arrives as an empty field.
        assertField(parts.get(0), "contentId", "");
        assertField(parts.get(1), "isNew", "true");
        assertField(parts.get(2), "originalFilename", "Zrzut ekranu ąę.ss");
        // The non-ASCII file name must survive the part header.
        assertFile(parts.get(3), "file_0", "Zrzut ekranu ąę.ss.png", "image/png", FILE);
    }

    private List<Part> parse(byte[] body, String contentType) throws Exception {
        File dir = tmp.getRoot();
        // A limit of -1 means no size limit. Parts under 1 MiB stay in memory, and larger ones go
        // to the temporary folder.
        MultiPartFormInputStream parser = new MultiPartFormInputStream(new ByteArrayInputStream(body), contentType,
                new MultipartConfigElement(dir.getPath(), -1, -1, 1 << 20), dir);
        Collection<Part> parts = parser.getParts();
        // Copied into a list for indexed access in parse order.
        return new ArrayList<Part>(parts);
    }

    private static void assertField(Part part, String name, String value) throws Exception {
        assertEquals(name, part.getName());
        // A plain field carries no submitted file name.
        assertNull(part.getSubmittedFileName());
        assertEquals(value, new String(read(part), "UTF-8"));
    }

    private static void assertFile(Part part, String name, String fileName, String type, byte[] data) throws Exception {
        assertEquals(name, part.getName());
        assertEquals(fileName, part.getSubmittedFileName());
        assertEquals(type, part.getContentType());
        assertArrayEquals(data, read(part));
    }

    private static byte[] read(Part part) throws Exception {
        InputStream in = part.getInputStream();
        try {
            return IoUtil.toByteArray(in);
        } finally {
            // Closed here, because toByteArray leaves the stream open.
            in.close();
        }
    }
}
