/*
 * A task that reports through the ProgressMonitor it is handed.
 */
package com.solletia.ss.io;

public interface RunnableWithProgress {
    void run(ProgressMonitor progressMonitor);
}
