/*
 * Stand-in: part of the runnable stand-in Confluence server. The host's own pages: sign-in, page
 * creation, page display with the plug-in's macros and web items, downloads, web resources, and
 * the plug-in's xwork actions.
 */
package stubs.hosts.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.importexport.resource.TemporaryDownloadResourceManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.xwork.ActionContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.codehaus.jackson.map.ObjectMapper;

/** Everything the stand-in server answers that is not a plug-in servlet or REST resource. */
public class HostServlet extends HttpServlet {

    private final ConfluenceServer server;
    private final PageRenderer renderer;
    private final VelocityEngine linkEngine = new VelocityEngine();

    public HostServlet(ConfluenceServer server) throws Exception {
        this.server = server;
        this.renderer = new PageRenderer(server);
        linkEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        linkEngine.init();
    }

    private PageManager pageManager() {
        return server.container.find(PageManager.class, "pageManager");
    }

    private AttachmentManager attachmentManager() {
        return server.container.find(AttachmentManager.class, "attachmentManager");
    }

    private PermissionManager permissionManager() {
        return server.container.find(PermissionManager.class, "permissionManager");
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getRequestURI().substring(req.getContextPath().length());
        try {
            if (path.equals("/login")) {
                login(req, resp);
            } else if (path.equals("/pages/create")) {
                createPage(req, resp);
            } else if (path.equals("/pages/body")) {
                setBody(req, resp);
            } else if (path.equals("/pages/restrict")) {
                restrict(req, resp);
            } else if (path.equals("/pages/viewpagesrc.action")) {
                ContentEntityObject page = pageManager().getById(parseId(req.getParameter("pageId")));
                if (page == null || !permissionManager().hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, page)) {
                    text(resp, 404, "Page not found.");
                } else {
                    text(resp, 200, page.getBodyAsString());
                }
            } else if (path.equals("/pages/attach")) {
                attach(req, resp);
            } else if (path.equals("/pages/viewpage.action") || path.equals("/rendercontent.action")) {
                viewPage(req, resp, pageManager().getById(parseId(req.getParameter("pageId"))));
            } else if (path.startsWith("/display/")) {
                String[] parts = path.substring("/display/".length()).split("/", 2);
                viewPage(req, resp, parts.length < 2 ? null
                        : pageManager().getPage(decode(parts[0]), decode(parts[1]).replace('+', ' ')));
            } else if (path.equals("/pages/editpage.action")) {
                editPage(req, resp, pageManager().getById(parseId(req.getParameter("pageId"))));
            } else if (path.startsWith("/download/attachments/")) {
                downloadAttachment(path, resp);
            } else if (path.startsWith(TemporaryDownloadResourceManager.SERVED_PATH + "/")) {
                File file = server.container.find(TemporaryDownloadResourceManager.class, null).getFile(path);
                if (file == null) {
                    text(resp, 404, "No such resource.");
                } else {
                    // Every temporary download resource is sent as image/png here, whatever the
                    // file holds, while Confluence sends each resource with its own content type.
                    send(resp, "image/png", Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/download/resources/")) {
                webResource(path.substring("/download/resources/".length()), resp);
            } else if (path.equals("/plugins/servlet/upm")) {
                // the plug-in manager's licence page, where the plug-in's licence link leads
                text(resp, 200, "Plug-in licences: " + server.descriptor.key + " has no licence, and none can be entered here.");
            } else if (server.actions.containsKey(path)) {
                new ActionRunner(server, server.actions.get(path)).run(req, resp);
            } else {
                text(resp, 404, "Not found: " + path);
            }
        } catch (Exception e) {
            if (!resp.isCommitted()) {
                text(resp, 500, e.toString());
            }
            log("Failure on " + path, e);
        }
    }

    /** A plain sign-in: puts the named user into the session, no password asked. */
    private void login(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String name = req.getParameter("os_username");
        if (name == null || name.isEmpty()) {
            text(resp, 400, "Give os_username.");
            return;
        }
        req.getSession(true).setAttribute(RequestStateFilter.SESSION_USER, new DefaultUser(name));
        text(resp, 200, "Signed in as " + name + ".");
    }

    /** Creates a page from spaceKey, title and body (storage format, or wiki markup on version 3); answers its id. */
    private void createPage(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String spaceKey = req.getParameter("spaceKey");
        String title = req.getParameter("title");
        if (spaceKey == null || title == null) {
            text(resp, 400, "Give spaceKey and title.");
            return;
        }
        String body = req.getParameter("body");
        ContentEntityObject page = new ContentEntityObject(0, spaceKey, title, body != null ? body : "");
        pageManager().saveContentEntity(page, new DefaultSaveContext());
        text(resp, 200, page.getIdAsString());
    }

    /** Sets the body of page pageId. */
    private void setBody(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ContentEntityObject page = pageManager().getById(parseId(req.getParameter("pageId")));
        if (page == null) {
            text(resp, 404, "No such page.");
            return;
        }
        page.setBodyAsString(req.getParameter("body") != null ? req.getParameter("body") : "");
        pageManager().saveContentEntity(page, new DefaultSaveContext());
        text(resp, 200, page.getIdAsString());
    }

    /** Restricts page pageId to the comma-separated users, or lifts the restriction when none is given. */
    private void restrict(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ContentEntityObject page = pageManager().getById(parseId(req.getParameter("pageId")));
        if (page == null || !permissionManager().hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.EDIT, page)) {
            text(resp, 404, "Page not found.");
            return;
        }
        String users = req.getParameter("users") != null ? req.getParameter("users") : "";
        server.container.find(PageRestrictions.class, "permissionManager").restrict(page.getId(),
                new java.util.HashSet<>(java.util.Arrays.asList(users.isEmpty() ? new String[0] : users.split(","))));
        text(resp, 200, "Restricted to: " + users);
    }

