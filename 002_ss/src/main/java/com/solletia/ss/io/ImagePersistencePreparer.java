package com.solletia.ss.io;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

/**
 * This interface implements method which captures screenshot from canvas and prepares
 * him for other I/O tasks
 */
public interface ImagePersistencePreparer {
    /**
     * @param ext the image format, e.g. "png" or "jpg"
     * @return  BufferedImage prepared for I/O tasks
     */
    @Nullable
    BufferedImage createImageReadyForPersisting(String ext);
}
