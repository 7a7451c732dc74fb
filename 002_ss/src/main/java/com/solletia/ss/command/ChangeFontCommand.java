/*
 * Undoable font change on a text shape. The current font is captured at construction and restored
 * on undo. No merging takes place.
 */
package com.solletia.ss.command;

import com.solletia.ss.shape.SsText;

import java.awt.Font;

import org.jetbrains.annotations.NotNull;

public class ChangeFontCommand implements SsCommand {
    private final SsText textShape;
    private final Font font;
    private Font prevFont;

    public ChangeFontCommand(@NotNull SsText shape, @NotNull Font font) {
        this.textShape = shape;
        this.font = font;
        // Read before execute runs, so the command must be built while the old font is still set.
        prevFont = shape.getFont();
    }

    @Override
    public void execute() {
        textShape.setFont(font);
    }

    @Override
    public void unexecute() {
        textShape.setFont(prevFont);
    }

    @Override
    public String getName() {
        return "Change Font";
    }

    @Override
    public boolean merge(SsCommand another) {
        return false;
    }
}