    /** Attaches the request body as fileName to page pageId, as the signed-in user. */
    private void attach(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ContentEntityObject page = pageManager().getById(parseId(req.getParameter("pageId")));
        String fileName = req.getParameter("fileName");
        if (page == null || fileName == null) {
            text(resp, 404, "Give an existing pageId and a fileName.");
            return;
        }
        if (!permissionManager().hasCreatePermission(AuthenticatedUserThreadLocal.getUser(), page, Attachment.class)) {
            text(resp, 403, "You may not attach files to this page.");
            return;
        }
        String type = req.getContentType() != null ? req.getContentType() : "application/octet-stream";
        Attachment attachment = new Attachment(fileName, type, 0, req.getParameter("comment"));
        page.addAttachment(attachment);
        try (InputStream in = req.getInputStream()) {
            attachmentManager().saveAttachment(attachment, null, in);
        }
        text(resp, 200, attachment.getDownloadPath());
    }

    /** The page's body with its macros run, and the web items whose conditions allow them. */
    private void viewPage(HttpServletRequest req, HttpServletResponse resp, ContentEntityObject page) throws Exception {
        User user = AuthenticatedUserThreadLocal.getUser();
        if (page == null || !permissionManager().hasPermission(user, Permission.VIEW, page)) {
            text(resp, 404, "Page not found.");
            return;
        }
        String outputType = req.getParameter("outputType") != null ? req.getParameter("outputType") : "display";
        StringBuilder html = new StringBuilder("<html><head><title>")
                .append(GeneralUtil.escapeXml(page.getTitle())).append("</title></head><body>\n<div id=\"main-content\">")
                .append(renderer.render(page, outputType, req.getContextPath())).append("</div>\n<ul id=\"web-items\">");
        for (Map.Entry<PluginDescriptor.WebItem, Object[]> item : server.webItems.entrySet()) {
            if (shouldDisplay(item.getValue(), user, page)) {
                html.append("<li><a id=\"").append(item.getKey().key).append("\" href=\"")
                        .append(GeneralUtil.escapeXml(req.getContextPath() + link(item.getKey().link, page))).append("\">")
                        .append(GeneralUtil.escapeXml(server.text(item.getKey().label))).append("</a></li>");
            }
        }
        html.append("</ul>\n</body></html>\n");
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write(html.toString());
    }

