// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {

    boolean isValid();
}
