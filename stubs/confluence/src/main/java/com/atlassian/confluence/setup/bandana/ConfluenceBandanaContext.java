// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.setup.bandana;

/**
 * The global settings context, the only one the stand-in's settings store keeps.
 */
public class ConfluenceBandanaContext {
}
