/*
 * Shows a borderless dialog with three image buttons for choosing how a screenshot is framed, and
 * records the last one chosen. All three buttons share one group list, and each button's action
 * listener writes its framing type into selectedFramingType. That field starts as the value given
 * to the constructor. Callers read it back through getSelectedFramingType. A null framing type
 * stands for "No Effect".
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.ui.FlatRadioButton;
import com.solletia.ss.ui.ImageUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ImageFramingSelectionDialog extends AbstractUndecoratedDialog {

    private SsScreenshot.FramingType selectedFramingType;

    public ImageFramingSelectionDialog(Window owner, boolean modal, SsScreenshot.FramingType initFramingType) {
        super(owner, modal);

        DefaultFormBuilder fb = new DefaultFormBuilder(new FormLayout("p, 2dlu, p, 2dlu, p", ""));
        fb.setDefaultDialogBorder();

        selectedFramingType = initFramingType;

        List<FlatRadioButton> group = new LinkedList<FlatRadioButton>();

        // A null framing type is the "No Effect" choice, so passing null as initFramingType
        // preselects this button.
        FlatRadioButton noEffectButton = createButton(null, "No Effect", "/gfx/framing-none.png", group, initFramingType);
        FlatRadioButton shadowButton = createButton(SsScreenshot.FramingType.BLURRED_SHADOW, "Shadow", "/gfx/framing-shadow.png", group, initFramingType);
        FlatRadioButton fadeOutButton = createButton(SsScreenshot.FramingType.BLURRED_EDGE, "Fade-out Frame", "/gfx/framing-fadeout.png", group, initFramingType);

        // The buttons are placed left to right in this order, which differs from the order they
        // were created in.
        fb.append(noEffectButton);
        fb.append(fadeOutButton);
        fb.append(shadowButton);

        JPanel panel = fb.getPanel();

        getContentPane().add(panel);

    }

    /**
     * framingType is final because the anonymous listener captures it. Every button shares the
     * same group list, and only the button whose type matches the initial one starts selected.
     */
    private FlatRadioButton createButton(final SsScreenshot.FramingType framingType, String text, String imageFile, List<FlatRadioButton> group, SsScreenshot.FramingType initFramingType) {
        FlatRadioButton button = new FlatRadioButton(text, ImageUtil.getImageIcon(imageFile), group);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedFramingType = framingType;
            }
        });

        // This is an identity comparison, so a null initial type selects the "No Effect" button
        // and no other.
        if (initFramingType == framingType) {
            button.setSelected(true);
        }
        return button;
    }

    /**
     * Standalone preview: no owner window and no initial framing, so "No Effect" starts selected.
     */
    public static void main(String[] args) {
        SwingAppRunner.show(new ImageFramingSelectionDialog(null, true, null));
    }

    public SsScreenshot.FramingType getSelectedFramingType() {
        return selectedFramingType;
    }
}
