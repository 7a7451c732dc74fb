/*
 * Lets a running task report status and progress and track cancellation.
 */
package com.solletia.ss.io;

public interface ProgressMonitor {
    void setStatusText(String text);

    boolean isCancelled();

    void setCancelled();
    
    void setProgress(int percent);

    int getProgress();
}
