/*
 * Captures the screen and turns the result into the application's screenshot. execute waits half a
 * second on the event thread, captures the primary screen or, in multi-monitor mode, all screens.
 * It then re-cuts the last sniped region, takes the whole capture, or opens a selection dialog and
 * waits for its completion listener. The last chosen region is kept between calls for re-sniping.
 * The shortcut paths, the completion listener and the exception handlers all call
 * restoreMainFrame, which re-enables the frame that the dialog path disables.
 */
package com.solletia.ss.grab;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.ui.MainFrame;
import com.solletia.ss.ui.swing.AbstractScreenshotCaptureDialog;
import com.solletia.ss.ui.swing.GrabScreenshotDialog;
import com.solletia.ss.ui.swing.RectangularMarker;
import com.solletia.ss.ui.swing.ScreenshotSelectionDialog;
import com.solletia.ss.ui.swing.SnipeScreenshotDialog;
import com.solletia.ss.util.GraphicsUtilities;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

public class ScreenshotGrabberController {
	private boolean isMainScreenshot = true;
	private final MainFrame parentFrame;
	private final SsModel ssModel;

	@Nullable
	private ScreenshotSelectionDialog.RegionMarker lastSnipedRegion;

	public ScreenshotGrabberController(MainFrame parentFrame, SsModel ssModel) {
		this.parentFrame = parentFrame;
		this.ssModel = ssModel;
	}

	public void execute(final boolean grabEntireScreen, final boolean snipeLastRegion) {
		assert SwingUtilities.isEventDispatchThread();

		// One-shot 500 ms Swing timer; the listener added just after start still catches the
		// single tick, because the tick is delivered on this same event thread after execute
		// returns.
		Timer timer = new Timer(500, null);
		timer.setRepeats(false);
		timer.start();

 		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				assert SwingUtilities.isEventDispatchThread();

				ScreenshotSelectionDialog grabDialog = null;
				try {
					// preparation work - grab the desktop
					boolean shouldReSnipe = snipeLastRegion && lastSnipedRegion != null;

					Rectangle screenRect;
					// Outside multi-monitor mode only the default screen size from origin 0,0 is
					// captured, e.g. a 1920x1080 primary screen gives Rectangle(0, 0, 1920, 1080).
					if (ssModel.getSettings().getCaptureScreenMode() != AppConfiguration.CaptureScreenMode.MULTI_MONITOR) {
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						Dimension screenSize = toolkit.getScreenSize();

						screenRect = new Rectangle(0, 0, screenSize.width, screenSize.height);
					} else {
						screenRect = GraphicsUtilities.getScreenBounds();
					}

					Robot robot = new Robot();
					final BufferedImage image = robot.createScreenCapture(screenRect);

					// resnipe last region without showing snipe screenshot dialog
					if (shouldReSnipe) {
						// A dialog built only to cut the region out of the fresh capture: no blur,
						// no grayscale, no listener, and it is not shown. A null result falls
						// through to the paths below.
						grabDialog = createScreenShotSelectionDialog(image, false, false, null);
						final BufferedImage resnipedImage = grabDialog.getScreenshot(lastSnipedRegion);
						if (resnipedImage != null) {
							setScreenshot(resnipedImage);
							restoreMainFrame();
							return;
						}
					}

					// grab whole screen
					if (grabEntireScreen) {
						// The full capture rectangle becomes the region a later re-snipe will
						// reuse.
						lastSnipedRegion = new RectangularMarker(screenRect);
						setScreenshot(image);
						restoreMainFrame();
						return;
					}

					// snipe normally
					final boolean useBlurCapture = ssModel.getSettings().isUseBlurredCapture();
					final boolean useGrayscaleCapture = ssModel.getSettings().isUseGrayscaleCapture();

					AbstractScreenshotCaptureDialog.CompletionListener completionListener = new AbstractScreenshotCaptureDialog.CompletionListener() {
						@Override
						public void onFinish(ScreenshotSelectionDialog screenshotSelectionDialog) {
							try {
								// selectedScreenshot is null when no region was captured
								BufferedImage selectedScreenshot = screenshotSelectionDialog.getScreenshot();
								// Keeping the region only on success leaves the previous one
								// usable for re-sniping after a selection that captured nothing.
								if (selectedScreenshot != null) {
									lastSnipedRegion = screenshotSelectionDialog.getSelectedRegion();
									setScreenshot(selectedScreenshot);
								}
							} finally {
								restoreMainFrame();
							}
						}
					};

					grabDialog = createScreenShotSelectionDialog(image, useBlurCapture, useGrayscaleCapture, completionListener);
					// Stays disabled until the completion listener's finally re-enables it through
					// restoreMainFrame.
					parentFrame.setEnabled(false);
					grabDialog.showAndAskForRegion();
				} catch (AWTException e) {
					restoreMainFrame();
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Cannot grab screenshot", JOptionPane.ERROR_MESSAGE);
				} catch (Error e) {
					restoreMainFrame();
					throw e;
				} catch (RuntimeException e) {
					restoreMainFrame();
					throw e;
				}
			}
		});
	}

	private ScreenshotSelectionDialog createScreenShotSelectionDialog(BufferedImage image,
																	  boolean useBlurCapture,
																	  boolean useGrayscaleCapture,
																	  AbstractScreenshotCaptureDialog.CompletionListener completionListener) {
		ScreenshotSelectionDialog grabDialog;
		// Only SNIPE mode gets the snipe dialog; every other mode falls back to the grab dialog.
		switch (ssModel.getSettings().getScreenshotMode()) {
			case SNIPE:
				grabDialog = new SnipeScreenshotDialog(parentFrame, image, useBlurCapture, useGrayscaleCapture, completionListener, ssModel.getSettings());
				break;
			default:
				grabDialog = new GrabScreenshotDialog(parentFrame, image, useBlurCapture, useGrayscaleCapture, completionListener, ssModel.getSettings());
				break;
		}
		return grabDialog;
	}

	public void restoreMainFrame() {
		parentFrame.setVisible(true);
		parentFrame.setEnabled(true);
		parentFrame.toFront();
	}

	private void setScreenshot(BufferedImage image) {
		// True replaces the frame's screenshot; false adds the image as a shape placed at the
		// origin and spanning its own width and height.
		if (isMainScreenshot) {
			parentFrame.setScreenshot(image);
		} else {
			SsImageShape imageShape = new SsImageShape(Color.WHITE, 0, true, new Point2D.Double(0, 0), new Point2D.Double(image.getWidth(), image.getHeight()), image);
			ssModel.addShape(imageShape);
		}
	}
}
