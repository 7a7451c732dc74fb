// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.renderer.PageContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page (or, through {@link com.atlassian.confluence.pages.Comment}, a comment): id, title,
 * space key, body and attachments. Equal by id. {@link #getContent()} and
 * {@link #setContent(String)} are the body as well (the Confluence 3 names).
 */
public class ContentEntityObject {

    public static final String CURRENT = "current";

    private long id;
    private String title;
    private String spaceKey;
    private String body = "";
    private final List<Attachment> attachments = new CopyOnWriteArrayList<>();

    public ContentEntityObject(long id, String spaceKey, String title, String body) {
        this.id = id;
        this.spaceKey = spaceKey;
        this.title = title;
        this.body = body;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getBodyAsString() {
        return body;
    }

    public void setBodyAsString(String body) {
        this.body = body;
    }

    public String getContent() {
        return getBodyAsString();
    }

    public void setContent(String content) {
        setBodyAsString(content);
    }

    /**
     * Always {@link #CURRENT}: the stand-in deletes no content.
     */
    public String getContentStatus() {
        return CURRENT;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Links the attachment to this content; {@link com.atlassian.confluence.pages.AttachmentManager#saveAttachment}
     * stores its data.
     */
    public void addAttachment(Attachment attachment) {
        attachment.setContent(this);
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
    }

    public void removeAttachment(Attachment attachment) {
        attachments.remove(attachment);
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentEntityObject && id == ((ContentEntityObject) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", spaceKey=" + getSpaceKey() + ", title=" + title + "}";
    }
}
