package com.peldenia.confluence.macro;

import com.atlassian.renderer.RenderContext;

import javax.annotation.Nullable;

public interface ImageMacroReplacer {
    /**
     * Width and height may be null when the macro gives no size.
     */
    String replaceImageMacroInText(String text, @Nullable String width, @Nullable String height, String filename, RenderContext context);

    String replaceExternalImageMacroInText(String matchedExpression, String imageUrl, String filename, RenderContext context);
}
