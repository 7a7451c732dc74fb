/*
 * Undoable removal of every shape from an editor. A copy of the shape collection, taken at
 * construction, is added back on undo.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import java.util.ArrayList;
import java.util.Collection;

public class ClearCommand implements SsCommand {
    private final SsEditor ssEditor;
    private final Collection<SsShape> shapes;

    public ClearCommand(SsEditor ssEditor) {
        this.ssEditor = ssEditor;
        // The copy keeps its contents even after the editor's own collection is emptied by clear.
        shapes = new ArrayList<SsShape>(ssEditor.getShapes());
    }

    @Override
    public void execute() {
        ssEditor.clear();
    }

    @Override
    public void unexecute() {
        // Shapes return in the copied collection's order.
        ssEditor.addShapes(shapes);
    }

    @Override
    public String getName() {
        return "Clear";
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another instanceof ClearCommand) {
            ClearCommand clearCommand = (ClearCommand) another;
            // A second clear of the same editor is absorbed; only the first snapshot is kept, so
            // undo restores the shapes from before the first clear.
            if (clearCommand.ssEditor == ssEditor) {
                return true;
            }
        }
        return false;
    }
}
