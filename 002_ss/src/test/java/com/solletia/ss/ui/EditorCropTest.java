/*
 * Exercises framing, the crop box, the tight crop and picture resizing through the editor's own
 * controls, then reads the results back from the model. framing() queues its answer, a choice and
 * then OK, before it clicks the toolbar button, because that click blocks while the modal dialog
 * is open. Two of the tests also check that Undo restores the earlier geometry.
 */
package com.solletia.ss.ui;

import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 7: the crop box, tight crop, a picture's "Reset to Original Size" and the framing dialog.
 */
public class EditorCropTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static void framing(Editor e, String choice) throws Exception {
        Editor.answer(d -> {
            Editor.buttonWithText(d, choice).doClick();
            Editor.buttonWithText(d, "OK").doClick();
        });
        e.click("Select Screenshot Framing");
    }

    @Test
    public void framingCropBoxAndTightCrop() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        framing(e, "Fade-out Frame");
        // The Fade-out Frame choice is expected to set BLURRED_EDGE on the screenshot itself.
        assertEquals(SsScreenshot.FramingType.BLURRED_EDGE, e.model.getScreenshot().getFramingType());
        framing(e, "No Effect");
        // No Effect clears the framing, which is read here through the model.
        assertNull(e.model.getFramingType());

        e.click("Select or Move Shape");
        SsCropBox box = e.model.getCropBox();
        // Copies the corner so the expected position is fixed before the drag moves the box.
        Point2D.Double topLeft = new Point2D.Double(box.getTopLeft().x, box.getTopLeft().y);
        // Drags the top-left handle 20 px right and 10 px down on screen. The assertion expects
        // the same offset in model units.
        EditorEditTest.dragModel(e, topLeft, 20, 10);
        assertEquals(new Point2D.Double(topLeft.x + 20, topLeft.y + 10), box.getTopLeft());

        // The tight crop resets the box to the whole 300 by 200 screenshot from withScreenshot.
        e.click("Crop Image to Screenshot Size");
        assertEquals(new Point2D.Double(0, 0), box.getTopLeft());
        assertEquals(new Point2D.Double(300, 200), box.getBottomRight());
        e.action("Undo");
        assertEquals(new Point2D.Double(topLeft.x + 20, topLeft.y + 10), box.getTopLeft());
    }

    @Test
    public void noEffectRemovesTheFramingOfAnOpenedModel() throws Exception {
        Editor e = Editor.open();
        // The chooser's answer is queued before Open runs. The saved model carries BLURRED_SHADOW,
        // which No Effect must then remove.
        Editor.answer(Editor.choose(EditorOpenTest.savedModel()));
        e.action("Open");
        assertEquals(SsScreenshot.FramingType.BLURRED_SHADOW, e.model.getFramingType());

        framing(e, "No Effect");
        assertNull(e.model.getScreenshot().getFramingType());
    }

    @Test
    public void resetPictureToOriginalSizeAndUndoIt() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        // A 40 by 20 picture, so its original size differs from the 60 by 30 it reaches after the
        // resize drag.
        File picture = File.createTempFile("ss-picture", ".png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        e.click("Insert Image");
        Editor.answer(Editor.choose(picture));
        // Pressing on the canvas with the image tool opens the chooser answered above, and the
        // inserted picture is expected to become the selected shape.
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        SsImageShape image = (SsImageShape) e.frame.getSelectedShape();

        e.click("Select or Move Shape");
        // Dragging the bottom-right handle by (20,10) turns 40 by 20 into 60 by 30.
        EditorEditTest.dragModel(e, image.getHandle(SsRectangle.HANDLE_BOTTOM_RIGHT), 20, 10);
        assertEquals(60, image.getWidth(), 0);

        Point p = EditorDrawTest.canvas(e).getCurrentViewParameters().toScreen(image.getTopLeft());
        // A right press with popupTrigger set, 5 px inside the picture's top-left corner, opens
        // its context menu.
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_PRESSED, p.x + 5, p.y + 5, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, true);
        Editor.edt(() -> EditorEditTest.popupItem("Reset to Original Size").doClick());
        assertEquals(40, image.getWidth(), 0);
        assertEquals(20, image.getHeight(), 0);

        // Undo brings back the 60 by 30 size from the drag, not the inserted 40 by 20.
        e.action("Undo");
        assertEquals(60, image.getWidth(), 0);
        assertEquals(30, image.getHeight(), 0);
    }
}
