/*
 * Undoable replacement of a text shape's content. The text present at construction is restored on
 * undo. No merging takes place.
 */
package com.solletia.ss.command;

import com.solletia.ss.shape.SsText;

import org.jetbrains.annotations.NotNull;

public class ChangeTextCommand implements SsCommand {
    private final String text;
    private final SsText textShape;
    private final String oldText;

    public ChangeTextCommand(@NotNull SsText shape, @NotNull String text) {
        this.text = text;
        this.textShape = shape;
        // Captured before execute, so the command must be built before the text is edited.
        this.oldText = shape.getText();
    }


    @Override
    public void execute() {
        textShape.setText(text);
    }

    @Override
    public void unexecute() {
        textShape.setText(oldText);
    }

    @Override
    public String getName() {
        return "Change Text";
    }

    @Override
    public boolean merge(SsCommand another) {
        return false;
    }
}
