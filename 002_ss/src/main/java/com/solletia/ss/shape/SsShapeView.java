package com.solletia.ss.shape;

import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public interface SsShapeView {
    /**
     * @param alreadyRenderedImage picture of what has been drawn on the buffered image so far
     */
    void paint(Graphics2D g, BufferedImage alreadyRenderedImage, boolean drawHandles, ViewParameters viewParameters, boolean isSelected, SsRenderer renderer);

    /**
     * For views whose doesSupportAddingPaint returns true, this draws only the newest part of a
     * shape being created.
     */
    void addingPaint(Graphics2D g, ViewParameters parameters, SsRenderer renderer);

    boolean doesSupportAddingPaint();
}
