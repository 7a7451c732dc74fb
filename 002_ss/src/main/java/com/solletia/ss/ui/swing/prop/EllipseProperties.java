/*
 * Presents an ellipse's type as two mutually exclusive radio buttons and turns the chosen type
 * into a command. getComponents loads the shape's current type into the one shared panel before
 * returning it. applyChanges later reads that panel back and executes a ChangeEllipseTypeCommand
 * through the engine, so the panel should first be loaded for the same shape. No extra command
 * builders are offered.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.command.ChangeEllipseTypeCommand;
import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.ShapeProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

public class EllipseProperties implements ShapeProperties {
    /**
     * Radio panel whose ButtonGroup keeps at most one of its two buttons selected; the field
     * initializers run before the constructor body, so normal and marker already exist when they
     * are grouped and added.
     */
    private static class EllipseTypePanel extends JPanel {
        private EllipseTypePanel() {
            ButtonGroup buttonGroup = new ButtonGroup();

            buttonGroup.add(normal);
            buttonGroup.add(marker);

            add(normal);
            add(marker);
        }

        private final JRadioButton normal = new JRadioButton("Normal");
        private final JRadioButton marker = new JRadioButton("Marker");

        /**
         * Anything but Normal being selected, including no selection at all, reads as MARKER.
         */
        SsEllipse.Type getType() {
            if (normal.isSelected()) {
                return SsEllipse.Type.NORMAL;
            } else {
                return SsEllipse.Type.MARKER;
            }
        }

        /**
         * doClick selects through the group and so deselects the other button; a null type throws
         * NullPointerException from the switch.
         */
        void setType(SsEllipse.Type type) {
            switch (type) {
                case MARKER:
                    marker.doClick();
                    break;
                case NORMAL:
                    normal.doClick();
                    break;
            }
        }
    }

    /**
     * One panel per properties object, reused across calls, so its selection holds whatever was
     * last loaded or clicked.
     */
    final EllipseTypePanel typePanel = new EllipseTypePanel();

    /**
     * Any non-ellipse shape, null included since it fails instanceof, is rejected with
     * IllegalArgumentException.
     */
    private SsEllipse convert(SsShape shape) {
        if (shape instanceof SsEllipse)
            return (SsEllipse) shape;
        else
            throw new IllegalArgumentException(SsEllipse.class.getSimpleName() + " expected!");
    }

    @Override
    public @NotNull List<SsCommandBuilder> getCommands(SsShape shape) {
        return Collections.emptyList();
    }

    @Override
    public List<JComponent> getComponents(SsShape shape) {
        SsEllipse ellipse = convert(shape);
        typePanel.setType(ellipse.getType());

        return Arrays.asList(
                typePanel
        );
    }

    @Override
    public void applyChanges(SsEditor ssEditor, CommandEngine engine, SsShape shape) {
        SsEllipse ellipse = convert(shape);
        // The command runs even when the selected type equals the shape's current one.
        engine.execute(new ChangeEllipseTypeCommand(ellipse, typePanel.getType()));
    }
}
