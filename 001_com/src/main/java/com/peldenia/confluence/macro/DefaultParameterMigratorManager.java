/*
 * Migrates a single page's body at most once. The page is skipped unless Confluence is version 4
 * or newer and Bandana holds no marker under the page's key. Otherwise DefaultParameterMigrator
 * runs over the body, the page is saved only when content changed, and then the marker is stored.
 */
package com.peldenia.confluence.macro;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultParameterMigratorManager {
    private static final Logger log = LoggerFactory.getLogger(DefaultParameterMigratorManager.class);

    private final ConfluenceBandanaContext bandanaContext = new ConfluenceBandanaContext();
    private final BandanaManager bandanaManager;
    private final PageManager pageManager;

    public DefaultParameterMigratorManager(BandanaManager bandanaManager, PageManager pageManager) {
        this.bandanaManager = bandanaManager;
        this.pageManager = pageManager;
    }

    public void migratePage(ContentEntityObject page) {
        if (!shouldMigrate(page)) {
            return;
        }

        DefaultParameterMigrator migrator = new DefaultParameterMigrator();
        String oldContent = page.getBodyAsString();
        try {
            DefaultParameterMigrationResult result = migrator.migrate(oldContent);
            if (result.isContentChanged()) {
                page.setBodyAsString(result.getContent());
                pageManager.saveContentEntity(page, new DefaultSaveContext(true, false, true));
                log.info("Page {} migrated.", page);
            } else {
                log.info("Page {} migrated - no changes.", page);
            }
        } catch (XMLStreamException e) {
            log.error("PeldeNia migrator failed for page {}", page);
        }

        // The marker is written after a save, after a no-change run and after a parse failure
        // alike, so none of these pages is migrated again.
        markMigrated(page);
    }

    private boolean shouldMigrate(ContentEntityObject entity) {
        // Only the marker's presence counts; its stored value is an empty string.
        return SsMacroUtils.isConfluenceVersion4OrNewer() && bandanaManager.getValue(bandanaContext, getMigratedKey(entity)) == null;
    }

    private void markMigrated(ContentEntityObject entity) {
        bandanaManager.setValue(bandanaContext, getMigratedKey(entity), "");
    }

    private String getMigratedKey(ContentEntityObject page) {
        // For a page with ID 123 the key is migrated123; a null page gives plain migrated.
        return "migrated" + (page != null ? page.getIdAsString() : "");
    }
}
