/*
 * Stand-in: part of the runnable stand-in Confluence server. It reads the plug-in's
 * atlassian-plugin.xml the way the host would, keeping only the modules this stand-in serves.
 */
package stubs.hosts.confluence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The modules of a plug-in descriptor that the stand-in server serves. */
public class PluginDescriptor {

    /** A {@code <component>}: a class the host builds. */
    public static class Component {
        public String key;
        public String className;
    }

    /** A {@code <macro>} (wiki) or {@code <xhtml-macro>} (storage format). */
    public static class MacroModule {
        public String name;
        public String className;
        public boolean xhtml;
    }

    /** A {@code <servlet>} with its url-patterns. */
    public static class ServletModule {
        public String key;
        public String className;
        public final List<String> urlPatterns = new ArrayList<>();
    }

    /** An xwork {@code <action>} in a package with a namespace. */
    public static class ActionModule {
        public String namespace;
        public String name;
        public String className;
        /** result name to its view (or null for results with no location, such as json) */
        public final Map<String, String> results = new LinkedHashMap<>();
    }

    /** A {@code <rest>} module: path, version and the packages of its resources. */
    public static class RestModule {
        public String path;
        public String version;
        public final List<String> packages = new ArrayList<>();
    }

    /** A {@code <web-item>} with its link, label and conditions. */
    public static class WebItem {
        public String key;
        public String label;
        public String link;
        public final List<String> conditionClasses = new ArrayList<>();
    }

    public String key;
    /** the base name of the {@code <resource type="i18n">} bundle */
    public String i18n;
    /** web-resource key to its download resources, name to classpath location */
    public final Map<String, Map<String, String>> webResources = new LinkedHashMap<>();
    public final List<Component> components = new ArrayList<>();
    public final List<MacroModule> macros = new ArrayList<>();
    public final List<ServletModule> servlets = new ArrayList<>();
    public final List<ActionModule> actions = new ArrayList<>();
    public final List<RestModule> rests = new ArrayList<>();
    public final List<WebItem> webItems = new ArrayList<>();

    public static PluginDescriptor read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().parse(in);
        Element root = document.getDocumentElement();
        PluginDescriptor d = new PluginDescriptor();
        d.key = root.getAttribute("key");
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "component":
                    Component c = new Component();
                    c.key = e.getAttribute("key");
                    // Only key and class are kept from the component; its public flag and its
                    // interface children are dropped.
                    c.className = e.getAttribute("class");
                    d.components.add(c);
                    break;
                case "macro":
                case "xhtml-macro":
                    MacroModule m = new MacroModule();
                    m.name = e.getAttribute("name");
                    m.className = e.getAttribute("class");
                    m.xhtml = e.getTagName().equals("xhtml-macro");
                    d.macros.add(m);
                    break;
                case "servlet":
                    ServletModule s = new ServletModule();
                    s.key = e.getAttribute("key");
                    s.className = e.getAttribute("class");
                    for (Element u : children(e, "url-pattern")) {
                        s.urlPatterns.add(u.getTextContent().trim());
                    }
                    d.servlets.add(s);
                    break;
                case "xwork":
                    for (Element p : children(e, "package")) {
                        String namespace = p.getAttribute("namespace");
                        for (Element a : children(p, "action")) {
                            ActionModule am = new ActionModule();
                            am.namespace = namespace;
                            am.name = a.getAttribute("name");
                            am.className = a.getAttribute("class");
                            for (Element r : children(a, "result")) {
                                String name = r.hasAttribute("name") ? r.getAttribute("name") : "success";
                                String location = r.getTextContent().trim();
                                am.results.put(name, location.isEmpty() ? null : location);
                            }
                            d.actions.add(am);
                        }
                    }
                    break;
                case "rest":
                    RestModule rm = new RestModule();
                    rm.path = e.getAttribute("path");
                    rm.version = e.getAttribute("version");
                    for (Element p : children(e, "package")) {
                        rm.packages.add(p.getTextContent().trim());
                    }
                    d.rests.add(rm);
                    break;
                case "web-item":
                    WebItem w = new WebItem();
                    w.key = e.getAttribute("key");
                    for (Element l : children(e, "label")) {
                        w.label = l.hasAttribute("key") ? l.getAttribute("key") : l.getTextContent().trim();
                    }
                    for (Element l : children(e, "link")) {
                        w.link = l.getTextContent().trim();
                    }
                    // Conditions are collected from any depth under the web item and reduced to
                    // their class names. The plug-in framework also reads each condition's invert
                    // attribute, its param children and OR groups inside a conditions element, and
                    // all of these are lost here.
                    for (Element c2 : elements(e.getElementsByTagName("condition"))) {
                        w.conditionClasses.add(c2.getAttribute("class"));
                    }
                    d.webItems.add(w);
                    break;
                case "resource":
                    if (e.getAttribute("type").equals("i18n")) {
                        // Only a top-level i18n resource is kept, and when there are several, the
                        // last one wins. Confluence loads every i18n bundle the descriptor
                        // declares.
                        d.i18n = e.getAttribute("location");
                    }
                    break;
                case "web-resource":
                    Map<String, String> resources = new LinkedHashMap<>();
                    for (Element r : children(e, "resource")) {
                        resources.put(r.getAttribute("name"), r.getAttribute("location"));
                    }
                    d.webResources.put(e.getAttribute("key"), resources);
                    break;
                default:
                    break;
            }
        }
        return d;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static List<Element> elements(NodeList list) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }
}
