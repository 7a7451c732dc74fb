/*
 * Serves a GET by resolving the page, finding the attachment on it, checking the current user's
 * view permission on that attachment, parsing the rendering options and only then rendering an
 * in-memory PNG. Each failed step ends the request through one plain-text error helper. The status
 * is 400 for an unparsable number, 404 for a missing page or attachment, 403 without permission,
 * and 500 when rendering or writing throws an IOException.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;
import com.solletia.ss.ImageGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a screenshot attachment as a PNG image. The attachment is named
 * by the "attachment" parameter and its page ID is passed in "ssPageId";
 * "width", "height" and "zoom" optionally control the rendering.
 */
public class ImageServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(ImageServlet.class);
    /**
     * Request parameter names; the page ID must parse as a long.
     */
    private static final String PAGE_ID_PARAM = "ssPageId";
    private static final String ATTACHMENT_PARAM = "attachment";
    private static final String WIDTH_PARAM = "width";
    private static final String HEIGHT_PARAM = "height";
    private static final String ZOOM_PARAM = "zoom";
    private final AttachmentManager attachmentManager;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;

    public ImageServlet(AttachmentManager attachmentManager, PageManager pageManager, PermissionManager permissionManager) {
        this.attachmentManager = attachmentManager;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // Declared final outside the try so it is assigned exactly once, yet stays in scope after
        // the catch.
        final ContentEntityObject content;

        try {
             // A missing parameter also raises NumberFormatException and answers 400; an unknown
             // ID gives null content, which answers 404 below.
             content = pageManager.getById(Long.parseLong(req.getParameter(PAGE_ID_PARAM)));
        } catch (NumberFormatException e) {
            userError(resp, e, PAGE_ID_PARAM);
            return;
        }

        String filename = req.getParameter(ATTACHMENT_PARAM);

        // A null page skips the attachment lookup, so an unknown page ID and an unknown filename
        // give the same 404.
        Attachment attachmentObject = content == null ? null :
            attachmentManager.getAttachment(content, filename);
        if (attachmentObject == null) {
            error(resp, HttpServletResponse.SC_NOT_FOUND, "There is no such screenshot", null);
            return;
        }

        User user = AuthenticatedUserThreadLocal.getUser();
        
        // Permission is checked on the attachment itself, after the 404 checks, so a missing
        // screenshot answers 404 even for a user who could not view it.
        if (!permissionManager.hasPermission(user, Permission.VIEW, attachmentObject)) {
            forbidden(resp);
            return;
        }

        ImageGenerator.Options options;
        try {
            options = SsMacroUtils.parseOptions(
                    req.getParameter(WIDTH_PARAM),
                    req.getParameter(HEIGHT_PARAM),
                    req.getParameter(ZOOM_PARAM));
        } catch (NumberFormatException e) {
            userError(resp, e, WIDTH_PARAM+", "+HEIGHT_PARAM+" or "+ZOOM_PARAM);
            return;
        }
        // The data stream is opened only once the request is allowed, and closed on every path.
        InputStream attachmentIn =
            attachmentManager.getAttachmentData(attachmentObject);
        try {
            // The image is rendered fully into memory first so its exact byte count can be set as
            // Content-Length before any output is written.
            ByteArrayOutputStream imgOut = new ByteArrayOutputStream();
            new ImageGenerator().writeImage(attachmentIn, imgOut, options);
            
            resp.setContentType("image/png;charset=binary");
            // No-cache with revalidation keeps browsers from reusing an old rendering after the
            // attachment changes.
            resp.setHeader("Cache-Control", "no-cache, must-revalidate");
            resp.setContentLength(imgOut.size());
            
            final ServletOutputStream out = resp.getOutputStream();
            out.write(imgOut.toByteArray());
        } catch (IOException e) {
            serverError(resp, e);
        } finally {
            IOUtils.closeQuietly(attachmentIn);
        }
    }

    private void forbidden(HttpServletResponse resp) throws IOException {
        error(resp, HttpServletResponse.SC_FORBIDDEN, "Your are not authorized to view the screenshot", null);
    }

    private void serverError(HttpServletResponse resp, Exception e) throws IOException {
        error(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "PeldeNia failed to render the screenshot.", e);
    }

    private void userError(HttpServletResponse resp, Exception e, String invalidParameterName) throws IOException {
        error(resp, HttpServletResponse.SC_BAD_REQUEST,
              "Could not render screenshot due to invalid parameter: " + invalidParameterName, e);
    }
    
    /**
     * Only calls that pass an exception are logged, so 404 and 403 answers leave no log entry
     * while 400 and 500 answers do.
     */
    private void error(HttpServletResponse resp, int status, String message, Exception e)
            throws IOException {
        resp.setContentType("text/plain");
        resp.setStatus(status);
        final PrintWriter writer = resp.getWriter();
        writer.println(message);
        if (e != null) {
            log.warn(message, e);
        }
        // Closing the writer ends the response body.
        writer.close();
    }
}
