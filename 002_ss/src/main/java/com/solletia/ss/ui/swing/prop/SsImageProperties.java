/*
 * Gives image shapes no editable fields and one action, which builds a
 * ResetImageToOriginalSizeCommand for the shape it is given. Because nothing is edited,
 * applyChanges does nothing.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.ResetImageToOriginalSizeCommand;
import com.solletia.ss.command.SsCommand;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.ShapeProperties;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class SsImageProperties implements ShapeProperties
{
    @Override
    public List<JComponent> getComponents(SsShape shape)
    {
        // No property components exist for image shapes, so null is returned instead of a list.
        return null;
    }

    @Override
    public @NotNull List<SsCommandBuilder> getCommands(SsShape shape)
    {
        // A fresh anonymous builder is made on each call; build casts to SsImageShape, so it
        // expects the shape passed in to be an image.
        return Collections.singletonList(new SsCommandBuilder()
        {
            @Override
            public @NotNull SsCommand build(SsModel model, SsShape ssShape)
            {
                return new ResetImageToOriginalSizeCommand((SsImageShape) ssShape);
            }

            @Override
            public String getName()
            {
                return "Reset to Original Size";
            }
        });
    }

    @Override
    public void applyChanges(SsEditor ssEditor, CommandEngine engine, SsShape shape)
    {

    }
}
