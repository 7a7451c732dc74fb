/*
 * Listener with every callback empty, so a subclass overrides only the events it needs and the
 * rest are ignored. A method added to SsModelListener needs a matching empty body here for such
 * subclasses to keep compiling.
 */
package com.solletia.ss.core;

import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class SsModelListenerAdapter implements SsModelListener {
	public void opacityChanged() {
	}

	public void shapeAdded(Collection<SsShape> shape) {
	}

	public void shapeChanged(SsShape shape) {
	}

	public void shapeRemoved(SsShape shape) {
	}

	public void zOrderChanged(SsShape shape) {
	}

	public void screenshotTaken() {
	}

	public void cleared() {
	}

	public void backgroundColorChanged(@NotNull Color backgroundColor) {
	}

	public void zoomRatioChanged(double zoomRatio) {
	}

	public void modelChanged(SsModelEvent event) {
	}

}
