package com.solletia.ss.ui.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Transparent toggle button with a translucent green fill on hover, like FlatButton.
 */
public abstract class AbstractFlatToggleButton extends JToggleButton {
    private static final long serialVersionUID = 1L;
    public static final Color HOVER_COLOR = new Color(0, 255, 0, 50);
    protected static final Color ARM_COLOR = new Color(0, 255, 0, 180);
    protected static final Stroke STROKE = new BasicStroke(2f);

    private boolean isHover;

    protected AbstractFlatToggleButton(String text, Icon icon) {
        super(text, icon);
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
        setContentAreaFilled(false);

        // A disabled button never starts hover, but exit always clears it, so a button disabled
        // while under the mouse still drops the fill when the mouse leaves.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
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
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The translucent fill goes over the icon and text painted by super, which stay visible
        // through its low alpha.
        super.paintComponent(g);
        if (isHover) {
            g.setColor(HOVER_COLOR);
            // Inset by one pixel on each side, with 9-pixel corner arcs.
            g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 9, 9);
        }
    }
}
