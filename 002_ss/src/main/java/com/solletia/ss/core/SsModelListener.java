/*
 * Callbacks that SsModel sends after a change is applied, calling each one on every registered
 * listener in registration order.
 */
package com.solletia.ss.core;

import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface SsModelListener {
	void opacityChanged();
	void shapeAdded(Collection<SsShape> shape);
	void shapeChanged(SsShape shape);
	void shapeRemoved(SsShape shape);
	void zOrderChanged(SsShape shape);
	void screenshotTaken();
	void cleared();

	void backgroundColorChanged(@NotNull Color backgroundColor);
	void zoomRatioChanged(double value);
	void modelChanged(SsModelEvent event);
}
