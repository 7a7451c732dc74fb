/*
 * Drives screen capture end to end through Editor. Each test opens a frame and starts a capture
 * with a root-pane action, a Grab menu entry or the Grab button's listeners. It waits for the
 * capture window to show, sends synthetic mouse or wheel events to its CaptureCanvas, and then
 * reads the size of the resulting image from the model on the event thread. Where a capture
 * finishes after the triggering call returns, a loop polls in 50 ms steps until the model holds a
 * new screenshot. tearDown disposes the windows after each test, so a dialog left showing by one
 * test cannot satisfy waitForWindow in the next.
 */
package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.ui.swing.AbstractScreenshotCaptureDialog;
import com.solletia.ss.ui.swing.CountdownWindow;
import com.solletia.ss.ui.swing.GrabScreenshotDialog;
import com.solletia.ss.ui.swing.SnipeScreenshotDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: capture through GrabScheduler and the capture dialogs; the Xvfb screen is what is
 * captured.
 */
public class EditorCaptureTest {
    /**
     * JUnit runs this after every test, passed or failed, so frames and shown capture dialogs do
     * not linger into the next test.
     */
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static JMenuItem menuItem(Editor e, String text) {
        // The cast holds only while the control whose tooltip starts with "Grab Screenshot" is a
        // JMenu; its drop-down entries are matched by exact text.
        JMenu grab = (JMenu) e.button("Grab Screenshot");
        for (Component item : grab.getMenuComponents()) {
            if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                return (JMenuItem) item;
            }
        }
        // A missing entry fails the test, with the entry's text as the message.
        throw new AssertionError(text);
    }

    private static Component captureCanvas(Window dialog) {
        // Returns the first CaptureCanvas found depth first in the dialog, or null if it holds
        // none.
        return Editor.find(dialog, AbstractScreenshotCaptureDialog.CaptureCanvas.class, c -> true);
    }

    private static BufferedImage screenshotImage(Editor e) throws Exception {
        final BufferedImage[] image = new BufferedImage[1];
        // Reads the model on the event thread, after the events already queued there. It yields
        // null when no screenshot exists yet, which the escape test relies on.
        Editor.edt(() -> image[0] = e.model.getScreenshot() == null ? null : e.model.getScreenshot().getImage());
        return image[0];
    }

    @Test
    public void regionCaptureThenInsertModeResnipesTheLastRegion() throws Exception {
        Editor e = Editor.open();
        e.action("SnipeRegion");
        GrabScreenshotDialog dialog = Editor.waitForWindow(GrabScreenshotDialog.class);
        // The editor frame must be hidden while the capture dialog is up.
        assertFalse(e.frame.isVisible());
        // A drag from (10,20) to (110,70) spans 100 by 50 pixels, the image size expected below.
        Editor.drag(captureCanvas(dialog), 10, 20, 110, 70);
        // Checked inside edt so the check runs only after the events queued by the release have
        // been handled.
        Editor.edt(() -> assertTrue(e.frame.isVisible()));
        assertEquals(100, screenshotImage(e).getWidth());
        assertEquals(50, screenshotImage(e).getHeight());

        // This shape is drawn before the re-snipe. The last assertion, that it is still at index
        // 0, shows that the new capture keeps existing shapes.
        final SsRectangle kept = new SsRectangle(Color.RED, 3, false, new Point2D.Double(1, 1), new Point2D.Double(9, 9));
        // Kept by reference, so the polling loop can tell when the model holds a different
        // screenshot object.
        final SsScreenshot first = e.model.getScreenshot();
        // The re-snipe entry is selected and Insert Mode is switched on before the Grab button
        // fires, so the capture that follows runs with both choices in force.
        Editor.edt(() -> {
            e.frame.addShape(kept);
            menuItem(e, "Re-snipe last region").doClick();
            e.frame.getRootPane().getActionMap().get("Insert Mode").actionPerformed(null);
        });
        // The image is unsaved, so the main part of the split button asks before discarding it.
        Editor.answer(Editor.press("Yes"));
        // Calling every action listener directly fires the split button's main part instead of
        // opening its drop-down. The answer thread is started first because edt waits for these
        // listeners, and they do not return while the modal question is open.
        Editor.edt(() -> {
            AbstractButton grab = e.button("Grab Screenshot");
            for (ActionListener l : grab.getActionListeners()) {
                l.actionPerformed(new ActionEvent(grab, ActionEvent.ACTION_PERFORMED, null));
            }
        });
        // Waits at most 100 × 50 ms = 5 s and stops as soon as the model's screenshot reference
        // changes.
        for (int i = 0; i < 100 && e.model.getScreenshot() == first; i++) {
            Thread.sleep(50);
        }
        assertNotSame(first, e.model.getScreenshot());
        // The re-snipe is expected to capture the same 100 by 50 region as the first drag.
        assertEquals(100, screenshotImage(e).getWidth());
        assertEquals(50, screenshotImage(e).getHeight());
        assertEquals(0, e.model.indexOf(kept));
    }

    @Test
    public void aDragPastTheScreenEdgeStopsThere() throws Exception {
        Editor e = Editor.open();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        e.action("SnipeRegion");
        Component canvas = captureCanvas(Editor.waitForWindow(GrabScreenshotDialog.class));
        // The drag starts 50 px left of and 30 px above the bottom-right corner and ends 40 px
        // beyond both edges, so a region clamped to the screen is 50 by 30.
        Editor.drag(canvas, screen.width - 50, screen.height - 30, screen.width + 40, screen.height + 40);
        assertEquals(50, screenshotImage(e).getWidth());
        assertEquals(30, screenshotImage(e).getHeight());
    }

    @Test
    public void aClickCapturesTheWholeScreenAndReSnipesIt() throws Exception {
        Editor e = Editor.open();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Re-snipe is turned on before any region has been captured, yet SnipeRegion is still
        // expected to open the capture dialog below.
        Editor.edt(() -> menuItem(e, "Re-snipe last region").doClick());
        e.action("SnipeRegion");
        Component canvas = captureCanvas(Editor.waitForWindow(GrabScreenshotDialog.class));
        Editor.mouse(canvas, MouseEvent.MOUSE_PRESSED, 30, 30, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // Press and release only 1 px apart count as a click, not a region, and the test expects
        // the whole screen width back.
        Editor.mouse(canvas, MouseEvent.MOUSE_RELEASED, 31, 30, 0, MouseEvent.BUTTON1);
        assertEquals(screen.width, screenshotImage(e).getWidth());

        final SsScreenshot first = e.model.getScreenshot();
        // The second SnipeRegion replaces an unsaved screenshot, so its Yes answer is queued in
        // advance. The test then only waits for the model to change and drives no capture dialog.
        Editor.answer(Editor.press("Yes"));
        e.action("SnipeRegion");
        for (int i = 0; i < 100 && e.model.getScreenshot() == first; i++) {
            Thread.sleep(50);
        }
        assertNotSame(first, e.model.getScreenshot());
        assertEquals(screen.width, screenshotImage(e).getWidth());
        assertEquals(screen.height, screenshotImage(e).getHeight());
    }

    @Test
    public void delayedSnipeShowsCountdownThenSnipesACircle() throws Exception {
        Editor e = Editor.open();
        // SNIPE mode makes the delayed capture open a SnipeScreenshotDialog instead of the grab
        // dialog.
        e.model.getSettings().setScreenshotMode(AppConfiguration.ScreenshotMode.SNIPE);
        // The other tests run in the default full-screen mode.
        e.model.getSettings().setCaptureScreenMode(AppConfiguration.CaptureScreenMode.MULTI_MONITOR);
        Editor.edt(() -> menuItem(e, "Snipe after 2 seconds").doClick());
        // While the countdown runs, the Grab button's label is expected to show the mode and the
        // remaining delay.
        assertEquals("Snipe (2)", e.button("Grab Screenshot").getText());
        Editor.waitForWindow(CountdownWindow.class);

        // waitForWindow allows up to 10 s, which covers the 2 s countdown.
        SnipeScreenshotDialog dialog = Editor.waitForWindow(SnipeScreenshotDialog.class);
        Component canvas = captureCanvas(dialog);
        // 35 notches towards the user shrink the default 400 px radius to 50.
        Editor.edt(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 100, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -35)));
        // A press and release at the wheel event's point snipe a circle of radius 50 there, so the
        // image is 2 × 50 = 100 on each side.
        Editor.mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Editor.mouse(canvas, MouseEvent.MOUSE_RELEASED, 100, 100, 0, MouseEvent.BUTTON1);
        assertEquals(100, screenshotImage(e).getWidth());
        assertEquals(100, screenshotImage(e).getHeight());
    }

    @Test
    public void cancelOnTheCountdownAndEscapeInTheDialogCaptureNothing() throws Exception {
        Editor e = Editor.open();
        Editor.edt(() -> menuItem(e, "Snipe after 2 seconds").doClick());
        CountdownWindow countdown = Editor.waitForWindow(CountdownWindow.class);
        // Cancel is clicked on the event thread, and the frame is expected to be visible again
        // right away.
        Editor.edt(() -> Editor.buttonWithText(countdown, "Cancel").doClick());
        Editor.edt(() -> assertTrue(e.frame.isVisible()));
        // Sleeps 600 ms past the 2 s delay, so a countdown that had not stopped would have shown
        // its capture dialog by now.
        Thread.sleep(2600);
        Editor.edt(() -> {
            for (Window window : Window.getWindows()) {
                assertFalse(window instanceof AbstractScreenshotCaptureDialog && window.isShowing());
            }
        });

        e.action("SnipeRegion");
        GrabScreenshotDialog dialog = Editor.waitForWindow(GrabScreenshotDialog.class);
        // Escape is triggered through the dialog's root-pane action named ESCAPE instead of a key
        // event.
        Editor.edt(() -> dialog.getRootPane().getActionMap().get("ESCAPE").actionPerformed(null));
        Editor.edt(() -> assertTrue(e.frame.isVisible()));
        // Both the screenshot and its image are null, so cancelling left the model with no capture
        // at all.
        assertNull(e.model.getScreenshot());
        assertSame(null, screenshotImage(e));
    }
}
