/*
 * Holds the application's editable settings in memory: drawing defaults such as thickness,
 * opacity, font and arrow type, capture options, a six-entry custom colour palette, and the data
 * used for default file names and the product title. Values start from field initialisers, and the
 * persistence classes copy them to and from a properties file through the getters and setters.
 * Nothing here checks ranges or synchronises access, so callers own validation and thread use.
 */
package com.solletia.ss.cfg;

import com.solletia.ss.ApplicationInfoManager;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppConfiguration {
    /**
     * Bounds for stroke thickness that other code can read; the setters in this class store any
     * value they are given without comparing it to these.
     */
    public static final int MIN_THICKNESS = 1;
    public static final int MAX_THICKNESS = 30;

    public static final SystemColor DESKTOP_COLOR = SystemColor.desktop;
    /**
     * Fully transparent black. Its packed ARGB value is 0, which the persistence layer writes as
     * "0" and reads back with alpha kept, so the transparency survives a save and load.
     */
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    public static final boolean USE_BLURRED_CAPTURE_DEFAULT = false;
    public static final SsAnonymiser.FilterType ANONIMISER_FILTER_TYPE_DEFAULT = SsAnonymiser.FilterType.BOX_BLUR;

    public static final int DEFAULT_THICKNESS = 10;

    /**
     * The loader falls back to this same value when the default-opacity key is absent.
     */
    private int defaultOpacity = 192;

    private int defaultThickness = DEFAULT_THICKNESS;

    private int defaultCropMargin = 50;


    /**
     * Read from the Swing look-and-feel's label font when the object is built, so it reflects
     * whatever look-and-feel is installed at that moment; the loader always replaces it with a
     * font built from the file.
     */
    private Font defaultFont = UIManager.getFont("Label.font");

    /**
     * A fresh object starts with this colour. A loaded object keeps it unless the file has a
     * last-used-color key, and a blank or unparsable value under that key sets it to null.
     */
    private Color lastUsedColor = Color.GREEN;

    public Color getLastUsedColor() {
        return lastUsedColor;
    }

    public void setLastUsedColor(Color lastUsedColor) {
        this.lastUsedColor = lastUsedColor;
    }

    public static enum ScreenshotMode {
        STANDARD,
        SNIPE
    }
    private ScreenshotMode screenshotMode = ScreenshotMode.STANDARD;
 
    /**
     * It has no initialiser because both constructors assign it; the no-argument constructor
     * passes TRIANGLE_SHAFT.
     */
    @NotNull
    private SsArrow.ArrowType arrowType;
    
    @Nullable
    private String lastUsedDir;
    
    private SsAnonymiser.FilterType anonymiserFilterType = ANONIMISER_FILTER_TYPE_DEFAULT;

    /**
     * The palette size is fixed by the initial array at six entries, and the loader and saver read
     * and write exactly this many custom-color keys.
     */
    public int getNumCustomColors() {
        return customPalette.length;
    }

    public static enum CaptureScreenMode {
        FULL_EXCLUSIVE,
        MULTI_MONITOR,
        STANDARD
    }
    private CaptureScreenMode captureScreenMode = CaptureScreenMode.FULL_EXCLUSIVE;

    @Nullable
    private Color desktopColor = TRANSPARENT_COLOR;
    
    private boolean isUseBlurredCapture = false;

    private boolean isUseGrayscaleCapture = true;

    /**
     * Only assigned here, so getDefaultFileName and getFileNamePattern fall back to this fixed
     * text.
     */
    private String filePattern = "PeldeNia";

    @Nullable
    private String productIntegrationInfo;

    @Nullable
    private String requestedFileName;

    /**
     * A fresh object starts at 10, but a file without the canvas-margin key loads as 20.
     */
    private int canvasMargin = 10;

    private boolean shouldDrawWatermark = true;

    /**
     * Entries can be replaced through setCustomColor, but the array length never changes.
     */
    @NotNull
    private Color[] customPalette = new Color[] {
            Color.YELLOW, Color.MAGENTA, Color.RED, Color.GREEN, Color.CYAN, Color.BLUE
    };

    public AppConfiguration() {
        this(SsArrow.ArrowType.TRIANGLE_SHAFT);
    }

    public void setShouldDrawWatermark(boolean shouldDrawWatermark) {
        this.shouldDrawWatermark = shouldDrawWatermark;
    }

    public boolean shouldDrawWaterMark() {
        return shouldDrawWatermark;
    }

    public int getDefaultThickness() {
        return defaultThickness;
    }

    public int getDefaultCropMargin() {
        return defaultCropMargin;
    }

    public void setDefaultThickness(int defaultThickness) {
        this.defaultThickness = defaultThickness;
    }

    public void setDefaultCropMargin(int defaultCropMargin) {
        this.defaultCropMargin = defaultCropMargin;
    }

    @Nullable
    public String getLastUsedDir() {
        return lastUsedDir;
    }

    public void setLastUsedDir(@Nullable String lastUsedDir) {
        this.lastUsedDir = lastUsedDir;
    }

    public void setUseBlurredCapture(boolean useBlurredCapture) {
        isUseBlurredCapture = useBlurredCapture;
    }

    public boolean isUseBlurredCapture() {
        return isUseBlurredCapture;
    }

    /**
     * The loader calls this with the arrow type read from the file, so that setting is in place
     * before any other property is applied.
     */
    public AppConfiguration(@NotNull SsArrow.ArrowType arrowType) {
        this.arrowType = arrowType;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public int getCanvasMargin() {
        return canvasMargin;
    }

    public void setCanvasMargin(int canvasMargin) {
        this.canvasMargin = canvasMargin;
    }

    public void setDefaultFont(@NotNull Font defaultFont) {
        this.defaultFont = defaultFont;
    }

    public ScreenshotMode getScreenshotMode() {
        return screenshotMode;
    }

    public void setScreenshotMode(ScreenshotMode screenshotMode) {
        this.screenshotMode = screenshotMode;
    }

    @Nullable
    public Color getDesktopColor() {
        return desktopColor;
    }

    public void setDesktopColor(@Nullable Color desktopColor) {
        this.desktopColor = desktopColor;
    }

    @NotNull
    public SsArrow.ArrowType getArrowType() {
        return arrowType;
    }

    public void setArrowType(@NotNull SsArrow.ArrowType arrowType) {
        this.arrowType = arrowType;
    }

    public int getDefaultOpacity() {
        return defaultOpacity;
    }

    public void setDefaultOpacity(int defaultOpacity) {
        this.defaultOpacity = defaultOpacity;
    }

    public boolean isUseGrayscaleCapture() {
        return isUseGrayscaleCapture;
    }

    public void setUseGrayscaleCapture(boolean useGrayscaleCapture) {
        isUseGrayscaleCapture = useGrayscaleCapture;
    }

    public SsAnonymiser.FilterType getAnonymiserFilterType() {
        return anonymiserFilterType;
    }

    public void setAnonymiserFilterType(SsAnonymiser.FilterType anonymiserFilterType) {
        this.anonymiserFilterType = anonymiserFilterType;
    }

    /**
     * A name set through setRequestedFileName takes priority; when that is null the fixed pattern
     * is returned, so clearing the request brings back the pattern.
     */
    public String getDefaultFileName() {
        if (requestedFileName != null) {
            return requestedFileName;
        }
        else {
            return filePattern;
        }
    }

    /**
     * Appends " ver. " and the version reported by the application info to the unversioned title.
     */
    public String getProductTitle() {
        return getProductTitleWithoutVersion() +
                " ver. " + ApplicationInfoManager.getApplicationInfo().getProductVersion();
    }

    public String getProductTitleWithoutVersion() {
        // Yields "PeldeNia" alone when no integration info is set, otherwise "PeldeNia
        // <info>".
        return "PeldeNia" +
                ((productIntegrationInfo != null) ? (" " + productIntegrationInfo) :"");
    }

    public String getFileNamePattern() {
        return filePattern;
    }

    public void setRequestedFileName(@Nullable String requestedFileName) {
        this.requestedFileName = requestedFileName;
    }

    public void setProductIntegrationInfo(@Nullable String productIntegrationInfo) {
        this.productIntegrationInfo = productIntegrationInfo;
    }

    /**
     * The index must lie in 0..getNumCustomColors()-1, or the array access throws; a null slot
     * yields black, so callers always get a colour.
     */
    @NotNull
    public Color getCustomColor(int index) {
        Color color = customPalette[index];
        if (color == null) {
            return Color.BLACK;
        }
        else {
            return color;
        }
    }

    /**
     * Replaces the slot in place; an out-of-range index throws from the array store.
     */
    public void setCustomColor(int index, @NotNull Color color) {
        customPalette[index] = color;
    }

    public CaptureScreenMode getCaptureScreenMode() {
        return captureScreenMode;
    }

    public void setCaptureScreenMode(CaptureScreenMode captureScreenMode) {
        this.captureScreenMode = captureScreenMode;
    }

}
