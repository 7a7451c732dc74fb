// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.net.URI;

public interface ThirdPartyPluginLicenseStorageManager {

    Option<PluginLicense> getLicense() throws PluginLicenseStoragePluginUnresolvedException;

    boolean isUpmLicensingAware();

    URI getPluginManagementUri() throws PluginLicenseStoragePluginUnresolvedException;
}
