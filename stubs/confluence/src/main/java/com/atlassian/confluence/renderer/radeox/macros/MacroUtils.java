// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {

    private MacroUtils() {
    }

    /**
     * A new, empty Velocity context map: the plug-in's macro templates read only the variables the
     * macro puts in.
     */
    public static Map<String, Object> defaultVelocityContext() {
        // Confluence prefills this map.
        return new HashMap<>();
    }
}
