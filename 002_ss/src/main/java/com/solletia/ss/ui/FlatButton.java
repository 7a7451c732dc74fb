/*
 * A borderless, transparent JButton in a bold default font that switches its text to a rollover
 * colour and paints a translucent green rounded fill while hovered, plus a green rounded outline
 * while armed and pressed. The field color remembers the foreground callers set through
 * setForeground, so mouseExited can restore it after the rollover colour was applied through
 * setForegroundImpl.
 */
package com.solletia.ss.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

public class FlatButton extends JButton {
    private static final long serialVersionUID = 1L;
    /**
     * Last foreground set by callers, starting as the component's default; restored when the
     * pointer leaves.
     */
    protected Color color;
    public static final Font DEFAULT_FONT = new Font("Arial", Font.BOLD, 14);

    private Color rolloverTextColor = Color.GREEN;
    private boolean isHover;

    public FlatButton() {
        this(null, null);
    }

    public FlatButton(String txt) {
        this(txt, null);
    }

    public FlatButton(Icon icon) {
        this(null, icon);
    }

    public FlatButton(String text, Icon icon) {
        super(text, icon);
        color = getForeground();
        setFocusPainted(false);
        setBorderPainted(false);

        setFont(DEFAULT_FONT);

        // Transparent button
        setOpaque(false);
        setContentAreaFilled(false);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Disabled buttons get no rollover colour and no hover fill.
                if (!isEnabled()) {
                    return;
                }
                setForegroundImpl(rolloverTextColor);
                isHover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Exit always restores the colour and clears the hover, so a button disabled while
                // hovered loses its highlight when the pointer leaves.
                setForegroundImpl(color);
                isHover = false;
                repaint();
            }
        });
    }

    /**
     * Bypasses the override so the rollover colour is not stored as the colour to restore.
     */
    private void setForegroundImpl(Color fg) {
        super.setForeground(fg);
    }

    public void setRolloverTextColor(Color aColor) {
        rolloverTextColor = aColor;
    }

    @Override
    public void setForeground(Color fg) {
        color = fg;
        super.setForeground(fg);
    }

    @Override
    protected void paintComponent(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The pressed outline is drawn before the superclass paints the label and the hover fill
        // after it, so the fill lies over text and icon.
        if (getModel().isArmed() && getModel().isPressed()) {
            g.setColor(new Color(0, 255, 0, 180));
            g.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 10, 10);
        }
        super.paintComponent(g);
        if (isHover) {
            g.setColor(new Color(0, 255, 0, 50));
            g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 9, 9);
        }
    }
}
