/*
 * Paints an SsArrow from its cached outline in layers: an optional shadow copy, then the arrow
 * fill in its own color, then, when highlighted, a one-pixel outline, and finally the handles.
 * Each layer is a transformed copy of the outline, so the arrow's cached area is never changed by
 * painting.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

public class SsArrowShapeView extends AbstractShadowedSsShapeView {
    private final SsArrow arrow;

    private static final BasicStroke STROKE = new BasicStroke(1.0f);

    public SsArrowShapeView(SsArrow arrow) {
        this.arrow = arrow;
    }


    /**
     * Draws arrow shape based on head, tail and arrowType properties of arrow
     */
    @Override
    public void paint(final Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {
        // One-pixel stroke used only by the highlight outline; fills ignore the stroke.
        g.setStroke(STROKE);

        final Area outline = arrow.getOutline();
        Point shadowOffset = getShadowOffset();

        if (arrow.hasShadow()) {
            // The shadow offset is applied before the view transform, so it is measured in model
            // units and scales with the view.
            final Area shadowArea = outline.createTransformedArea(AffineTransform.getTranslateInstance(shadowOffset.x, shadowOffset.y));
            shadowArea.transform(parameters.getTranform());

            g.setColor(getShadowColor(arrow.getAlpha()));
            g.fill(shadowArea);
        }

        // createTransformedArea returns a new Area; the cached outline stays in model coordinates.
        final Area transformedOutline = outline.createTransformedArea(parameters.getTranform());

        g.setColor(arrow.getColor());
        g.fill(transformedOutline);

        if (isHighlighted) {
            drawOutline(new Outliner() {
                @Override
                public void draw() {
                    g.draw(transformedOutline);
                }
            }, g);
        }

        drawHandles(g, drawHandles, parameters, arrow);
    }
}
