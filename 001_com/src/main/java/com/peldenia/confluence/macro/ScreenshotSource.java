/*
 * Parses the macro's file parameter into an optional space key, an optional page title and a
 * normalised model filename, and resolves the content that should hold the attachment. The forms
 * are "file", "Page^file" and "SPACE:Page^file". Without a page title the current entity is used,
 * or the owner when that entity is a comment. With a title the page is looked up in the given
 * space or in the context's space.
 */
package com.peldenia.confluence.macro;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.v2.macro.MacroException;
import com.solletia.ss.io.save.confluence.AttachmentFilenames;

import java.util.Map;

public class ScreenshotSource {

    private final String spaceKey;
    private final String page;
    private final String filename;

    private final PageContext pageContext;
    private final PageManager pageManager;

    /**
     * Takes "file" first and the positional "0" second, and throws when both are missing. The
     * space key is taken up to the first colon: "A:B:C^x.ss" gives space "A" and page "B:C", while
     * "Home^x.ss" gives page "Home" and no space.
     */
    public ScreenshotSource(Map<?, ?> parameters, PageContext pageContext, PageManager pageManager) throws MacroException {
        this.pageContext = pageContext;
        this.pageManager = pageManager;

        String fileParam = (String) parameters.get("file");
        if (fileParam == null) {
            fileParam = (String) parameters.get("0");

            if (fileParam == null) {
                throw new MacroException("Please provide a parameter with attachment name. Example: {screenshot:my-screenshot.ss}");
            }
        }

        if (fileParam.contains("^")) {
            final int pageTitleEndIndex = fileParam.indexOf("^");

            // Only a colon before the caret ends a space key; one after it is part of the file name.
            if (fileParam.substring(0, pageTitleEndIndex).contains(":")) {
                final int pageTitleBeginIndex = fileParam.indexOf(":") + 1;
                this.spaceKey = fileParam.substring(0, pageTitleBeginIndex - 1);
                this.page = fileParam.substring(pageTitleBeginIndex, pageTitleEndIndex);
                this.filename = AttachmentFilenames.normalizeModelName(fileParam.substring(pageTitleEndIndex + 1));
            } else {
                this.spaceKey = null;
                this.page = fileParam.substring(0, pageTitleEndIndex);
                this.filename = AttachmentFilenames.normalizeModelName(fileParam.substring(pageTitleEndIndex + 1));
            }
        } else {
            this.filename = AttachmentFilenames.normalizeModelName(fileParam);
            this.spaceKey = null;
            this.page = null;
        }
    }

    /**
     * Package-private accessors for the parsed parts; both return null when the parameter had no
     * caret.
     */
    String getSpaceKey() {
        return spaceKey;
    }

    String getPage() {
        return page;
    }

    public String getFilename() {
        return filename;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    /**
     * Resolved again on every call rather than stored. The named-page branch returns whatever
     * pageManager.getPage returns for the chosen space and title.
     */
    public ContentEntityObject getPageObject() {
        if (page == null) {
            // a screenshot in a comment belongs to the commented content
            if (pageContext.getEntity() instanceof Comment) {
                Comment comment = (Comment) pageContext.getEntity();
                return comment.getOwner();
            }

            return pageContext.getEntity();
        } else {
            final String aSpaceKey = (spaceKey != null) ? spaceKey : pageContext.getSpaceKey();
            return pageManager.getPage(aSpaceKey, page);
        }
    }
}
