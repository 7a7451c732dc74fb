/*
 * Checks zoom from the slider, Ctrl+wheel, the 100 % and fit buttons, and the Zoom100 action. It
 * also checks that the size label ending in " px" changes only when "save at 100 %" is switched
 * off. The zoom ratio is read back from the model after each step.
 */
package com.solletia.ss.ui;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: zoom slider, Ctrl+wheel, fit to window, 100 % (button and Ctrl+0) and "save at 100 %".
 */
public class EditorZoomTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static String sizeLabel(Editor e) {
        return Editor.find(e.frame, JLabel.class, l -> l.getText() != null && l.getText().endsWith(" px")).getText();
    }

    private static void ctrlWheel(Editor e, int rotation) throws Exception {
        JScrollPane pane = Editor.find(e.frame, JScrollPane.class, p -> p.isAncestorOf(EditorDrawTest.canvas(e)));
        // Ctrl is held down, and the rotation goes in as the wheel rotation with scroll amount 1.
        Editor.edt(() -> pane.dispatchEvent(new MouseWheelEvent(pane, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK,
                10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    @Test
    public void zoomFitHundredAndSaveAtHundred() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        String atHundred = sizeLabel(e);

        // Slider value 150 gives ratio 1.5.
        Editor.edt(() -> Editor.find(e.frame, JSlider.class, s -> "Zoom Image".equals(s.getToolTipText())).setValue(150));
        assertEquals(1.5, e.model.getZoomRatio(), 0);
        // With saving at 100 % on, zooming leaves the reported size unchanged.
        assertEquals(atHundred, sizeLabel(e));
        e.click("Save Image at Normal Size");
        assertTrue(!e.model.isSaveAt1to1());
        // The size at zoom 1 is kept for the fit check below.
        Dimension size = EditorDrawTest.canvas(e).calculatePrefferedSize(1);
        // Once saving at 100 % is off, the label follows the zoom and no longer matches the size
        // at 100 %.
        assertTrue(sizeLabel(e), !atHundred.equals(sizeLabel(e)));

        e.action("Zoom100");
        assertEquals(1, e.model.getZoomRatio(), 0);
        ctrlWheel(e, -1);
        // One notch toward the user (rotation -1) goes from 1.0 to 1.1.
        assertEquals(1.1, e.model.getZoomRatio(), 1e-9);
        e.click("Zoom to 100%");
        assertEquals(1, e.model.getZoomRatio(), 0);

        e.click("Zoom Image to Fit");
        JScrollPane pane = Editor.find(e.frame, JScrollPane.class, p -> p.isAncestorOf(EditorDrawTest.canvas(e)));
        Dimension view = pane.getViewport().getExtentSize();
        double zoom = e.model.getZoomRatio();
        // The slider takes whole percents and sets the model back, so 146.9 % becomes 146 %.
        assertEquals(Math.min(view.width / (double) size.width, view.height / (double) size.height), zoom, 0.01);
    }

    @Test
    public void zoomStaysBetween25And200Percent() throws Exception {
        Editor e = EditorDrawTest.withScreenshot();
        // Thirty notches in stop at 2.0 and thirty notches out stop at 0.25.
        ctrlWheel(e, -30);
        assertEquals(2, e.model.getZoomRatio(), 0);
        ctrlWheel(e, 30);
        assertEquals(0.25, e.model.getZoomRatio(), 0);
    }
}
