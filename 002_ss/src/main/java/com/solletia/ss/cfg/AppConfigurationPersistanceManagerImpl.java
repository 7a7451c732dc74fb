/*
 * Converts an AppConfiguration to and from a Java XML properties document. Numbers and booleans
 * are stored as text, enums as their ordinal and colours as packed ARGB integers, and each key has
 * a fallback so partial or older files still load. load first reads the arrow type to build the
 * object, then migrates older key layouts by stepping the stored config-version up to the current
 * number, then applies the remaining settings. save writes the whole set under the current
 * version.
 */
package com.solletia.ss.cfg;

import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.util.FontUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppConfigurationPersistanceManagerImpl implements AppConfigurationPersistanceManager {
    private static final String DEFAULT_CROP_MARGIN = "default-crop-margin";

    protected static final String DEFAULT_THICKNESS = "default-thickness";

    protected static final String DEFAULT_OPACITY= "default-opacity";

    protected static final String CANVAS_MARGIN = "canvas-margin";

    protected static final String DEFAULT_FONT_NAME = "default-font-name";
    protected static final String DEFAULT_FONT_SIZE = "default-font-size";
    protected static final String DEFAULT_FONT_ITALIC = "default-font-italic";
    protected static final String DEFAULT_FONT_BOLD = "default-font-bold";

    private static final String DESKTOP_COLOR = "desktop-color";

    private static final String CUSTOM_COLOR_PREFIX = "custom-color-";

    private static final String DEFAULT_ARROW_TYPE = "default-arrow-type";

    private static final String SCREENSHOT_MODE = "screenshot-mode";

    private static final String LAST_USED_DIR = "last-used-directory";
    private static final String LAST_USED_COLOR = "last-used-color";

    private static final String USE_BLURRED_CAPTURE = "use-blurred-capture";
    private static final String USE_GRAYSCALE_CAPTURE = "use-grayscale-capture";

    private static final String DEFAULT_ANONYMISER_FILTER_TYPE = "default-anonymiser-filter-type";

    private static final String CAPTURE_SCREEN_MODE = "capture-screen-mode";

    private static final String CONFIG_VERSION = "config-version";
    /**
     * Files without a config-version key count as version 1. Raising this number needs a matching
     * case in upgrade, which load runs once for each version below it.
     */
    private static final int CONFIG_VERSION_NUMBER = 2;

    private static final String USE_EXCLUSIVE_FULLSCREEN_MODE = "use-exclusive-fullscreen-mode";

    @Override
    @NotNull
    public AppConfiguration load(@NotNull InputStream in) throws IOException {
        Properties prop = new Properties();

        prop.loadFromXML(in);


        AppConfiguration cfg = new AppConfiguration(getEnum(prop, DEFAULT_ARROW_TYPE, SsArrow.ArrowType.class));

        int configVersion = getInt(prop, CONFIG_VERSION, 1);

        // Migration must run before capture-screen-mode is read further down, because the version
        // 1 step creates that key. Example: a file with no version runs upgrade(prop, 1) once and
        // then reaches 2.
        while (configVersion < CONFIG_VERSION_NUMBER) {
            upgrade(prop, configVersion);
            configVersion++;
        }

        cfg.setDefaultThickness(getInt(prop, DEFAULT_THICKNESS, AppConfiguration.DEFAULT_THICKNESS));
        cfg.setDefaultOpacity(getInt(prop, DEFAULT_OPACITY, 192));
        cfg.setDefaultCropMargin(getInt(prop, DEFAULT_CROP_MARGIN, 50));

        cfg.setCanvasMargin(getInt(prop, CANVAS_MARGIN, 20));

        // default font
        String fontName = prop.getProperty(DEFAULT_FONT_NAME, "Arial");
        // The fallback font size is derived from the thickness loaded just above, so the thickness
        // has to be set first.
        int fontSize = getInt(prop, DEFAULT_FONT_SIZE, FontUtil.getFontSize(cfg.getDefaultThickness()));
        boolean fontIsBold = getBoolean(prop, DEFAULT_FONT_BOLD, false);
        boolean fontIsItalic = getBoolean(prop, DEFAULT_FONT_ITALIC, false);
        // The style flags combine with bitwise OR: bold plus italic gives Font.BOLD | Font.ITALIC,
        // which is 3, and neither gives plain 0.
        cfg.setDefaultFont(new Font(fontName, (fontIsBold ? Font.BOLD : 0) | (fontIsItalic ? Font.ITALIC : 0), fontSize));

        // A missing or blank key passes the empty string through and ends as null, not as the
        // class's transparent default.
        cfg.setDesktopColor(parseColorAsString(prop.getProperty(DESKTOP_COLOR, "")));


        // Enum keys go through getEnum, so an absent or out-of-range ordinal selects the first
        // constant rather than the class's field default.
        cfg.setScreenshotMode(getEnum(prop, SCREENSHOT_MODE, AppConfiguration.ScreenshotMode.class));

        cfg.setLastUsedDir(prop.getProperty(LAST_USED_DIR));


        cfg.setUseBlurredCapture(getBoolean(prop, USE_BLURRED_CAPTURE, AppConfiguration.USE_BLURRED_CAPTURE_DEFAULT));

        cfg.setUseGrayscaleCapture(getBoolean(prop, USE_GRAYSCALE_CAPTURE, true));

        cfg.setAnonymiserFilterType(getEnum(prop, DEFAULT_ANONYMISER_FILTER_TYPE, SsAnonymiser.FilterType.class));

        cfg.setCaptureScreenMode(getEnum(prop, CAPTURE_SCREEN_MODE, AppConfiguration.CaptureScreenMode.class));


        String lastUsedColorStr = prop.getProperty(LAST_USED_COLOR);

        if (lastUsedColorStr != null) {
            cfg.setLastUsedColor(parseColorAsString(lastUsedColorStr));
        }


        // Each custom-color-i key replaces its slot only when it parses; missing or bad entries
        // keep the built-in palette colour.
        for(int i = 0; i < cfg.getNumCustomColors(); i++) {
            Color color = parseColorAsString(prop.getProperty(CUSTOM_COLOR_PREFIX + i, ""));
            if (color != null) {
                cfg.setCustomColor(i, color);
            }
        }

        return cfg;
    }

    /**
     * Rewrites the properties from one version's layout to the next. Version 1 stored a boolean
     * for exclusive full screen, and an absent key counts as true. That becomes
     * capture-screen-mode ordinal 0 for FULL_EXCLUSIVE or 2 for STANDARD, and the old key is
     * removed. Other versions need no change.
     */
    private void upgrade(Properties prop, int configVersion) {
        switch (configVersion) {
            case 1:
                    {
                        boolean isUseExclusiveFullScreenMode = getBoolean(prop, USE_EXCLUSIVE_FULLSCREEN_MODE, true);
                        prop.remove(USE_EXCLUSIVE_FULLSCREEN_MODE);
                        AppConfiguration.CaptureScreenMode captureScreenMode = isUseExclusiveFullScreenMode ? AppConfiguration.CaptureScreenMode.FULL_EXCLUSIVE :
                                AppConfiguration.CaptureScreenMode.STANDARD;

                        prop.setProperty(CAPTURE_SCREEN_MODE, Integer.toString(captureScreenMode.ordinal()));
                    }
                break;
            default:
        }
    }

    /**
     * Reads the ordinal with getInt, defaulting to 0, and checks it against the enum's constants.
     * Example: "5" or "-1" for the two-constant ScreenshotMode both return STANDARD at index 0.
     * Ordinals tie saved files to the order of the constants, so reordering or inserting constants
     * changes what old files mean.
     */
    @NotNull
    private <T extends Enum<T>> T getEnum(@NotNull Properties prop, String key, Class<T> clazz) {
        int res = getInt(prop, key, 0);
        T[] options = clazz.getEnumConstants();

        if (res < 0 || res >= options.length) {
            res = 0;
        }

        return options[res];
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null string as well as for bad text, so
     * a missing key and an unparsable value both return def.
     */
    private int getInt(@NotNull Properties prop, @Nullable String key, int def) {
        String s = prop.getProperty(key);
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Boolean.parseBoolean accepts "true" in any case. Any other present value, such as "yes" or
     * "1", reads as false rather than as the default.
     */
    private boolean getBoolean(@NotNull Properties prop, @Nullable String key, boolean def) {
        String s = prop.getProperty(key);
        if (s == null) {
            // if there is no such property is just means the defaul behavior
            return def;
        }
        return Boolean.parseBoolean(s);
    }

    /**
     * Writes the packed ARGB value in decimal with alpha included; Color.GREEN becomes "-16711936"
     * because its alpha byte sets the sign bit. Null becomes the empty string.
     */
    private String getColorAsString(@Nullable Color color) {
        if (color == null) {
            return "";
        }
        else {
            return Integer.toString(color.getRGB());
        }
    }

    /**
     * Reverses getColorAsString: blank or non-numeric text yields null. The alpha byte is kept
     * because hasalpha is true, so "0" gives fully transparent black.
     */
    @Nullable
    private Color parseColorAsString(@NotNull String color) {
        if (color.trim().length() == 0) {
            return null;
        }

        try {
            int rgb = Integer.parseInt(color);
            return new Color(rgb, true);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Every setting is written, with one exception: the last-used directory is skipped when null.
     * Null colours are still written, as empty strings. The stream is left open for the caller to
     * close.
     */
    @Override
    public void save(@NotNull AppConfiguration configuration, @NotNull OutputStream out) throws IOException {
        Properties prop = new Properties();
        // Always the current version, so the next load skips migration.
        prop.setProperty(CONFIG_VERSION, String.valueOf(CONFIG_VERSION_NUMBER));
        prop.setProperty(DEFAULT_THICKNESS, String.valueOf(configuration.getDefaultThickness()));
        prop.setProperty(DEFAULT_OPACITY, String.valueOf(configuration.getDefaultOpacity()));
        prop.setProperty(DEFAULT_CROP_MARGIN, String.valueOf(configuration.getDefaultCropMargin()));
        prop.setProperty(CANVAS_MARGIN, String.valueOf(configuration.getCanvasMargin()));
        prop.setProperty(DEFAULT_FONT_NAME, configuration.getDefaultFont().getName());
        prop.setProperty(DEFAULT_FONT_SIZE, Integer.toString(configuration.getDefaultFont().getSize()));
        prop.setProperty(DEFAULT_FONT_BOLD, Boolean.toString(configuration.getDefaultFont().isBold()));
        prop.setProperty(DEFAULT_FONT_ITALIC, Boolean.toString(configuration.getDefaultFont().isItalic()));
        prop.setProperty(DESKTOP_COLOR, getColorAsString(configuration.getDesktopColor()));
        prop.setProperty(DEFAULT_ARROW_TYPE, Integer.toString(configuration.getArrowType().ordinal()));
        prop.setProperty(SCREENSHOT_MODE, Integer.toString(configuration.getScreenshotMode().ordinal()));
        prop.setProperty(USE_BLURRED_CAPTURE, Boolean.toString(configuration.isUseBlurredCapture()));
        prop.setProperty(USE_GRAYSCALE_CAPTURE, Boolean.toString(configuration.isUseGrayscaleCapture()));
        prop.setProperty(DEFAULT_ANONYMISER_FILTER_TYPE, Integer.toString(configuration.getAnonymiserFilterType().ordinal()));

        prop.setProperty(CAPTURE_SCREEN_MODE, Integer.toString(configuration.getCaptureScreenMode().ordinal()));

        prop.setProperty(LAST_USED_COLOR, getColorAsString(configuration.getLastUsedColor()));

        String lastUsedDir = configuration.getLastUsedDir();
        if (lastUsedDir != null) {
            prop.setProperty(LAST_USED_DIR, lastUsedDir);
        }

        for(int i = 0; i < configuration.getNumCustomColors(); i++) {
            String color = getColorAsString(configuration.getCustomColor(i));
            prop.setProperty(CUSTOM_COLOR_PREFIX + i, color);
        }
        prop.storeToXML(out, "PeldeNia configuration");
    }

    public static void main(String[] args) throws IOException {
        new AppConfigurationPersistanceManagerImpl().
         save(new AppConfiguration(SsArrow.ArrowType.NORMAL_SHAFT), new FileOutputStream("/tmp/abc.txt"));
    }
}
