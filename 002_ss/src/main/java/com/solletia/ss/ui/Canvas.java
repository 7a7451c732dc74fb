package com.solletia.ss.ui;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.core.SsModelEvent;
import com.solletia.ss.core.SsModelListener;
import com.solletia.ss.core.SsRenderer;
import com.solletia.ss.core.ViewParameters;
import com.solletia.ss.core.ViewParametersImpl;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsCropBoxView;
import com.solletia.ss.shape.SsShape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor's drawing surface and the renderer of exported images. The drawing covers the crop
 * box and the screenshot area, scaled by the zoom, with the configured canvas margin around it.
 * Exported images read only the model, so they can be made headless and off the event thread.
 */
public class Canvas extends JComponent implements SsRenderer {
    private final SsModel model;
    @Nullable
    private SsShape highlightedShape;
    /**
     * The drawing area when the crop box got highlighted. While the box is dragged the view keeps
     * that origin; otherwise each step would shift the view and the box would run off the pointer.
     */
    @Nullable
    private Rectangle2D cropDragArea;

    public Canvas(SsModel model) {
        this.model = model;
        // Opaque, because paintComponent fills every pixel before drawing the image.
        setOpaque(true);
        model.addListener(new MyModelListener());
    }

    /**
     * The view on screen: the model's zoom, in this component's pixels.
     */
    @NotNull
    public ViewParameters getCurrentViewParameters() {
        double zoom = model.getZoomRatio();
        // During a crop-box drag the snapshot area is used, so the origin stays put. Example:
        // margin 10, area x -20, zoom 1.5 gives origin x 10 - floor(-30) = 40, so model x -20
        // lands at 10.
        Rectangle2D area = cropDragArea != null ? cropDragArea : getDrawingArea();
        int margin = model.getSettings().getCanvasMargin();
        return new ViewParametersImpl(zoom, new Point(margin - (int) Math.floor(area.getX() * zoom),
                margin - (int) Math.floor(area.getY() * zoom)));
    }

    /**
     * The view for the exported image: zoom 1 when saving at 1:1, and the crop box's top-left at
     * (0,0).
     */
    public ViewParameters getApplicableViewParameters() {
        // Example: a crop box top-left of (-5.5, 3.2) at zoom 2 gives origin (11, -6); the casts
        // truncate toward zero.
        double zoom = model.isSaveAt1to1() ? 1.0 : model.getZoomRatio();
        Point2D.Double topLeft = model.getCropBox().getTopLeft();
        return new ViewParametersImpl(zoom, new Point(-(int) (topLeft.x * zoom), -(int) (topLeft.y * zoom)));
    }

    /**
     * The crop box in the coordinates of the given view. The size is the crop box's size times the
     * zoom, rounded: toScreen truncates toward zero, which would lose a pixel whenever the box
     * starts left of or above the origin, as it does by default.
     */
    public Rectangle getBoundingBox(ViewParameters parameters) {
        SsCropBox box = model.getCropBox();
        Point topLeft = parameters.toScreen(box.getTopLeft());
        double zoom = parameters.getZoomRatio();
        // Example: a box 100.4 wide at zoom 1.5 is 150.6 pixels, rounded to 151.
        return new Rectangle(topLeft.x, topLeft.y,
                (int) Math.round((box.getBottomRight().x - box.getTopLeft().x) * zoom),
                (int) Math.round((box.getBottomRight().y - box.getTopLeft().y) * zoom));
    }

    /**
     * The size of the drawing at the given zoom, with the canvas margin on every side.
     */
    public Dimension calculatePrefferedSize(double zoom) {
        Rectangle2D area = getDrawingArea();
        int margin = model.getSettings().getCanvasMargin();
        // Flooring the left edge and taking the ceiling of the right one counts partly covered
        // pixels on both sides. Example: area x from -0.5 to 100.2 at zoom 1 gives 101 - (-1) =
        // 102, plus twice the margin.
        int width = (int) Math.ceil(area.getMaxX() * zoom) - (int) Math.floor(area.getX() * zoom);
        int height = (int) Math.ceil(area.getMaxY() * zoom) - (int) Math.floor(area.getY() * zoom);
        return new Dimension(width + 2 * margin, height + 2 * margin);
    }

    @Override
    public Dimension getPreferredSize() {
        return calculatePrefferedSize(model.getZoomRatio());
    }

    /**
     * The exported image: a fresh image of the crop box, without handles, highlight or crop veil.
     */
    public BufferedImage createFinalImage(ViewParameters parameters) {
        return getImage(parameters, true);
    }

    /**
     * With clip, the crop box of the given view without any editing marks; without it, this
     * component's whole area as it is shown on screen.
     */
    @NotNull
    public BufferedImage getImage(ViewParameters parameters, boolean clip) {
        if (clip) {
            Rectangle box = getBoundingBox(parameters);
            // Shifts the view so that the crop box's top-left lands at (0,0) of the image.
            Point origin = parameters.toScreen(new Point2D.Double(0, 0));
            // Example: the model origin at (40, 40) and the box at (10, 15) give the origin (30,
            // 25). The box then starts at (0,0), and the image is exactly the box's size.
            ViewParameters shifted = new ViewParametersImpl(parameters.getZoomRatio(),
                    new Point(origin.x - box.x, origin.y - box.y));
            return render(shifted, box.width, box.height, false);
        }
        // Uses the component's own size. That is 0 before layout, and render widens it to one
        // pixel.
        return render(parameters, getWidth(), getHeight(), true);
    }

