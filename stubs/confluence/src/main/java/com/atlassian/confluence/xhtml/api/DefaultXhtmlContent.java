// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

/**
 * Converts storage format to view HTML with jsoup: each {@code ac:link} becomes an
 * {@code <a href>} to the linked page ({@code ri:page}) or URL ({@code ri:url}), with an empty
 * href for a page that does not exist; the rest is kept. Page links start with the site root of
 * the page context.
 */
public class DefaultXhtmlContent implements XhtmlContent {

    private final PageManager pageManager;

    public DefaultXhtmlContent(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    @Override
    public String convertStorageToView(String storage, ConversionContext context) {
        PageContext pageContext = context != null ? context.getPageContext() : null;
        Document doc = Jsoup.parseBodyFragment(storage);

        // Only ac:link is converted; Confluence also renders macros, images and other ac:
        // elements.
        for (Element link : doc.select("ac|link")) {
            Element resource = resourceOf(link);
            Element a = new Element("a").attr("href", resourceUrl(resource, pageContext));
            Element plainBody = link.selectFirst("> ac|plain-text-link-body");
            Element richBody = link.selectFirst("> ac|link-body");
            if (plainBody != null) {
                a.text(plainBody.text());
            } else if (richBody != null) {
                a.html(richBody.html());
            } else if (resource != null) {
                a.text(resource.hasAttr("ri:content-title") ? resource.attr("ri:content-title") : resource.attr("ri:value"));
            }
            link.replaceWith(a);
        }

        doc.outputSettings().prettyPrint(false).escapeMode(Entities.EscapeMode.xhtml);
        return doc.body().html();
    }

    private static Element resourceOf(Element element) {
        for (Element child : element.children()) {
            if (child.tagName().startsWith("ri:")) {
                return child;
            }
        }
        return null;
    }

    private String resourceUrl(Element resource, PageContext pageContext) {
        if (resource == null) {
            return "";
        }
        String siteRoot = pageContext != null && pageContext.getSiteRoot() != null ? pageContext.getSiteRoot() : "";
        switch (resource.tagName()) {
            case "ri:url":
                return resource.attr("ri:value");
            case "ri:page": {
                String spaceKey = spaceKeyOf(resource, pageContext);
                String title = resource.attr("ri:content-title");
                ContentEntityObject page = pageManager.getPage(spaceKey, title);
                // A missing page gets an empty href here; Confluence gives a create-page link.
                return page != null ? siteRoot + "/pages/viewpage.action?pageId=" + page.getId() : "";
            }
            default:
                return "";
        }
    }

    private static String spaceKeyOf(Element pageRef, PageContext pageContext) {
        if (pageRef.hasAttr("ri:space-key")) {
            return pageRef.attr("ri:space-key");
        }
        return pageContext != null ? pageContext.getSpaceKey() : null;
    }
}
