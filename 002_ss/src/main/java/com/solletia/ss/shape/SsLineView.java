/*
 * Paints an SsLine by filling its outline after mapping it through the view transform. An optional
 * shadow copy, shifted by the shadow transform, is filled first, then the line in its own color,
 * then a selection outline when highlighted, and finally the handles. The order matters because
 * each fill covers what was painted before it, so the shadow stays underneath the line.
 */
package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

public class SsLineView extends AbstractShadowedSsShapeView implements SsShapeView {
    private SsLine mazioLine;

    public SsLineView(SsLine mazioLine) {
        this.mazioLine = mazioLine;
    }

    @Override
    public void paint(Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters parameters, boolean isHighlighted, SsRenderer renderer) {

        //set stroke
        g.setStroke(new BasicStroke((float)(mazioLine.getThickness() * parameters.getZoomRatio())));

        Path2D.Double transformedOutline = (Path2D.Double) mazioLine.getOutline().createTransformedShape(parameters.getTranform());

        if (mazioLine.hasShadow()) {
            g.setColor(getShadowColor(mazioLine.getAlpha()));
            // The shadow is the already transformed outline moved once more by the shadow
            // transform, so its offset is applied in screen space.
            g.fill(transformedOutline.createTransformedShape(getShadowTranform()));
        }

        g.setColor(mazioLine.getColor());
        g.fill(transformedOutline);

        if (isHighlighted) {
            g.setStroke(OUTLINE_SELECTION_STROKE);
            g.setColor(getOutlineSelectionColor(mazioLine));
            g.draw(transformedOutline);
        }

        drawHandles(g, drawHandles, parameters, mazioLine);
    }
}
