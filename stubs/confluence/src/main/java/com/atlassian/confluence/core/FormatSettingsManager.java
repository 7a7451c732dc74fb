// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.core;

/**
 * Date and number format settings; the plug-in only receives it, so it has no members here.
 */
public interface FormatSettingsManager {
}
