/*
 * Callback that CommandEngine invokes after every clear, undo, redo and execute.
 */
package com.solletia.ss.command;

public interface CommandEngineListener {
    void stateChanged();
}
