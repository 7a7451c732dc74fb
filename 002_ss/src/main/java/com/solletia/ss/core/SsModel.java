/*
 * Holds the editor state: the screenshot, the shape list whose order is the drawing order (index 0
 * at the back), a lazily built crop box, the background colour, the zoom and the save options.
 * Every mutator changes state first and then calls notifyListeners, which hands each registered
 * SsModelListener the matching callback. One inner SsShapeListener is attached to the shapes, the
 * crop box and the screenshot, so edits made on those objects directly also reach model listeners
 * as shapeChanged. The crop box is derived from the current size and is dropped whenever the
 * screenshot changes.
 */
package com.solletia.ss.core;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsShapeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SsModel implements SsEditor  {

	/**
	 * Single listener shared by the shapes, the crop box and the screenshot. removeShape, clear
	 * and setScreenshot detach it from what they take out.
	 */
	private final MySsShapeListener mazioShapeListener = new MySsShapeListener();
	private SsCropBox cropBox;

	private final AppConfiguration configuration;
	private double zoomRatio = 1d;
	private boolean isSaveAt1to1 = true;

	/**
	 * Rejects zero and negative values, since ViewParametersImpl divides by the ratio. An
	 * unchanged value sends no event.
	 */
	public void setZoomRatio(final double zoomRatio) {
		if (zoomRatio <= 0) {
			throw new IllegalArgumentException("Zoom ratio must be greater than 0");
		}
		if (zoomRatio != this.zoomRatio) {
			this.zoomRatio = zoomRatio;
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.zoomRatioChanged(zoomRatio);
				}
			});
		}
	}

	public double getZoomRatio() {
		return zoomRatio;
	}

	/**
	 * Built on first use from getSize and the configured margin. A 450x300 model with a margin of
	 * 10 gets corners (-10,-10) and (460,310). The box stays until setScreenshot drops it.
	 */
	@NotNull
	public SsCropBox getCropBox() {
		if (cropBox == null) {
			Dimension size = getSize();
			int margin = configuration.getDefaultCropMargin();
			cropBox = new SsCropBox(
					new Point2D.Double(-margin, -margin),
					new Point2D.Double(size.width + margin, size.height + margin));
			cropBox.addListener(mazioShapeListener);
		}
		return cropBox;
	}

	/**
	 * Replaces the box and attaches the shared listener; a null box throws NullPointerException at
	 * addListener. No event is sent.
	 */
	public void setCropBox(SsCropBox cropBox) {
		this.cropBox = cropBox;
		cropBox.addListener(mazioShapeListener);
	}

	public Collection<SsShape> getShapes() {
		return unmodShapes;
	}

	private LinkedList<SsShape> shapes = new LinkedList<SsShape>();
	/**
	 * Read-only view over shapes, so callers of getShapes see later changes but cannot modify the
	 * list.
	 */
	private Collection<SsShape> unmodShapes = Collections.unmodifiableCollection(shapes);
	@Nullable private SsScreenshot screenshot;
	/**
	 * Copy-on-write, so notification iterates a snapshot and a listener that adds listeners during
	 * a callback causes no ConcurrentModificationException.
	 */
	private Collection<SsModelListener> listeners = new CopyOnWriteArrayList<SsModelListener>();
	@NotNull private Color backgroundColor;
	@Nullable private SsScreenshot.FramingType framingType;

	public SsModel(@NotNull AppConfiguration configuration) {
		this.configuration = configuration;
		backgroundColor = getAdjustedBackgroundColor(configuration.getDesktopColor());
	}

	@NotNull
	public Color getAdjustedBackgroundColor(@Nullable Color color) {
		if (color == null) {
			return AppConfiguration.DESKTOP_COLOR;
		} else {
			return color;
		}
	}

	public void addListener(SsModelListener listener) {
		listeners.add(listener);
	}

	public void addShape(final SsShape shape) {
		shape.addListener(mazioShapeListener);
		shapes.add(shape);
		notifyListeners(new MyNotifier() {
			@Override
			public void notify(SsModelListener listener) {
				listener.shapeAdded(Collections.singletonList(shape));
			}
		});
	}

	/**
	 * The index must lie between 0 and the shape count inclusive; otherwise shapes.add throws
	 * IndexOutOfBoundsException and no event is sent.
	 */
	public void addShape(final SsShape shape, int index) {
		shape.addListener(mazioShapeListener);
		shapes.add(index, shape);
		notifyListeners(new MyNotifier() {
			@Override
			public void notify(SsModelListener listener) {
				listener.shapeAdded(Collections.singletonList(shape));
			}
		});
	}

	/**
	 * Returns the position the shape held, read before removal, which addShape(shape, index)
	 * accepts to put it back. An absent shape gives -1, leaves the list unchanged and sends no
	 * event.
	 */
	public int removeShape(final SsShape shape) {
		int index = shapes.indexOf(shape);
		if (shapes.remove(shape)) {
			shape.removeListener(mazioShapeListener);
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.shapeRemoved(shape);
				}
			});
		}
		return index;
	}

	@Nullable
	public SsScreenshot getScreenshot() {
		return screenshot;
	}

	/**
	 * Dropping cropBox makes the next getCropBox rebuild it for the new screenshot's size. The
	 * shared listener moves from the old screenshot to the new one, and screenshotTaken is sent
	 * even for null.
	 */
	public void setScreenshot(@Nullable SsScreenshot newScreenshot) {
		cropBox = null;
		if (screenshot != null) {
			screenshot.removeListener(mazioShapeListener);
		}
		screenshot = newScreenshot;
		if (screenshot != null) {
			screenshot.addListener(mazioShapeListener);
		}
		notifyListeners(new MyNotifier() {
			@Override
			public void notify(SsModelListener listener) {
				listener.screenshotTaken();
			}
		});
	}

	/**
	 * Appends in the collection's order, then attaches the shared listener to every shape in the
	 * list. Listeners receive only the added collection, in one shapeAdded call.
	 */
	public void addShapes(final Collection<SsShape> shapesToAdd) {
		shapes.addAll(shapesToAdd);
		for (SsShape shape : shapes) {
			shape.addListener(mazioShapeListener);
		}
		notifyListeners(new MyNotifier() {
			@Override
			public void notify(SsModelListener listener) {
				listener.shapeAdded(shapesToAdd);
			}
		});
	}

	public boolean isEmpty() {
		return getShapesCount() == 0 && getScreenshot() == null;
	}

	private void notifyListeners(MyNotifier notifier) {
		for (SsModelListener listener : listeners) {
			notifier.notify(listener);
		}
	}

	/**
	 * Hit test from the front: the list is walked from its end, the top of the drawing order, so
	 * the topmost hit shape wins. The crop box is tried only after all shapes, and null means
	 * nothing was hit. Calling this can create the crop box.
	 */
	public SsShape getMazioShape(Point2D.Double point) {
		Iterator<SsShape> it = shapes.descendingIterator();
		while (it.hasNext()) {
			SsShape shape = it.next();
			if (shape.isHit(point)) {
				return shape;
			}
		}
		SsCropBox box = getCropBox();
		if (box.isHit(point)) {
			return box;
		}
		return null;
	}

	@NotNull
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The equals check keeps a same-valued colour from firing an event; a null argument throws
	 * NullPointerException.
	 */
	public void setBackgroundColor(@NotNull final Color aBackgroundColor) {
		if (!aBackgroundColor.equals(backgroundColor)) {
			backgroundColor = aBackgroundColor;
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.backgroundColorChanged(backgroundColor);
				}
			});
		}
	}

	private class MySsShapeListener implements SsShapeListener {

		public void shapeChanged(final SsShape shape) {
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.shapeChanged(shape);
				}
			});
		}
	}

	private interface MyNotifier {
		void notify(SsModelListener listener);
	}

	/**
	 * BACK and FRONT move the shape to index 0 or to the end, while BACKWARD and FORWARD swap it
	 * with its neighbour, so FORWARD on A in [A,B,C] gives [B,A,C]. A shape not in the list, or a
	 * step past either end, changes nothing and sends no event. BACK and FRONT still send
	 * zOrderChanged when the shape is already there.
	 */
	public void setZOrder(final SsShape shape, ZOrder zOrder) {
		switch (zOrder) {
			case BACK:
				if (shapes.remove(shape)) {
					shapes.add(0, shape);
					notifyListeners(new MyNotifier() {
						@Override
						public void notify(SsModelListener listener) {
							listener.zOrderChanged(shape);
						}
					});
				}
				break;
			case BACKWARD:
				int index = shapes.indexOf(shape);
				if(index > 0) {
					SsShape prev = shapes.get(index - 1);
					shapes.set(index - 1, shape);
					shapes.set(index, prev);
					notifyListeners(new MyNotifier() {
						@Override
						public void notify(SsModelListener listener) {
							listener.zOrderChanged(shape);
						}
					});
				}
				break;
			case FRONT:
				if (shapes.remove(shape)) {
					shapes.add(shape);
					notifyListeners(new MyNotifier() {
						@Override
						public void notify(SsModelListener listener) {
							listener.zOrderChanged(shape);
						}
					});
				}
				break;
			case FORWARD:
				index = shapes.indexOf(shape);
				if(index != -1 && index < shapes.size() - 1) {
					SsShape next = shapes.get(index + 1);
					shapes.set(index + 1, shape);
					shapes.set(index, next);
					notifyListeners(new MyNotifier() {
						@Override
						public void notify(SsModelListener listener) {
							listener.zOrderChanged(shape);
						}
					});
				}
				break;
		}
	}

	/**
	 * Removes only the shapes; the screenshot, crop box and settings stay. An empty list sends no
	 * cleared event.
	 */
	public void clear() {
		if (shapes.size() > 0) {
			for (SsShape shape : shapes) {
				shape.removeListener(mazioShapeListener);
			}
			shapes.clear();
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.cleared();
				}
			});
		}
	}

	public int indexOf(SsShape shape) {
		return shapes.indexOf(shape);
	}

	public int getShapesCount() {
		return shapes.size();
	}

	@NotNull
	public Dimension getSize() {
		if (screenshot != null) {
			return new Dimension((int) screenshot.getWidth(), (int) screenshot.getHeight());
		} else {
			return new Dimension(450, 300);
		}
	}

	/**
	 * Span of the crop box, but never smaller than getSize in either direction. A box
	 * (-10,-10)-(460,310) on a 450x300 model gives 470x320, while a box inside the screenshot
	 * gives 450x300.
	 */
	public Dimension getSizeWithCrop() {
		SsCropBox box = getCropBox();
		double width = box.getBottomRight().x - box.getTopLeft().x;
		double height = box.getBottomRight().y - box.getTopLeft().y;
		Dimension dimension = getSize();
		if (width < dimension.getWidth()) {
			width = dimension.getWidth();
		}
		if (height < dimension.getHeight()) {
			height = dimension.getHeight();
		}
		return new Dimension((int) width, (int) height);
	}

	public AppConfiguration getSettings() {
		return configuration;
	}

	/**
	 * With a screenshot present, its own framing wins; the field is used only when there is none.
	 */
	@Nullable
	public SsScreenshot.FramingType getFramingType() {
		if (screenshot != null) {
			return screenshot.getFramingType();
		} else {
			return framingType;
		}
	}

	public void setFramingType(@Nullable SsScreenshot.FramingType framingType) {
		// Compared with what getFramingType reports, since an opened model sets only the
		// screenshot's framing.
		if (getFramingType() != framingType) {
			this.framingType = framingType;
			if (screenshot != null) {
				screenshot.setFramingType(framingType);
			}
		}
	}

	public boolean isSaveAt1to1() {
		return isSaveAt1to1;
	}

	/**
	 * Sent through the general modelChanged callback with a SAVE_AT_1_TO_1 event, as the listener
	 * has no dedicated callback for it.
	 */
	public void setSaveAt1to1(boolean saveAt1to1) {
		if (saveAt1to1 != isSaveAt1to1) {
			isSaveAt1to1 = saveAt1to1;
			final SsModelEvent event = new SsModelEvent(SsModelEvent.Type.SAVE_AT_1_TO_1);
			notifyListeners(new MyNotifier() {
				@Override
				public void notify(SsModelListener listener) {
					listener.modelChanged(event);
				}
			});
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SsModel ssModel = (SsModel) o;

		if (isSaveAt1to1 != ssModel.isSaveAt1to1) return false;
		if (Double.compare(ssModel.zoomRatio, zoomRatio) != 0) return false;
		if (!backgroundColor.equals(ssModel.backgroundColor)) return false;
		if (cropBox != null ? !cropBox.isEqual(ssModel.cropBox) : ssModel.cropBox != null) return false;
		if (framingType != ssModel.framingType) return false;
		if (screenshot != null ? !screenshot.isEqual(ssModel.screenshot) : ssModel.screenshot != null) return false;

		if (ssModel.shapes.size() != shapes.size()) return false;
		Iterator<SsShape> otherIterator = ssModel.shapes.iterator();
		for (SsShape shape : shapes) {
			SsShape otherShape = otherIterator.next();
			if (!shape.isEqual(otherShape)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = (cropBox != null ? cropBox.hashCode() : 0);
		long temp = (zoomRatio != +0.0d ? Double.doubleToLongBits(zoomRatio) : 0L);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (isSaveAt1to1 ? 1 : 0);
		result = 31 * result + (shapes != null ? shapes.hashCode() : 0);
		result = 31 * result + (screenshot != null ? screenshot.hashCode() : 0);
		result = 31 * result + backgroundColor.hashCode();
		result = 31 * result + (framingType != null ? framingType.hashCode() : 0);
		return result;
	}
}
