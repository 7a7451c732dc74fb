// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.net.URI;

/**
 * The licence server of the stand-in host: it holds no licence, so {@link #getLicense()} always
 * answers that there is none. The management URI is the one the host gives.
 */
public class NoLicenseStorageManager implements ThirdPartyPluginLicenseStorageManager {

    private final URI pluginManagementUri;

    public NoLicenseStorageManager(URI pluginManagementUri) {
        this.pluginManagementUri = pluginManagementUri;
    }

    @Override
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }

    @Override
    public boolean isUpmLicensingAware() {
        return true;
    }

    @Override
    public URI getPluginManagementUri() {
        return pluginManagementUri;
    }
}
