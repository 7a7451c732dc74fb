package com.solletia.ss.dnd;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for drop files handler
 */
public interface DropFileHandler {
    /**
     * Called with the dropped file, which is never null.
     */
    void fileDropped(@NotNull File source);

}
