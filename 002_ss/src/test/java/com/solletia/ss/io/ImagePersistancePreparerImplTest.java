package com.solletia.ss.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solletia.ss.core.ImageProducer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImagePersistancePreparerImplTest {
    private final BufferedImage argb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    /**
     * The producer always returns the same ARGB image, so the test can set its pixels.
     */
    private final ImagePersistancePreparerImpl preparer = new ImagePersistancePreparerImpl(null, false, new ImageProducer() {
        public BufferedImage createImage() {
            return argb;
        }
    });

    @Test
    public void jpgGetsAnOpaqueRgbImageThatImageIoCanWrite() throws Exception {
        // An opaque pixel must keep its exact colour.
        argb.setRGB(0, 0, 0xff102030);
        // (1,0) stays fully transparent and must come out white.
        BufferedImage jpg = preparer.createImageReadyForPersisting("jpg");

        assertEquals(BufferedImage.TYPE_INT_RGB, jpg.getType());
        assertEquals(0xff102030, jpg.getRGB(0, 0));
        assertEquals(0xffffffff, jpg.getRGB(1, 0));
        // ImageIO.write returns false when no installed writer accepts the image.
        assertTrue(ImageIO.write(jpg, "jpg", new ByteArrayOutputStream()));
    }
}
