package com.solletia.ss;

import com.solletia.ss.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the product version and build date that the build writes into
 * application-info.properties; looked up once and cached.
 */
public final class ApplicationInfoManager {
    private static final String RESOURCE = "/com/solletia/ss/application-info.properties";
    /**
     * Guarded by the class lock. It is set even when the resource is missing or unreadable, so a
     * failed read is not retried.
     */
    private static ApplicationInfo applicationInfo;

    private ApplicationInfoManager() {
    }

    /**
     * Never null; a missing resource or key gives a null field.
     */
    @NotNull
    public static synchronized ApplicationInfo getApplicationInfo() {
        if (applicationInfo == null) {
            final Properties properties = new Properties();
            InputStream in = ApplicationInfoManager.class.getResourceAsStream(RESOURCE);
            if (in != null) {
                try {
                    properties.load(in);
                } catch (IOException e) {
                    // Leaves the fields null.
                } finally {
                    IoUtil.closeQuietly(in);
                }
            }
            // These keys must match the ones the build writes. The constructor takes the date
            // first, then the version.
            applicationInfo = new ApplicationInfo(properties.getProperty("build.date"), properties.getProperty("product.version"));
        }
        return applicationInfo;
    }
}
