/*
 * Streams an attachment's bytes to a caller identified by a secure token passed as a request
 * parameter, not by the session. doGet hands off to serveFile, which asks getStreamForDownload for
 * an input stream. That method resolves the token to a user, then resolves the entityId and
 * fileName parameters to an attachment after checking that the content exists, is not deleted and
 * can be viewed by that user. Any failure before the body is written is sent as an HTTP status and
 * reported back as a null stream, so serveFile only copies bytes when a stream is returned.
 */
package com.peldenia.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.importexport.resource.DownloadResourceNotFoundException;
import com.atlassian.confluence.importexport.resource.UnauthorizedDownloadResourceException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.user.User;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class SecureTokenAwareAttachmentDownload  extends HttpServlet {
    private final SecureUserTokenManager secureUserTokenManager;
    private final AttachmentManager attachmentManager;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;

    public SecureTokenAwareAttachmentDownload(SecureUserTokenManager secureUserTokenManager,
            AttachmentManager attachmentManager,
            PageManager pageManager,
            PermissionManager permissionManager
    ) {
        this.secureUserTokenManager = secureUserTokenManager;
        this.attachmentManager = attachmentManager;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // serveFile raises DownloadException only to wrap an IOException; if part of the body has
        // already gone out, the response is committed and no error status can be sent any more, so
        // the error is dropped.
        try {
            serveFile(req, resp);
        } catch (DownloadException e) {
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while serving file");
            }
        }
    }

    /**
    * Looks up an attachment of the given content:
    * <ol>
    *   <li>Obtain the corresponding 'owner' content. Check first if the requested content exists and won't allow viewing it when not.</li>
    *   <li>Check the viewing permission for the content and won't allow viewing it if there is none.</li>
    *   <li>Obtain the corresponding attachment. If there's none, return a not found error.</li>
    * </ol>
    *
    * @throws DownloadResourceNotFoundException  If entity/attachment does not exist
     * @throws UnauthorizedDownloadResourceException If operation isn't permitted by user
    */
    protected Attachment getAttachment(@Nullable User user, final int entityId, final String fileName) throws DownloadResourceNotFoundException, UnauthorizedDownloadResourceException {
        // A null entity and an entity whose status is "deleted" both fall through to the not-found
        // exception below, so a deleted page is answered exactly like one that never existed.
        ContentEntityObject entity = pageManager.getById(entityId);

        if( entity != null && !entity.getContentStatus().equals("deleted") ) {

            // The permission check runs before the attachment lookup, so a user without view
            // rights is refused even when the named file does not exist on the page.
            if (!permissionManager.hasPermission(user, Permission.VIEW, entity)) {
                throw new UnauthorizedDownloadResourceException("User is unauthorised to download attachment");
            }

            Attachment attachment = attachmentManager.getAttachment(entity, fileName);

            if (attachment != null) {
                return attachment;
            }

        }

        // Not found either if the requested content doesn't exist, or there is no attachment with the given fileName in the content
        throw new DownloadResourceNotFoundException();
    }

    /**
     * Get an attachment based on the entity id and file name request parameters
     */
    private Attachment getAttachment(@Nullable final User user, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, UnauthorizedDownloadResourceException, DownloadResourceNotFoundException {
        // Both parameters are required; a missing one gets a 400 and a null return, which the
        // caller reads as "response already sent".
        final String fileName = httpServletRequest.getParameter("fileName");
        final String entityIdParameter = httpServletRequest.getParameter("entityId");

        if (fileName == null || entityIdParameter == null)
        {
            httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }

        // A null result from the conversion is treated like a missing parameter and also answered
        // with 400.
        final Integer entityId = GeneralUtil.convertToInteger(entityIdParameter);

        if (entityId == null)
        {
            httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }

        return getAttachment(user, entityId, fileName);
    }

    @Nullable
    public InputStream getStreamForDownload(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
        // With no token or an empty one, null is returned without setting a status or writing a
        // body.
        String token = httpServletRequest.getParameter("secureToken");

        if (StringUtils.isNotEmpty(token))
        {
            // The resolved user can be null (the catch below branches on that), and it is passed
            // as-is to the view permission check.
            User remoteUser = secureUserTokenManager.useToken(token, SecureUserTokenManager.TokenType.SCREENSHOT_DOWNLOAD);
            try
            {
                final Attachment attachment = getAttachment(remoteUser, httpServletRequest, httpServletResponse);
                if (attachment == null) {
                    // the error response has already been sent
                    return null;
                }
                // An attachment record whose data stream is missing gets a 404 rather than an
                // empty body.
                InputStream is = attachmentManager.getAttachmentData(attachment);
                if (is == null) {
                    httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return null;
                }

                // Headers are set here, before the stream is returned, because serveFile writes
                // the body next and headers set after the response is committed would have no
                // effect.
                setHeadersForAttachment(attachment.getFileName(), attachment.getFileSize(), attachment.getContentType(), httpServletRequest, httpServletResponse);
                return is;
            }
            catch (UnauthorizedDownloadResourceException e)
            {
                // If we have a logged in user, we do not want to give away any information about
                // what they are looking for.

                if (remoteUser == null)
                    httpServletResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                else
                    httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            catch (DownloadResourceNotFoundException e)
            {
                // Not found covers a missing entity, a deleted entity and a missing attachment
                // alike.
                httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
        }

        return null;
    }

    /**
     * Only the content type and length are written here; as a protected method, a subclass can
     * override it to add further headers.
     */
    protected void setHeadersForAttachment(String name, long contentLength, String contentType, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        httpServletResponse.setContentType(contentType);

        httpServletResponse.setHeader("Content-Length", Long.toString(contentLength));
    }

    /**
     * Declared final, so subclasses can change how the stream is found but not this sequence of
     * lookup, copy, flush and close.
     */
    public final void serveFile(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws DownloadException {
        InputStream is;
        try
        {
            is = getStreamForDownload(httpServletRequest, httpServletResponse);
        }
        catch (IOException e)
        {
            throw new DownloadException(e);
        }
        // A null stream means a status has already been sent or there was no token, so there is
        // nothing to copy.
        if (is == null)
            return;
        try
        {
            // The copy is followed by a flush so buffered bytes reach the client; the output
            // stream is left to the container and not closed here.
            final ServletOutputStream out = httpServletResponse.getOutputStream();
            IOUtils.copy(is, out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new DownloadException(e);
        } finally
        {
            // The input stream is closed whether the copy succeeded or failed, and any error
            // during closing is ignored.
            IOUtils.closeQuietly(is);
        }
    }
}
