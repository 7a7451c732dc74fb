package stubs.hosts.applet;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Stand-in for the browser's side of {@code javascript:} URLs: lets {@code new URL("javascript:...")}
 * be made in this JVM, as it can in a browser's Java plug-in, so that an applet can hand one to
 * {@link AppletHost#showDocument(URL)}. Such a URL cannot be opened. Registered through
 * META-INF/services.
 */
public class JavascriptUrlHandlerProvider extends URLStreamHandlerProvider {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"javascript".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException("a javascript: URL is run by the page, not opened: " + u);
            }
        };
    }
}
