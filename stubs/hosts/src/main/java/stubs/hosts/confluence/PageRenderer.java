/*
 * Stand-in: part of the runnable stand-in Confluence server. Renders a page body the way the
 * host does for the plug-in: its macros run, storage format (version 4 and on) or wiki markup
 * (version 3).
 */
package stubs.hosts.confluence;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.renderer.v2.macro.BaseMacro;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the macros of a page body. */
public class PageRenderer {

    /**
     * The lazy body group ends at the first closing tag of the same kind, so a macro nested inside
     * one of its own kind is cut at the inner closer. Confluence parses storage format as XML and
     * would nest it properly.
     */
    private static final Pattern STORAGE_MACRO = Pattern.compile(
            "<ac:(structured-macro|macro)\\s+ac:name=\"([^\"]*)\"[^>]*?(?:/>|>(.*?)</ac:\\1>)", Pattern.DOTALL);
    private static final Pattern STORAGE_PARAMETER = Pattern.compile(
            "<ac:parameter\\s+ac:name=\"([^\"]*)\"\\s*>(.*?)</ac:parameter>", Pattern.DOTALL);
    private static final Pattern STORAGE_DEFAULT_PARAMETER = Pattern.compile(
            "<ac:default-parameter>(.*?)</ac:default-parameter>", Pattern.DOTALL);
    private static final Pattern WIKI_MACRO = Pattern.compile("\\{([A-Za-z][\\w-]*)(?::([^}]*))?\\}");

    private final ConfluenceServer server;

    public PageRenderer(ConfluenceServer server) {
        this.server = server;
    }

    static boolean isWiki() {
        return GeneralUtil.getVersionNumber().startsWith("3");
    }

    /** The page body as view HTML, rendered for the output type (display, preview, pdf, word, email). */
    public String render(ContentEntityObject page, String outputType, String siteRoot) {
        PageContext context = page.toPageContext();
        context.setOutputType(outputType);
        context.setSiteRoot(siteRoot);
        String body = page.getBodyAsString();
        StringBuilder out = new StringBuilder();
        if (isWiki()) {
            Matcher m = WIKI_MACRO.matcher(body);
            int last = 0;
            while (m.find()) {
                Object macro = server.wikiMacros.get(m.group(1));
                if (macro == null) {
                    // A macro the plug-in does not provide is left in the output as written, while
                    // Confluence renders an unknown-macro error in its place.
                    continue;
                }
                out.append(body, last, m.start()).append(runWiki((BaseMacro) macro, m.group(1), wikiParameters(m.group(2)), context));
                last = m.end();
            }
            return out.append(body.substring(last)).toString();
        }
        XhtmlContent xhtmlContent = server.container.find(XhtmlContent.class, "xhtmlContent");
        DefaultConversionContext conversionContext = new DefaultConversionContext(context);
        Matcher m = STORAGE_MACRO.matcher(body);
        int last = 0;
        while (m.find()) {
            Object macro = server.xhtmlMacros.get(m.group(2));
            if (macro == null) {
                continue;
            }
            out.append(view(xhtmlContent, body.substring(last, m.start()), conversionContext));
            try {
                // The macro always gets an empty body here, while Confluence passes the macro's
                // own rich-text or plain-text body.
                out.append(((Macro) macro).execute(storageParameters(m.group(3)), "", conversionContext));
            } catch (Exception e) {
                out.append(error(m.group(2), e));
            }
            last = m.end();
        }
        return out.append(view(xhtmlContent, body.substring(last), conversionContext)).toString();
    }

    /** The body as the editor shows it: each storage macro that has one as its image placeholder. */
    public String placeholders(ContentEntityObject page, String siteRoot) {
        PageContext context = page.toPageContext();
        context.setSiteRoot(siteRoot);
        String body = page.getBodyAsString();
        StringBuilder out = new StringBuilder();
        Matcher m = STORAGE_MACRO.matcher(body);
        int last = 0;
        while (m.find()) {
            Object macro = server.xhtmlMacros.get(m.group(2));
            if (!(macro instanceof EditorImagePlaceholder)) {
                continue;
            }
            ImagePlaceholder p = ((EditorImagePlaceholder) macro).getImagePlaceholder(
                    storageParameters(m.group(3)), new DefaultConversionContext(context));
            out.append(body, last, m.start()).append("<img class=\"editor-inline-macro\" data-macro-name=\"")
                    .append(GeneralUtil.escapeXml(m.group(2))).append("\" src=\"")
                    .append(GeneralUtil.escapeXml(siteRoot + p.getUrl())).append('"');
            if (p.getDimensions() != null) {
                out.append(" width=\"").append(p.getDimensions().getWidth())
                        .append("\" height=\"").append(p.getDimensions().getHeight()).append('"');
            }
            out.append('>');
            last = m.end();
        }
        return out.append(body.substring(last)).toString();
    }

    private static String view(XhtmlContent xhtmlContent, String storage, DefaultConversionContext context) {
        if (storage.isEmpty() || xhtmlContent == null) {
            return storage;
        }
        try {
            return xhtmlContent.convertStorageToView(storage, context);
        } catch (Exception e) {
            return storage;
        }
    }

    private static String runWiki(BaseMacro macro, String name, Map<String, String> parameters, PageContext context) {
        try {
            // The body argument is always null here, even where the markup has a body for the
            // macro.
            return macro.execute(parameters, null, context);
        } catch (Exception e) {
            return error(name, e);
        }
    }

    private static String error(String name, Exception e) {
        return "<div class=\"error\"><span class=\"error\">Error rendering macro '" + GeneralUtil.escapeXml(name)
                + "' : " + GeneralUtil.escapeXml(String.valueOf(e.getMessage() != null ? e.getMessage() : e)) + "</span></div>";
    }

    /** {@code <ac:parameter ac:name="k">v</ac:parameter>} as k=v, the default parameter as "0". */
    static Map<String, String> storageParameters(String macroBody) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (macroBody == null) {
            return parameters;
        }
        Matcher d = STORAGE_DEFAULT_PARAMETER.matcher(macroBody);
        if (d.find()) {
            parameters.put("0", unescape(d.group(1)));
        }
        Matcher p = STORAGE_PARAMETER.matcher(macroBody);
        while (p.find()) {
            parameters.put(p.group(1).isEmpty() ? "0" : p.group(1), unescape(p.group(2)));
        }
        return parameters;
    }

    /** {@code {name:default|k=v|...}} as "0"=default and k=v. */
    static Map<String, String> wikiParameters(String text) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return parameters;
        }
        for (String part : text.split("\\|")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                parameters.putIfAbsent("0", part.trim());
            } else {
                parameters.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return parameters;
    }

    /**
     * Only these named entities and &#39; are decoded. An XML parser would also decode every other
     * numeric character reference, and would not decode entities nested twice, as this chain can.
     */
    private static String unescape(String xml) {
        return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
