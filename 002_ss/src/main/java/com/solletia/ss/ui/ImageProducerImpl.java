/*
 * Builds the exported image by asking the canvas for its final image at the applicable view
 * parameters, then stamps a small text watermark in the lower right corner when the model's
 * settings ask for one. The watermark is drawn into the returned image itself and is skipped when
 * the image is too small to hold it.
 */
package com.solletia.ss.ui;

import com.solletia.ss.core.ImageProducer;
import com.solletia.ss.core.SsModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

public class ImageProducerImpl implements ImageProducer {
    private final Font FONT = new Font("arial", Font.PLAIN, 9);

    private final SsModel model;
    private final Canvas canvas;

    public ImageProducerImpl(SsModel model, Canvas canvas) {
        this.model = model;
        this.canvas = canvas;
    }

    /**
     * Produces the final image of the canvas, adding a watermark if the settings ask for it.
     *
     * @return the final image.
     */
    @Override
    public BufferedImage createImage() {
        BufferedImage image = canvas.createFinalImage(canvas.getApplicableViewParameters());
        if (model.getSettings().shouldDrawWaterMark()) {
            drawWatermark(image);
        }
        return image;
    }

    private void drawWatermark(BufferedImage subimage) {
        Graphics2D g = subimage.createGraphics();
        try {
            int spacing = 4;
            int margin = 10;
            TextLayout textLayout = new TextLayout("shot with PeldeNia", FONT, g.getFontRenderContext());
            double w = textLayout.getBounds().getWidth();
            double h = textLayout.getBounds().getHeight();
            // Skips when the text plus a 10 px margin on each side does not fit, or when the image
            // area is under four times the text box; with a 60 by 8 text, a 100 by 15 image fails
            // the height test because 8 + 20 > 15.
            if (w + 2 * margin > subimage.getWidth() || h + 2 * margin > subimage.getHeight() || subimage.getWidth() * subimage.getHeight() < 4 * w * h) {
                return;
            }
            Color background = new Color(0, 153, 0, 170);
            // The text box sits margin plus spacing in from the right and bottom edges, and the
            // rounded background reaches spacing beyond it on each side, so it ends about margin
            // px from those edges.
            int x = (int) (subimage.getWidth() - w) - margin - spacing;
            int y = subimage.getHeight() - (int) h - spacing - margin;
            g.setColor(background);
            g.fillRoundRect(x - spacing, y - spacing, (int) w + 2 * spacing, (int) h + 2 * spacing - 1, 7, 7);
            g.setColor(Color.WHITE);
            // Subtracting the layout's bounds origin puts the visible top-left of the glyphs at
            // (x, y) rather than their baseline.
            textLayout.draw(g, (int) (x - textLayout.getBounds().getX()), (int) (y - textLayout.getBounds().getY()));
        } finally {
            // Disposal runs on the early return too.
            g.dispose();
        }
    }
}
