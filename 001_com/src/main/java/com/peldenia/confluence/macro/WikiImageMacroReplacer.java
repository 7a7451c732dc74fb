/*
 * Rewrites wiki-markup image macros that point at a given attachment or external URL into
 * screenshot macros. Both public entry points call one private routine. It builds a
 * case-insensitive regex from the quoted space key, page title and filename, then walks each match
 * with appendReplacement and appendTail, so text between matches passes through unchanged. The
 * model name for each replacement comes from AttachmentFilenames, using the local attachment name
 * when one is given and otherwise the matched filename text.
 */
package com.peldenia.confluence.macro;

import com.atlassian.renderer.RenderContext;
import com.google.common.base.Preconditions;
import com.solletia.ss.io.save.confluence.AttachmentFilenames;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Replaces image macro in wiki markup.
 */
public class WikiImageMacroReplacer implements ImageMacroReplacer {
    @Override
    public String replaceExternalImageMacroInText(
            @Nonnull String content,
            @Nonnull String externalUrl,
            @Nonnull String localAttachmentName,
            RenderContext renderContext) {
        // The external URL fills the filename slot, so the regex matches the URL text between the
        // '!' marks; the local attachment name only feeds the model name.
        return internalReplaceImageMacroInText(content, null, null, externalUrl, localAttachmentName);
    }

    @Override
    public String replaceImageMacroInText(
            @Nonnull String content,
            @Nullable String spaceKey,
            @Nullable String title,
            @Nonnull String filename,
            RenderContext renderContext) {
        // No local attachment name is passed, so the model name is derived from each matched
        // filename group.
        return internalReplaceImageMacroInText(content, spaceKey, title, filename, null);
    }

    private String internalReplaceImageMacroInText(String content, @Nullable String spaceKey, @Nullable String title, String filename, @Nullable String localAttachmentName) {
        Preconditions.checkNotNull(content);
        Preconditions.checkNotNull(filename);

        //Group 1: space key and ':' if it was present in parameters
        //Group 2: page title and '^' if it was present in parameters
        //Group 3: filename; always present
        //Group 4: parameter list, including '|'; empty if absent
        final String quotedSpaceKey = Pattern.quote(spaceKey == null ? "" : spaceKey);
        final String quotedTitle = Pattern.quote(title == null ? "" : title);
        final String quotedFilename = Pattern.quote(filename);

        // Space key and title are matched literally and followed by an optional ':' and '^'. With
        // a null key and title those parts are empty, so "!shot.png|width=300!" matches with group
        // 4 "|width=300". The lazy ".*?" stops at the first '!' that follows.
        final Pattern pattern = Pattern.compile("\\!(" + quotedSpaceKey + ":?)(" + quotedTitle + "\\^?)("
                                + quotedFilename + ")(\\|?.*?)\\!", Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(content);
        final StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            // In the external case every match uses the same local attachment name. Otherwise the
            // name comes from the text actually matched, whose case may differ from filename
            // because of CASE_INSENSITIVE.
            final String modelName = AttachmentFilenames.getModelNameForBinaryImage(
                                     localAttachmentName != null ? localAttachmentName : matcher.group(3));
            final String optionalParameters = matcher.group(4);

            // quoteReplacement escapes '$' and '\' so appendReplacement copies the model name and
            // parameters literally. The result looks like "{screenshot:<model>|width=300}&nbsp;",
            // with the pipe kept from group 4.
            matcher.appendReplacement(sb, ("{screenshot:" + Matcher.quoteReplacement(modelName)
                                          + Matcher.quoteReplacement(optionalParameters) + "}" + Matcher.quoteReplacement("&nbsp;")));
        }

        // Copies the text after the last match; without it the tail of the content would be
        // dropped.
        matcher.appendTail(sb);
        return sb.toString();
    }
}
