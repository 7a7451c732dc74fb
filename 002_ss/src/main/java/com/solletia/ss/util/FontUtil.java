package com.solletia.ss.util;

import com.solletia.ss.cfg.AppConfiguration;

import java.util.Arrays;

/**
 * Maps line thickness values to font sizes.
 */
public final class FontUtil {
    
    private FontUtil() {
    }

    /**
     * Must stay sorted ascending, since getThickness uses binary search on it.
     */
    private static final int[] STANDARD_FONT_SIZES = new int[] {8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 20, 22,
            24, 26, 28, 32, 36, 40, 44, 48, 54, 60, 66, 72, 80, 88, 96, 104};
    
    /**
     * Returns the font sizes for thickness values 1 to 30.
     */
    public static Integer[] getApplicableFontSize() {
        // Index i-1 holds the size for thickness i.
        final Integer[] res = new Integer[AppConfiguration.MAX_THICKNESS];
        for (int i = 1; i <= AppConfiguration.MAX_THICKNESS; i++) {
            res[i - 1] = getFontSize(i);
        }
        return res;
    }

    /**
     * Returns the font size that corresponds to the given thickness.
     * Beyond the standard sizes the font size grows by 10 per thickness step.
     * @param thickness thickness value, starting at 1
     * @return font size for the given thickness
     */
    public static int getFontSize(int thickness) {
        // Above 28 entries sizes grow linearly from 104, e.g. thickness 30 gives 104 + 10*2 = 124.
        if (thickness > STANDARD_FONT_SIZES.length) {
            return STANDARD_FONT_SIZES[STANDARD_FONT_SIZES.length - 1] + 10 * (thickness - STANDARD_FONT_SIZES.length);
        }
        // Thickness below 1 throws ArrayIndexOutOfBoundsException.
        return STANDARD_FONT_SIZES[thickness - 1];
    }

    /**
     * Returns the thickness that corresponds to the given font size.
     * @param fontSize font size
     * @return thickness for the font size, or 1 if the size is neither standard nor above the largest standard size
     */
    public static int getThickness(int fontSize) {
        final int res = Arrays.binarySearch(STANDARD_FONT_SIZES, fontSize);
        if (res >= 0) {
            return res + 1;
        }

        // This insertion point means fontSize exceeds 104; e.g. 124 gives 28 + 20/10 = 30, the
        // inverse of getFontSize.
        if (res == -STANDARD_FONT_SIZES.length - 1) {
            return STANDARD_FONT_SIZES.length + (fontSize - STANDARD_FONT_SIZES[STANDARD_FONT_SIZES.length - 1]) / 10;
        }

        // Sizes between standard entries or below 8 map to 1.
        return 1;
    }
}
