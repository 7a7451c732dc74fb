/*
 * Linear undo/redo history of commands. Undo, redo and execute move a pointer through the list.
 * Executing a new command first drops everything after the pointer, then either merges it into the
 * last undoable command or appends it. Every change to the history notifies listeners.
 */
package com.solletia.ss.command;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandEngine {
    private final ArrayList<SsCommand> commands = new ArrayList<SsCommand>();
    /**
     * Number of commands currently applied; entries before it can be undone, entries from it
     * onward can be redone.
     */
    private int pointer;
    private Collection<CommandEngineListener> listeners = new ArrayList<CommandEngineListener>();

    public void clear() {
        commands.clear();
        pointer = 0;
        notifyListeners();
    }

    @Nullable
    public SsCommand getUndoCommand() {
        // With pointer 0 nothing is applied, so there is nothing to undo.
        if (pointer == 0 || commands.size() == 0) {
            return null;
        }
        return commands.get(pointer - 1);
    }

    @Nullable
    public SsCommand getRedoCommand() {
        if (pointer >= commands.size()) {
            return null;
        }
        return commands.get(pointer);
    }


    public void undo() {
        SsCommand command = getUndoCommand();
        if (command == null) {
            // Callers are expected to check getUndoCommand first; calling on an empty history
            // throws.
            throw new IllegalStateException("Cannot undo non-existing command");
        }
        command.unexecute();
        --pointer;
        notifyListeners();
    }

    public void redo() {
        SsCommand command = getRedoCommand();
        if (command == null) {
            throw new IllegalStateException("Cannot redo non-existing command");
        }
        command.execute();
        ++pointer;
        notifyListeners();
    }

    public void execute(@NotNull SsCommand command) {
        // Discards the redo tail. Example: 5 commands with pointer 3 removes indices 4 and 3,
        // leaving 3.
        for (int i = commands.size() - 1; i >= pointer; i--) {
            commands.remove(i);
        }
        assert commands.size() == pointer;
        SsCommand lastCommand = getUndoCommand();
        // The new command runs before the merge check, so a merged command's effect is already
        // applied even though it is never stored.
        command.execute();
        if (lastCommand == null || !lastCommand.merge(command)) {
            commands.add(command);
            // When merged, the pointer stays put, and undo reverts the combined step through the
            // earlier command.
            pointer = commands.size();
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (CommandEngineListener listener : listeners) {
            listener.stateChanged();
        }
    }

    public void addListener(CommandEngineListener listener) {
        listeners.add(listener);
    }
}
