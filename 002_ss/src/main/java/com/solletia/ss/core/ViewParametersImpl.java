/*
 * Fixed zoom-and-offset mapping where screen = model * zoom + offset, and toModel undoes it.
 */
package com.solletia.ss.core;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class ViewParametersImpl implements ViewParameters {
	private final Point offset;
	private final AffineTransform transform;
	private final double zoomRatio;

	public ViewParametersImpl(double zoomRatio, Point offset) {
		this.zoomRatio = zoomRatio;
		this.offset = new Point(offset);
		// Translate followed by scale maps a model point to offset + point * zoom, the same as
		// toScreen without its rounding.
		transform = AffineTransform.getTranslateInstance(offset.x, offset.y);
		transform.scale(getZoomRatio(), getZoomRatio());
	}

	/**
	 * Truncates toward zero before adding the offset. With zoom 2 and offset (10,5), (3.4,1.2)
	 * becomes (16,7), and toModel gives back (3,1), not the original point.
	 */
	public Point toScreen(Point2D.Double point) {
		return new Point((int) (point.x * getZoomRatio()) + offset.x,
				(int) (point.y * getZoomRatio()) + offset.y);
	}

	public Point2D.Double toModel(Point point) {
			return new Point2D.Double((point.x - offset.x ) / getZoomRatio(),
					(point.y -  offset.y) / getZoomRatio());
	}

	public double getZoomRatio() {
		return zoomRatio;
	}

	public AffineTransform getTranform() {
		return transform;
	}

}
