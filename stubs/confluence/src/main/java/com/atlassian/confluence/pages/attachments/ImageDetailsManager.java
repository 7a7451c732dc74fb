// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.pages.attachments;

import com.atlassian.confluence.pages.Attachment;

public interface ImageDetailsManager {

    /**
     * @return the size of the attached image, or null when the attachment holds no readable image
     */
    ImageDetails getImageDetails(Attachment attachment);
}
