/*
 * Undoable opacity change of one shape. Consecutive changes to the same shape in the same editor
 * merge into one undo step that keeps the first previous alpha.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import org.jetbrains.annotations.NotNull;

public class ChangeShapeOpacityCommand extends AbstractSsCommand {

    private int alpha;
    private final int prevAlpha;

    public ChangeShapeOpacityCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor, int alpha) {
        super(shape, ssEditor);
        this.alpha = alpha;
        prevAlpha = shape.getAlpha();
    }

    @Override
    public void execute() {
        shape.setAlpha(alpha);
    }

    @Override
    public void unexecute() {
        shape.setAlpha(prevAlpha);
    }

    @Override
    public String getName() {
        return "Change Opacity";
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another instanceof ChangeShapeOpacityCommand) {
            ChangeShapeOpacityCommand changeShapeOpacityCommand = (ChangeShapeOpacityCommand) another;
            if (changeShapeOpacityCommand.shape == shape && changeShapeOpacityCommand.ssEditor == ssEditor) {
                // Example: 255 to 200, then 200 to 100, merges so that alpha becomes 100 and
                // prevAlpha stays 255; one undo returns to 255.
                alpha = changeShapeOpacityCommand.alpha;
                return true;
            }
        }
        return false;
    }
}
