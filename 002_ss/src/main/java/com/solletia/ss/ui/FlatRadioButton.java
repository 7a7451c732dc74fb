/*
 * A flat, transparent toggle button that shares a list with its siblings so they behave as one
 * radio group. The constructor appends the button to the given list, and each action selects this
 * button and deselects every other button in that list. When selected, it paints a rounded outline
 * in ARM_COLOR with STROKE before the normal content.
 */
package com.solletia.ss.ui;

import com.solletia.ss.ui.swing.AbstractFlatToggleButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class FlatRadioButton extends AbstractFlatToggleButton {
    private static final long serialVersionUID = 1L;
    @NotNull
    private List<FlatRadioButton> radioButtonGroup;

    public FlatRadioButton(Icon icon, @NotNull List<FlatRadioButton> cbGroup) {
        this(null, icon, cbGroup);
    }

    public FlatRadioButton(String text, Icon icon, @NotNull List<FlatRadioButton> cbGroup) {
        super(text, icon);
        radioButtonGroup = cbGroup;
        // The list is shared and changed in place, so every button built with the same list joins
        // the same group.
        radioButtonGroup.add(this);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSelected(true);
                // Deselection happens only in this action listener, so calling setSelected from
                // code does not clear the siblings.
                for (FlatRadioButton cb : radioButtonGroup) {
                    if (cb != FlatRadioButton.this) {
                        cb.setSelected(false);
                    }
                }
            }
        });
        setFocusPainted(false);
        setBorderPainted(false);

        // Transparent button
        setOpaque(false);
        setBackground(SystemColor.control);
        setContentAreaFilled(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (getModel().isSelected()) {
            g.setColor(ARM_COLOR);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The current stroke is saved and put back so the superclass paints with the original
            // one.
            Stroke stroke = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(STROKE);
            // Width and height less 3 keep the outline inside the component's bounds.
            g.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 10, 10);
            ((Graphics2D) g).setStroke(stroke);
        }
        super.paintComponent(g);
    }
}
