/*
 * Installs the custom event queue once, selects Nimbus at startup, and lets callers register
 * listeners for exceptions thrown during event dispatch. Every public method is synchronized on
 * the class and so guards the static queue reference. registerEventQueueListener creates the queue
 * on demand, and dispose pops it and forgets it so that a later call can install a fresh one.
 */
package com.solletia.ss.ui.swing;

import java.awt.EventQueue;
import java.awt.Toolkit;

public class SsUiInitializer {

    private static SsEventQueue customEventQueue;

    private SsUiInitializer() {
    }

    public synchronized static void init() {
        System.out.println(SsUiInitializer.class.getName() + ": init");
        initCustomEventQueue();
        SsLookAndFeel.setupNimbusIfAvailable();
    }

    private static void initCustomEventQueue() {
        if (customEventQueue != null) {
            return;
        }
        // The queue is pushed only when the system queue is exactly java.awt.EventQueue; if a
        // subclass is already installed, nothing is pushed, the field stays null, and listeners
        // registered later are dropped.
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        System.out.println("Current event queue class: " + eventQueue.getClass().getName());
        if (eventQueue instanceof SsEventQueue) {
            // crazy. Stop immediately, otherwise we are screwed
            throw new AssertionError("SsEventQueue already registered. Registering another may lead to fatal problems. Aborting");
        }

        if (eventQueue.getClass().equals(EventQueue.class)) {
            System.out.println("Registering own Event queue");
            customEventQueue = new SsEventQueue();
            eventQueue.push(customEventQueue);
        }
    }

    public synchronized static void registerEventQueueListener(SsEventQueue.SsEventQueueListener listener) {
        if (customEventQueue == null) {
            initCustomEventQueue();
        }

        if (customEventQueue != null) {
            customEventQueue.addListener(listener);
        }
    }

    public synchronized static void dispose() {
        System.out.println(SsUiInitializer.class.getName() + ": dispose");
        if (customEventQueue != null) {
            customEventQueue.dispose();
            customEventQueue = null;
        }
    }
}
