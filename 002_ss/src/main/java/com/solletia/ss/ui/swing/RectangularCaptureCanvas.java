/*
 * Shows a full-screen screenshot under a fog overlay and lets the user drag out a rectangle, which
 * is painted unfogged and then cropped from the screenshot. Mouse events from the inner listener
 * write the shared fields firstClick, currentRect and rectToDraw and call repaint. paintComponent
 * reads those same fields to draw the clear area, the edge lines, the size label or a pointer
 * crosshair. A press must come before drags count, and a release disposes the parent dialog, after
 * which getScreenshot or getLastSnipedRegion read the final currentRect. A popup trigger or cancel
 * clears the selection.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.util.GraphicsUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class RectangularCaptureCanvas extends AbstractScreenshotCaptureDialog.CaptureCanvas {

    private MouseInputListener          mouseAdapter;
    /**
     * Built on the first paint and reused on every later one.
     */
    private BufferedImage               hintImage;
    /**
     * The selection in screenshot coordinates with non-negative size; null before the first press
     * and after a restart or cancel.
     */
    private Rectangle                   currentRect;
    protected boolean                   isDrawHints   = true;

    private final BufferedImage         fullScreenshot;
    /**
     * Background painted outside the selection: the effect-processed screenshot with the fog
     * colour filled over it.
     */
    private final BufferedImage         fogOfWarImage;
    private final ScreenshotSelectionDialog parent;

    public RectangularCaptureCanvas(ScreenshotSelectionDialog parent, BufferedImage fullScreenshot, boolean useBlur, boolean useGrayscale) {
        this.fullScreenshot = fullScreenshot;
        this.parent = parent;
        setOpaque(false);
        setPreferredSize(new Dimension(fullScreenshot.getWidth(null), fullScreenshot.getHeight(null)));
        // A new 2x2 ARGB image starts fully transparent, so this cursor hides the system pointer
        // and the painted crosshair takes its place.
        setCursor(getToolkit().createCustomCursor(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB),
                                                  new Point(0, 0), "x"));

        this.mouseAdapter = new MyListener();
        addMouseMotionListener(mouseAdapter);
        addMouseListener(mouseAdapter);

        BufferedImage myImage =
                AbstractScreenshotCaptureDialog.prepareImageWithFxCapture(fullScreenshot, useBlur, useGrayscale);

        // If the effect step returns the screenshot itself, it is copied first so the fog fill
        // below lands on the copy and fullScreenshot stays intact for cropping and for the clear
        // selection area.
        if (myImage == fullScreenshot) {
            fogOfWarImage = GraphicsUtilities.createCompatibleImage(fullScreenshot.getWidth(null),
                                        fullScreenshot.getHeight(null));
            Graphics2D g2d = fogOfWarImage.createGraphics();
            g2d.drawImage(myImage, null, 0, 0);
            g2d.dispose();
        }
        else
            fogOfWarImage = myImage;

        Graphics2D g2d = fogOfWarImage.createGraphics();
        g2d.setColor(FOG_OF_WAR_COLOR);
        g2d.fillRect(0,0,fogOfWarImage.getWidth(), fogOfWarImage.getHeight());
        g2d.dispose();
    }

    /**
     * The size argument is not used. A selection thinner than 3 pixels either way counts as a
     * click and returns the whole screenshot, for example a 2x200 drag; otherwise getSubimage
     * returns a view sharing pixels with fullScreenshot.
     */
    @Override
    public BufferedImage getScreenshot(Dimension size) {
        if (currentRect == null) {
            return null;
        }

        if (currentRect.width < 3 || currentRect.height < 3) {
            return fullScreenshot;
        }

        return fullScreenshot.getSubimage(currentRect.x, currentRect.y, currentRect.width, currentRect.height);
    }

    @Override
    ScreenshotSelectionDialog.RegionMarker getLastSnipedRegion() {
        // A click captured the whole screen (see getScreenshot), so that is the region to re-snipe.
        if (currentRect.width < 3 || currentRect.height < 3) {
            return new RectangularMarker(new Rectangle(0, 0, fullScreenshot.getWidth(), fullScreenshot.getHeight()));
        }
        // RectangularMarker copies the rectangle, so later selections don't alter the returned
        // marker.
        return new RectangularMarker(currentRect);
    }

    /**
     * Crops with a stored rectangle as is, without clamping; any marker other than a
     * RectangularMarker yields null.
     */
    @Override
    BufferedImage getScreenshot(ScreenshotSelectionDialog.RegionMarker marker) {
        if(marker instanceof RectangularMarker) {
            RectangularMarker rectangularMarker = (RectangularMarker) marker;
            Rectangle rect = rectangularMarker.rectangle;
            return fullScreenshot.getSubimage(rect.x, rect.y, rect.width, rect.height);
        }

        return null;
    }

    @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            // paint background with fog of war
            g.drawImage(fogOfWarImage, 0, 0, null);

            // a selection is in progress
            if (currentRect != null) {
                // paint screnshot in selected position without fog of war
                int brx = rectToDraw.x + rectToDraw.width;
                int bry = rectToDraw.y + rectToDraw.height;
                // rectToDraw is set on every press, so it exists whenever currentRect does; brx
                // and bry serve as both destination and source corner so the clear area aligns
                // with the fog beneath it.
                g.drawImage(fullScreenshot, rectToDraw.x, rectToDraw.y, brx, bry, rectToDraw.x, rectToDraw.y, brx, bry, null);

                // Each line spans the whole component, extending the selection edges out to the
                // screen borders.
                g.setColor(LINE_COLOR);
                // draw selection lines
                g.drawLine(rectToDraw.x, 0, rectToDraw.x, getHeight());
                g.drawLine(rectToDraw.x + rectToDraw.width, 0, brx, getHeight());
                g.drawLine(0, rectToDraw.y, getWidth(), rectToDraw.y);
                g.drawLine(0, rectToDraw.y + rectToDraw.height, getWidth(), bry);

                // image size
                drawSelectionSize(g);
            } else if (firstClick != null) {
                // selection not started, draw crosshair at the last known pointer position
                g.setColor(LINE_COLOR);
                g.drawLine(firstClick.x, 0, firstClick.x, getHeight());
                g.drawLine(0, firstClick.y, getWidth(), firstClick.y);
            }

            // draw hint
            if (hintImage == null) {
                // cache hint image
                Graphics2D g2 = (Graphics2D)g;
                String hintText1 = "Click left mouse button and drag mouse to select capturing region";
                FontRenderContext fontRenderContext = g2.getFontRenderContext();
                TextLayout textLayout = new TextLayout(hintText1, hintFont, fontRenderContext);

                String hintText2 = "Click right mouse button to restart the selection process";
                TextLayout textLayout2 = new TextLayout(hintText2, hintFont, fontRenderContext);

                String hintText3 = "ESC - abort grabbing * F3 - switch to snipe mode * F1 - switch this hint area on/off";
                TextLayout textLayout3 = new TextLayout(hintText3, hintFont, fontRenderContext);

                // Width is the widest line plus 10 px on each side; height is the summed line
                // heights plus 20 px of spacing.
                int hintBoxWidth = (int) Math.max(Math.max(
                            textLayout.getBounds().getWidth(), textLayout2.getBounds().getWidth()),
                            textLayout3.getBounds().getWidth()) + 20;

                int hintBoxHeight = (int) (textLayout.getBounds().getHeight() + textLayout2.getBounds().getHeight()
                        + textLayout2.getBounds().getHeight()) + 10 + 5 + 5;

                // Baselines are laid out from the bottom of the box upward with 5 px gaps, and x1
                // to x3 centre each line horizontally.
                int text3y = hintBoxHeight - 5 - (int)(textLayout3.getBounds().getHeight() - textLayout.getAscent());
                int text2y = text3y - 5 - (int)textLayout2.getBounds().getHeight();
                int x1 = hintBoxWidth / 2 - (int) (textLayout.getBounds().getWidth() / 2);
                int x2 = hintBoxWidth / 2 - (int) (textLayout2.getBounds().getWidth() / 2);
                int x3 = hintBoxWidth / 2 - (int) (textLayout3.getBounds().getWidth() / 2);
                int y1 = text2y - (int) textLayout.getBounds().getHeight() - 5;

                // ARGB keeps the corners outside the rounded box transparent when the image is
                // drawn over the screenshot.
                hintImage = new BufferedImage(hintBoxWidth, hintBoxHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D imgG = hintImage.createGraphics();
                imgG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                imgG.setColor(HINT_BOX_COLOR);
                imgG.fillRoundRect(0, 0, hintBoxWidth, hintBoxHeight, 24, 24);

                imgG.setColor(Color.WHITE);
                imgG.setFont(hintFont);

                imgG.drawString(hintText1, x1, y1);
                imgG.drawString(hintText2, x2, text2y);
                imgG.drawString(hintText3, x3, text3y);
                imgG.dispose();
            }

            // The hint image is cached even while hidden, so toggling only decides whether it is
            // drawn, centred 5 px above the bottom edge.
            if (isDrawHints) {
                // draw hint on current Background
                g.drawImage(hintImage, (getWidth() - hintImage.getWidth()) / 2, getHeight() - hintImage.getHeight() - 5, null);
            }
        }

        /**
         * Labels the selection size in a rounded box 3 px beyond its bottom-right corner, or 3 px
         * inside its top-left corner if the padded box would cross the right or bottom edge. For
         * example on a 1920 px wide canvas, a selection ending at x 1900 with a 40 px label gives
         * 1903 + 10 + 40 = 1953 > 1920, so the label moves.
         */
        private void drawSelectionSize(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setFont(hintFont);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FontRenderContext fontRenderContext = g2.getFontRenderContext();
            String sizeText = "" + (int)rectToDraw.getWidth() + "x" + (int) rectToDraw.getHeight();
            TextLayout sizeTextLayout = new TextLayout(sizeText, hintFont, fontRenderContext);
            Rectangle2D bounds = sizeTextLayout.getBounds();

            g2.setColor(HINT_BOX_COLOR);

            int padding = 5;
            int tlx = (int)rectToDraw.getMaxX() + 3;
            int tly = (int)rectToDraw.getMaxY() + 3;

            if (tlx + 2 * padding + bounds.getWidth() > getWidth() ||
                tly + 2 * padding + bounds.getHeight() > getHeight()) {
                tlx = (int)(rectToDraw.getMinX() + 3);
                tly = (int)(rectToDraw.getMinY() + 3);
            }

            g2.fillRoundRect(tlx, tly,
                    (int)(bounds.getWidth() + 2* padding),
                    (int)(bounds.getHeight() + 2 * padding),
                    14, 14);

            g2.setColor(Color.WHITE);
            // TextLayout bounds are measured from the baseline origin, with y negative above it,
            // so subtracting them puts the text's visible top-left at the box corner plus padding.
            g2.drawString(sizeText, (int)(tlx - bounds.getX() + padding), (int)(tly - bounds.getY()) + padding);
        }

        private final Font hintFont       = new Font("Arial", Font.BOLD, 12);
        /**
         * Anchor of the current drag, set on press; with no selection it follows the pointer for
         * the crosshair instead.
         */
        private Point      firstClick;
        /**
         * Rectangle painted by paintComponent; after a drag it is the very object held in
         * currentRect, as updateSize assigns it directly.
         */
        private Rectangle  rectToDraw;


        /**
         * Takes effect on the next paint; no repaint is requested here.
         */
        @Override
        public void setHintVisible(boolean visible) {
            this.isDrawHints = visible;
        }


        @Override
        public boolean isHintVisible() {
            return isDrawHints;
        }

        private class MyListener extends MouseInputAdapter {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // on which one reports it; either one restarts the selection.
                if (e.isPopupTrigger()) {
                    startSelectingAgain(e);
                    return;
                }
                int x = e.getX();
                int y = e.getY();

                // Starts a zero-size selection at the pointer; updateDrawableRect gives
                // paintComponent a rectangle before the first drag.
                firstClick = new Point(x, y);
                currentRect = new Rectangle(x, y, 0, 0);
                updateDrawableRect(getWidth(), getHeight());
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Drags with no selection started, such as after a restart, are ignored.
                if (currentRect == null) {
                    return;
                }
                updateSize(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (currentRect == null) {
                    return;
                }

                if (e.isPopupTrigger()) {
                    startSelectingAgain(e);
                    return;
                }

                // The release point fixes the final rectangle, then the parent dialog is disposed
                // with currentRect holding the result.
                updateSize(e);
                if (parent != null) {
                    parent.dispose();
                }
            }

            /**
             * Rebuilds currentRect from the anchor and the pointer with non-negative size: anchor
             * (100,100) and pointer (40,150) give top-left (40,100) and size 60x50.
             */
            void updateSize(MouseEvent e) {
                int x = e.getX();
                int y = e.getY();

                // Clamped to the screenshot, so dragging past any edge stops the selection there.
                if (x < 0)                 x = 0;
                if (y < 0)                 y = 0;
                if (x > fullScreenshot.getWidth())  x = fullScreenshot.getWidth();
                if (y > fullScreenshot.getHeight()) y = fullScreenshot.getHeight();

                final int topleftx = (x < firstClick.x) ? x         : firstClick.x;
                final int toplefty = (y < firstClick.y) ? y         : firstClick.y;

                final int width    = Math.abs(x - firstClick.x);
                final int height   = Math.abs(y - firstClick.y);
                currentRect.setBounds(topleftx, toplefty, width, height);
                rectToDraw  = currentRect;
                repaint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Before a selection starts, the crosshair follows the pointer.
                if (currentRect == null) {
                    firstClick = new Point(e.getPoint());
                    repaint();
                }
            }
        }

    /**
     * Sets rectToDraw to the currentRect x, y, width and height adjusted to be drawn.
     * Adjustment involves 2 steps.
     * 1. Moving the x, y if currentRect's width or height are negative
     *    Also appropriate adjustments are made to width, height to keep it positive
     * 2. Making sure adjusted currentRect is not going outside render(drawable) area of component
     *    For checking drawable area we use parameters compWidth and compHeight and assumption is that draw
     *    starts from Point(0,0)
     */
    private void updateDrawableRect(int compWidth, int compHeight) {
        int x = currentRect.x;
        int y = currentRect.y;
        int width = currentRect.width;
        int height = currentRect.height;

        //Mouse dragged to left-up co-ordinates, adjusting the
        //top-left co-ordinates
        if (width < 0) {
            width = 0 - width;
            // For example x 10 and width -30 give width 30 and x -19, which is then clipped to x 0
            // and width 11.
            x = x - width + 1;
            if (x < 0) {
                width += x;
                x = 0;
            }
        }

        if (height < 0) {
            height = 0 - height;
            y = y - height + 1;
            if (y < 0) {
                height += y;
                y = 0;
            }
        }

        //Adjusting the bottom right co-ordinates
        if (x + width > compWidth)
            width = compWidth - x;

        if (y + height > compHeight)
            height = compHeight - y;

        // An existing rectToDraw is reused in place; after a drag it is the previous currentRect
        // object, which the press has already replaced.
        if (rectToDraw != null) {
            rectToDraw.setBounds(x, y, width, height);
        } else {
            rectToDraw = new Rectangle(x, y, width, height);
        }
    }

    /**
     * Drags are ignored until the next press, and the crosshair moves to the event point.
     */
    private void startSelectingAgain(MouseEvent e) {
        currentRect = null;
        firstClick = new Point(e.getPoint());
        repaint();
    }

    @Override
    public void cancel() {
        // With no selection, getScreenshot(Dimension) then returns null.
        currentRect = null;
    }
}
