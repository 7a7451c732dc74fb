// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A file attached to a page or comment. Its data and version are set when
 * {@link AttachmentManager#saveAttachment} stores it.
 */
public class Attachment {

    private final String fileName;
    private final String contentType;
    private long fileSize;
    private final String comment;
    private ContentEntityObject content;
    private int version = 1;
    private byte[] data;

    public Attachment(String fileName, String contentType, long fileSize, String comment) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.fileSize = fileSize;
        this.comment = comment;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getComment() {
        return comment;
    }

    public ContentEntityObject getContent() {
        return content;
    }

    public void setContent(ContentEntityObject content) {
        this.content = content;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The stored bytes, or null before the attachment is saved.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the stored bytes and the file size with them.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.fileSize = data.length;
    }

    public InputStream getContentsAsStream() throws IOException {
        if (data == null) {
            throw new IOException("Attachment " + fileName + " has no stored data");
        }
        return new ByteArrayInputStream(data);
    }

    /**
     * {@code /download/attachments/<content id>/<file name>?version=<n>}, the file name URL-encoded
     * (a space as %20), relative to the context path.
     */
    public String getDownloadPath() {
        String encodedName = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        return "/download/attachments/" + (content != null ? content.getId() : 0) + "/" + encodedName + "?version=" + version;
    }

    @Override
    public String toString() {
        return "Attachment{" + fileName + " v" + version + " on " + content + "}";
    }
}
