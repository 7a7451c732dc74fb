/*
 * Wraps AWT event dispatch so that a RuntimeException or Error thrown while an event is handled is
 * reported to registered listeners and then rethrown unchanged. The queue takes effect only once
 * it is pushed onto the system queue; dispose clears the listeners and pops it so the previous
 * queue resumes dispatching.
 */
package com.solletia.ss.ui.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsEventQueue extends EventQueue {

    public interface SsEventQueueListener {
        void throwableCaught(Throwable throwable);
    }

    /**
     * Copy-on-write, so listeners can be added from other threads while the dispatch thread
     * iterates.
     */
    private final List<SsEventQueueListener> listeners = new CopyOnWriteArrayList<SsEventQueueListener>();

    @Override
    protected void dispatchEvent(AWTEvent event) {
        try {
            super.dispatchEvent(event);
        } catch (RuntimeException e) {
            for (SsEventQueueListener listener : listeners) {
                listener.throwableCaught(e);
            }
            throw e;
        } catch (Error e) {
            System.gc();
            System.runFinalization();
            // After a collection is requested, listeners hear of an Error only when more than 1
            // MiB (1,048,576 bytes) is reported free; in both cases the Error is rethrown.
            if (Runtime.getRuntime().freeMemory() > 1024 * 1024) {
                for (SsEventQueueListener listener : listeners) {
                    listener.throwableCaught(e);
                }
            }
            throw e;
        }
    }

    public void addListener(SsEventQueueListener listener) {
        listeners.add(listener);
    }

    public void dispose() {
        listeners.clear();
        pop();
    }
}
