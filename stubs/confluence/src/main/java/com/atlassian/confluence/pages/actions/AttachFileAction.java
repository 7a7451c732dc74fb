// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores the files of a multipart upload ({@link AttachmentUploadRequest}) on the content
 * {@code contentId}. The host injects the managers, calls {@link #setServletRequest} with a
 * {@link MultiPartRequestWrapper} and the parameter setters, then {@link #validate()} and
 * {@link #execute()} (a subclass may validate inside its own execute), and answers with the JSON
 * of {@link #getBean()}.
 */
public class AttachFileAction extends ConfluenceActionSupport {

    private PageManager pageManager;
    private AttachmentManager attachmentManager;
    private HttpServletRequest servletRequest;
    private long contentId;
    private final List<Attachment> attachmentsAdded = new ArrayList<>();

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setServletRequest(HttpServletRequest request) {
        this.servletRequest = request;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    /**
     * The content exists, the user may attach files to it, and the request holds a file.
     */
    @Override
    public void validate() {
        ContentEntityObject content = pageManager.getById(contentId);
        if (content == null) {
            addActionError("There is no content with id " + contentId + ".");
        } else if (!permissionManager.hasCreatePermission(getRemoteUser(), content, Attachment.class)) {
            addActionError("You may not attach files to " + content + ".");
        }
        if (!(servletRequest instanceof MultiPartRequestWrapper)) {
            addActionError("The request is not a file upload.");
        } else if (new AttachmentUploadRequest((MultiPartRequestWrapper) servletRequest).getResources().isEmpty()) {
            addActionError("No file was uploaded.");
        }
    }

    @Override
    public String execute() {
        ContentEntityObject content = pageManager.getById(contentId);
        try {
            for (AttachmentResource resource : new AttachmentUploadRequest((MultiPartRequestWrapper) servletRequest).getResources()) {
                Attachment attachment = new Attachment(resource.getFilename(), resource.getContentType(), resource.getContentLength(), resource.getComment());
                content.addAttachment(attachment);
                try (InputStream in = resource.getInputStream()) {
                    attachmentManager.saveAttachment(attachment, null, in);
                }
                attachmentsAdded.add(attachment);
            }
        } catch (IOException e) {
            addActionError("The upload could not be stored: " + e.getMessage());
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * A map whose "attachmentsAdded" lists each stored file (file name, content type, size,
     * comment, version, download path).
     */
    public Object getBean() {
        List<Map<String, Object>> added = new ArrayList<>();
        for (Attachment attachment : attachmentsAdded) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("fileName", attachment.getFileName());
            item.put("contentType", attachment.getContentType());
            item.put("fileSize", attachment.getFileSize());
            item.put("comment", attachment.getComment());
            item.put("version", attachment.getVersion());
            item.put("downloadPath", attachment.getDownloadPath());
            added.add(item);
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("attachmentsAdded", added);
        return bean;
    }
}
