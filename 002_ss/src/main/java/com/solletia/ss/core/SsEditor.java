/*
 * Editing surface that commands work against. It holds the screenshot, the ordered shapes, the
 * crop box and the background colour, and it tells registered listeners of changes. SsModel
 * implements it.
 */
package com.solletia.ss.core;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SsEditor {

	void addShape(SsShape shape);

	int removeShape(SsShape shape);

	void addShape(SsShape shape, int index);

	SsScreenshot getScreenshot();

	void setScreenshot(@Nullable SsScreenshot screenshot);

	Collection<SsShape> getShapes();

	@NotNull
	Dimension getSize();

	AppConfiguration getSettings();

	void addShapes(Collection<SsShape> shapes);

	@NotNull
	Color getBackgroundColor();

	void addListener(SsModelListener listener);

	void setZOrder(SsShape shape, ZOrder order);

	void clear();

	@NotNull
	SsCropBox getCropBox();

	/**
	 * Ways setZOrder can move a shape: to the very front or back, or one step forward or backward.
	 */
	public enum ZOrder { FRONT, BACK, FORWARD, BACKWARD }
}
