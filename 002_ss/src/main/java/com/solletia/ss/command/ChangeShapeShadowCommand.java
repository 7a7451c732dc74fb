/*
 * Undoable switch of a shape's shadow on or off, restoring the shadow state captured at
 * construction. Its name reflects the direction of the change.
 */
package com.solletia.ss.command;

import com.solletia.ss.shape.SsShape;

import org.jetbrains.annotations.NotNull;

public class ChangeShapeShadowCommand implements SsCommand {

    private final boolean prevShadow;
    private final SsShape shape;
    private final boolean hasShadow;

    public ChangeShapeShadowCommand(@NotNull SsShape shape, boolean hasShadow) {
        this.shape = shape;
        this.hasShadow = hasShadow;
        this.prevShadow = shape.hasShadow();
    }

    @Override
    public void execute() {
        shape.setShadow(hasShadow);
    }

    @Override
    public void unexecute() {
        shape.setShadow(prevShadow);
    }

    @Override
    public String getName() {
        // The name depends on the requested state, not on the actual change, so setting an already
        // present shadow still reads as adding it.
        if (hasShadow) {
            return "Add Shadow to " + shape.getName();
        } else {
            return "Remove Shadow from " + shape.getName();
        }
    }

    @Override
    public boolean merge(SsCommand another) {
        return false;
    }
}
