// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.upm.license.storage.lib;

/**
 * The licence storage cannot be reached.
 */
public class PluginLicenseStoragePluginUnresolvedException extends RuntimeException {

    public PluginLicenseStoragePluginUnresolvedException(String message) {
        super(message);
    }
}
