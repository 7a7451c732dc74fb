/*
 * Edits an arrow's type through a shared selection component and offers reshaping actions for one
 * type. getComponents loads the arrow's current type into the component; applyChanges reads it
 * back and executes ChangeSsArrowTypeCommand. Only for CIRCLE_AND_LINE arrows, getCommands returns
 * three builders, each building a MoveHandleCommand that repositions a handle of the arrow.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.command.ChangeSsArrowTypeCommand;
import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.MoveHandleCommand;
import com.solletia.ss.command.SsCommand;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.ShapeProperties;
import com.solletia.ss.ui.swing.SsArrowTypeSelectionComponent;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class SsArrowProperties implements ShapeProperties {
    /**
     * Created once with a null argument and reused; it reflects the arrow most recently passed to
     * getComponents.
     */
    private final SsArrowTypeSelectionComponent arrowTypeSel;

    public SsArrowProperties() {
        arrowTypeSel = new SsArrowTypeSelectionComponent(null);
    }

    private SsArrow convert(SsShape shape) {
        if (shape instanceof SsArrow)
            return (SsArrow) shape;
        else
            throw new IllegalArgumentException(SsArrow.class.getSimpleName() + " expected!");
    }

    @Override
    public List<JComponent> getComponents(SsShape shape) {
        SsArrow arrow = convert(shape);
        arrowTypeSel.setArrowType(arrow.getArrowType());

        return Arrays.asList(
                arrowTypeSel
        );
    }

    @Override
    public @NotNull List<SsCommandBuilder> getCommands(SsShape shape) {
        // Casts directly instead of calling convert, so a non-arrow shape surfaces as
        // ClassCastException; any type other than CIRCLE_AND_LINE gets no actions.
        if (((SsArrow) shape).getArrowType() != SsArrow.ArrowType.CIRCLE_AND_LINE)
            return Collections.emptyList();

        return Arrays.asList(
                new MakeStraightCommandBuilder(),
                new MakePartlyHorizontalCommandBuilder(),
                new MakePartlyVerticalCommandBuilder()
        );
    }

    @Override
    public void applyChanges(SsEditor ssEditor, CommandEngine engine, SsShape shape) {
        SsArrow arrow = convert(shape);

        engine.execute(new ChangeSsArrowTypeCommand(arrow, ssEditor, arrowTypeSel.getArrowType()));
    }

    /**
     * getName supplies the label text for this action; build targets HANDLE_MID explicitly.
     */
    private static class MakeStraightCommandBuilder implements SsCommandBuilder {
        @Override
        public @NotNull SsCommand build(SsModel model, SsShape ssShape) {
            // Moves the mid handle back to the arrow's default mid position.
            return new MoveHandleCommand(ssShape, model, SsArrow.HANDLE_MID, ((SsArrow) ssShape).getDefaultMidHandlerPosition());
        }

        @Override
        public String getName() {
            return "Make Straight";
        }
    }

    private static class MakePartlyHorizontalCommandBuilder implements SsCommandBuilder {
        @Override
        public @NotNull SsCommand build(SsModel model, SsShape ssShape) {
            SsArrow ssArrow = (SsArrow) ssShape;
            // Handle 2 goes to the mid's x and the tail's y, e.g. mid (50, 80) and tail (10, 20)
            // give (50, 20), so that point lines up horizontally with the tail.
            return new MoveHandleCommand(ssShape, model, 2, new Point2D.Double(ssArrow.getMid().x, ssArrow.getTail().y));
        }

        @Override
        public String getName() {
            return "Make Partly Horizontal";
        }
    }

    private static class MakePartlyVerticalCommandBuilder implements SsCommandBuilder {
        @Override
        public @NotNull SsCommand build(SsModel model, SsShape ssShape) {
            SsArrow ssArrow = (SsArrow) ssShape;
            // Keeps the tail's x and the mid's y: tail (10, 20) and mid (50, 80) give (10, 80),
            // lining the moved handle up vertically with the tail.
            return new MoveHandleCommand(ssShape, model, 2, new Point2D.Double(ssArrow.getTail().x, ssArrow.getMid().y));
        }

        @Override
        public String getName() {
            return "Make Partly Vertical";
        }
    }
}
