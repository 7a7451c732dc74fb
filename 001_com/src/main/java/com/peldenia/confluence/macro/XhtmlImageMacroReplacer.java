/*
 * Replaces storage-format <ac:image> elements that reference a given attachment or external URL
 * with <ac:macro ac:name="screenshot"> elements. The content is parsed as a body fragment with
 * jsoup, and matching ri:attachment or ri:url children are selected. These are filtered by
 * filename or URL and, for attachments, by page title and space key. Each matching image is
 * rebuilt with its attributes as macro parameters plus a "file" parameter carrying the model name.
 * When the image sits inside an <ac:link>, the link is rendered through XhtmlContent to get its
 * real href, and the whole link is replaced by a plain <a> wrapping the macro.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.renderer.RenderContext;
import com.atlassian.spring.container.ContainerManager;
import com.solletia.ss.io.save.confluence.AttachmentFilenames;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * Replaces image macro with screenshot macro in XHTML.
 */
public class XhtmlImageMacroReplacer extends AbstractXhtmlEventParser implements ImageMacroReplacer {
    /**
     * Only used to render <ac:link> elements to view format when resolving link targets.
     */
    private final XhtmlContent xhtmlContent;

    public XhtmlImageMacroReplacer(XhtmlContent xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    public XhtmlImageMacroReplacer() {
        // Looks the component up by name in the Spring container, so the container must be
        // available when this constructor runs.
        this.xhtmlContent = (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
    }

    @Override
    public String replaceExternalImageMacroInText(
            @Nonnull String content,
            @Nonnull String externalUrl,
            @Nonnull String localAttachmentName,
            RenderContext renderContext) {
        // Filename is null here; only the external URL and the local attachment name take part in
        // matching and naming.
        return internalReplaceImageMacro(content, null, null, null, externalUrl, localAttachmentName, renderContext);
    }

    @Override
    public String replaceImageMacroInText(
            @Nonnull String content,
            @Nullable String spaceKey,
            @Nullable String title,
            @Nonnull String filename,
            RenderContext renderContext) {
        return internalReplaceImageMacro(content, spaceKey, title, filename, null, null, renderContext);
    }

    private String internalReplaceImageMacro(
            @Nonnull String content,
            @Nullable String spaceKey,
            @Nullable String title,
            @Nonnull String filename,
            @Nullable String externalUrl,
            @Nullable String localAttachmentName,
            RenderContext renderContext) {
        final boolean externalImage = externalUrl != null;
        // One model name serves the whole call, since every match refers to the same file or URL.
        final String modelName = AttachmentFilenames.getModelNameForBinaryImage(externalImage ? localAttachmentName : filename);
        final Document doc = Jsoup.parseBodyFragment(content);

        // Find linked resources in <ac:image> tags
        final Elements riResources = doc.select(externalImage ? "ac|image > ri|url[ri:value]" : "ac|image > ri|attachment[ri:filename]");

        for (Element riResource : riResources) {
            // The tag checks mirror the selector; any other tag falls through to the final else
            // and is skipped.
            if (riResource.tagName().equals("ri:url")) {
                if (!StringUtils.equalsIgnoreCase(externalUrl, riResource.attr("ri:value"))) {
                    continue;
                }
            } else if (riResource.tagName().equals("ri:attachment")) {
                if (!StringUtils.equalsIgnoreCase(filename, riResource.attr("ri:filename"))) {
                    continue;
                }
                // An attachment without <ri:page> is treated as local and matches regardless of
                // spaceKey and title.
                final Elements riPage = riResource.select("ri|page");
                if (!riPage.isEmpty() && !resourceMatches(spaceKey, title, riPage)) {
                    continue;
                }
            } else {
                continue;
            }

            // The child combinator in the selector guarantees the first parent is the <ac:image>.
            final Element acImage = riResource.parents().get(0); // the direct parent is the <ac:image>
            final Element acMacroPeldeNia = createSsMacroFromAcImage(modelName, acImage);
            // Searches every ancestor, not just the direct parent, so an image nested deeper
            // inside a link still has that whole link replaced.
            final Element parentAcLink = findParentByTagName(acImage, "ac:link");
            if (parentAcLink == null) {
                acImage.replaceWith(acMacroPeldeNia);
            } else {
                // A rendering failure is rethrown unchecked and aborts the whole replacement.
                final String realHref = getRealHrefFromLink(parentAcLink, renderContext);
                final Element linkedAcMacroPeldeNia = wrapSsMacroWithLink(acMacroPeldeNia, realHref);
                parentAcLink.replaceWith(linkedAcMacroPeldeNia);
            }
        }

        return toString(doc);
    }

    /**
     * Title comparison ignores case. A null title never matches, because attr returns an empty
     * string when the attribute is missing. Without a space key, the page reference must also lack
     * ri:space-key.
     */
    private boolean resourceMatches(String spaceKey, String title, Elements riPage) {
        if (spaceKey == null) {
            return StringUtils.equalsIgnoreCase(title, riPage.attr("ri:content-title")) && !riPage.hasAttr("ri:space-key");
        } else {
            return StringUtils.equalsIgnoreCase(title, riPage.attr("ri:content-title"))
                   && StringUtils.equalsIgnoreCase(spaceKey, riPage.attr("ri:space-key"));
        }
    }

    @Nullable
    private Element findParentByTagName(Element element, String tagName) {
        // Walks upward until parent() returns null above the root.
        while (true) {
            element = element.parent();
            if (element == null) {
                return null;
            }
            if (element.tagName().equals(tagName)) {
                return element;
            }
        }
    }

    private String getRealHrefFromLink(Element acLink, RenderContext renderContext) {
        try {
            final String renderedLink = xhtmlContent.convertStorageToView(acLink.toString(), new DefaultConversionContext(renderContext));
            final Document renderedLinkDoc = Jsoup.parseBodyFragment(renderedLink);
            // Takes the href from the first <a> in the rendered output that has one, or an empty
            // string if none does.
            return renderedLinkDoc.select("a").attr("href");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Element wrapSsMacroWithLink(Element acMacroPeldeNia, String href) {
        final Attributes linkAttributes = new Attributes();
        linkAttributes.put("href", href);
        final Element linkedAcMacroPeldeNia = new Element(Tag.valueOf("a"), "", linkAttributes);
        linkedAcMacroPeldeNia.appendChild(acMacroPeldeNia);
        return linkedAcMacroPeldeNia;
    }

    private Element createSsMacroFromAcImage(String modelName, Element acImage) {
        final Attributes acMacroAttributes = new Attributes();
        acMacroAttributes.put("ac:name", "screenshot");
        final Element acMacro = new Element(Tag.valueOf("ac:macro"), "", acMacroAttributes);
        // Each image attribute becomes a parameter named after its local part, e.g. ac:width="300"
        // becomes a "width" parameter with value 300.
        for (Attribute attribute : acImage.attributes()) {
            acMacro.appendChild(macroParameter(attribute.getKey(), attribute.getValue()));
        }
        // Appended after the copied attributes, so the file parameter always comes last.
        acMacro.appendChild(macroParameter("file", modelName));
        return acMacro;
    }

    private Element macroParameter(String name, String value) {
        final String attributeName;
        // Drops everything up to the first ':', so "ac:width" gives "width" while unprefixed names
        // are kept.
        if (name.contains(":")) {
            attributeName = StringUtils.substringAfter(name, ":");
        } else {
            attributeName = name;
        }

        final Attributes acParameterAttributes = new Attributes();
        acParameterAttributes.put("ac:name", attributeName);
        final Element acParameter = new Element(Tag.valueOf("ac:parameter"), "", acParameterAttributes);
        // Set as text rather than HTML, so the value is escaped on output.
        acParameter.text(value);
        return acParameter;
    }

    private String toString(Document doc) {
        // Disabling pretty-printing keeps the input whitespace, and xhtml escape mode emits only
        // XML-safe entities.
        doc.outputSettings().prettyPrint(false).escapeMode(Entities.EscapeMode.xhtml);
        // Returns the inner HTML of body, dropping the html/head/body wrapper that
        // parseBodyFragment adds.
        return doc.select("body").html();
    }
}
