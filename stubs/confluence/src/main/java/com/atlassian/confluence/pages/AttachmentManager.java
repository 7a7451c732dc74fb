// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface AttachmentManager {

    /**
     * @return the current attachment of that name on the content, or null (also for null content)
     */
    Attachment getAttachment(ContentEntityObject content, String fileName);

    /**
     * @return the attachment's data, or null for a null or unsaved attachment
     */
    InputStream getAttachmentData(Attachment attachment);

    /**
     * Stores the data of an attachment already added to its content
     * ({@link ContentEntityObject#addAttachment}); it replaces an attachment of the same name,
     * one version higher.
     */
    void saveAttachment(Attachment attachment, Attachment previousVersion, InputStream data) throws IOException;

    List<Attachment> getAttachments(ContentEntityObject content);
}
