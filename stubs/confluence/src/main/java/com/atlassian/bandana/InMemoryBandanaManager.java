// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the settings in memory. A null value removes the key.
 */
public class InMemoryBandanaManager implements BandanaManager {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public Object getValue(ConfluenceBandanaContext context, String key) {
        // Ignores context; Confluence keeps values per context.
        return values.get(key);
    }

    @Override
    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
