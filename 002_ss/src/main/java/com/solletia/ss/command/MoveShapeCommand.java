/*
 * Undoable relative move of a shape by a vector. Undo applies the negated vector. Consecutive
 * moves of the same shape in the same editor merge by adding their vectors.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class MoveShapeCommand extends AbstractSsCommand {

    @NotNull
    private final Point2D.Double vector;

    public MoveShapeCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor, @NotNull Point2D.Double vector) {
        super(shape, ssEditor);
        // Copied because merge adds to this vector in place, which must not change the caller's
        // point.
        this.vector = new Point2D.Double(vector.x, vector.y);
    }

    @Override
    public void execute() {
        shape.moveBy(vector);
    }

    @Override
    public void unexecute() {
        // Reverting by the negated vector relies on the shape being where this command left it.
        shape.moveBy(new Point2D.Double(-vector.x, -vector.y));
    }

    @Override
    public String getName() {
        return "Move " + shape.getName();
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another instanceof MoveShapeCommand) {
            MoveShapeCommand moveShapeCommand = (MoveShapeCommand) another;
            if (moveShapeCommand.shape == shape && moveShapeCommand.ssEditor == ssEditor) {
                // Example: a move by (5,0) followed by (3,2) becomes (8,2), and one undo moves the
                // shape by (-8,-2).
                vector.x += moveShapeCommand.vector.x;
                vector.y += moveShapeCommand.vector.y;
                return true;
            }
        }
        return false;
    }
}
