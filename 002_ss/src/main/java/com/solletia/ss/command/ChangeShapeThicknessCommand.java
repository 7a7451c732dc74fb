/*
 * Undoable thickness change of one shape. Consecutive changes to the same shape in the same editor
 * collapse into one undo step. That step remembers the thickness from before the first change.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import org.jetbrains.annotations.NotNull;

public class ChangeShapeThicknessCommand extends AbstractSsCommand {

    private int thickness;
    private final int prevThickness;

    public ChangeShapeThicknessCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor, int thickness) {
        super(shape, ssEditor);
        this.thickness = thickness;
        prevThickness = shape.getThickness();
    }

    @Override
    public void execute() {
        shape.setThickness(thickness);
    }

    @Override
    public void unexecute() {
        shape.setThickness(prevThickness);
    }

    @Override
    public String getName() {
        return "Change Thickness";
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another instanceof ChangeShapeThicknessCommand) {
            ChangeShapeThicknessCommand changeShapeThicknessCommand = (ChangeShapeThicknessCommand) another;
            if (changeShapeThicknessCommand.shape == shape && changeShapeThicknessCommand.ssEditor == ssEditor) {
                // Only the target value is taken over. Example: 1 to 3, then 3 to 5, gives one
                // command from 1 to 5, and undo restores 1.
                thickness = changeShapeThicknessCommand.thickness;
                return true;
            }
        }
        return false;
    }
}
