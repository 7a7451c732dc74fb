package com.solletia.ss.ui.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

/**
 * Flat icon toggle; each click switches it on or off, and the selected state is outlined.
 */
public class FlatCheckBox extends AbstractFlatToggleButton {
    private static final long serialVersionUID = 1L;

    public FlatCheckBox(Icon icon) {
        super(null, icon);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The outline is drawn before super, so the icon paints over it. The stroke is put back so
        // later painting does not use the 2-pixel stroke.
        if (getModel().isSelected()) {
            g.setColor(ARM_COLOR);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Stroke stroke = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(STROKE);
            // The 2-pixel stroke is centred on the path, so a width and height less 3 keep it
            // inside the component.
            g.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 10, 10);
            ((Graphics2D) g).setStroke(stroke);
        }
        super.paintComponent(g);
    }
}
