package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Colour changes are single picks, so each one is its own undo step; undo also restores the
 * previous alpha, which the colour carries.
 */
public class ChangeShapeColorCommand extends AbstractSsCommand {

    private final Color color;
    private final Color prevColor;

    public ChangeShapeColorCommand(@NotNull SsShape shape, @NotNull SsEditor ssEditor, Color color) {
        super(shape, ssEditor);
        this.color = color;
        // The previous colour is read here and not in execute, so the command must be created
        // while the shape still has its old colour.
        prevColor = shape.getColor();
    }

    @Override
    public void execute() {
        shape.setColor(color);
    }

    @Override
    public void unexecute() {
        shape.setColor(prevColor);
    }

    @Override
    public String getName() {
        return "Change Color";
    }
}
