/*
 * Region marker holding its own copy of a selection rectangle, unaffected by later changes to the
 * original.
 */
package com.solletia.ss.ui.swing;

import java.awt.Rectangle;

public class RectangularMarker extends ScreenshotSelectionDialog.RegionMarker {
    public final Rectangle rectangle;

    public RectangularMarker(Rectangle rectangle) {
        this.rectangle = new Rectangle(rectangle);
    }
}
