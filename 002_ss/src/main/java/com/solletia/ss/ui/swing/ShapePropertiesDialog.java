/*
 * Undecorated dialog that stacks the given components vertically, one per row, in a single
 * stretching column with the standard dialog border, sized to fit by pack. main opens a sample
 * holding a label and a text field.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class ShapePropertiesDialog extends AbstractUndecoratedDialog {
    public ShapePropertiesDialog(Frame owner, @NotNull List<JComponent> components, boolean modal) {
        super(owner, modal);
        // One column whose width grows with the dialog; append adds a component and nextLine moves
        // to a new row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("default:grow", ""));
        builder.setDefaultDialogBorder();

        for (JComponent component : components) {
            builder.append(component);
            builder.nextLine();
        }

        JPanel panel = builder.getPanel();
        getContentPane().add(panel);

        pack();
    }

    public static void main(String[] args) {
        List<JComponent> components = Arrays.asList(new JComponent[] {
                new JLabel("test"),
                new JTextField("my text")
        });

        ShapePropertiesDialog dialog = new ShapePropertiesDialog(null, components, true);
        SwingAppRunner.show(dialog);

    }
}
