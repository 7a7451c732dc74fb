/*
 * Builds a credits dialog that lists third-party libraries with their licenses and web pages, in a
 * single centered column on the dark background from SsLookAndFeel. Each entry is a green name
 * label followed by a hyperlink label, and 20-pixel vertical struts separate the entries. The only
 * button is the inherited cancel button, relabeled OK.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThirdPartyLibsDialog extends AbstractDialog {

    public ThirdPartyLibsDialog(Window owner, boolean modal) {
        super(owner, modal);

        setTitle("3rd Party Libraries Information");

        cancelButton.setText("OK");

        // One centered column that grows with the dialog; with no row spec, each append adds a new
        // row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("c:default:grow", ""));
        builder.setDefaultDialogBorder();

        builder.append(Box.createVerticalStrut(20));

        JLabel titleLabel = new JLabel("3rd party libraries used:");
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(titleLabel.getFont().deriveFont(20f));
        builder.append(titleLabel);

        builder.append(Box.createVerticalStrut(20));

        addLabelWithHyperlink(builder,
                "JIDE Common Layer (free commercial license & GPL)", "http://www.jidesoft.com/products/oss.htm");

        builder.append(Box.createVerticalStrut(20));

        addLabelWithHyperlink(builder, "JGoodies Forms (BSD license)",
                "http://www.jgoodies.com/freeware/forms/index.html");

        builder.append(Box.createVerticalStrut(20));

        addLabelWithHyperlink(builder, "Java Image Filters (Apache 2.0 license)", "http://www.jhlabs.com/ip/index.html");

        builder.append(Box.createVerticalStrut(20));

        JPanel panel = builder.getPanel();
        // Not opaque, so the content pane background set below shows through.
        panel.setOpaque(false);

        cancelButton.setForeground(SsLookAndFeel.FONT_COLOR);
        getContentPane().add(panel);
        getContentPane().setBackground(SsLookAndFeel.BK_COLOR);
    }

    private void addLabelWithHyperlink(DefaultFormBuilder builder, String creditLabelName, final String uri) {
        JLabel creditLabel = new JLabel(creditLabelName);
        creditLabel.setForeground(new Color(0, 190, 0));
        builder.append(creditLabel);
        // A null uri adds only the name label, with no link row.
        if (uri != null) {
            builder.append(new HyperlinkLabel(uri));
        }
    }

    @Override
    protected JButton[] getButtons() {
        return new JButton[]{cancelButton};
    }

    /**
     * Demo entry point: the dialog is modal, so setVisible blocks until it is closed, and the JVM
     * then exits.
     */
    public static void main(String[] args) {

        final ThirdPartyLibsDialog infoDialog = new ThirdPartyLibsDialog(null, true);

        infoDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        infoDialog.pack();
        infoDialog.setVisible(true);
        System.exit(0);
    }
}
