/*
 * A modal dialog wraps a JFontPanel together with centered OK and Cancel buttons. Each button
 * records its choice in resultType and hides the dialog, so a caller first calls setVisible(true),
 * which blocks, then checks getResultType and reads getSelectedFont. If the window is closed
 * without either button, resultType stays null. The body is a single-cell form panel whose one
 * component setContent can swap.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.ui.FlatButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class FontChooserDialog extends JDialog {

    private final FlatButton okButton = new FlatButton("OK");
    private final FlatButton cancelButton = new FlatButton("Cancel");
    private Component content;
    private JPanel contentPanel;

    private JFontPanel fontPanel;

    public static enum ResultType { OK, CANCEL };
    /**
     * Package-private and null until OK or Cancel is pressed.
     */
    ResultType resultType;

    public ResultType getResultType() {
        return resultType;
    }

    /**
     * Builds the button bar in this order, OK then Cancel; it is called from the constructor.
     */
    protected JButton[] getButtons() {
        return new JButton[] {okButton, cancelButton};
    }

    /**
     * Keeps at most one component in the single cell (1,1); contentPanel must already exist, and
     * validate() makes the layout account for the new child.
     */
    protected void setContent(final Component component) {
        if (content != null) {
            contentPanel.remove(content);
        }
        content = component;
        contentPanel.add(content, new CellConstraints(1, 1));
        contentPanel.validate();
    }

    public FontChooserDialog(Frame owner, @Nullable Font initialFont) {
        super(owner, true);

        final Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:d:grow", "fill:d:grow"));
        builder.setDefaultDialogBorder();
        // contentPanel and panel below both come from the same builder.getPanel() call result.
        contentPanel = builder.getPanel();
        contentPane.add(contentPanel);

        final JPanel panel = builder.getPanel();
        contentPane.add(panel);

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resultType = ResultType.OK;
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resultType = ResultType.CANCEL;
                setVisible(false);
            }
        });

        final ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
        buttonBarBuilder.addGlue();
        // Gridded buttons get equal widths, and the glue on both sides centers them.
        buttonBarBuilder.addGriddedButtons(getButtons());
        buttonBarBuilder.addGlue();
        buttonBarBuilder.setDefaultDialogBorder();
        contentPane.add(buttonBarBuilder.getPanel(), BorderLayout.SOUTH);

        // initialFont is nullable and is handed to JFontPanel unchanged.
        fontPanel = new JFontPanel(initialFont);

        setContent(fontPanel);

        pack();
    }

    /**
     * Returns the panel's current selection whatever the result, so callers should check
     * getResultType first.
     */
    public Font getSelectedFont() {
        return fontPanel.getSelectedFont();
    }

    /**
     * Demo: the modal call blocks until the dialog is hidden, then the VM exits.
     */
    public static void main(String[] args) {
        SsLookAndFeel.setupLookAndFeel();
        final FontChooserDialog dialog = new FontChooserDialog(null, new Font("Courier New", Font.ITALIC, 34));
        dialog.setVisible(true);
        System.exit(0);
    }
}
