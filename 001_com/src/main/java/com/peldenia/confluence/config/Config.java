/*
 * Keeps the watermark style and text in Bandana under two keys of one ConfluenceBandanaContext,
 * read and written by the watermark settings actions. It forwards license queries to
 * UpmLicenseChecker. Its static methods derive the applet jar's classpath path from a product
 * version read once from a properties resource.
 */
package com.peldenia.confluence.config;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.extras.common.log.Logger;
import com.solletia.ss.applet.WatermarkStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class Config {
    private static Logger.Log logger = Logger.getInstance(Config.class);
    /**
     * Shared static cache: null until the first lookup, then never null.
     */
    private static String productVersion;
    private static final String WATERMARK_STYLE_KEY = "watermark-style";
    private static final String WATERMARK_TEXT_KEY = "watermark-text";

    private final BandanaManager bandanaManager;
    private final ConfluenceBandanaContext bandanaContext = new ConfluenceBandanaContext();
    private UpmLicenseChecker upmLicenseChecker;

    public Config(BandanaManager bandanaManager, UpmLicenseChecker upmLicenseChecker) {
        this.bandanaManager = bandanaManager;
        this.upmLicenseChecker = upmLicenseChecker;
    }

    public boolean isValidLicense() {
        return upmLicenseChecker.isLicenseValid();
    }

    public String getUpmLicenseUrl() {
        return upmLicenseChecker.getUpmLicenseUrl();
    }

    public static String getPeldeNiaJarPath() {
        // With version v, the path ends in "peldenia-v.jar".
        return "/com/peldenia/confluence/applet/" + getAppletJarName();
    }

    public static String getAppletJarName() {
        return "peldenia-" + getProductVersion() + ".jar";
    }

    /**
     * Cached after the first lookup; when the properties file or key is missing, the empty string
     * is cached so the lookup is not repeated, giving a jar name of "peldenia-.jar".
     */
    public static String getProductVersion() {
        if (productVersion == null) {
            productVersion = getProductVersionImpl();
            if (productVersion == null) {
                productVersion = "";
                logger.error("Cannot find PeldeNia product version. The plugin won't work correctly.");
            }
        }
        return productVersion;
    }

    /**
     * Returns null when the resource is missing, it cannot be read, or it has no peldenia.version
     * key. The stream is closed in finally, and close errors are ignored.
     */
    private static String getProductVersionImpl() {
        InputStream in = null;
        try {
            in = Config.class.getResourceAsStream("/com/peldenia/confluence/product-version.properties");
            if (in == null) return null;
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty("peldenia.version");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {}
        }
    }

    public WatermarkStyle getWatermarkStyle() {
        Object value = bandanaManager.getValue(bandanaContext, WATERMARK_STYLE_KEY);
        // Styles are stored by enum name. A stored name that is no longer a constant makes valueOf
        // throw IllegalArgumentException.
        return value == null ? WatermarkStyle.DISABLED : WatermarkStyle.valueOf(value.toString());
    }

    public void setWatermarkStyle(WatermarkStyle watermarkStyle) {
        // A null style is stored as DISABLED, so getWatermarkStyle never sees an empty value from
        // this setter.
        if (watermarkStyle == null) {
            watermarkStyle = WatermarkStyle.DISABLED;
        }
        bandanaManager.setValue(bandanaContext, WATERMARK_STYLE_KEY, watermarkStyle.name());
    }

    public String getWatermarkText() {
        // A missing text value reads back as the empty string.
        return StringUtils.defaultString((String) bandanaManager.getValue(bandanaContext, WATERMARK_TEXT_KEY));
    }

    public void setWatermarkText(String watermarkText) {
        // Stored as given, null included; the getter turns null into "".
        bandanaManager.setValue(bandanaContext, WATERMARK_TEXT_KEY, watermarkText);
    }

}
