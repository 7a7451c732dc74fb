/*
 * Answers license questions through UPM's third-party license storage. If the storage plugin
 * cannot be resolved, the error is logged and the method returns false or "#" instead of throwing.
 */
package com.peldenia.confluence.config;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;

import org.apache.log4j.Logger;

public class UpmLicenseChecker {

    private static final Logger log = Logger.getLogger(UpmLicenseChecker.class);

    private final ThirdPartyPluginLicenseStorageManager licenseManager;

    public UpmLicenseChecker(ThirdPartyPluginLicenseStorageManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isLicenseValid() {
        try {
            // An undefined Option means no license was installed, which counts as invalid.
            final Option<PluginLicense> license = licenseManager.getLicense();
            if (!license.isDefined()) {
                return false;
            }
            return license.get().isValid();
        } catch (PluginLicenseStoragePluginUnresolvedException e) {
            log.error("Cannot access plugin license", e);
            return false;
        }
    }

    public boolean isUpmLicenseAware() {
        return licenseManager.isUpmLicensingAware();
    }

    public String getUpmLicenseUrl() {
        try {
            return licenseManager.getPluginManagementUri().toString();
        } catch (PluginLicenseStoragePluginUnresolvedException e) {
            log.error("Cannot access Plugin License Store", e);
            // Returned in place of a URI so callers always get a non-null string.
            return "#";
        }
    }
}
