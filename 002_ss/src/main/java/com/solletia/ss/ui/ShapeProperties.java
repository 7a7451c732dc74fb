package com.solletia.ss.ui;

import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.SsCommand;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsShape;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-shape-type hooks for the properties dialog and the shape's context menu.
 */
public interface ShapeProperties {
    /**
     * Let the shapedialog be used for concrete shape.
     *
     * @param shape selected shape for which properties dialog is shown
     * @return list of components to be used in shape dialog, components tipically include setting read/write code.
     * @see ShapeProperties#getCommands(SsShape) that allows to add specialized action items to context menu
     */
    @Nullable
    List<JComponent> getComponents(SsShape shape);

    /**
     * Provides the command builders of a specific SsShape.
     * Overriding implements can return empty list, but not null.
     *
     * @param shape the currently selected shape
     * @return list of commands that can be applied to passed shape
     */
    @NotNull
    List<SsCommandBuilder> getCommands(SsShape shape);

    /**
     * Applies user changes from the properties dialog to passed shape.
     *
     * @param editor        the editor of the passed shape
     * @param commandEngine should be used to execute commands, allows redo/undo to work
     * @param shape         shape to which user changes from properties dialog should be applied
     * @see ShapeProperties#getComponents(SsShape)
     */
    void applyChanges(SsEditor editor, CommandEngine commandEngine, SsShape shape);

    /**
     * Supplies one context-menu entry: a fresh command is built each time the entry is chosen.
     */
    interface SsCommandBuilder {
        /**
         * Must not return null, because the result goes straight to the command engine.
         */
        @NotNull
        SsCommand build(SsModel model, SsShape shape);

        /**
         * Used as the menu item's text.
         */
        String getName();
    }
}
