/*
 * Opens the shared capture dialog in snipe mode, passing the screenshot, effect flags, completion
 * listener and configuration through to AbstractScreenshotCaptureDialog. A demo main shows a small
 * frame. Each click on its content pane grabs the screen with Robot and opens the snipe dialog.
 * When the dialog finishes, the chosen region is drawn into a TestCanvas inside the frame.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.cfg.AppConfiguration;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This dialog allows you to capture screenshot, but pick up smaller part
 * of the screenshot you have just taken.
 *
 * See main() for a demo.
 */
@SuppressWarnings("unused")
public class SnipeScreenshotDialog extends AbstractScreenshotCaptureDialog implements ScreenshotSelectionDialog {

    public SnipeScreenshotDialog(Component component, BufferedImage image, boolean useBlur, boolean useGrayscale, CompletionListener completionListener, AppConfiguration configuration) {
        // Uses the nearest Frame ancestor of the component as owner. getAncestorOfClass returns
        // null when there is none, and the dialog then gets a null owner.
        this((Frame)SwingUtilities.getAncestorOfClass(Frame.class, component), image, useBlur, useGrayscale, completionListener, configuration);
    }

    public SnipeScreenshotDialog(Frame owner, BufferedImage image, boolean useBlur, boolean useGrayscale, CompletionListener completionListener, AppConfiguration configuration) {
        // SNIPE mode is what sets this dialog apart from other capture dialogs built on the same
        // base.
        super(owner, image, useBlur, useGrayscale, completionListener, AppConfiguration.ScreenshotMode.SNIPE, configuration);
    }

    /**
     * Demo-only component that paints the last captured image at its top-left corner, or nothing
     * while the image is null.
     */
    private static class TestCanvas extends JComponent {
        private Image image;
        @Override protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if(image != null) {
                g.drawImage(image, 0, 0, null);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException, AWTException {
        final JFrame frame = new JFrame("my app");
        frame.setSize(300, 200);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        final TestCanvas testCanvas = new TestCanvas();
        frame.getContentPane().add(testCanvas);

        frame.getContentPane().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Mouse events arrive on the event dispatch thread, so the capture and dialog
                // setup run inside this click handler.
                showModalSnipeDialog(frame, testCanvas);
           }
        });
    }



    private static void showModalSnipeDialog(final JFrame parentFrame, final TestCanvas testCanvas) {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = env.getScreenDevices();

        GraphicsDevice device = env.getDefaultScreenDevice();

        boolean isFullScreenOK = device.isFullScreenSupported();

        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Dimension screenSize = toolkit.getScreenSize();
        // Covers only the default toolkit screen size, starting at the origin.
        Rectangle screenRect = new Rectangle(0, 0, screenSize.width, screenSize.height);

        Robot robot;
        try {
            robot = new Robot();
        } catch (AWTException e1) {
            // The Robot constructor's checked AWTException is rethrown unchecked, because the
            // mouse handler cannot declare it.
            throw new RuntimeException(e1);
        }

        final BufferedImage image = robot.createScreenCapture(screenRect);


        AppConfiguration configuration = new AppConfiguration();
        // The mode is set explicitly on a new configuration object before it is handed to the
        // dialog.
        configuration.setCaptureScreenMode(AppConfiguration.CaptureScreenMode.MULTI_MONITOR);

        final SnipeScreenshotDialog grabDialog = new SnipeScreenshotDialog(parentFrame, image, true, true, new CompletionListener() {
            @Override public void onFinish(ScreenshotSelectionDialog screenshotSelectionDialog) {
                // Called when selection ends. A null result leaves the canvas empty, since
                // TestCanvas skips drawing a null image.
                parentFrame.setVisible(true);
                testCanvas.image = screenshotSelectionDialog.getScreenshot();
                testCanvas.repaint();
            }
        }, configuration);

        grabDialog.showAndAskForRegion();
    }
}
