// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

/**
 * Key-value settings store.
 */
public interface BandanaManager {

    /**
     * @return the stored value, or null when the key has none
     */
    Object getValue(ConfluenceBandanaContext context, String key);

    void setValue(ConfluenceBandanaContext context, String key, Object value);
}
