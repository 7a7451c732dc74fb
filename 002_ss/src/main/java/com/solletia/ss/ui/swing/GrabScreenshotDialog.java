/*
 * Fixes AbstractScreenshotCaptureDialog to the STANDARD screenshot mode; the two constructors only
 * choose the owner frame and pass every other argument through unchanged. main is a manual demo:
 * clicking its small frame hides it, captures the whole screen area with a Robot, and opens this
 * dialog on that image with multi-monitor capture, and the completion listener shows the frame
 * again.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.util.GraphicsUtilities;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class GrabScreenshotDialog extends AbstractScreenshotCaptureDialog implements ScreenshotSelectionDialog {

    /**
     * Creates the dialog owned by the frame that contains the given component.
     */
    public GrabScreenshotDialog(Component component,
            BufferedImage fullScreenshot,
            final boolean useBlur,
            boolean useGrayscale,
            CompletionListener completionListener, AppConfiguration configuration) {
        // getAncestorOfClass starts from the component's parent, so passing a Frame itself, or a
        // component with no Frame above it, gives a null owner.
        this((Frame) SwingUtilities.getAncestorOfClass(Frame.class, component),
             fullScreenshot, useBlur, useGrayscale, completionListener, configuration);
    }

    /**
     * Creates the dialog in standard screenshot mode.
     */
    public GrabScreenshotDialog(Frame owner,
                                BufferedImage fullScreenshot,
                                final boolean useBlur,
                                boolean useGrayscale,
                                CompletionListener completionListener, AppConfiguration configuration) {
        // The configuration's own screenshot mode is ignored here; this class always passes
        // STANDARD.
        super(owner, fullScreenshot, useBlur, useGrayscale, completionListener, AppConfiguration.ScreenshotMode.STANDARD, configuration);
    }

    public static void main(String[] args) throws InterruptedException, AWTException {
        // Computed once at startup and used later to place the dialog, while each click takes a
        // fresh capture of the current screen bounds.
        final Rectangle virtualBounds = GraphicsUtilities.getScreenBounds();
        System.out.println(virtualBounds);

        final JFrame frame = new JFrame("my app", null);

        frame.setSize(300, 200);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        frame.getContentPane().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                GrabScreenshotDialog grabDialog = null;

                frame.setVisible(false);

                final Rectangle screenBounds = GraphicsUtilities.getScreenBounds();

                final Robot robot;
                try {
                    robot = new Robot();
                } catch (AWTException e1) {
                    // The Robot constructor throws AWTException when the platform does not allow
                    // low-level input control; mouseClicked cannot throw checked exceptions, so it
                    // is rethrown unchecked.
                    throw new RuntimeException(e1);
                }

                final BufferedImage image = robot.createScreenCapture(screenBounds);

                final AppConfiguration cfg = new AppConfiguration();
                // This sets only the capture screen mode; the screenshot mode stays fixed to
                // STANDARD by this class.
                cfg.setCaptureScreenMode(AppConfiguration.CaptureScreenMode.MULTI_MONITOR);

                grabDialog = new GrabScreenshotDialog(frame, image, true, true, new CompletionListener() {

                    @Override
                    public void onFinish(ScreenshotSelectionDialog screenshotSelectionDialog) {
                        frame.setVisible(true);
                    }
                }, cfg);

                // The dialog's top-left corner is placed at the origin of the captured bounds, so
                // the image sits over the screen area it was taken from.
                grabDialog.setLocation(virtualBounds.x, virtualBounds.y);
                grabDialog.showAndAskForRegion();
            }
        });

    }

}
