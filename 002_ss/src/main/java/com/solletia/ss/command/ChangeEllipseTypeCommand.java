/*
 * Undoable change of an ellipse's type. The previous type is read when the command is built, and
 * undo puts it back. Repeating the same type on the same ellipse merges into the earlier command.
 */
package com.solletia.ss.command;

import com.solletia.ss.shape.SsEllipse;

public class ChangeEllipseTypeCommand implements SsCommand {
    private final SsEllipse ellipse;
    private final SsEllipse.Type newType;
    private final SsEllipse.Type prevType;

    public ChangeEllipseTypeCommand(SsEllipse ellipse, SsEllipse.Type newType) {
        this.ellipse = ellipse;
        this.newType = newType;
        this.prevType = ellipse.getType();
    }

    @Override
    public void execute() {
        ellipse.setType(newType);
    }

    @Override
    public void unexecute() {
        ellipse.setType(prevType);

    }

    @Override
    public String getName() {
        return "Change Ellipse Type";
    }

    @Override
    public boolean merge(SsCommand another) {
        // A later command setting the same type on the same ellipse is absorbed, so repeats add no
        // undo step.
        if (another.getClass() == ChangeEllipseTypeCommand.class) {
            ChangeEllipseTypeCommand other = (ChangeEllipseTypeCommand) another;
            // The ellipse is compared by identity; the earlier command's previous type is kept, so
            // undo still restores the type from before the first change.
            if (other.ellipse == ellipse && other.newType == newType) {
                return true;
            }
        }
        return false;
    }
}
