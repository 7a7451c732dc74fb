/*
 * Draws a full-screen capture overlay: a fogged copy of the screenshot covers everything except a
 * circular window that follows the mouse and shows the original pixels. Mouse motion and presses
 * update the shared center point, and the wheel resizes the radius; every change triggers a
 * repaint. Releasing the button disposes the parent dialog. The current center and radius, or a
 * saved SnipeMarker, are turned into a cropped, circle-clipped image by the private getScreenshot.
 * A lazily built hint box and a diameter label are painted on top.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.util.GraphicsUtilities;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputAdapter;

import org.jetbrains.annotations.Nullable;

class SnipeCaptureCanvas extends AbstractScreenshotCaptureDialog.CaptureCanvas {
    private final static Color HINT_BOX_COLOR = new Color(255, 0, 255, 150);
    private final static Color FOG_OF_WAR_COLOR = new Color(70, 0, 55, 128);
    /**
     * Static, so all canvases share one fog image; each constructor replaces it with one built
     * from its own screenshot.
     */
    private static BufferedImage fogOfWarImage;

    private final static Color CROSSHAIR_COLOR = new Color(0, 128, 0);
    private final static BasicStroke CROSSHAIR_OUTER_STROKE = new BasicStroke(3.0f);

    /**
     * Built on the first paint and reused afterwards; null until then.
     */
    private BufferedImage hintImage;

    protected boolean isDrawHints = true;

    private final BufferedImage image; // image we are drawing/painting on

    /**
     * Null until the mouse first moves or is pressed. cancel() resets it to null, and
     * getScreenshot then returns null.
     */
    private Point center;
    private int radius = 400; // circle having that radius (in pixels)

    private final ScreenshotSelectionDialog parent;

    @Override
    BufferedImage getScreenshot(Dimension sizeAtDisposing) {
        return getScreenshot(sizeAtDisposing, center, radius);

    }

    /**
     * Crops the square that bounds the circle, clamped to the given size, then clips to the circle
     * so pixels outside it stay transparent. Example: center (50,300) and radius 100 on a
     * 1920x1080 screen give a crop of x 0..150 and y 200..400, so the result is 150 wide and 200
     * high.
     */
    private BufferedImage getScreenshot(Dimension sizeAtDisposing, Point centerPoint, int radiusPix) {
        if (centerPoint == null) {
            return null;
        }

        final int tlx = Math.max(centerPoint.x - radiusPix, 0);
        final int tly = Math.max(centerPoint.y - radiusPix, 0);

        final int brx = Math.min(centerPoint.x + radiusPix, sizeAtDisposing.width);
        final int bry = Math.min(centerPoint.y + radiusPix, sizeAtDisposing.height);

        final int width = brx - tlx;
        final int height = bry - tly;

        BufferedImage res = GraphicsUtilities.createCompatibleTranslucentImage(width, height);

        Graphics2D g = res.createGraphics();
        // The ellipse is placed relative to the crop origin. In the example its left edge lies at
        // -50 because the screen edge cut the circle, while its top stays at 0 because 300-100 is
        // not negative.
        g.setClip(new Ellipse2D.Double(Math.min(centerPoint.x - radiusPix, 0), Math.min(centerPoint.y - radiusPix, 0), radiusPix * 2, radiusPix * 2));
        // Copies the source rectangle (tlx,tly)-(brx,bry) one to one into the result, so the crop
        // keeps the screen's scale.
        g.drawImage(image, 0, 0, width, height, tlx, tly, brx, bry, null);
        g.dispose();

        return res;
    }

    SnipeCaptureCanvas(ScreenshotSelectionDialog parent, BufferedImage image, boolean useBlur, boolean useGrayscale) {
        this.parent = parent;
        setOpaque(false);

        this.image = image;
        final MyListener mouseAdapter = new MyListener();
        addMouseMotionListener(mouseAdapter);
        addMouseListener(mouseAdapter);
        addMouseWheelListener(mouseAdapter);

        // Create cursor
        setCursor(getToolkit().createCustomCursor(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "x"));

        final BufferedImage myImage = AbstractScreenshotCaptureDialog.prepareImageWithFxCapture(image,  useBlur, useGrayscale);


        // Sized like the screenshot. The effects-processed copy is drawn first, and a translucent
        // top-to-bottom gradient is painted over it to dim it.
        fogOfWarImage = GraphicsUtilities.createCompatibleImage(image.getWidth(null), image.getHeight(null));
        {
            final Graphics2D g2d = fogOfWarImage.createGraphics();
            g2d.drawImage(myImage, null, 0, 0);
            g2d.setColor(Color.MAGENTA);

            g2d.setPaint(new GradientPaint(new Point(0, 0), FOG_OF_WAR_COLOR, new Point(0, fogOfWarImage.getHeight()), new Color(20, 100, 120, 190)));
            g2d.fillRect(0, 0, fogOfWarImage.getWidth(), fogOfWarImage.getHeight());
            g2d.dispose();
        }

        // Makes the canvas as large as the screenshot, so canvas coordinates map one to one onto
        // image pixels.
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        g.drawImage(fogOfWarImage, 0, 0, null);

        // Falls back to the live mouse position while no center is set. getMousePosition returns
        // null when the pointer is outside the component, and then only the fog and hints are
        // painted.
        Point snipeCenter = center != null ? center : getMousePosition();
        if (snipeCenter != null) {
            final Graphics2D g2d = (Graphics2D) g;
            final Ellipse2D.Double ellipse = new Ellipse2D.Double(snipeCenter.x - radius, snipeCenter.y - radius, radius * 2, radius * 2);

            Composite composite = g2d.getComposite();
            // Src replaces the fog pixels inside the clip instead of blending over them, so the
            // circle shows the original screenshot unchanged.
            g2d.setComposite(AlphaComposite.Src);
            g2d.clip(ellipse);

            final int tlx = (int) ellipse.x;
            final int tly = (int) ellipse.y;
            final int brx = (int) (ellipse.x + ellipse.getWidth());
            final int bry = (int) (ellipse.y + ellipse.getHeight());

            // Destination and source rectangles are the same, so the clear pixels land exactly
            // where they sit in the screenshot.
            g2d.drawImage(image, tlx, tly, brx, bry, tlx, tly, brx, bry, null);
            // Clip and composite are reset before the crosshair is drawn, so the outline and ticks
            // are not cut off and blend normally.
            g2d.setClip(null);
            g2d.setComposite(composite);

            g.setColor(CROSSHAIR_COLOR);

            g2d.setStroke(CROSSHAIR_OUTER_STROKE);

            final int width = brx - tlx;
            final int height = bry - tly;

            // let's draw anti-aliased version of thick circle and line in its center
            {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.drawOval(tlx, tly, width, height);
            }

            // now thin line
            {
                g2d.setStroke(new BasicStroke(1.0f));

                // draw horizontal line through the middle
                g2d.drawLine(tlx, tly + height / 2, tlx + 10, tly + height / 2);
                g2d.drawLine(brx, tly + height / 2, brx - 10, tly + height / 2);

                // draw vertical line through the middle
                g2d.drawLine(tlx + width / 2, tly, tlx + width / 2, tly + 10);
                g2d.drawLine(tlx + width / 2, bry, tlx + width / 2, bry - 10);

                // draw central part of crosshair, but only if circle is so big that it makes sense to do so
                if(radius > 10) {
                    final int centerx = tlx + width / 2;
                    final int centery = tly + height / 2;

                    g2d.drawLine(centerx, centery - 10, centerx, centery - 5);
                    g2d.drawLine(centerx, centery + 5, centerx, centery + 10);

                    g2d.drawLine(centerx - 10, centery, centerx - 5, centery);
                    g2d.drawLine(centerx + 10, centery, centerx + 5, centery);
                }
            }

            drawSelectionSize(g);
        }

        if (hintImage == null) {
            Graphics2D g2 = (Graphics2D) g;

            String hintText1 = "Click left mouse button to shoot";
            final FontRenderContext fontRenderContext = g2.getFontRenderContext();
            TextLayout textLayout = new TextLayout(hintText1, hintFont, fontRenderContext);

            String hintText2 = "Use your mouse wheel to change the snipe area (press Ctrl for smooth resize)";
            TextLayout textLayout2 = new TextLayout(hintText2, hintFont, fontRenderContext);

            String hintText3 = "ESC - abort grabbing * F3 - switch to snipe mode * F1 - switch this hint area on/off";
            TextLayout textLayout3 = new TextLayout(hintText3, hintFont, fontRenderContext);

            // The box is as wide as the wider of the second and third lines, plus a 10 px margin
            // on each side.
            int hintBoxWidth = (int)Math.max(textLayout3.getBounds().getWidth(), textLayout2.getBounds().getWidth()) + 20;
            final int rowHeight = (int) Math.max(Math.max(textLayout.getAscent(), textLayout2.getAscent()), textLayout2.getAscent());
            // Three rows plus 20 px of spacing: 10 at the top and 5 between each pair of rows.
            int hintBoxHeight = rowHeight * 3 + 10 + 5 + 5;

            int text3y = hintBoxHeight - 5 - (int) textLayout.getDescent();
            int text2y = text3y - 5 - rowHeight;


            // Each line is centered by subtracting half its own width from half the box width.
            int x1 = hintBoxWidth / 2 - (int) (textLayout.getBounds().getWidth() / 2.0);
            int x2 = hintBoxWidth / 2 - (int) (textLayout2.getBounds().getWidth() / 2.0);
            int x3 = hintBoxWidth / 2 - (int) (textLayout3.getBounds().getWidth() / 2.0);

            int y1 = text2y - rowHeight - 5;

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

        if(isDrawHints) {
            // Centered horizontally and kept 5 px above the bottom edge of the canvas.
            g.drawImage(hintImage, (getWidth() - hintImage.getWidth()) / 2, getHeight() - hintImage.getHeight() - 5, null);
        }
    }

    /**
     * Draws the diameter as "WxH" in a green rounded box; a radius of 400 gives the text
     * "800x800".
     */
    private void drawSelectionSize(Graphics g) {
        Point snipeCenter = center != null ? center : getMousePosition();
        if(snipeCenter == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;

        g2.setFont(hintFont);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final FontRenderContext fontRenderContext = g2.getFontRenderContext();
        // Both numbers are the diameter, matching the square that getScreenshot crops before
        // clamping it to the screen.
        String sizeText = "" + (radius * 2) + "x" + (radius * 2);
        TextLayout sizeTextLayout = new TextLayout(sizeText, hintFont, fontRenderContext);

        Rectangle2D bounds = sizeTextLayout.getBounds();

        g2.setColor(CROSSHAIR_COLOR);

        int padding = 10 / 2;
        // Centers the label on the circle's x. The box is 10 px wider than the text, hence the
        // shift by half that padding.
        int tlx = (int)(snipeCenter.x - padding - bounds.getWidth() / 2.0);
        // Starts 3 px below the circle's bottom edge.
        int tly = snipeCenter.y + radius + 3;
        // place the size label above the circle if it would not fit below it
        if(tly + 10 + bounds.getHeight() > getHeight()) {
            tly = (int) (snipeCenter.y - radius - 3 - 10 - bounds.getHeight());
        }

        g2.fillRoundRect(tlx, tly, (int)(bounds.getWidth() + 10), (int)(bounds.getHeight() + 10), 14, 14);

        g2.setColor(Color.WHITE);
        // Subtracting the bounds origin puts the visible top-left of the text 5 px inside the box.
        g2.drawString(sizeText, (int)(tlx - bounds.getX() + padding), (int)(tly - bounds.getY()) + padding);
    }

    /**
     * Snapshot of a center and radius, so a selection can be cropped again later through
     * getScreenshot(RegionMarker).
     */
    private static class SnipeMarker extends ScreenshotSelectionDialog.RegionMarker {
        Point center;
        int radius;

        private SnipeMarker(Point center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    @Override
    SnipeMarker getLastSnipedRegion() {
        // Copies the current values; after cancel() the center is null, and a marker made then
        // crops to null.
        return new SnipeMarker(center, radius);
    }

    @Override @Nullable
    BufferedImage getScreenshot(ScreenshotSelectionDialog.RegionMarker marker) {
        if(marker instanceof SnipeMarker) {
            SnipeMarker snipeMarker = (SnipeMarker) marker;
            // Uses the full screenshot size as the clamping bound, which is also the canvas's
            // preferred size.
            return getScreenshot(new Dimension(image.getWidth(), image.getHeight()), snipeMarker.center, snipeMarker.radius);
        } else {
            // Markers from other capture modes cannot be cropped here.
            return null;
        }
    }

    private Font hintFont = new Font("Arial", Font.BOLD, 12);

    // Mouse listener for reacting to user's mouse motion or presses
    private class MyListener extends MouseInputAdapter implements MouseWheelListener  {
        @Override
        public void mousePressed(MouseEvent e) {
            int x = e.getX(); int y = e.getY();
            // A press pins the circle where the button went down; the next motion event replaces
            // this center again.
            center = new Point(x, y);
            repaint();
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Holding Ctrl changes the radius by 1 px per wheel notch, otherwise by 10; negative
            // rotation shrinks it.
            int step = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 ? 1 : 10;
            radius += (e.getWheelRotation() * step);

            // The radius stays at least 1, so the circle and the crop never vanish.
            if(radius < 1) {
                radius = 1;
            }

            // The cap is the larger canvas side; on 1920x1080 the radius cannot exceed 1920.
            final int maxSize = Math.max(getWidth(), getHeight());

            // do not scroll out of the picture
            if(radius > maxSize) {
                radius = maxSize;
            }

            repaint();
        }

        @Override public void mouseReleased(MouseEvent e) {
            // Every release disposes the parent, so a single click both places the circle and ends
            // the capture.
            parent.dispose();
        }

        @Override public void mouseMoved(MouseEvent e) {
            // Copies the event point, so the stored center is a Point of its own.
            center = new Point(e.getPoint());
            repaint();
        }
    }

    @Override
    void setHintVisible(boolean isVisible) {
        isDrawHints = isVisible;
    }

    @Override
    boolean isHintVisible() {
        return isDrawHints;
    }

    @Override
    void cancel() {
        // Clearing the center makes getScreenshot return null, and painting falls back to the
        // mouse position.
        center = null;
    }
}
