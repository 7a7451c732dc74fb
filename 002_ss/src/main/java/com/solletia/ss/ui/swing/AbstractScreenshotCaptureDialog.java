/*
 * Shows a borderless, always-on-top window holding a capture canvas drawn over an already taken
 * full screenshot, so the user can mark a region of it. The constructor picks the canvas for the
 * screenshot mode and sizes the window by the configured capture screen mode. It binds Escape to
 * cancel, F1 to toggle the hint and F3 to swap between the rectangle and snipe canvases.
 * showAndAskForRegion shows the window, either as an exclusive full-screen window or as a packed
 * frame. Each dispose records the final window size, leaves full-screen mode and then calls the
 * CompletionListener, which reads the result through getScreenshot or getSelectedRegion.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.util.GaussianBlur;
import com.solletia.ss.util.GraphicsUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractScreenshotCaptureDialog extends JFrame implements ScreenshotSelectionDialog {
    private boolean isFullScreen;
    private GraphicsDevice device;
    /**
     * Replaced whenever F3 switches modes, so the getters always ask the canvas that is currently
     * in the window.
     */
    @NotNull
    private CaptureCanvas captureCanvas;

    private final BufferedImage fullScreenshot;
    private final boolean useBlur;
    private final boolean useGrayscale;
    /**
     * Starts as the constructor argument and flips between STANDARD and SNIPE on each F3 press.
     */
    private AppConfiguration.ScreenshotMode screenshotMode;


    /**
     * Contract for the panels that draw the screenshot and track the selection. HINT_BOX_COLOR
     * (alpha 150 of 255) and FOG_OF_WAR_COLOR (alpha 128) are semi-transparent, while LINE_COLOR
     * is opaque.
     */
    public static abstract class CaptureCanvas extends JPanel {
        protected static final Color HINT_BOX_COLOR = new Color(0, 192, 0, 150);
        protected static final Color FOG_OF_WAR_COLOR = new Color(128, 128, 128, 128);
        protected static final Color LINE_COLOR = new Color(0, 192, 0);

        abstract void setHintVisible(boolean hintVisible);

        abstract boolean isHintVisible();

        abstract void cancel();

        /**
         * Both screenshot getters are marked nullable, so callers must handle a missing image.
         */
        @Nullable
        abstract BufferedImage getScreenshot(Dimension sizeAtDisposing);

        abstract RegionMarker getLastSnipedRegion();

        @Nullable
        abstract BufferedImage getScreenshot(RegionMarker regionMarker);
    }


    public interface CompletionListener {
        void onFinish(ScreenshotSelectionDialog captureDialog);
    }

    /**
     * Called at the end of every dispose, including the one triggered by Escape.
     */
    @NotNull
    protected final CompletionListener completionListener;

    /**
     * The window size captured in dispose. It is null until the first dispose and is passed to the
     * canvas by getScreenshot().
     */
    protected Dimension sizeAtDisposing;

    /**
     * Depends on sizeAtDisposing, which dispose sets just before it notifies the completion
     * listener.
     */
    public BufferedImage getScreenshot() {
        return captureCanvas.getScreenshot(sizeAtDisposing);
    }


    /**
     * Produces the image the canvas draws under the selection. It is optionally blurred with
     * GaussianBlur, then optionally redrawn into an 8-bit gray image of the same size, letting
     * drawImage do the color-to-gray conversion. With both flags false, the input image itself is
     * returned, not a copy.
     */
    protected static BufferedImage prepareImageWithFxCapture(final BufferedImage fullScreenshot, boolean useBlur, boolean useGrayscale) {
        BufferedImage myImage = useBlur ? GaussianBlur.getBlurredImage(fullScreenshot, 5, true) : fullScreenshot;
        if (useGrayscale) {
            final BufferedImage image = new BufferedImage(myImage.getWidth(), myImage.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            Graphics g = image.getGraphics();
            g.drawImage(myImage, 0, 0, null);
            g.dispose();
            myImage = image;
        }
        return myImage;
    }


    private CaptureCanvas prepareCaptureCanvas(BufferedImage fullScreenshot,
                                               boolean useBlur,
                                               boolean useGrayscale, AppConfiguration.ScreenshotMode screenshotMode) {
        // SNIPE gets a SnipeCaptureCanvas; STANDARD and any other value fall through to
        // RectangularCaptureCanvas.
        switch (screenshotMode) {
            case SNIPE: {
                return new SnipeCaptureCanvas(this, fullScreenshot, useBlur, useGrayscale);
            }
            case STANDARD:
            default: {
                return new RectangularCaptureCanvas(this, fullScreenshot, useBlur, useGrayscale);
            }
        }
    }

    public RegionMarker getSelectedRegion() {
        return captureCanvas.getLastSnipedRegion();
    }


    public BufferedImage getScreenshot(RegionMarker marker) {
        return captureCanvas.getScreenshot(marker);
    }

    public AbstractScreenshotCaptureDialog(Frame owner, final BufferedImage fullScreenshot, final boolean useBlur,
                                           final boolean useGrayscale,
                                           CompletionListener completionListener,
                                           final AppConfiguration.ScreenshotMode screenshotMode,
                                           final AppConfiguration configuration)
    {
        this.fullScreenshot = fullScreenshot;
        this.useBlur = useBlur;
        this.useGrayscale = useGrayscale;
        this.screenshotMode = screenshotMode;

        captureCanvas = prepareCaptureCanvas(fullScreenshot, useBlur, useGrayscale, screenshotMode);

        this.completionListener = completionListener;

        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        device = env.getDefaultScreenDevice();

        // Exclusive full screen is used only when it is configured and the default screen device
        // supports it; otherwise the window stays an ordinary undecorated frame.
        isFullScreen = configuration.getCaptureScreenMode() == AppConfiguration.CaptureScreenMode.FULL_EXCLUSIVE && device.isFullScreenSupported();

        setUndecorated(true);
        setResizable(false);
        setAlwaysOnTop(true);
        // In MULTI_MONITOR mode the window takes the size and origin of the rectangle that
        // GraphicsUtilities.getScreenBounds returns.
        if (configuration.getCaptureScreenMode() == AppConfiguration.CaptureScreenMode.MULTI_MONITOR) {
                    final Rectangle bounds = GraphicsUtilities.getScreenBounds();
                    setSize(bounds.getSize());
                    setLocation(bounds.x, bounds.y);
        }

        final KeyStroke escKeyStroke = KeyStroke.getKeyStroke("ESCAPE");
        final Action actionListener = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                cancelAll();
            }
        };

        final KeyStroke f1KeyStroke = KeyStroke.getKeyStroke("F1");
        final Action f1ActionListener = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                captureCanvas.setHintVisible(!captureCanvas.isHintVisible());
                repaint();
            }
        };


        final KeyStroke f3KeyStroke = KeyStroke.getKeyStroke("F3");
        final Action f3ActionListener = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Flips the mode, then swaps the canvas. The old canvas is removed from the
                // window, a new one is built from the same screenshot and effect flags, and
                // validate lays it out.
                AbstractScreenshotCaptureDialog.this.screenshotMode =
                        AbstractScreenshotCaptureDialog.this.screenshotMode == AppConfiguration.ScreenshotMode.STANDARD ? AppConfiguration.ScreenshotMode.SNIPE : AppConfiguration.ScreenshotMode.STANDARD;
                AbstractScreenshotCaptureDialog.this.remove(captureCanvas);
                captureCanvas = prepareCaptureCanvas(fullScreenshot, useBlur, useGrayscale, AbstractScreenshotCaptureDialog.this.screenshotMode);
                AbstractScreenshotCaptureDialog.this.add(captureCanvas);
                AbstractScreenshotCaptureDialog.this.validate();
            }
        };

        // The keys are bound in the root pane for WHEN_IN_FOCUSED_WINDOW, so they work whichever
        // component, including the canvas, has focus.
        final InputMap inputMap = rootPane.getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(escKeyStroke, "ESCAPE");
        inputMap.put(f1KeyStroke, "F1key");
        inputMap.put(f3KeyStroke, "F3key");
        rootPane.getActionMap().put("ESCAPE", actionListener);
        rootPane.getActionMap().put("F1key", f1ActionListener);
        rootPane.getActionMap().put("F3key", f3ActionListener);

        add(captureCanvas);

        // Sizes the frame to the preferred size of its contents.
        pack();
    }

    /**
     * Cancels the canvas selection before disposing, so the completion listener already sees the
     * cancelled state.
     */
    private void cancelAll() {
        onCancel();
        dispose();
    }


    /**
     * Order matters here. The size is read while the window still has its bounds, full-screen mode
     * is released before the window goes, and the listener is called last so it can read the
     * results. Since the listener runs on every call, disposing twice notifies it twice.
     */
    public void dispose() {
        sizeAtDisposing = new Dimension(getWidth(), getHeight());
        if (isFullScreen) {
            device.setFullScreenWindow(null);
        }

        super.dispose();
        completionListener.onFinish(this);
    }


    /**
     * Subclasses may override this to do more; this version only tells the canvas to cancel.
     */
    protected void onCancel() {
        captureCanvas.cancel();
    }

    /**
     * On the full-screen path the window is shown first and then handed to the device, and
     * validate lays out the canvas at the screen's size. The windowed path packs again before
     * showing.
     */
    public void showAndAskForRegion() {
        if (isFullScreen) {
            setVisible(true);
            device.setFullScreenWindow(this);
            validate();
        } else {
            pack();
            setVisible(true);
        }
    }

}
