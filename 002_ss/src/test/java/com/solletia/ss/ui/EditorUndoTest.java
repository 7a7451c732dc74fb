/*
 * Checks undo and redo through the toolbar buttons and actions. Shapes are drawn with
 * EditorEditTest.draw on a screenshot from EditorDrawTest.withScreenshot. The tests cover move,
 * thickness and ellipse-type changes, Remove All Shapes, and the Clear Screenshot wipe. Undo and
 * redo are applied in order, so the assertions follow one history, step by step.
 */
package com.solletia.ss.ui;

import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsShape;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: Undo, Redo and Clear (Wipe when only the screenshot is left) through CommandEngine.
 */
public class EditorUndoTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    @Test
    public void undoRedoAndClear() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        SsShape r = EditorEditTest.draw(e, "Draw Rectangle", 60, 60, 160, 120);
        // The x of handle 0 before the move is the reference for both undo and redo.
        double x = r.getHandle(0).x;
        e.action("MoveRight");
        assertTrue(e.button("Undo Move").isEnabled());

        e.click("Undo Move");
        assertEquals(x, r.getHandle(0).x, 0);
        e.action("Redo");
        // MoveRight moved the shape 10 to the right, so redo puts the handle at x + 10.
        assertEquals(x + 10, r.getHandle(0).x, 0);
        // The first Undo reverts the move and the second reverts the drawing, leaving 0 shapes;
        // Redo then brings the rectangle back.
        e.action("Undo");
        e.action("Undo");
        assertEquals(0, e.model.getShapesCount());
        e.click("Redo");
        assertEquals(1, e.model.getShapesCount());

        e.click("Remove All Shapes");
        assertEquals(0, e.model.getShapesCount());
        // Remove All Shapes is undoable and brings back the 1 shape.
        e.action("Undo");
        assertEquals(1, e.model.getShapesCount());
    }

    @Test
    public void selectingAShapeAfterUndoKeepsRedo() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        SsRectangle r = (SsRectangle) EditorEditTest.draw(e, "Draw Rectangle", 60, 60, 160, 120);
        // The thickness change becomes the step that the following Undo reverts.
        Editor.edt(() -> Editor.find(e.frame, JSlider.class, s -> s.getToolTipText().startsWith("Set Thickness")).setValue(20));
        e.action("Undo");
        assertNull(e.frame.getSelectedShape());

        e.click("Select or Move Shape");
        // The press and release go to the rectangle's top-left handle, converted to screen
        // coordinates with the current view parameters.
        Point corner = EditorDrawTest.canvas(e).getCurrentViewParameters().toScreen(r.getHandle(SsRectangle.HANDLE_TOP_LEFT));
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_PRESSED, corner.x, corner.y, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_RELEASED, corner.x, corner.y, 0, MouseEvent.BUTTON1);
        assertEquals(r, e.frame.getSelectedShape());
        // Selecting r did not clear the redo step, so Redo sets the thickness back to 20.
        e.action("Redo");
        assertEquals(20, r.getThickness());
    }

    @Test
    public void undoOfAnEllipseTypeChangeIsNotLostToAnotherEllipse() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        SsEllipse a = (SsEllipse) EditorEditTest.draw(e, "Draw Oval", 20, 20, 60, 60);
        SsEllipse b = (SsEllipse) EditorEditTest.draw(e, "Draw Oval", 100, 20, 140, 60);
        // b is the shape last drawn, and Marker is applied to it.
        EditorEditTest.properties(e, d -> Editor.buttonWithText(d, "Marker").doClick());
        Editor.edt(() -> e.frame.setSelectedShape(a));
        // a's properties dialog is closed without a change between b's two edits.
        EditorEditTest.properties(e, d -> { });
        Editor.edt(() -> e.frame.setSelectedShape(b));
        EditorEditTest.properties(e, d -> Editor.buttonWithText(d, "Normal").doClick());
        assertEquals(SsEllipse.Type.NORMAL, b.getType());

        // Undo must revert b's latest change and give MARKER, not a step recorded for a.
        e.action("Undo");
        assertEquals(SsEllipse.Type.MARKER, b.getType());
    }

    @Test
    public void wipeAsksAndCannotBeUndone() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        // No keeps the screenshot, and Yes then removes it with Undo left disabled.
        Editor.answer(Editor.press("No"));
        e.click("Clear Screenshot");
        assertNotNull(e.model.getScreenshot());

        Editor.answer(Editor.press("Yes"));
        e.click("Clear Screenshot");
        assertNull(e.model.getScreenshot());
        assertFalse(e.button("Undo").isEnabled());
    }
}
