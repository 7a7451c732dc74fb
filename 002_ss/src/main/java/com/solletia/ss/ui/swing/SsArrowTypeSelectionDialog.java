/*
 * Standalone launcher whose main shows a packed dialog that holds one arrow type selection
 * component, preset to the triangle shaft type, and is disposed when closed.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.shape.SsArrow;

import java.awt.BorderLayout;

import javax.swing.JDialog;

public class SsArrowTypeSelectionDialog extends JDialog {

    public static void main(String[] args) {
        SsArrowTypeSelectionDialog dialog = new SsArrowTypeSelectionDialog();
        dialog.setLayout(new BorderLayout());

        dialog.add(new SsArrowTypeSelectionComponent(SsArrow.ArrowType.TRIANGLE_SHAFT));

        dialog.pack();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
}