    /** The page's body as the editor shows it: each macro as its image placeholder. */
    private void editPage(HttpServletRequest req, HttpServletResponse resp, ContentEntityObject page) throws Exception {
        if (page == null || !permissionManager().hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.EDIT, page)) {
            text(resp, 404, "Page not found.");
            return;
        }
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write("<html><body><div id=\"editor\">" + renderer.placeholders(page, req.getContextPath())
                + "</div></body></html>\n");
    }

    /**
     * All conditions must allow the item, and each gets a context that holds only "user" and
     * "page". The plug-in framework also applies a condition's invert flag, OR groups and the
     * params declared for it, and none of these is applied in this stub.
     */
    static boolean shouldDisplay(Object[] conditions, User user, ContentEntityObject page) throws Exception {
        Map<String, Object> context = new HashMap<>();
        context.put("user", user);
        context.put("page", page);
        for (Object condition : conditions) {
            Method m = condition.getClass().getMethod("shouldDisplay", Map.class);
            if (!(Boolean) m.invoke(condition, context)) {
                return false;
            }
        }
        return true;
    }

    /** The web item's link, a Velocity fragment with $page. */
    private String link(String link, ContentEntityObject page) {
        VelocityContext context = new VelocityContext();
        context.put("page", page);
        StringWriter out = new StringWriter();
        linkEngine.evaluate(context, out, "web-item", link);
        return out.toString();
    }

    /** {@code /download/attachments/<content id>/<file name>}: the attachment's data, with VIEW permission. */
    private void downloadAttachment(String path, HttpServletResponse resp) throws IOException {
        String[] parts = path.substring("/download/attachments/".length()).split("/", 2);
        ContentEntityObject content = parts.length < 2 ? null : pageManager().getById(parseId(parts[0]));
        Attachment attachment = content == null ? null : attachmentManager().getAttachment(content, decode(parts[1]));
        if (attachment == null) {
            text(resp, 404, "No such attachment.");
        } else if (!permissionManager().hasPermission(AuthenticatedUserThreadLocal.getUser(), Permission.VIEW, content)) {
            text(resp, 404, "No such attachment.");
        } else {
            try (InputStream in = attachmentManager().getAttachmentData(attachment)) {
                send(resp, attachment.getContentType(), in.readAllBytes());
            }
        }
    }

    /** {@code <plugin key>:<web-resource key>/<name>}: a download resource the descriptor declares. */
    private void webResource(String path, HttpServletResponse resp) throws IOException {
        int slash = path.indexOf('/');
        String location = slash < 0 ? null : server.webResourceLocation(path.substring(0, slash), path.substring(slash + 1));
        InputStream in = location == null ? null : getClass().getClassLoader().getResourceAsStream(location);
        if (in == null) {
            text(resp, 404, "No such resource.");
            return;
        }
        try (in) {
            // Only .png and .jar get a specific type and everything else goes out as
            // application/octet-stream, so CSS and JavaScript resources do not get the text types
            // Confluence gives them.
            String type = location.endsWith(".png") ? "image/png" : location.endsWith(".jar") ? "application/java-archive"
                    : "application/octet-stream";
            send(resp, type, in.readAllBytes());
        }
    }

    static long parseId(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void send(HttpServletResponse resp, String contentType, byte[] data) throws IOException {
        resp.setContentType(contentType);
        resp.setContentLength(data.length);
        resp.getOutputStream().write(data);
    }

    static void text(HttpServletResponse resp, int status, String message) throws IOException {
        resp.setStatus(status);
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().println(message);
    }

    /** Runs one xwork action of the plug-in for a request, webwork style. */
    static class ActionRunner {
        private final ConfluenceServer server;
        private final PluginDescriptor.ActionModule module;

        ActionRunner(ConfluenceServer server, PluginDescriptor.ActionModule module) {
            this.server = server;
            this.module = module;
        }

        void run(HttpServletRequest req, HttpServletResponse resp) throws Exception {
            HttpServletRequest request = req;
            if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
                request = new MultiPartRequestWrapper(req);
            }
            Object action = prepare(request);
            String result;
            try {
                result = (String) action.getClass().getMethod("execute").invoke(action);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // The exception is recognised only by its simple class name, and the client gets
                // its message as plain text with 403, not the permission page Confluence renders.
                int status = cause.getClass().getSimpleName().equals("NotPermittedException") ? 403 : 500;
                text(resp, status, String.valueOf(cause.getMessage()));
                return;
            }
            String view = module.results.get(result);
            if (view == null && hasMethod(action, "getBean")) {
                // a Beanable action: its bean as JSON on one line
                resp.setStatus("error".equals(result) ? 400 : 200);
                resp.setContentType("application/json;charset=UTF-8");
                Object bean = action.getClass().getMethod("getBean").invoke(action);
                if ("error".equals(result)) {
                    bean = Map.of("actionErrors", action.getClass().getMethod("getActionErrors").invoke(action));
                }
                resp.getWriter().write(new ObjectMapper().writeValueAsString(bean) + "\n");
            } else if (view == null) {
                text(resp, 500, "No view for result " + result + " of " + module.name);
            } else {
                VelocityContext velocity = new VelocityContext();
                velocity.put("action", action);
                velocity.put("req", request);
                resp.setContentType("text/html;charset=UTF-8");
                // The Velocity context here holds only $action and $req, while Confluence's
                // webwork views also get the host's default helper objects, such as $generalUtil,
                // so a template that uses them renders those references unresolved.
                resp.getWriter().write(VelocityUtils.getRenderedTemplate(view.startsWith("/") ? view.substring(1) : view, velocity));
            }
        }

        /**
         * The action for the request: built with its constructor dependencies, the host's setters
         * autowired by name (permissionManager, pageManager, attachmentManager), the action context's
         * parameters set, the request given to {@code setServletRequest}, and the parameters bound.
         */
        Object prepare(HttpServletRequest request) throws Exception {
            Object action = server.container.create(Class.forName(module.className));
            server.container.autowireByName(action);
            Map<String, String[]> parameters = new LinkedHashMap<>(request.getParameterMap());
            ActionContext context = new ActionContext();
            context.setParameters(parameters);
            ActionContext.setContext(context);
            // Any public one-argument setServletRequest that accepts a request is called, whether
            // or not the action implements the ServletRequestAware interface that webwork checks
            // before it hands over the request.
            invokeIfPresent(action, "setServletRequest", request);
            for (Map.Entry<String, String[]> p : parameters.entrySet()) {
                bind(action, p.getKey(), p.getValue());
            }
            return action;
        }

        /** webwork binding: parameter {@code x} goes to {@code setX(value)}, converted to the setter's type. */
        static void bind(Object action, String name, String[] values) {
            if (name.isEmpty() || values == null || values.length == 0) {
                return;
            }
            // Webwork sets a dotted name such as "a.b" on a nested property through OGNL. Here the
            // code only looks for a setter literally named "setA.b", so such a parameter is
            // silently dropped.
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : action.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    try {
                        m.invoke(action, convert(values, m.getParameterTypes()[0]));
                        return;
                    } catch (IllegalArgumentException | ReflectiveOperationException e) {
                        // a value that does not convert is left unset, as webwork does
                    }
                }
            }
        }

        /**
         * Only the first value is used, and only String, long and boolean setters are served, with
         * their boxed forms. Webwork also converts to int, double, arrays and other types, and
         * those setters stay unset here.
         */
        private static Object convert(String[] values, Class<?> type) {
            String v = values[0];
            if (type == String.class) {
                return v;
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(v.trim());
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(v.trim());
            }
            throw new IllegalArgumentException("No conversion to " + type);
        }

        private static boolean hasMethod(Object target, String name) {
            try {
                target.getClass().getMethod(name);
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        private static void invokeIfPresent(Object target, String name, HttpServletRequest request) throws Exception {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(HttpServletRequest.class)) {
                    m.invoke(target, request);
                }
            }
        }
    }
}
