/*
 * Renders a saved model stream as a PNG image with the watermark turned off. getImageFrom loads
 * the stream into a fresh SsModel and picks a zoom ratio from Options. It then hands the model to
 * a Canvas and an ImageProducerImpl, which draw the image. writeImage and main only add ImageIO
 * output around that. Zoom takes precedence over width, and width over height; with no option set,
 * the loaded model's own zoom settings are left untouched.
 */
package com.solletia.ss;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.ImageProducer;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.ui.Canvas;
import com.solletia.ss.ui.ImageProducerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageGenerator {

    /**
     * args[0] is the input file and args[1] the PNG target; a missing argument throws
     * ArrayIndexOutOfBoundsException. The input stream is closed even when loading fails, and
     * empty Options keep the file's own zoom.
     */
    public static void main(String[] args) throws IOException {
        ImageGenerator imageGenerator = new ImageGenerator();
        InputStream in = new FileInputStream(args[0]);
        BufferedImage image;
        try {
            image = imageGenerator.getImageFrom(in, new ImageGenerator.Options());
        } finally {
            in.close();
        }
        ImageIO.write(image, FORMAT, new File(args[1]));
    }

    /**
     * A null field means the option is unset, which is why Integer is used rather than int.
     */
    public static class Options {
        private Integer width;
        private Integer height;
        private Integer zoom;

        public void setWidth(Integer width) {
            this.width = width;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public void setZoom(Integer zoom) {
            this.zoom = zoom;
        }

        public Integer getHeight() {
            return height;
        }

        public Integer getWidth() {
            return width;
        }

        public Integer getZoom() {
            return zoom;
        }
    }


    private static final String FORMAT = "PNG";
    /**
     * Zoom is given in percent, so these limits keep the ratio between 0.1 and 10.0.
     */
    private static final int MAX_ZOOM_PERCENT = 1000;
    private static final int MIN_ZOOM_PERCENT = 10;


    public void writeImage(InputStream ssFile, OutputStream pngOut, Options opts) throws IOException {
        BufferedImage image = getImageFrom(ssFile, opts);
        ImageIO.write(image, FORMAT, pngOut);
    }
    
    private BufferedImage getImageFrom(InputStream ssFile, Options opts) throws IOException {
        AppConfiguration cfg = new AppConfiguration();
        cfg.setShouldDrawWatermark(false);
        SsModel model = new SsModel(cfg);
        ModelPersistenceManager mpm = new ModelPersistenceManager();
        mpm.load(ssFile, model);
        
        // Example: zoom 5 is raised to 10, giving ratio 0.1; zoom 250 gives 2.5; zoom 2000 is cut
        // to 1000, giving 10.0.
        if(opts.getZoom()!=null) { // zoom
            int zoom = opts.getZoom();
            if(zoom<MIN_ZOOM_PERCENT) {
                zoom = MIN_ZOOM_PERCENT;
            } else if(zoom>MAX_ZOOM_PERCENT) {
                zoom = MAX_ZOOM_PERCENT;
            }
            model.setZoomRatio(zoom/100.0);
            model.setSaveAt1to1(false);
        } else {
            // When both width and height are set, only width is used.
            if(opts.getHeight()!=null || opts.getWidth()!=null) { // height and/or width
                model.setSaveAt1to1(false);
                if(opts.getWidth()!=null) {
                    model.setZoomRatio(getZoomLevelFromWidth(opts.getWidth(), model));
                } else { // height set
                    model.setZoomRatio(getZoomLevelFromHeight(opts.getHeight(), model));
                }
            }
        }
        
        Canvas canvas = new Canvas(model);
        ImageProducer imageProducer = new ImageProducerImpl(model, canvas);
        return imageProducer.createImage();
    }    
    
    /**
     * The ratio is the wanted pixel width over the crop box width; for example, 800 over a
     * 400-wide box gives 2.0. A box 1 unit wide or less returns 1, so a zero-width box never
     * causes a division by zero.
     */
    private static double getZoomLevelFromWidth(int width, SsModel model) {
        double modelWidth = Math.abs(model.getCropBox().getBottomRight().x-model.getCropBox().getTopLeft().x);
        if(modelWidth<=1) {
            return 1;
        }
        return width/modelWidth;
    }
    
    /**
     * Same rule as the width case, applied to the crop box height; for example, 300 over a
     * 600-high box gives 0.5.
     */
    private static double getZoomLevelFromHeight(int height, SsModel model) {
        double modelHeight = Math.abs(model.getCropBox().getBottomRight().y-model.getCropBox().getTopLeft().y);
        if(modelHeight<=1) {
            return 1;
        }
        return height/modelHeight;
    }
}
