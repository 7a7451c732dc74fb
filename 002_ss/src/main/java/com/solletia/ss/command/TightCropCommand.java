/*
 * Undoable command that sets the editor's crop box to fit the screenshot exactly, or to fit the
 * screenshot plus its shadow when the framing is a blurred shadow. The constructor saves the box's
 * corners as they are at that moment. Execute sets the new corners, and unexecute puts the saved
 * ones back.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.geom.SsDimension;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsImageShapeView;
import com.solletia.ss.shape.SsScreenshot;

import java.awt.Point;
import java.awt.geom.Point2D;

public class TightCropCommand implements SsCommand {
	private final SsEditor ssEditor;
	/**
	 * Copies of the crop box corners taken at construction; unexecute restores these.
	 */
	private final Point2D.Double topLeft;
	private final Point2D.Double bottomRight;

	public TightCropCommand(SsEditor ssEditor) {
		this.ssEditor = ssEditor;
		SsCropBox cropBox = ssEditor.getCropBox();
		topLeft = new Point2D.Double(cropBox.getTopLeft().x, cropBox.getTopLeft().y);
		bottomRight = new Point2D.Double(cropBox.getBottomRight().x, cropBox.getBottomRight().y);

	}

	public void execute() {
		SsScreenshot screenshot = ssEditor.getScreenshot();
		assert screenshot != null;
		if (screenshot.getFramingType() == SsScreenshot.FramingType.BLURRED_SHADOW) {
			SsDimension shadowSizeOrig = SsImageShapeView.getShadowSize(screenshot);
			SsDimension shadowSize = new SsDimension(shadowSizeOrig.width, shadowSizeOrig.height);
			Point offset = SsImageShapeView.getShadowOffsetStatic();
			// The box grows by the shadow size on every side and shifts by the shadow offset. For
			// a 200x100 screenshot with a 10x10 shadow and offset (2,3), the corners become
			// (-8,-7) and (212,113).
			Point2D.Double tl = new Point2D.Double(-shadowSize.width + offset.x, -shadowSize.height + offset.y);
			Point2D.Double br = new Point2D.Double(screenshot.getWidth() + shadowSize.width + offset.x, screenshot.getHeight() + shadowSize.height + offset.y);
			ssEditor.getCropBox().setCoordinates(tl, br);
		} else {
			ssEditor.getCropBox().setCoordinates(new Point2D.Double(), new Point2D.Double(screenshot.getWidth(), screenshot.getHeight()));
		}
	}

	public void unexecute() {
		ssEditor.getCropBox().setCoordinates(topLeft, bottomRight);
	}

	public String getName() {
		return "Tight Crop";
	}

	public boolean merge(SsCommand another) {
		if (another instanceof TightCropCommand) {
			TightCropCommand otherCommand  = (TightCropCommand) another;
			if (otherCommand.ssEditor == ssEditor) {
				return true;
			}
		}
		return false;
	}
}
