package com.solletia.ss.ui.swing;

import com.solletia.ss.ui.MiscUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Shows a URL and opens it in the web browser when clicked.
 */
class HyperlinkLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    /**
     * The label text is the URL itself.
     */
    HyperlinkLabel(final String url) {
        super(url);
        // Readable on the dark background.
        setForeground(new Color(0x80, 0xb0, 0xff));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Opens the same URL the label shows. mouseClicked fires for a click with any
                // mouse button.
                MiscUtil.openUrl(HyperlinkLabel.this, url);
            }
        });
    }
}
