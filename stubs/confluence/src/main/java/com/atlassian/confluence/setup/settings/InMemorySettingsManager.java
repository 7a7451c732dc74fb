// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.setup.settings;

/**
 * Holds one {@link Settings} object; the host sets the base URL on it.
 */
public class InMemorySettingsManager implements SettingsManager {

    private final Settings globalSettings = new Settings();

    public InMemorySettingsManager(String baseUrl) {
        globalSettings.setBaseUrl(baseUrl);
    }

    @Override
    public Settings getGlobalSettings() {
        return globalSettings;
    }
}
