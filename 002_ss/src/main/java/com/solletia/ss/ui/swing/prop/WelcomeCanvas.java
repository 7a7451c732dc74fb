/*
 * Black welcome panel showing a clickable logo above two centered lines of hint text. The
 * constructor stacks glue, the logo, a 10-pixel strut, both labels and more glue in a vertical
 * box, so the group sits vertically centered. Clicking the logo calls the given listener, and
 * createLabel styles each hint with the shared bold font and antialiased text.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.ui.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.jetbrains.annotations.NotNull;

public class WelcomeCanvas extends JPanel {
    /**
     * Bold 20-point font for both hint labels; it is assigned in the constructor before
     * createLabel runs, which createLabel relies on.
     */
    private final Font font;

    /**
     * Loaded once at class initialization and shared by every instance.
     */
    public static final ImageIcon SS_ICON = ImageUtil.getImageIcon("/gfx/ss-logo-text-white.png");

    public WelcomeCanvas(@NotNull ActionListener listener) {
        super(new BorderLayout());

        // A 1-pixel light gray outline outside a 10-pixel empty margin on each side.
        setBorder(new CompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
        this.setBackground(Color.BLACK);
        // Opaque so Swing paints the black background behind the content.
        this.setOpaque(true);

        font = new Font("Arial", Font.BOLD, 20);

        Box innerPanel = new Box(BoxLayout.Y_AXIS);
        // Glue here and after the labels takes up spare height equally, keeping the content
        // centered.
        innerPanel.add(Box.createVerticalGlue());

        JLabel label = new JLabel(SS_ICON);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        label.setAlignmentX(Component.CENTER_ALIGNMENT);

        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener gets null instead of an ActionEvent, so it must not read its event
                // argument.
                listener.actionPerformed(null);
            }
        });

        innerPanel.add(label);
        innerPanel.add(Box.createVerticalStrut(10));
        innerPanel.add(createLabel("Click the logo or 'Snipe Now!' to capture your screenshot."));
        innerPanel.add(createLabel("Alternatively pick your shape and start drawing here."));

        innerPanel.add(Box.createVerticalGlue());

        add(innerPanel, BorderLayout.CENTER);
    }

    private JLabel createLabel(String text) {
        final JLabel label = new JLabel(text) {
            @Override public void paint(Graphics g) {
                Graphics2D g_2d = (Graphics2D) g;
                // Enables text antialiasing on this Graphics before the label's text is drawn.
                g_2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING ,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                super.paintComponent(g);
            }
        };

        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Uses the font field, so this must run after the constructor has set it.
        label.setFont(font);
        label.setForeground(Color.LIGHT_GRAY);
        return label;
    }
}
