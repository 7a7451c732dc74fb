// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.AttachmentResource;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.Part;

/**
 * The files of an upload: each file part named {@code file_N}, with the text part
 * {@code comment_N} as its comment.
 */
public class AttachmentUploadRequest {

    private static final String FILE_PREFIX = "file_";

    private final MultiPartRequestWrapper request;

    public AttachmentUploadRequest(MultiPartRequestWrapper request) {
        this.request = request;
    }

    public List<AttachmentResource> getResources() {
        List<AttachmentResource> resources = new ArrayList<>();
        try {
            for (Part part : request.getFileParts()) {
                if (part.getName().startsWith(FILE_PREFIX) && !part.getSubmittedFileName().isEmpty()) {
                    String comment = request.getParameter("comment_" + part.getName().substring(FILE_PREFIX.length()));
                    resources.add(new PartResource(part, comment));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ServletException e) {
            throw new IllegalStateException("Not a multipart request", e);
        }
        return resources;
    }

    private static final class PartResource implements AttachmentResource {

        private final Part part;
        private final String comment;

        PartResource(Part part, String comment) {
            this.part = part;
            this.comment = comment;
        }

        @Override
        public String getFilename() {
            return part.getSubmittedFileName();
        }

        @Override
        public String getContentType() {
            return part.getContentType();
        }

        @Override
        public long getContentLength() {
            return part.getSize();
        }

        @Override
        public String getComment() {
            return comment;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return part.getInputStream();
        }
    }
}
