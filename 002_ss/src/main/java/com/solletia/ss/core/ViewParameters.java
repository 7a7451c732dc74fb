/*
 * Maps between model coordinates and screen pixels for one zoom and offset.
 */
package com.solletia.ss.core;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public interface ViewParameters {
	Point toScreen(Point2D.Double model);
	Point2D.Double toModel(Point view);
	double getZoomRatio();
	AffineTransform getTranform();
}
