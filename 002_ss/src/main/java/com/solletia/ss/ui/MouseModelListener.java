/*
 * Mouse callbacks in model coordinates that let the canvas controller swap between editing and
 * adding behaviour; only onPopup and mouseClicked also receive the raw Swing event.
 */
package com.solletia.ss.ui;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public interface MouseModelListener {
    void mouseMoved(@NotNull Point2D.Double point);

    void mouseDragged(@NotNull Point2D.Double point);

    void mousePressed(@NotNull Point2D.Double point, boolean controlPressed);

    void mouseReleased(@NotNull Point2D.Double point);

    void onPopup(@NotNull MouseEvent e);

    void mouseClicked(Point2D.Double point, MouseEvent e);
}
