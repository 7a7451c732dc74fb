/*
 * Edits drawn shapes through the editor's controls and checks the model afterwards. draw() clicks
 * a tool, drags on the canvas and returns the frame's selection. dragModel converts a model point
 * to canvas pixels through the current view parameters, so a drag can start exactly on a handle.
 * Dialogs are answered by a helper thread started before the action that opens them, because that
 * action blocks the event thread while the modal dialog is open. popupItem finds an entry in the
 * popup menu that is showing, and the crop test uses it too.
 */
package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;
import com.solletia.ss.ui.swing.ShapePropertiesDialog;
import com.solletia.ss.ui.swing.SmallColorButton;
import com.solletia.ss.ui.swing.SsAnonymiserFilterTypeSelectionComponent;
import com.solletia.ss.ui.swing.SsArrowTypeSelectionComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: edit shapes with the mouse, the keys, the palette, the z-order buttons, the properties
 * dialog and the context menu.
 */
public class EditorEditTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static Point screen(Editor e, Point2D.Double model) {
        // Maps a model point to canvas pixels through the canvas's current view parameters.
        return EditorDrawTest.canvas(e).getCurrentViewParameters().toScreen(model);
    }

    static SsShape draw(Editor e, String tool, int x1, int y1, int x2, int y2) throws Exception {
        e.click(tool);
        Editor.drag(EditorDrawTest.canvas(e), x1, y1, x2, y2);
        // Relies on the new shape being selected right after drawing, which the draw test asserts.
        return e.frame.getSelectedShape();
    }

    static void dragModel(Editor e, Point2D.Double from, int dx, int dy) throws Exception {
        Point p = screen(e, from);
        // Drags by (dx, dy) screen pixels, starting exactly on the model point, which is usually a
        // handle.
        Editor.drag(EditorDrawTest.canvas(e), p.x, p.y, p.x + dx, p.y + dy);
    }

    /** Opens the properties dialog with Alt+Enter; the answer edits it and presses OK. */
    static void properties(Editor e, Consumer<Dialog> edit) throws Exception {
        // The answer thread starts before the action and asserts that the modal dialog it catches
        // is the properties dialog.
        Editor.answer(d -> {
            assertTrue(d instanceof ShapePropertiesDialog);
            edit.accept(d);
            Editor.buttonWithText(d, "OK").doClick();
        });
        e.action("ShapeProperties");
    }

    @Test
    public void selectMoveResizeAndDelete() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        SsRectangle r = (SsRectangle) draw(e, "Draw Rectangle", 60, 60, 160, 120);
        e.click("Select or Move Shape");
        // Clears the selection, so the next drag must select the rectangle by grabbing its handle.
        e.action("DeselectShape");
        assertNull(e.frame.getSelectedShape());

        Point2D.Double topLeft = r.getHandle(SsRectangle.HANDLE_TOP_LEFT);
        dragModel(e, topLeft, 20, 10);
        assertSame(r, e.frame.getSelectedShape());
        // Dragging the top-left handle by (20,10) on screen is expected to move it by the same
        // amount in the model.
        assertEquals(new Point2D.Double(topLeft.x + 20, topLeft.y + 10), r.getHandle(SsRectangle.HANDLE_TOP_LEFT));

        Point2D.Double corner = r.getHandle(SsRectangle.HANDLE_BOTTOM_RIGHT);
        dragModel(e, corner, 30, 20);
        // Dragging the opposite corner by (30,20) resizes the shape, and that corner moves by
        // exactly that offset.
        assertEquals(new Point2D.Double(corner.x + 30, corner.y + 20), r.getHandle(SsRectangle.HANDLE_BOTTOM_RIGHT));

        // The top-left corner was already 20 to the right of its start. Expecting +30 now means
        // one MoveRight step is 10 units.
        e.action("MoveRight");
        assertEquals(topLeft.x + 30, r.getHandle(SsRectangle.HANDLE_TOP_LEFT).x, 0);
        e.action("DeleteShape");
        assertEquals(0, e.model.getShapesCount());
    }

    @Test
    public void paletteAndZOrderChangeTheSelectedShape() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        // back is drawn first, so it starts below front in the model order.
        SsShape back = draw(e, "Draw Rectangle", 40, 40, 100, 100);
        SsShape front = draw(e, "Draw Oval", 60, 60, 120, 120);

        SmallColorButton swatch = (SmallColorButton) e.button("Set Shape Color (right click");
        Editor.edt(swatch::doClick);
        // Clicking the swatch applies its colour. The alpha bits are forced on before comparing,
        // so only the RGB part counts.
        assertEquals(swatch.getBackground().getRGB(), new Color(front.getColor().getRGB() | 0xff000000).getRGB());
        // Defining a custom colour is a right click; it is saved at once.
        Editor.answer(d -> {
            Editor.find(d, JColorChooser.class, c -> true).setColor(Color.ORANGE);
            Editor.buttonWithText(d, "OK").doClick();
        });
        // A right press with popupTrigger opens the colour chooser answered above. The orange
        // chosen there must become both the shape's colour and custom colour 0.
        Editor.mouse(swatch, MouseEvent.MOUSE_PRESSED, 2, 2, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, true);
        assertEquals(Color.ORANGE.getRGB(), front.getColor().getRGB() | 0xff000000);
        // Reloads the configuration file from the temporary user.home, which shows the custom
        // colour was written at once.
        assertEquals(Color.ORANGE, new AppConfigurationFileManager().load().getCustomColor(0));

        Editor.answer(d -> {
            Editor.find(d, JColorChooser.class, c -> true).setColor(Color.MAGENTA);
            Editor.buttonWithText(d, "OK").doClick();
        });
        e.click("Set Shape Color");
        // The main colour button opens a chooser as well, and magenta replaces orange on the
        // shape.
        assertEquals(Color.MAGENTA.getRGB(), front.getColor().getRGB() | 0xff000000);

        Editor.edt(() -> {
            // The sliders are found by tooltip prefix and set on the event thread, and the
            // selected shape takes their values.
            Editor.find(e.frame, JSlider.class, s -> s.getToolTipText().startsWith("Set Transparency")).setValue(100);
            Editor.find(e.frame, JSlider.class, s -> s.getToolTipText().startsWith("Set Thickness")).setValue(20);
        });
        assertEquals(100, front.getAlpha());
        assertEquals(20, front.getThickness());
        // Compared against the earlier value, so the check holds whatever the default shadow
        // setting is.
        boolean shadow = front.hasShadow();
        e.click("Shadow on/off");
        assertEquals(!shadow, front.hasShadow());

        // With two shapes the indices are 0 and 1. Send to Back puts front at 0 and Bring Forward
        // returns it to 1. Send Backward, still on front, leaves back at 1, and Bring to Front
        // puts front at 1 again.
        e.click("Send to Back");
        assertEquals(0, e.model.indexOf(front));
        e.click("Bring Forward");
        assertEquals(1, e.model.indexOf(front));
        e.click("Send Backward");
        assertEquals(1, e.model.indexOf(back));
        e.click("Bring to Front");
        assertEquals(1, e.model.indexOf(front));
    }

    @Test
    public void propertiesDialogAndContextMenu() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        // Drawn from the lower left (40,150) to the upper right (200,60).
        SsArrow arrow = (SsArrow) draw(e, "Draw Arrow", 40, 150, 200, 60);
        properties(e, d -> {
            // The last radio button in the type selector is expected to be the circle-and-line
            // type.
            SsArrowTypeSelectionComponent types = Editor.find(d, SsArrowTypeSelectionComponent.class, c -> true);
            ((FlatRadioButton) types.getComponent(types.getComponentCount() - 1)).doClick();
        });
        assertEquals(SsArrow.ArrowType.CIRCLE_AND_LINE, arrow.getArrowType());

        // The context menu of a circle-and-line arrow bends it.
        Point2D.Double bend = arrow.getHandle(2);
        e.click("Select or Move Shape");
        Point head = screen(e, arrow.getHandle(1));
        // A right press on the head, handle 1, with popupTrigger set opens the shape's context
        // menu.
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_PRESSED, head.x, head.y, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, true);
        Editor.edt(() -> popupItem("Make Partly Vertical").doClick());
        // Make Partly Vertical moves the bend, handle 2, to the tail's x and keeps the y it had
        // before.
        assertEquals(new Point2D.Double(arrow.getTail().x, bend.y), arrow.getHandle(2));

        SsEllipse ellipse = (SsEllipse) draw(e, "Draw Oval", 60, 60, 120, 120);
        // The Marker button in the oval's dialog switches the ellipse to its MARKER type.
        properties(e, d -> Editor.buttonWithText(d, "Marker").doClick());
        assertEquals(SsEllipse.Type.MARKER, ellipse.getType());

        SsAnonymiser anonymiser = (SsAnonymiser) draw(e, "Anonymise Region", 150, 20, 250, 60);
        // Inside the filter selector, the pixellate button is picked by its tooltip, which equals
        // the filter type's name.
        properties(e, d -> Editor.find(Editor.find(d, SsAnonymiserFilterTypeSelectionComponent.class, c -> true),
                FlatRadioButton.class, b -> SsAnonymiser.FilterType.PIXELLATE.getName().equals(b.getToolTipText())).doClick());
        assertEquals(SsAnonymiser.FilterType.PIXELLATE, anonymiser.getFilterType());

        e.click("Draw Text");
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_PRESSED, 30, 30, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(EditorDrawTest.canvas(e), MouseEvent.MOUSE_RELEASED, 30, 30, 0, MouseEvent.BUTTON1);
        EditorDrawTest.typeInline(e, "Note", KeyEvent.VK_ENTER);
        // Committing the inline text leaves the new text shape selected, so the ShapeProperties
        // action edits it.
        SsText text = (SsText) e.frame.getSelectedShape();
        properties(e, d -> {
            // The dialog's first text field sets the text, and its Bold check box sets the weight.
            Editor.find(d, JTextField.class, f -> true).setText("Renamed");
            Editor.find(d, JCheckBox.class, c -> "Bold".equals(c.getText())).doClick();
        });
        assertEquals("Renamed", text.getText());
        assertTrue(text.getFont().isBold());
    }

    /**
     * Callers run this inside edt because it reads Swing state. It returns the matching item of
     * the first showing popup menu, or null if that menu has no such item, and fails only when no
     * popup is showing.
     */
    static JMenuItem popupItem(String text) {
        for (Window window : Window.getWindows()) {
            JPopupMenu menu = Editor.find(window, JPopupMenu.class, Component::isShowing);
            if (menu != null) {
                return Editor.find(menu, JMenuItem.class, i -> text.equals(i.getText()));
            }
        }
        throw new AssertionError("no popup menu");
    }
}
