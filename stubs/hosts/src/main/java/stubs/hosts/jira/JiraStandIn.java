package stubs.hosts.jira;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.Part;

import org.eclipse.jetty.http.MultiPartFormInputStream;

/**
 * Stand-in for a JIRA server's screenshot attachment endpoint, a plain HTTP server on localhost.
 * <ul>
 * <li>POST {@value #ATTACH_PATH}: a multipart form as the JIRA applet posts it. With an {@code id}
 * part it attaches the {@code ss-filename} file to that issue with {@code comment} and the optional
 * {@code commentLevel}, and answers the next secure token (40 characters). Without, it needs
 * {@code projectId} and {@code create=true}, keeps {@code tempFilename} as a temporary attachment
 * and answers {@code {"id":"<temporary id>","name":"<file>","secureToken":"<next token>"}}. The
 * {@code secureToken} part must be the token last handed out, else the post is refused.</li>
 * <li>GET {@value #SCREENSHOT_PATH}: a blank placeholder image, for the applet's screenshotUrl.</li>
 * </ul>
 * Every upload is kept in memory and printed. Settings (system properties): {@code jira.port}
 * (default 8091), {@code jira.token} (the first secure token; default: a random one, printed).
 */
public class JiraStandIn {
    public static final String ATTACH_PATH = "/secure/attach-screenshot";
    public static final String SCREENSHOT_PATH = "/screenshot.png";
    private static final int TOKEN_LENGTH = 40;

    /** One accepted upload and what came with it. */
    public static class Upload {
        /** Issue id, or null for a temporary attachment. */
        public String issueId;
        /** Project id of a temporary attachment. */
        public String projectId;
        /** Id handed out for a temporary attachment. */
        public String temporaryId;
        public String fileName;
        public String contentType;
        public byte[] data;
        public String comment;
        public String commentLevel;
        public String sessionCookie;

        @Override
        public String toString() {
            return (issueId != null ? "issue " + issueId : "temporary attachment " + temporaryId + " for project " + projectId)
                    + ": " + fileName + " (" + contentType + ", " + data.length + " bytes)"
                    + (comment != null ? ", comment '" + comment + "'" : "")
                    + (commentLevel != null ? ", visible to " + commentLevel : "")
                    + ", cookie " + sessionCookie;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private String secureToken;
    private int nextTemporaryId = 10000;

    public JiraStandIn(int port, String firstToken) throws IOException {
        this.secureToken = firstToken != null ? firstToken : newToken();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ATTACH_PATH, this::attach);
        server.createContext(SCREENSHOT_PATH, this::screenshot);
    }

    public static void main(String[] args) throws IOException {
        JiraStandIn jira = new JiraStandIn(Integer.getInteger("jira.port", 8091), System.getProperty("jira.token"));
        jira.start();
        System.out.println("JIRA stand-in on " + jira.getBaseUrl() + ": post " + ATTACH_PATH + ", image " + SCREENSHOT_PATH
                + ", first secure token " + jira.getSecureToken());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public synchronized String getSecureToken() {
        return secureToken;
    }

    public List<Upload> getUploads() {
        return uploads;
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < TOKEN_LENGTH) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private void screenshot(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        System.out.println("GET " + exchange.getRequestURI() + ", cookie " + exchange.getRequestHeaders().getFirst("Cookie"));
        answer(exchange, 200, "image/png", png.toByteArray());
    }

    private void attach(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> form = new LinkedHashMap<String, Part>();
        try {
            if (contentType == null || !contentType.startsWith("multipart/form-data")) {
                throw new IOException("Not a multipart form: " + contentType);
            }
            // parts are kept in memory (no file-size threshold)
            for (Part part : new MultiPartFormInputStream(exchange.getRequestBody(), contentType,
                    new MultipartConfigElement(null, -1, -1, Integer.MAX_VALUE), null).getParts()) {
                form.put(part.getName(), part);
            }
        } catch (IOException e) {
            answer(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }

        Upload upload = new Upload();
        upload.sessionCookie = exchange.getRequestHeaders().getFirst("Cookie");
        upload.issueId = text(form, "id");
        boolean isTemporary = upload.issueId == null;
        Part file = form.get(isTemporary ? "tempFilename" : "ss-filename");
        String refusal = null;
        if (file == null || file.getSubmittedFileName() == null) {
            refusal = "No file in the form";
        } else if (isTemporary && (text(form, "projectId") == null || !"true".equals(text(form, "create")))) {
            refusal = "A temporary attachment needs projectId and create=true";
        }
        String next;
        synchronized (this) {
            if (!secureToken.equals(text(form, "secureToken"))) {
                refusal = "Wrong secure token";
            }
            if (refusal != null) {
                System.out.println("Refused: " + refusal);
                if (isTemporary) {
                    answer(exchange, 200, "application/json", ("{\"errorMsg\":\"" + refusal + "\"}").getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(exchange, 403, "text/plain", refusal.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            next = secureToken = newToken();
            if (isTemporary) {
                upload.temporaryId = String.valueOf(nextTemporaryId++);
            }
        }
        upload.projectId = text(form, "projectId");
        upload.fileName = file.getSubmittedFileName();
        upload.contentType = file.getContentType();
        upload.data = file.getInputStream().readAllBytes();
        upload.comment = text(form, "comment");
        upload.commentLevel = text(form, "commentLevel");
        uploads.add(upload);
        System.out.println("Attached to " + upload + "; next secure token " + next);

        String body = isTemporary
                ? "{\"id\":\"" + upload.temporaryId + "\",\"name\":\"" + upload.fileName + "\",\"secureToken\":\"" + next + "\"}"
                : next;
        answer(exchange, 200, isTemporary ? "application/json" : "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String text(Map<String, Part> form, String name) throws IOException {
        Part part = form.get(name);
        return part == null ? null : new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
