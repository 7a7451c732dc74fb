/*
 * Runs a screenshot grab after a delay and tells listeners about it. schedule replaces any pending
 * task with a new one on a background Timer thread; when it fires, the grab itself runs on the
 * Swing event thread through the controller. Listeners hear grabScheduled at once on the caller's
 * thread, and grabExecuted on the event thread after the grab, even if it throws.
 */
package com.solletia.ss.grab;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class GrabScheduler {
    private final Timer delayedGrabTimer = new Timer("Delayed Grab timer");
    private TimerTask task;

    private final ScreenshotGrabberController screenshotGrabberController;

    /**
     * Copy-on-write so listeners can be added while another thread iterates over them.
     */
    private final Collection<GrabSchedulerListener> listeners = new CopyOnWriteArrayList<GrabSchedulerListener>();

    public void addListener(GrabSchedulerListener listener) {
        listeners.add(listener);
    }

    public GrabScheduler(ScreenshotGrabberController screenshotGrabberController) {
        this.screenshotGrabberController = screenshotGrabberController;
    }

    /**
     * Stops the timer thread; schedule calls after this throw IllegalStateException.
     */
    public void dispose() {
        delayedGrabTimer.cancel();
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            for (GrabSchedulerListener listener : listeners) {
                listener.grabCancelled();
            }
        }
        // Runs whether or not a task existed, so cancelling always brings the main frame back.
        screenshotGrabberController.restoreMainFrame();
    }

    public synchronized void schedule(final int delaySec,
                         final boolean shouldGrabEntireScreen,
                         final boolean resnipeLastRegion) {
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            screenshotGrabberController.execute(shouldGrabEntireScreen, resnipeLastRegion);
                        } finally {
                            for (GrabSchedulerListener listener : listeners) {
                                listener.grabExecuted();
                            }
                        }
                    }
                });
            }
        };
        // Seconds to milliseconds: a delay of 3 schedules the task 3000 ms ahead.
        delayedGrabTimer.schedule(task, delaySec * 1000);

        for (GrabSchedulerListener listener : listeners) {
            listener.grabScheduled(delaySec);
        }
    }
}
