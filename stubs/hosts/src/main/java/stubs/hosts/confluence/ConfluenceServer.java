/*
 * Stand-in: a runnable stand-in for a Confluence server, doing the host's part for the plug-in
 * and no more. It builds the stubs/confluence services and the plug-in's modules as
 * atlassian-plugin.xml declares them, and serves them over HTTP on localhost with Jetty.
 */
package stubs.hosts.confluence;

import com.atlassian.bandana.InMemoryBandanaManager;
import com.atlassian.confluence.content.render.xhtml.FragmentXmlOutputFactory;
import com.atlassian.confluence.content.render.xhtml.StorageXmlEventReaderFactory;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.importexport.resource.TemporaryDownloadResourceManager;
import com.atlassian.confluence.xhtml.api.DefaultXhtmlContent;
import com.atlassian.confluence.pages.InMemoryAttachmentManager;
import com.atlassian.confluence.pages.InMemoryPageManager;
import com.atlassian.confluence.pages.attachments.DefaultImageDetailsManager;
import com.atlassian.confluence.security.SimplePermissionManager;
import com.atlassian.confluence.setup.settings.InMemorySettingsManager;
import com.atlassian.spring.container.ContainerManager;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The stand-in Confluence server. Start it with {@link #main}; the port comes from the system
 * property {@code confluence.port} (default 8090), the version it reports from
 * {@code confluence.version} (see {@link com.atlassian.confluence.util.GeneralUtil}).
 */
public class ConfluenceServer {

    public static final String DESCRIPTOR = "atlassian-plugin.xml";

    final Container container = new Container();
    PluginDescriptor descriptor;
    /** macro name to the wiki ({@code <macro>}) and storage-format ({@code <xhtml-macro>}) macro */
    final Map<String, Object> wikiMacros = new LinkedHashMap<>();
    final Map<String, Object> xhtmlMacros = new LinkedHashMap<>();
    /** {@code <namespace>/<name>.action} to the action module */
    final Map<String, PluginDescriptor.ActionModule> actions = new LinkedHashMap<>();
    /** web item to its built conditions */
    final Map<PluginDescriptor.WebItem, Object[]> webItems = new LinkedHashMap<>();

    private final int requestedPort;
    private Server jetty;
    private File tempDirectory;

    public ConfluenceServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws Exception {
        // a server renders images without a screen
        System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
        ConfluenceServer server = new ConfluenceServer(Integer.getInteger("confluence.port", 8090));
        server.start();
        System.out.println("Stand-in Confluence at " + server.getBaseUrl()
                + " (sign in with /login?os_username=NAME, create a page with /pages/create)");
        server.jetty.join();
    }

    public void start() throws Exception {
        tempDirectory = Files.createTempDirectory("confluence-stand-in").toFile();
        jetty = new Server(new InetSocketAddress("localhost", requestedPort));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");

        // jetty's connector must be open to know the base URL for the settings
        ((ServerConnector) jetty.getConnectors()[0]).open();
        createHostServices();
        loadPlugin();

        context.addFilter(new FilterHolder(new RequestStateFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (PluginDescriptor.ServletModule module : descriptor.servlets) {
            Servlet servlet = (Servlet) container.create(Class.forName(module.className));
            for (String pattern : module.urlPatterns) {
                context.addServlet(new ServletHolder(module.key, servlet), "/plugins/servlet" + pattern);
            }
        }
        for (PluginDescriptor.RestModule module : descriptor.rests) {
            // Served under the declared version only; the Atlassian REST plug-in also answers the
            // same resources under latest.
            context.addServlet(new ServletHolder(new ServletContainer(restConfig(module))),
                    "/rest" + module.path + "/" + module.version + "/*");
        }
        ServletHolder host = new ServletHolder(new HostServlet(this));
        host.getRegistration().setMultipartConfig(new MultipartConfigElement(tempDirectory.getPath()));
        context.addServlet(host, "/");
        jetty.setHandler(context);
        jetty.start();
    }

    /** The classpath location of {@code <name>} in web resource {@code <plugin key>:<web-resource key>}, or null. */
    String webResourceLocation(String completeKey, String name) {
        Map<String, String> resources = descriptor.webResources.get(completeKey.substring(completeKey.indexOf(':') + 1));
        if (!completeKey.startsWith(descriptor.key + ":") || resources == null || name.contains("..")) {
            return null;
        }
        for (Map.Entry<String, String> r : resources.entrySet()) {
            if (r.getKey().endsWith("/") ? name.startsWith(r.getKey()) : name.equals(r.getKey())) {
                return r.getValue() + name.substring(r.getKey().endsWith("/") ? r.getKey().length() : name.length());
            }
        }
        return null;
    }

    /** The text of a key of the plug-in's i18n bundle, or the key itself. */
    String text(String key) {
        try {
            // Uses the JVM's default locale, not the signed-in user's locale as Confluence does.
            return ResourceBundle.getBundle(descriptor.i18n).getString(key);
        } catch (RuntimeException e) {
            return key;
        }
    }

    public void stop() throws Exception {
        if (jetty != null) {
            jetty.stop();
        }
        if (tempDirectory != null) {
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(tempDirectory.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    public int getPort() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public Container getContainer() {
        return container;
    }

    /** The stubs/confluence services, under the names the host registers them with. */
    private void createHostServices() throws Exception {
        InMemoryPageManager pageManager = new InMemoryPageManager();
        container.register("pageManager", pageManager);
        container.register("contentEntityManager", pageManager);
        container.register("attachmentManager", new InMemoryAttachmentManager());
        container.register("permissionManager", new PageRestrictions(new SimplePermissionManager()));
        container.register("bandanaManager", new InMemoryBandanaManager());
        container.register("settingsManager", new InMemorySettingsManager(getBaseUrl()));
        container.register("writableDownloadResourceManager",
                new TemporaryDownloadResourceManager(new File(tempDirectory, "temp")));
        container.register("imageDetailsManager", new DefaultImageDetailsManager());
        container.register("formatSettingsManager", new FormatSettingsManager() { });
        container.register("xhtmlContent", container.create(DefaultXhtmlContent.class));
        container.register("xmlEventReaderFactory", new StorageXmlEventReaderFactory());
        container.register("xmlFragmentOutputFactory", new FragmentXmlOutputFactory());
        // where the licence storage sends the user to manage the plug-in's licence
        container.register("pluginManagementUri", URI.create(getBaseUrl() + "/plugins/servlet/upm"));
        for (Map.Entry<String, Object> e : container.all().entrySet()) {
            ContainerManager.registerComponent(e.getKey(), e.getValue());
        }
    }

    /** Builds the plug-in's components and modules as its descriptor declares them. */
    private void loadPlugin() throws Exception {
        try (InputStream in = ConfluenceServer.class.getClassLoader().getResourceAsStream(DESCRIPTOR)) {
            if (in == null) {
                throw new IllegalStateException("No " + DESCRIPTOR + " on the class path");
            }
            descriptor = PluginDescriptor.read(in);
        }
        // components may depend on each other in any order: build what can be built until done
        List<PluginDescriptor.Component> pending = new ArrayList<>(descriptor.components);
        while (!pending.isEmpty()) {
            int before = pending.size();
            IllegalStateException last = null;
            for (Iterator<PluginDescriptor.Component> it = pending.iterator(); it.hasNext(); ) {
                PluginDescriptor.Component c = it.next();
                try {
                    Object component = container.register(c.key, container.create(Class.forName(c.className)));
                    // Also published to ContainerManager here, unlike Confluence, where a
                    // plug-in's components stay in the plug-in's own container.
                    ContainerManager.registerComponent(c.key, component);
                    it.remove();
                } catch (IllegalStateException e) {
                    last = e;
                }
            }
            if (pending.size() == before) {
                throw last;
            }
        }
        for (PluginDescriptor.MacroModule m : descriptor.macros) {
            Object macro = container.create(Class.forName(m.className));
            (m.xhtml ? xhtmlMacros : wikiMacros).put(m.name, macro);
        }
        for (PluginDescriptor.ActionModule a : descriptor.actions) {
            actions.put(a.namespace + "/" + a.name + ".action", a);
        }
        for (PluginDescriptor.WebItem w : descriptor.webItems) {
            Object[] conditions = new Object[w.conditionClasses.size()];
            for (int i = 0; i < conditions.length; i++) {
                conditions[i] = container.create(Class.forName(w.conditionClasses.get(i)));
            }
            webItems.put(w, conditions);
        }
    }

    /**
     * The REST module's resources (the {@code @Path} classes of its packages), built by the container,
     * with a JSON provider that reads JAXB annotations. Jersey's own scanner cannot read Java 17
     * class files, so the packages are listed here.
     */
    private DefaultResourceConfig restConfig(PluginDescriptor.RestModule module) throws Exception {
        DefaultResourceConfig config = new DefaultResourceConfig();
        for (String pkg : module.packages) {
            for (Class<?> resource : classesOf(pkg)) {
                if (resource.isAnnotationPresent(javax.ws.rs.Path.class)) {
                    config.getSingletons().add(container.create(resource));
                }
            }
        }
        config.getSingletons().add(new JacksonJaxbJsonProvider());
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        // the WADL document needs a JAXB runtime that cannot define classes on Java 17
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        return config;
    }

    private static List<Class<?>> classesOf(String pkg) throws Exception {
        String dir = pkg.replace('.', '/');
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = ConfluenceServer.class.getClassLoader();
        for (java.net.URL url : java.util.Collections.list(loader.getResources(dir))) {
            List<String> names = new ArrayList<>();
            if (url.getProtocol().equals("file")) {
                String[] files = new File(url.toURI()).list();
                names.addAll(files != null ? java.util.Arrays.asList(files) : List.of());
            } else if (url.getProtocol().equals("jar")) {
                java.net.JarURLConnection connection = (java.net.JarURLConnection) url.openConnection();
                for (java.util.jar.JarEntry e : java.util.Collections.list(connection.getJarFile().entries())) {
                    if (e.getName().startsWith(dir + "/") && e.getName().indexOf('/', dir.length() + 1) < 0) {
                        names.add(e.getName().substring(dir.length() + 1));
                    }
                }
            }
            for (String name : names) {
                if (name.endsWith(".class") && !name.contains("$")) {
                    classes.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        return classes;
    }
}
