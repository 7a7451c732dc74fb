/*
 * Undoable command that adds a shape to the editor and removes that same shape on undo; its name
 * is built from the shape's name each time it is asked.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

public class AddShapeCommand extends AbstractSsCommand {

    public AddShapeCommand(SsEditor ssEditor, SsShape shape) {
        super(shape, ssEditor);
    }

    @Override
    public void execute() {
        ssEditor.addShape(shape);
    }

    @Override
    public void unexecute() {
        ssEditor.removeShape(shape);
    }

    @Override
    public String getName() {
        return "Add " + shape.getName();
    }
}
