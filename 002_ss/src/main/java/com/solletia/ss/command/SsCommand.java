/*
 * Contract for undoable edits: execute applies, unexecute reverts, getName labels the step, and
 * merge lets an earlier command absorb the next.
 */
package com.solletia.ss.command;

public interface SsCommand {
    void execute();

    void unexecute();

    String getName();

    /**
     * Returning true means this command now also represents the other, and the engine drops the
     * other.
     */
    boolean merge(SsCommand another);

}
