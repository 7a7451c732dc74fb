// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps attachments, with their data, in the list of the content they belong to.
 */
public class InMemoryAttachmentManager implements AttachmentManager {

    @Override
    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        if (content == null) {
            return null;
        }
        for (Attachment attachment : content.getAttachments()) {
            if (attachment.getFileName().equals(fileName)) {
                return attachment;
            }
        }
        return null;
    }

    @Override
    public InputStream getAttachmentData(Attachment attachment) {
        if (attachment == null || attachment.getData() == null) {
            return null;
        }
        return new ByteArrayInputStream(attachment.getData());
    }

    /**
     * This stub ignores previousVersion and removes older same-name attachments from the content.
     * Confluence instead keeps earlier versions as history.
     */
    @Override
    public synchronized void saveAttachment(Attachment attachment, Attachment previousVersion, InputStream data) throws IOException {
        ContentEntityObject content = attachment.getContent();
        attachment.setData(data.readAllBytes());
        int version = 1;
        for (Attachment other : content.getAttachments()) {
            if (other != attachment && other.getFileName().equals(attachment.getFileName())) {
                version = Math.max(version, other.getVersion() + 1);
                content.removeAttachment(other);
            }
        }
        attachment.setVersion(version);
    }

    @Override
    public List<Attachment> getAttachments(ContentEntityObject content) {
        return content == null ? Collections.emptyList() : new ArrayList<>(content.getAttachments());
    }
}
