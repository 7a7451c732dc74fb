/*
 * Undoable move of one numbered handle of a shape. The handle's position when the command is built
 * becomes the undo target. Consecutive moves of the same handle on the same shape and editor
 * merge, so a drag becomes one step.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class MoveHandleCommand extends AbstractSsCommand {
    @NotNull
    private Point2D.Double newPosition;
    private final Point2D.Double prevPosition;
    private final int handle;

    public MoveHandleCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor, int handle, @NotNull Point2D.Double newPosition) {
        super(shape, ssEditor);
        this.handle = handle;
        // Both points are copied so that later mutation of the caller's or the shape's point
        // cannot alter what execute and unexecute use.
        this.newPosition = ShapeUtil.copyOf(newPosition);
        this.prevPosition = ShapeUtil.copyOf(shape.getHandle(handle));
    }

    @Override
    public void execute() {
        shape.moveHandle(handle, newPosition);
    }

    @Override
    public void unexecute() {
        shape.moveHandle(handle, prevPosition);
    }

    @Override
    public String getName() {
        return "Move " + shape.getName() + " handle";
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another instanceof MoveHandleCommand) {
            MoveHandleCommand moveHandleCommand = (MoveHandleCommand) another;
            // All three must match; moving a different handle of the same shape starts a new undo
            // step.
            if (moveHandleCommand.shape == shape && moveHandleCommand.ssEditor == ssEditor && moveHandleCommand.handle == handle) {
                // Only the destination is taken over; prevPosition still holds where the handle
                // was before the first move.
                newPosition = moveHandleCommand.newPosition;
                return true;
            }
        }
        return false;
    }
}
