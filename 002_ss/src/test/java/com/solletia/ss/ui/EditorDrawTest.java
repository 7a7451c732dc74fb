/*
 * Checks the drawing tools. For each tool, the button whose tooltip starts with its name is
 * clicked and a drag from (60,60) to (160,120) is sent to the Canvas. The last shape in the model
 * must then have the expected class and be the selected shape. Text is entered through the inline
 * field laid over the canvas, and a picture is inserted through the file chooser, which a helper
 * thread answers. canvas, withScreenshot and typeInline are also used by the crop and edit tests.
 */
package com.solletia.ss.ui;

import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsLine;
import com.solletia.ss.shape.SsMagnifier;
import com.solletia.ss.shape.SsNumberMarker;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScribble;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Job 4: each drawing tool of the left bar adds its shape kind, drawn with the mouse on the
 * canvas; text through the inline editor, a picture through the file chooser.
 */
public class EditorDrawTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    static Canvas canvas(Editor e) {
        // Returns the first Canvas found depth first from the frame.
        return Editor.find(e.frame, Canvas.class, c -> true);
    }

    /**
     * Walks the whole shape list and keeps its final element, the most recently added shape.
     * Returns null when the list is empty.
     */
    private static SsShape last(Editor e) {
        SsShape last = null;
        for (SsShape shape : e.model.getShapes()) {
            last = shape;
        }
        return last;
    }

    static Editor withScreenshot() throws Exception {
        Editor e = Editor.open();
        // A 300 by 200 image, all black because TYPE_INT_RGB starts zeroed. The crop test's
        // expected box corners come from this size.
        Editor.edt(() -> e.frame.setScreenshot(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB)));
        return e;
    }

    private static JTextField inlineEditor(Editor e) {
        // Limits the search to the canvas's parent, so the frame's other text fields, such as the
        // file name field, are skipped.
        return Editor.find(e.frame, JTextField.class, f -> SwingUtilities.isDescendingFrom(f, canvas(e).getParent()));
    }

    static void typeInline(Editor e, String text, int key) throws Exception {
        Editor.edt(() -> {
            JTextField field = inlineEditor(e);
            field.setText(text);
            // Only a KEY_PRESSED is sent after the text is set, for example Enter to commit or
            // Escape to cancel.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    public void everyToolDrawsItsShape() throws Exception {
        Editor e = withScreenshot();
        // Eight tools, each paired with the shape class its drag should add.
        Object[][] tools = {
                {"Draw Arrow", SsArrow.class}, {"Draw Line", SsLine.class}, {"Draw Rectangle", SsRectangle.class},
                {"Draw Oval", SsEllipse.class}, {"Draw with Pencil", SsScribble.class}, {"Draw Magnifier", SsMagnifier.class},
                {"Anonymise Region", SsAnonymiser.class}, {"Insert Marker", SsNumberMarker.class}};
        for (Object[] tool : tools) {
            e.click((String) tool[0]);
            Editor.drag(canvas(e), 60, 60, 160, 120);
            // assertSame on classes demands the exact class, not a subclass. The tooltip text
            // becomes the failure message.
            assertSame(tool[0].toString(), tool[1], last(e).getClass());
            assertSame(last(e), e.frame.getSelectedShape());
        }

        e.click("Draw Text");
        // Press and release at one point place the inline editor there.
        Editor.mouse(canvas(e), MouseEvent.MOUSE_PRESSED, 80, 80, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(canvas(e), MouseEvent.MOUSE_RELEASED, 80, 80, 0, MouseEvent.BUTTON1);
        typeInline(e, "Hello", KeyEvent.VK_ENTER);
        assertEquals("Hello", ((SsText) last(e)).getText());

        File picture = File.createTempFile("ss-picture", ".png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", picture);
        e.click("Insert Image");
        Editor.answer(Editor.choose(picture));
        // The chooser is modal, so the canvas never gets the release of this press.
        Editor.mouse(canvas(e), MouseEvent.MOUSE_PRESSED, 90, 90, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        assertEquals(20, ((SsImageShape) last(e)).getImage().getWidth());
        // Eight dragged shapes, one text and one picture make ten.
        assertEquals(10, e.model.getShapesCount());
        // The picture is selected, and the Delete key works on it at once.
        assertSame(last(e), e.frame.getSelectedShape());
        e.action("DeleteShape");
        // Deleting the selected picture leaves nine shapes.
        assertEquals(9, e.model.getShapesCount());
    }

    @Test
    public void inlineTextEscapeOrEmptyAddsNothing() throws Exception {
        Editor e = withScreenshot();
        e.click("Draw Text");
        Editor.mouse(canvas(e), MouseEvent.MOUSE_PRESSED, 80, 80, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(canvas(e), MouseEvent.MOUSE_RELEASED, 80, 80, 0, MouseEvent.BUTTON1);
        // Escape discards the typed text, so no shape is added.
        typeInline(e, "Gone", KeyEvent.VK_ESCAPE);
        assertEquals(0, e.model.getShapesCount());

        Editor.mouse(canvas(e), MouseEvent.MOUSE_PRESSED, 80, 80, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(canvas(e), MouseEvent.MOUSE_RELEASED, 80, 80, 0, MouseEvent.BUTTON1);
        // An empty text committed with Enter adds no shape either.
        typeInline(e, "", KeyEvent.VK_ENTER);
        assertEquals(0, e.model.getShapesCount());
    }
}
