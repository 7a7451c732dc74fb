/*
 * Contract for a screenshot region-selection dialog; RegionMarker is an empty base type for stored
 * regions that getScreenshot(marker) crops again.
 */
package com.solletia.ss.ui.swing;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

public interface ScreenshotSelectionDialog {
    @Nullable
    BufferedImage getScreenshot();

    void showAndAskForRegion();

    RegionMarker getSelectedRegion();

    @Nullable
    BufferedImage getScreenshot(RegionMarker marker);

    static class RegionMarker {

    }

    void dispose();
}