    public void setHighlightedShape(@Nullable SsShape shape) {
        highlightedShape = shape;
        // Only the crop box keeps a snapshot. Highlighting any other shape, or none, drops it, and
        // the view follows the drawing area again.
        cropDragArea = shape != null && shape == model.getCropBox() ? getDrawingArea() : null;
        repaint();
    }

    /**
     * Replaces whatever was drawn outside the paint cycle with a full rendering.
     */
    public void refresh() {
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // White is used when no background is set or inherited.
        g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(getImage(getCurrentViewParameters(), false), 0, 0, null);
    }

    /**
     * Union of the crop box and the screenshot area, in model coordinates.
     */
    private Rectangle2D getDrawingArea() {
        SsCropBox box = model.getCropBox();
        // Starts as an empty rectangle at the top-left and grows to the bottom-right. The
        // screenshot rectangle is added even at 0x0, so (0,0) is always inside the area.
        Rectangle2D area = new Rectangle2D.Double(box.getTopLeft().x, box.getTopLeft().y, 0, 0);
        area.add(box.getBottomRight());
        Dimension size = model.getSize();
        area.add(new Rectangle2D.Double(0, 0, size.width, size.height));
        return area;
    }

    /**
     * Background, screenshot and shapes in z-order into an ARGB image; with editing marks, also the
     * highlighted shape with its handles and the crop box veil.
     */
    private BufferedImage render(final ViewParameters parameters, int width, int height, boolean editingMarks) {
        // BufferedImage rejects a width or height of 0, so an empty box still gives a 1x1 image.
        final BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        // The views get a renderer of the image's own size: the anonymiser clamps its area to it.
        SsRenderer renderer = new SsRenderer() {
            @NotNull
            public BufferedImage getImage(ViewParameters viewParameters, boolean clip) {
                // A view that asks this renderer for an image gets the canvas's own rendering for
                // the view it passes.
                return Canvas.this.getImage(viewParameters, clip);
            }

            @NotNull
            public ViewParameters getCurrentViewParameters() {
                return parameters;
            }

            public int getWidth() {
                return image.getWidth();
            }

            public int getHeight() {
                return image.getHeight();
            }
        };
        // Exported and clipped images never show the highlight.
        SsShape highlighted = editingMarks ? highlightedShape : null;

        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setColor(model.getBackgroundColor());
            g.fillRect(0, 0, image.getWidth(), image.getHeight());

            // The screenshot is painted first, so every shape lies over it. The shapes follow in
            // the model's order, with the last one on top.
            if (model.getScreenshot() != null) {
                paintShape(g, image, model.getScreenshot(), highlighted, parameters, renderer);
            }
            for (SsShape shape : model.getShapes()) {
                paintShape(g, image, shape, highlighted, parameters, renderer);
            }
            // The crop box and its veil come last, over every shape.
            if (editingMarks) {
                SsCropBox box = model.getCropBox();
                new SsCropBoxView(box).paint(g, image, false, parameters, box == highlighted, renderer);
            }
        } finally {
            g.dispose();
        }
        return image;
    }

    private static void paintShape(Graphics2D g, BufferedImage image, SsShape shape, @Nullable SsShape highlighted,
                                   ViewParameters parameters, SsRenderer renderer) {
        // Each view gets its own graphics, so strokes, colours and composites it sets do not leak.
        Graphics2D shapeGraphics = (Graphics2D) g.create();
        try {
            boolean isHighlighted = shape == highlighted;
            shape.getView().paint(shapeGraphics, image, isHighlighted, parameters, isHighlighted, renderer);
        } finally {
            shapeGraphics.dispose();
        }
    }

    /**
     * Repaints on every change, and revalidates when the drawing's size can change.
     */
    private class MyModelListener implements SsModelListener {
        public void opacityChanged() {
            repaint();
        }

        public void shapeAdded(Collection<SsShape> shape) {
            repaint();
        }

        public void shapeChanged(SsShape shape) {
            // Apart from the screenshot, only the crop box changes the drawing area, so only it
            // needs a new layout.
            if (shape instanceof SsCropBox) {
                revalidate();
            }
            repaint();
        }

        public void shapeRemoved(SsShape shape) {
            repaint();
        }

        public void zOrderChanged(SsShape shape) {
            repaint();
        }

        public void screenshotTaken() {
            // A new screenshot can change the model size, so the preferred size is recomputed.
            refresh();
        }

        public void cleared() {
            repaint();
        }

        public void backgroundColorChanged(@NotNull Color backgroundColor) {
            repaint();
        }

        public void zoomRatioChanged(double value) {
            // The preferred size scales with the zoom.
            refresh();
        }

        public void modelChanged(SsModelEvent event) {
            repaint();
        }
    }
}
