/*
 * Draws a small rounded swatch in the button's background colour, with a green outline while
 * hovered, and reports colours to registered listeners. With configureOnRightClick set, a normal
 * click reports the current colour and the platform popup trigger opens a colour chooser;
 * otherwise a click opens the chooser. A chooser result is applied and reported only when it is
 * non-null and differs from the current colour.
 */
package com.solletia.ss.ui.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class SmallColorButton extends JButton {

    private static final long serialVersionUID = 1L;

    /**
     * Copy-on-write list, so a listener may register others while being notified without
     * disturbing the iteration.
     */
    private Collection<ColorButtonListener> listeners = new CopyOnWriteArrayList<ColorButtonListener>();
    private boolean isHover;

    public SmallColorButton(final boolean configureOnRightClick) {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {

                // Disabled buttons get no hover highlight, but exiting always clears it, so a
                // button disabled while hovered still loses its outline.
                if (!isEnabled()) {
                    return;
                }

                isHover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                isHover = false;
                repaint();
            }
        });
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
        setContentAreaFilled(false);

        if (configureOnRightClick) {
            addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    processEvent(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    processEvent(e);
                }

                private void processEvent (MouseEvent e) {

                    // Both press and release are checked because platforms differ on which one
                    // reports the popup trigger.
                    if (e.isPopupTrigger()) {
                        configureColor();
                    }
                }
            });
        }

        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (configureOnRightClick) {
                    for (ColorButtonListener listener : listeners) {
                        listener.colorSelected(getBackground());
                    }
                } else {
                    configureColor();
                }
            }
        });
    }

    private void configureColor() {
        Color old = getBackground();
        Color c = JColorChooser.showDialog(getParent(), "Choose Color", getBackground());

        // Cancelling the chooser returns null and choosing the same colour changes nothing, so
        // listeners hear only of real changes.
        if (c != null && ! c.equals(old)) {
            setBackground(c);

            for (ColorButtonListener listener : listeners) {
                listener.colorSelected(getBackground());
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 7, 7);

        // A 4 px translucent green stroke under a 2 px solid one gives the hover outline a soft
        // edge.
        if (isHover) {
            ((Graphics2D)g).setStroke(new BasicStroke(4.0F));
            g.setColor(new Color(0, 255, 0, 128));
            g.drawRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
            ((Graphics2D)g).setStroke(new BasicStroke(2.0F));
            g.setColor(Color.GREEN);
            g.drawRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
        }

    }

    public void addColorButtonListener(ColorButtonListener listener) {
        listeners.add(listener);
    }

    public static interface ColorButtonListener {
        void colorSelected(Color color);
    }

}
