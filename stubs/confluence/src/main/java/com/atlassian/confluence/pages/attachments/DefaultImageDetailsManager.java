// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages.attachments;

import com.atlassian.confluence.pages.Attachment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads the size from the attachment's image data.
 */
public class DefaultImageDetailsManager implements ImageDetailsManager {

    @Override
    public ImageDetails getImageDetails(Attachment attachment) {
        try (InputStream in = attachment.getContentsAsStream()) {
            BufferedImage image = ImageIO.read(in);
            return image != null ? new ImageDetails(image.getWidth(), image.getHeight()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
