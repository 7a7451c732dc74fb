/*
 * Base for undoable commands that act on one shape in one editor. It keeps both references for
 * subclasses and by default refuses to merge, so each execution is its own undo step.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSsCommand implements SsCommand {
    protected final SsEditor ssEditor;
    protected final SsShape shape;

    public AbstractSsCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor) {
        this.shape = shape;
        this.ssEditor = ssEditor;
    }

    @Override
    public boolean merge(SsCommand another) {
        return false;
    }
}
