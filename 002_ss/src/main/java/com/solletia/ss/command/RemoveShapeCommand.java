/*
 * Undoable deletion of a shape. It remembers the position the editor reports for the removed
 * shape, so undo puts the shape back at that position.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

public class RemoveShapeCommand extends AbstractSsCommand {
    private int index = -1;

    public RemoveShapeCommand(SsEditor ssEditor, SsShape shape) {
        super(shape, ssEditor);
    }

    @Override
    public void execute() {
        // The editor returns -1 here when the shape could not be removed, which is treated as an
        // error.
        index = ssEditor.removeShape(shape);
        if (index == -1) {
            throw new IllegalStateException("Cannot execute action now");
        }
    }

    @Override
    public void unexecute() {
        // Guards against undo before a successful execute, when no position is known.
        if (index == -1) {
            throw new IllegalStateException("Cannot unexecute action now");
        }
        ssEditor.addShape(shape, index);
    }

    @Override
    public String getName() {
        return "Delete " + shape.getName();
    }
}
