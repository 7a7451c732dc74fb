/*
 * Edits a text shape's string and font through a text field and a font panel kept across calls.
 * getComponents loads the shape's text and font into them; applyChanges compares the edited values
 * with the shape and executes only the commands needed. Clearing the text removes the shape
 * instead, and a font change also sets the shape's thickness from the new font size.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.command.ChangeFontCommand;
import com.solletia.ss.command.ChangeShapeThicknessCommand;
import com.solletia.ss.command.ChangeTextCommand;
import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.RemoveShapeCommand;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;
import com.solletia.ss.ui.ShapeProperties;
import com.solletia.ss.ui.swing.JFontPanel;
import com.solletia.ss.util.FontUtil;

import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class SsTextProperties implements ShapeProperties {
    private final JTextField textEdit;
    private final JLabel textLabel;
    private final JFontPanel fontPanel;

    public SsTextProperties() {
        textEdit = new JTextField();
        textLabel = new JLabel("Text:", SwingConstants.LEFT);

        // Built with null; its selected font is set from each shape in getComponents.
        fontPanel = new JFontPanel(null);
    }

    @Override
    public List<JComponent> getComponents(SsShape ssShape) {
        SsText ssText = convert(ssShape);
        textEdit.setText(ssText.getText());
        fontPanel.setSelectedFont(ssText.getFont());

        return Arrays.asList(textLabel, textEdit, fontPanel);
    }

    @Override
    public @NotNull List<SsCommandBuilder> getCommands(SsShape ssShape) {
        return Collections.emptyList();
    }

    private SsText convert(SsShape ssShape) {
        if (ssShape instanceof SsText)
            return (SsText) ssShape;
        else
            throw new IllegalArgumentException(SsText.class.getSimpleName() + " expected!");
    }

    @Override
    public void applyChanges(SsEditor ssEditor, CommandEngine commandEngine, SsShape ssShape) {
        SsText ssText = convert(ssShape);

        String text = textEdit.getText();

        // Only a truly empty field removes the shape; whitespace such as "  " has length 2 and is
        // kept as the new text.
        if (text.length() == 0) {
            commandEngine.execute(new RemoveShapeCommand(ssEditor, ssText));
            // The removed shape takes no font change.
            return;
        } else if (!text.equals(ssText.getText())) {
            // Unchanged text issues no ChangeTextCommand.
            commandEngine.execute(new ChangeTextCommand(ssText, text));
        }

        Font selectedFont = fontPanel.getSelectedFont();
        // A change of name, style or size makes the fonts unequal and triggers both commands
        // below; an identical font runs neither.
        if (!selectedFont.equals(ssText.getFont())) {
            commandEngine.execute(new ChangeFontCommand(ssText, selectedFont));

            // Thickness is derived from the new point size by FontUtil.getThickness and applied as
            // its own command after the font change.
            commandEngine.execute(new ChangeShapeThicknessCommand(
                    ssText,
                    ssEditor,
                    FontUtil.getThickness(selectedFont.getSize())
            ));
        }
    }

}
