package com.solletia.ss.ui.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * Flat combo box arrow button: a downward triangle in the font colour, drawn like the combo box
 * arrow of SsLookAndFeel.
 */
public class SsComboBoxButton extends JButton {
    private static final long serialVersionUID = 1L;
    private static final int ARROW_WIDTH = 10;

    public SsComboBoxButton() {
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
        setContentAreaFilled(false);
    }

    @Override
    public Dimension getMinimumSize() {
        // Eight pixels wider than the arrow for padding, and as tall as the arrow is wide.
        return new Dimension(ARROW_WIDTH + 8, ARROW_WIDTH);
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size is the minimum, so layouts give the button no extra room.
        return getMinimumSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Five rows, each narrower by one pixel on both sides, centred in the button.
        int x = (getWidth() - ARROW_WIDTH) / 2;
        // With ARROW_WIDTH 10, row 0 spans 10 pixels and row 4 spans 2 pixels (x + 4 to x + 5).
        int y = (getHeight() - 5) / 2;
        g.setColor(SsLookAndFeel.FONT_COLOR);
        for (int row = 0; row < 5; row++) {
            g.drawLine(x + row, y + row, x + ARROW_WIDTH - 1 - row, y + row);
        }
    }
}
