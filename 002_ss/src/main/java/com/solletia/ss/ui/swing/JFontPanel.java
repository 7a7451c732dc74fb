/*
 * Font chooser panel with a family list, a size list, bold and italic check boxes, and a preview
 * strip that draws sample text. getSelectedFont builds a Font from the current state of all four
 * controls. A single listener reapplies that font to the preview whenever a list selection or a
 * check box changes. The constructor selects initial values before it attaches the listener. The
 * replacement selection model stops users from clearing a selection, so after set-up
 * getSelectedFont returns a font for as long as both lists have entries.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.util.FontUtil;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

public class JFontPanel extends JPanel {

    /**
     * Read once when the class loads and shared by every instance, so fonts installed later do not
     * appear.
     */
    private static String[] availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getAvailableFontFamilyNames();
    private JList fontList = new JList(availableFontFamilyNames);
    /**
     * getSelectedFont casts the selected value to Integer, so this list's elements must be
     * Integers.
     */
    private JList fontSizeList = new JList(FontUtil.getApplicableFontSize());

    private JCheckBox italicCheckBox;
    private JCheckBox boldCheckBox;

    /**
     * One instance serves as both the list-selection listener and the check-box action listener,
     * so every kind of change goes through update.
     */
    private class MyListSelectionListener implements ListSelectionListener, ActionListener {
        private final JComponent previewLabel;

        public MyListSelectionListener(JComponent previewLabel) {
            this.previewLabel = previewLabel;
        }

        public void valueChanged(ListSelectionEvent e) {
            update();
        }

        public void actionPerformed(ActionEvent e) {
            update();
        }

        private void update() {
            Font font = getSelectedFont();
            // When either list has no selection, the preview keeps the font it last had.
            if (font != null) {
                previewLabel.setFont(font);
            }
        }
    }

    /**
     * Returns null when either list has no selection. The style bits are OR-ed together, so bold
     * plus italic gives Font.BOLD | Font.ITALIC, which is 1 | 2 = 3. The Integer size is
     * auto-unboxed.
     */
    public Font getSelectedFont() {
        String value = (String) fontList.getSelectedValue();
        Integer size = (Integer) fontSizeList.getSelectedValue();
        if (value == null || size == null) {
            return null;
        }

        return new Font(value, (boldCheckBox.isSelected() ? Font.BOLD : 0) | (italicCheckBox.isSelected() ? Font.ITALIC : 0), size);
    }

    public JFontPanel(@Nullable Font initialFont) {
        // The family column grows ten times as much as the size and style columns. The lists fill
        // the top row, and the preview row is at least 60dlu tall.
        super(new FormLayout("d:g(1), 4dlu, d:g(0.1), 4dlu, d:g(0.1)", "fill:d:grow, 4dlu, max(d;60dlu)"));

        // The models are replaced before anything is selected, so every later selection goes
        // through the no-deselect rules.
        fontList.setSelectionModel(new SingleSelectionModel());
        fontSizeList.setSelectionModel(new SingleSelectionModel());

        JScrollPane fontListScrollPane = new JScrollPane(fontList);
        add(fontListScrollPane, new CellConstraints(1, 1));

        JScrollPane fontSizeScrollPane = new JScrollPane(fontSizeList);
        add(fontSizeScrollPane, new CellConstraints(3, 1));

        italicCheckBox = new JCheckBox("Italics");
        Box stylePanel = new Box(BoxLayout.Y_AXIS);
        stylePanel.add(italicCheckBox);

        // Each check box is drawn in the style it controls, as a visual hint.
        Font font = italicCheckBox.getFont();
        italicCheckBox.setFont(
                new Font(font.getName(), Font.ITALIC, font.getSize())
        );

        boldCheckBox = new JCheckBox("Bold");
        stylePanel.add(boldCheckBox);

        // Glue takes up the spare height so the check boxes stay at the top.
        stylePanel.add(Box.createGlue());
        boldCheckBox.setFont(
                new Font(font.getName(), Font.BOLD, font.getSize())
        );

        add(stylePanel, new CellConstraints(5, 1));

        final JPanel previewPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setFont(getFont());
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                );

                // Measures the sample text in the panel's current font to centre it. x is half the
                // panel width minus half the text width, and the baseline y is half the panel
                // height plus half the text height. For a 300x80 panel and 100x20 text this gives
                // x=100 and y=50.
                TextLayout textLayout = new TextLayout("Font Preview", getFont(), g2d.getFontRenderContext());
                Rectangle2D bounds = textLayout.getBounds();

                double width = bounds.getWidth();
                double height = bounds.getHeight();
                g.drawString("Font Preview",
                        (int) (getSize().width / 2 - width / 2), (int) (getSize().height / 2 + height / 2));
            }
        };
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        add(previewPanel, new CellConstraints(1, 3, 5, 1, CellConstraints.FILL, CellConstraints.FILL));

        // Selecting the first entries gives each list a default, which stays in place when
        // initialFont is null.
        fontList.setSelectedIndex(0);
        fontSizeList.setSelectedIndex(0);
        if (initialFont != null) {
            setSelectedFont(initialFont);
        }

        // Listeners are attached only after the initial selection, so set-up does not update the
        // preview; the preview panel is given the selected font here instead.
        previewPanel.setFont(getSelectedFont());
        // One listener object covers both lists and both check boxes.
        MyListSelectionListener listener = new MyListSelectionListener(previewPanel);
        fontList.addListSelectionListener(listener);
        fontSizeList.addListSelectionListener(listener);

        boldCheckBox.addActionListener(listener);
        italicCheckBox.addActionListener(listener);
    }

    /**
     * The size is boxed to an Integer so that it equals the list's elements. Once the constructor
     * has attached the listener, each step here can fire an update of the preview.
     */
    public void setSelectedFont(Font font) {
        fontList.setSelectedValue(font.getName(), true);
        boldCheckBox.setSelected(font.isBold());
        italicCheckBox.setSelected(font.isItalic());
        fontSizeList.setSelectedValue(font.getSize(), true);
    }

    /**
     * Single-selection model whose selection cannot be removed by the user; once something is
     * selected it stays non-empty.
     */
    private static class SingleSelectionModel extends DefaultListSelectionModel {

        public SingleSelectionModel() {
            this.setSelectionMode(SINGLE_SELECTION);
        }

        @Override
        public int getMinSelectionIndex() {
            // With single selection the lowest and highest selected index are the same, so the
            // highest is reported for both.
            return getMaxSelectionIndex();
        }

        @Override
        public void removeSelectionInterval(int index0, int index1) {
            //No-op. Can not deselect manually
        }

        @Override
        public void clearSelection() {
            //No-op. Can not deselect manually
        }

        @Override
        public boolean isSelectionEmpty() {
            // The maximum index is -1 when nothing is selected.
            return getMaxSelectionIndex() < 0;
        }
    }
}
