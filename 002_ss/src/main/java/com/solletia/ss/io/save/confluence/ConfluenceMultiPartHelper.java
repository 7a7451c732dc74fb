/*
 * Numbers each attachment added through one multipart writer, pairing file part file_N with a
 * fixed comment field comment_N: the first call writes file_0 and comment_0, the next file_1 and
 * comment_1.
 */
package com.solletia.ss.io.save.confluence;

import java.io.IOException;
import java.io.InputStream;

public class ConfluenceMultiPartHelper {

    private final MultiPartFormOutputStream multipart;
    private int counter = 0;

    public ConfluenceMultiPartHelper(final MultiPartFormOutputStream multipart) {
        this.multipart = multipart;
    }

    public synchronized void addMultipartAttachment(final String filename, final String mimeType, final InputStream inputStream) throws IOException {
        multipart.writeFile("file_" + counter, mimeType, filename, inputStream);
        multipart.writeField("comment_" + counter, "Uploaded by PeldeNia.");
        counter++;
    }

}
