package stubs.hosts.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Stand-in for a browser's Java plug-in, which no machine here has. It does the browser's part and
 * no more: creates the applet, gives it the page's parameters and the page URL as document base,
 * shows it in a window, calls init and start, and stop and destroy when the window closes.
 * showDocument prints the URL it is given; javascript: URLs are accepted as a browser does (see
 * JavascriptUrlHandlerProvider).
 * <p>
 * Usage: {@code AppletHost <applet class> <page URL> name=value...}
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    private final URL page;
    private final Map<String, String> params;
    private final Applet applet;
    private final JFrame window;
    /** Every URL passed to showDocument, in order. */
    public final List<String> shownDocuments = Collections.synchronizedList(new ArrayList<String>());

    public AppletHost(Applet applet, URL page, Map<String, String> params) {
        this.applet = applet;
        this.page = page;
        this.params = params;
        this.window = new JFrame(page.toString());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: AppletHost <applet class> <page URL> name=value...");
            System.exit(2);
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 1) {
                System.err.println("Not a name=value parameter: " + args[i]);
                System.exit(2);
            }
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        start(args[0], new URL(args[1]), params);
    }

    public static AppletHost start(String appletClass, URL page, Map<String, String> params) throws Exception {
        Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        final AppletHost host = new AppletHost(applet, page, params);
        host.run();
        return host;
    }

    private void run() throws Exception {
        applet.setStub(this);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Hidden until init has run, so that the applet sees itself being shown, as in a page.
                applet.setVisible(false);
                window.getContentPane().add(applet, BorderLayout.CENTER);
                window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        applet.stop();
                        applet.destroy();
                    }
                });
                window.setSize(400, 300);
                window.setVisible(true);
            }
        });
        applet.init();
        // Queued after whatever init queued on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                applet.setVisible(true);
                window.validate();
            }
        });
        applet.start();
    }

    /** Closes the page as the user would: stop, destroy, window gone. */
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    // AppletStub

    public boolean isActive() {
        // True from before init until the window is disposed; a browser's applet is active only
        // from just before start until stop.
        return window.isDisplayable();
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        // The page URL, where a browser gives the directory the applet's code came from.
        return page;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return applet.getToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
        shownDocuments.add(url.toString());
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    /**
     * Drops the stream, unlike a browser's applet context, which keeps it for getStream.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
