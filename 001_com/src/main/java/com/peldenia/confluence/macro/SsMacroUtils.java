package com.peldenia.confluence.macro;

import com.atlassian.confluence.util.GeneralUtil;
import com.solletia.ss.ImageGenerator;

import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;

/**
 * Macro utils.
 */
public final class SsMacroUtils {

    public static final String DEFAULT_SCREENSHOT_NAME = "PeldeNia";

    private SsMacroUtils() {
    }

    /**
     * Parse macro parameters.
     *
     * @param width  width
     * @param height height
     * @param zoom   zoom
     * @return options with valid parameters
     */
    public static ImageGenerator.Options parseOptions(String width, String height, String zoom) {
        // Each size parameter is optional; a null leaves the Options default, while a non-numeric
        // value throws NumberFormatException to the caller.
        ImageGenerator.Options options = new ImageGenerator.Options();

        if (width != null) {
            options.setWidth(Integer.parseInt(width));
        }

        if (height != null) {
            options.setHeight(Integer.parseInt(height));
        }

        if (zoom != null) {
            options.setZoom(Integer.parseInt(zoom));
        }

        return options;
    }

    /**
     * @return is confluence version 4 or newer
     */
    public static boolean isConfluenceVersion4OrNewer() {
        final String versionNumber = GeneralUtil.getVersionNumber();
        // Any version string not starting with "3" counts as 4 or newer, so "2.x" would also
        // return true.
        return !versionNumber.startsWith("3");
    }

    /**
     * Creates screenshot anchor name from Screenshot's URL.
     *
     * @param screenshotUrl screenshot url
     * @return screenshot anchor name
     */
    public static String getScreenshotNameFromUrl(String screenshotUrl) {
        try {
            String path = StringUtils.defaultString(new URL(screenshotUrl).getPath());
            final String[] parts = StringUtils.split(path, "/");
            // Walks the path segments from the end so the last non-blank one is used, e.g.
            // "/download/shot%20one.png" gives "shot one.png".
            for (int i = parts.length - 1; i >= 0; i--) {
                final String part = parts[i];
                if (StringUtils.isNotBlank(part)) {
                    return URLDecoder.decode(part, "UTF-8");
                }
            }
            return DEFAULT_SCREENSHOT_NAME;
        } catch (Exception ignored) {
            return DEFAULT_SCREENSHOT_NAME;
        }
    }
}
