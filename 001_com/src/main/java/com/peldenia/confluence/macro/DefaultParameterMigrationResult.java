/*
 * Carries what DefaultParameterMigrator.migrate produces: the rewritten body and whether any
 * element was swapped, so callers can skip saving unchanged content.
 */
package com.peldenia.confluence.macro;

public class DefaultParameterMigrationResult {
    private final String content;
    private final boolean contentChanged;

    DefaultParameterMigrationResult(String content, boolean contentChanged) {
        this.content = content;
        this.contentChanged = contentChanged;
    }

    public String getContent() {
        return content;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }
}
