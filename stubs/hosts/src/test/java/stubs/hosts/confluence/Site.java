package stubs.hosts.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.user.User;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test helper: the stand-in server on a free port, and one browser (with its own cookies) talking to it. */
class Site {

    final ConfluenceServer server;
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    Site(ConfluenceServer server) {
        this.server = server;
    }

    /**
     * Base of a test class that shares one stand-in server, started before its tests and stopped
     * after them; each test ends with the default Confluence version again.
     */
    public abstract static class WithServer {

        static ConfluenceServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = new ConfluenceServer(0);
            server.start();
        }

        @AfterClass
        public static void stopServer() throws Exception {
            server.stop();
        }

        @After
        public void defaultVersion() {
            System.clearProperty("confluence.version");
        }
    }

    /** A response: status, body bytes and content type. */
    static class Answer {
        final int status;
        final byte[] bytes;
        final String type;

        Answer(HttpResponse<byte[]> r) {
            status = r.statusCode();
            bytes = r.body();
            type = r.headers().firstValue("Content-Type").orElse("");
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        BufferedImage image() throws Exception {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        }
    }

    Answer get(String path) throws Exception {
        String url = path.startsWith("http") ? path : server.getBaseUrl() + path;
        return new Answer(client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()));
    }

    Answer post(String path, String contentType, byte[] body) throws Exception {
        return new Answer(client.send(HttpRequest.newBuilder(URI.create(server.getBaseUrl() + path))
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
                HttpResponse.BodyHandlers.ofByteArray()));
    }

    /** Posts a form of name, value pairs. */
    Answer form(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(enc(pairs[i])).append('=').append(enc(pairs[i + 1]));
        }
        return post(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    Site signIn(String name) throws Exception {
        get("/login?os_username=" + enc(name));
        return this;
    }

    long createPage(String spaceKey, String title, String body) throws Exception {
        return Long.parseLong(form("/pages/create", "spaceKey", spaceKey, "title", title, "body", body).text().trim());
    }

    Answer attach(long pageId, String fileName, String contentType, byte[] data) throws Exception {
        return post("/pages/attach?pageId=" + pageId + "&fileName=" + enc(fileName), contentType, data);
    }

    String view(long pageId, String outputType) throws Exception {
        return get("/pages/viewpage.action?pageId=" + pageId + (outputType != null ? "&outputType=" + outputType : "")).text();
    }

    /**
     * Runs a plug-in action in this JVM as the host does for a request by the user (null: anonymous)
     * with the given parameters, and gives back the action after execute: for the action's properties
     * that its views show only behind the licence check.
     */
    Object runAction(String path, User user, String... pairs) throws Exception {
        Map<String, String[]> parameters = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            parameters.put(pairs[i], new String[] {pairs[i + 1]});
        }
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getScheme": return "http";
                        case "getServerName": return "localhost";
                        case "getServerPort": return server.getPort();
                        case "getContextPath": return "";
                        case "getRequestURI": return path;
                        case "getParameterMap": return parameters;
                        case "getParameter": return parameters.containsKey(args[0]) ? parameters.get(args[0])[0] : null;
                        // Every request method not named above gives null from this proxy, unlike
                        // a servlet container's HttpServletRequest. There, getParameterValues
                        // gives the values of a sent parameter, getParameterNames gives an empty
                        // enumeration rather than null, and getSession() creates a session instead
                        // of giving null. A method with a primitive result, such as
                        // getContentLength, throws NullPointerException here, because the proxy
                        // cannot unbox the null it returns.
                        default: return null;
                    }
                });
        try {
            AuthenticatedUserThreadLocal.setUser(user);
            ServletContextThreadLocal.setRequest(request);
            Object action = new HostServlet.ActionRunner(server, server.actions.get(path)).prepare(request);
            action.getClass().getMethod("execute").invoke(action);
            return action;
        } finally {
            // the action context stays, for the properties read after execute (getRequestParameter)
            AuthenticatedUserThreadLocal.setUser(null);
            ServletContextThreadLocal.setRequest(null);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String macro(String file) {
        return "<ac:macro ac:name=\"screenshot\"><ac:parameter ac:name=\"file\">" + file + "</ac:parameter></ac:macro>";
    }

    /** A .ss model: a 100x80 grey screenshot with a red rectangle; its PNG is 200x180 (50 pixels of crop margin). */
    static byte[] ssFile() throws Exception {
        BufferedImage shot = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 100, 80);
        g.dispose();
        SsModel model = new SsModel(new AppConfiguration());
        model.setScreenshot(new SsScreenshot(Color.BLACK, 1, null, new Point2D.Double(0, 0), new Point2D.Double(100, 80), shot));
        model.addShape(new SsRectangle(Color.RED, 4, false, new Point2D.Double(10, 10), new Point2D.Double(60, 50)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ModelPersistenceManager().save(out, model);
        return out.toByteArray();
    }
}
