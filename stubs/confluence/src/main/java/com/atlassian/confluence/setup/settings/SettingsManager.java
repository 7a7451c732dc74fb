// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.setup.settings;

public interface SettingsManager {

    Settings getGlobalSettings();
}
