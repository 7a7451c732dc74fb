// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's components by name; the host registers them with {@link #registerComponent}.
 */
public final class ContainerManager {

    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    public static void registerComponent(String name, Object component) {
        if (component == null) {
            COMPONENTS.remove(name);
        } else {
            COMPONENTS.put(name, component);
        }
    }

    /**
     * @return the component registered under that name, or null
     */
    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    /**
     * @return the component registered under that name, or null
     * @throws ClassCastException when it is not of that type
     */
    public static <T> T getComponent(String name, Class<T> type) {
        return type.cast(COMPONENTS.get(name));
    }
}
