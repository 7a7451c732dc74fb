package com.solletia.ss.command;

import static org.junit.Assert.assertEquals;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsRectangle;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.junit.Test;

public class ChangeShapeColorCommandTest {

    @Test
    public void colourChangeIsUndoneAndRedoneWithItsAlphaAndEachPickIsItsOwnStep() {
        SsModel model = new SsModel(new AppConfiguration());
        SsRectangle shape = new SsRectangle(new Color(255, 0, 0, 200), 3, false,
                new Point2D.Double(0, 0), new Point2D.Double(10, 10));
        model.addShape(shape);
        CommandEngine engine = new CommandEngine();

        // Each colour pick is its own command, so one undo reverts exactly one pick.
        engine.execute(new ChangeShapeColorCommand(shape, model, new Color(0, 0, 255, 100)));
        engine.execute(new ChangeShapeColorCommand(shape, model, Color.GREEN));
        assertEquals(Color.GREEN, shape.getColor());

        engine.undo();
        assertEquals(new Color(0, 0, 255, 100), shape.getColor());
        engine.undo();
        // Undoing back to the first colour restores its alpha of 200 as well.
        assertEquals(new Color(255, 0, 0, 200), shape.getColor());
        assertEquals(200, shape.getAlpha());

        engine.redo();
        assertEquals(new Color(0, 0, 255, 100), shape.getColor());
        // After the first pick is redone, it is the command that undo would revert next.
        assertEquals("Change Color", engine.getUndoCommand().getName());
    }
}
