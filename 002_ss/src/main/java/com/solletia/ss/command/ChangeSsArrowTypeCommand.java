/*
 * Undoable change of an arrow's type, restoring the type read at construction. It inherits refusal
 * to merge, so each change is its own step.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsArrow;

import org.jetbrains.annotations.NotNull;

public class ChangeSsArrowTypeCommand  extends AbstractSsCommand {
    /**
     * Holds the same object as the inherited shape field, typed as an arrow so no cast is needed.
     */
    private final SsArrow arrow;
    private final SsArrow.ArrowType arrowType;
    private final SsArrow.ArrowType prevArrowType;

    public ChangeSsArrowTypeCommand(@NotNull SsArrow shape, @NotNull SsEditor ssEditor, SsArrow.ArrowType arrowType) {
        super(shape, ssEditor);
        this.arrow = shape;
        this.arrowType = arrowType;
        prevArrowType = shape.getArrowType();
    }

    @Override
    public void execute() {
        arrow.setArrowType(arrowType);
    }

    @Override
    public void unexecute() {
        arrow.setArrowType(prevArrowType);
    }

    @Override
    public String getName() {
        return "Change Arrow Type";
    }
}
