/*
 * Callbacks from GrabScheduler when a delayed grab is scheduled, run or cancelled.
 */
package com.solletia.ss.grab;

public interface GrabSchedulerListener {
    void grabScheduled(int delaySec);
    void grabExecuted();
    void grabCancelled();
}
