/*
 * Watermark placements; fromString maps null, or any text that does not exactly match a constant
 * name including case, to DISABLED instead of throwing.
 */
package com.solletia.ss.applet;

public enum WatermarkStyle {
    DISABLED,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TO_UPPER_RIGHT,
    TO_BOTTOM_RIGHT;

    public static WatermarkStyle fromString(final String name) {
        if (name == null) {
            return DISABLED;
        }
        try {
            return WatermarkStyle.valueOf(name);
        } catch (IllegalArgumentException e) {
            return DISABLED;
        }
    }
}
