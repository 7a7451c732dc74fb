package com.solletia.ss;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job: a .ss file in, the PNG of its crop box out, headless; width, height and zoom set the size.
 */
public class ImageGeneratorTest {
    /**
     * A 100x80 grey screenshot with a red rectangle, cropped by the default 50-pixel margin.
     */
    private static byte[] ssFile() throws Exception {
        // 100x80 plus the 50-pixel margin on every side gives the 200x180 export.
        BufferedImage shot = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 100, 80);
        g.dispose();
        SsModel model = new SsModel(new AppConfiguration());
        model.setScreenshot(new SsScreenshot(Color.BLACK, 1, null, new Point2D.Double(0, 0), new Point2D.Double(100, 80), shot));
        model.addShape(new SsRectangle(Color.RED, 4, false, new Point2D.Double(10, 10), new Point2D.Double(60, 50)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ModelPersistenceManager().save(out, model);
        return out.toByteArray();
    }

    @Test
    public void writesThePngOfTheCropBoxHeadless() throws Exception {
        File dir = Files.createTempDirectory("ss-gen").toFile();
        File in = new File(dir, "in.ss");
        File png = new File(dir, "out.png");
        try (OutputStream out = new FileOutputStream(in)) {
            out.write(ssFile());
        }
        // A separate JVM from the same JRE and classpath, with headless=true, so the generator
        // must run with no display. inheritIO shows its output, and exit code 0 means success.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                ImageGenerator.class.getName(), in.getPath(), png.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());

        BufferedImage image = ImageIO.read(png);
        assertEquals(200, image.getWidth());
        assertEquals(180, image.getHeight());
        // The screenshot starts at the crop margin; the crop margin itself is the transparent background.
        assertEquals(Color.GRAY.getRGB(), image.getRGB(50 + 90, 50 + 70));
        // Export pixel (60,80) is screenshot pixel (10,30), on the rectangle's left edge.
        assertEquals(Color.RED.getRGB(), image.getRGB(50 + 10, 50 + 30));
        // Pixel (10,10) lies in the margin, so its alpha is zero.
        assertEquals(0, image.getRGB(10, 10) >>> 24);
    }

    @Test
    public void widthHeightAndZoomSetTheSize() throws Exception {
        assertSize(333, 300, 333, null, null); // zoom 1.665; truncating the corners would give 332x299
        // Height 90 of 180 is zoom 0.5, giving width 100.
        assertSize(100, 90, null, 90, null);
        // Zoom 150 means 150%: 200x180 becomes 300x270.
        assertSize(300, 270, null, null, 150);
        assertSize(20, 18, null, null, 1); // clamped to the 10% minimum
        assertSize(400, 360, 400, 10, null); // width wins over height
    }

    /**
     * A null option is left unset.
     */
    private static void assertSize(int width, int height, Integer optWidth, Integer optHeight, Integer optZoom) throws Exception {
        ImageGenerator.Options options = new ImageGenerator.Options();
        options.setWidth(optWidth);
        options.setHeight(optHeight);
        options.setZoom(optZoom);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new ImageGenerator().writeImage(new ByteArrayInputStream(ssFile()), png, options);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
