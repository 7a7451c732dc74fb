/*
 * Draws the magnifier by copying the already rendered pixels under the middle of the ellipse,
 * scaling them up two times and painting them clipped to the ellipse on screen. SsEllipseView then
 * draws the rim and handles on top. The copied patch is half the ellipse's screen size and
 * centered on it, so doubling it fills the ellipse.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class SsMagnifierView extends SsEllipseView implements SsShapeView {
    private final SsMagnifier magnifier;

    public SsMagnifierView(SsMagnifier magnifier) {
        super(magnifier);
        this.magnifier = magnifier;
    }

    @Override
    public void paint(Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {

        final double zoomFactor = 2;

        final Point2D.Double center = magnifier.getCenter();

        Point sCenter = parameters.toScreen(center);

        Point2D.Double topLeft = new Point2D.Double(center.x - magnifier.getXaxis(), center.y - magnifier.getYaxis());
        Point2D.Double bottomRight = new Point2D.Double(center.x + magnifier.getXaxis(), center.y + magnifier.getYaxis());

        Point sTopLeft = new Point(parameters.toScreen(topLeft));
        Point sBottomRight = new Point(parameters.toScreen(bottomRight));

        // The patch is half the on-screen size. A 200x100 pixel ellipse samples a 100x50 patch,
        // which fills the ellipse again after scaling by 2.
        int width = (int)((sBottomRight.x - sTopLeft.x) / zoomFactor);
        int height = (int)((sBottomRight.y - sTopLeft.y) / zoomFactor);

        // This is the patch corner that centers the patch on the ellipse center. For example, a
        // center of (300,200) and a width of 100 gives mx 250.
        int mx = sCenter.x - width / 2;
        int my = sCenter.y - height / 2;

        // Patches that run past the right or bottom edge of the rendered image are cut to the
        // image size.
        if(mx + width > alreadyRenderedImage.getWidth()) {
            width = alreadyRenderedImage.getWidth() - mx;
        }

        if(my + height > alreadyRenderedImage.getHeight()) {
            height = alreadyRenderedImage.getHeight() - my;
        }

        int offsetx = 0;
        int offsety = 0;

        if(mx < 0) {
            offsetx = -mx;
            mx = 0;
        }

        if(my < 0) {
            offsety = -my;
            my = 0;
        }


        // Nothing is copied when the patch is empty or starts on the last row or column of the
        // image.
        if (mx >= alreadyRenderedImage.getWidth() - 1
                || my >= alreadyRenderedImage.getHeight() - 1
                || width <= 0
                || height <= 0) {
            // We don't have anything to draw
        } else {
            BufferedImage magnifierImage =
                    new BufferedImage(width, height, alreadyRenderedImage.getType());
            Graphics2D magnifierGraphics = magnifierImage.createGraphics();
            magnifierGraphics.drawImage(alreadyRenderedImage, 0, 0, width,height, mx, my, mx + width, my + height, null);
            magnifierGraphics.dispose();

            // The translate is applied before the scale, so the offsets are multiplied by
            // zoomFactor by hand to express them in screen pixels.
            AffineTransform transform = AffineTransform.getTranslateInstance(sTopLeft.x + offsetx * zoomFactor,sTopLeft.y + offsety * zoomFactor);
            transform.scale(zoomFactor,zoomFactor);

            Ellipse2D.Double ellipse2D = new Ellipse2D.Double(sTopLeft.x, sTopLeft.y, sBottomRight.x - sTopLeft.x, sBottomRight.y - sTopLeft.y);

            g.setClip(ellipse2D);

            // Handle transparency
            if (magnifierImage.getTransparency() != BufferedImage.OPAQUE) {
                Composite composite = g.getComposite();
                g.setComposite(AlphaComposite.Clear);
                g.drawImage(magnifierImage, transform, null);
                g.setComposite(composite);
            }

            g.drawImage(magnifierImage, transform, null);

            g.setClip(null);
        }
        // The ellipse is painted after the enlarged image, so its rim and handles appear on top.
        super.paint(g, alreadyRenderedImage, drawHandles, parameters, isHighlighted, renderer);
    }
}
