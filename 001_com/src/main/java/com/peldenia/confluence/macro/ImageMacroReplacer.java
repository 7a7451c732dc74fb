package com.peldenia.confluence.macro;

import com.atlassian.renderer.RenderContext;

import javax.annotation.Nullable;

public interface ImageMacroReplacer {
    /**
     * Space key and title may be null when the image macro names no space or page.
     */
    String replaceImageMacroInText(String content, @Nullable String spaceKey, @Nullable String title, String filename, RenderContext context);

    String replaceExternalImageMacroInText(String content, String externalUrl, String localAttachmentName, RenderContext context);
}
