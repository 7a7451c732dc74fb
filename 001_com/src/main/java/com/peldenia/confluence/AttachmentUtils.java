package com.peldenia.confluence;

import com.atlassian.confluence.pages.Attachment;

public final class AttachmentUtils {
    /**
     * Throwing here keeps the utility class from being instantiated, even through reflection.
     */
    private AttachmentUtils() {
        throw new AssertionError();
    }


    /**
     * Get next file number.
     *
     * @param attachments   Iterable of attachments
     * @param prefix    File prefix. For example, file prefix is 'ScreenShot-' and extension is '.jpg':
     *                  10 attachments named: ScreenShot-1.jpg, ScreenShot-2.jpg, ScreenShot-3.jpg, ... ScreenShot-10.jpg
     *                  then next file number will be 11
     * @param extensionWithDot  Extension with dot Ex: '.jpg' or '.ss'
     * @return next file number starting from 1
     */
    public static int getNextFileNumber(Iterable<Attachment> attachments, String prefix, String extensionWithDot) {
        // Numbering starts at 1, so an empty iterable or one with no matching name gives 1.
        int i = 1 ;

        // count up until no attachment has the name, in whatever order the attachments come
        for (boolean taken = true; taken; ) {
            // A null extension gives names with no extension, such as "ScreenShot-3".
            String suggestedName = prefix + i + (extensionWithDot != null ? extensionWithDot : "");
            taken = false;
            for (Attachment attachment : attachments) {
                if (attachment.getFileName().equals(suggestedName)) {
                    taken = true;
                    ++i;
                    break;
                }
            }
        }

        return i;
    }
}
