/*
 * Builds the About window: one centered column with the product title from the configuration, the
 * build date, a clickable logo and link, a row of help buttons, credits, and a line with memory
 * use and the Java version, all over the theme background. It inherits the bottom button bar and
 * Escape handling from AbstractDialog but cuts the bar to one button relabelled OK. Like Escape,
 * that button only records a cancel result and hides the dialog. A main method opens the dialog on
 * its own for previewing.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.ApplicationInfo;
import com.solletia.ss.ApplicationInfoManager;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.ui.FlatButton;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.ui.MiscUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.Nullable;

public class AboutDialog extends AbstractDialog {
    /**
     * Opened by the On-line Help button built in createButtonPanel.
     */
    public static final String ONLINE_HELP_URL = "https://help.example/confluence/display/SS";

    /**
     * By the time this body runs, the superclass constructor has already built the button bar from
     * getButtons(), so relabelling cancelButton here changes the only button that bar shows.
     */
    public AboutDialog(Frame owner, boolean modal, AppConfiguration cfg) {
        super(owner, modal);

        setTitle("About");

        cancelButton.setText("OK");

        // One column, centered ("c") and taking all spare width ("grow"). The row spec is empty,
        // so the builder adds a row for each appended component and everything stacks top to
        // bottom.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "c:default:grow",
                ""
        ));

        builder.setDefaultDialogBorder();

        final ImageIcon solletiaIcon = ImageUtil.getImageIcon("/gfx/solletia-logo.png");

        final JLabel productTitle = createLabel(cfg.getProductTitle());
        // Enlarged to 34 points; deriveFont keeps the family and style of the label's current
        // font.
        productTitle.setFont(productTitle.getFont().deriveFont(34f));
        builder.append(productTitle);
        // Shows "built on" plus the build date, or "built on ???" when no date is recorded.
        builder.append(createLabel(getApplicationInfoString()));
        builder.append(createLabel("By Marek Nowak"));
        // A fixed 30-pixel gap between the text block and the logo; the later 20-pixel struts
        // separate the other groups the same way.
        builder.append(Box.createVerticalStrut(30));

        final JLabel solletiaLabel = new JLabel(solletiaIcon);
        // The logo acts as a link: a hand cursor plus a click handler that asks MiscUtil to open
        // the page with this dialog as parent.
        solletiaLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        solletiaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                MiscUtil.openUrl(AboutDialog.this, "http://vendor.example");
            }
        });
        builder.append(solletiaLabel);
        builder.append(new HyperlinkLabel("http://product.example"));
        builder.append(Box.createVerticalStrut(20));

        // A row of flat buttons for help, keyboard shortcuts and third-party libraries, on a
        // transparent panel.
        builder.append(createButtonPanel());

        builder.append(Box.createVerticalStrut(20));

        final JLabel thanksLabel = new JLabel("Special thanks to:");
        thanksLabel.setFont(thanksLabel.getFont().deriveFont(18f));
        thanksLabel.setForeground(Color.GREEN);
        builder.append(thanksLabel);

        // Credit lines use a darker green than the pure-green heading; addLabel repeats the same
        // styling for the remaining ones.
        JLabel credit2 = new JLabel("Atlassian for an awesome software and dev ecosystem");
        credit2.setForeground(new Color(0, 190, 0));
        builder.append(credit2);

        addLabel(builder, "Peldi Guilizzoni from Balsamiq for role modelling how to operate in this environment");
        addLabel(builder, "Adam Lis from ACME for releasing .NET open source prototype in a few weeks");
        addLabel(builder, "Chet Haase and Romain Guy for their awesome book");
        builder.append(Box.createVerticalStrut(20));

        // Requests a collection first so the used figure below counts less garbage that is waiting
        // to be collected; the JVM is free to ignore the request.
        System.gc();
        long totalMemK = Runtime.getRuntime().totalMemory() / 1024;
        long freeMemK = Runtime.getRuntime().freeMemory() / 1024;
        long maxMemK = Runtime.getRuntime().maxMemory() / 1024;
        // Shown as used / total / max in KiB, where used = total minus free. For example, total
        // 262144K and free 200000K give "Memory: 62144K / 262144K / ...". Each figure is rounded
        // down by the integer division by 1024.
        builder.append(createLabel("Memory: " + (totalMemK - freeMemK) + "K / " + totalMemK + "K / " + maxMemK + "K" + ".  Java version: " + System.getProperty("java.version")));
        builder.append(Box.createVerticalStrut(20));


        // The form panel is transparent so the content pane's theme background shows through. It
        // is added with no constraint, which BorderLayout treats as CENTER, above the button bar
        // the superclass placed at SOUTH.
        final JPanel panel = builder.getPanel();
        panel.setOpaque(false);
        // Replaces the black foreground set by the superclass with the theme text color used by
        // the other labels.
        cancelButton.setForeground(SsLookAndFeel.FONT_COLOR);
        getContentPane().add(panel);
        getContentPane().setBackground(SsLookAndFeel.BK_COLOR);
    }

    /**
     * Builds the three buttons in a centered FlowLayout row sharing one 18-point font. The help
     * button reacts to mouse clicks through a MouseAdapter, while the other two use
     * ActionListeners.
     */
    private JComponent createButtonPanel() {
        final JPanel res = new JPanel(new FlowLayout());
        res.setOpaque(false);
        final FlatButton helpButton = new FlatButton("On-line Help", ImageUtil.getImageIcon("/icons/help.png"));
        final Font font = helpButton.getFont().deriveFont(18f);
        helpButton.setFont(font);
        helpButton.setForeground(SsLookAndFeel.FONT_COLOR);
        helpButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                MiscUtil.openUrl(AboutDialog.this, ONLINE_HELP_URL);
            }
        });
        res.add(helpButton);

        final FlatButton keyboardShortcutsButton = new FlatButton("Keyboard Shortcuts");
        keyboardShortcutsButton.setFont(font);
        keyboardShortcutsButton.setForeground(SsLookAndFeel.FONT_COLOR);
        keyboardShortcutsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shortcuts open in a modeless dialog, so the About window stays usable; the
                // third-party list below is modal and blocks input until it is closed.
                MiscUtil.openNonModalDialog(new KeyboardShortcutsDialog(AboutDialog.this, false), AboutDialog.this.getContentPane());
            }
        });
        res.add(keyboardShortcutsButton);
        final FlatButton thirdPartyButton = new FlatButton("3rd Party Libraries");
        thirdPartyButton.setForeground(SsLookAndFeel.FONT_COLOR);
        thirdPartyButton.setFont(font);
        thirdPartyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MiscUtil.openModalDialog(new ThirdPartyLibsDialog(AboutDialog.this, true), AboutDialog.this.getContentPane());
            }
        });
        res.add(thirdPartyButton);
        return res;
    }

    /**
     * A plain label in the theme text color, used for the title, build and memory lines.
     */
    private JLabel createLabel(String text) {
        final JLabel label = new JLabel(text);
        label.setForeground(SsLookAndFeel.FONT_COLOR);
        return label;
    }

    /**
     * Appends one credit line in the same green as the credit above; the builder starts a new row
     * for it.
     */
    private void addLabel(DefaultFormBuilder builder, String text) {
        JLabel credit3 = new JLabel(text);
        credit3.setForeground(new Color(0, 190, 0));
        builder.append(credit3);
    }

    /**
     * Called from the AbstractDialog constructor before any AboutDialog field is initialized, so
     * it may only use inherited fields such as cancelButton. Leaving okButton out keeps the bar to
     * a single button.
     */
    protected JButton[] getButtons() {
        return new JButton[]{cancelButton};
    }

    /**
     * Maps null to "???" so the text never reads "null".
     */
    private static String valueOrUnknown(@Nullable String nullableString) {
        return nullableString != null ? nullableString : "???";
    }


    /**
     * Static, so it needs no dialog instance. It reads the build date from ApplicationInfoManager
     * and yields, for example, "built on ???" when none is recorded.
     */
    public static String getApplicationInfoString() {
        final ApplicationInfo applicationInfo = ApplicationInfoManager.getApplicationInfo();

        return
                 "built on " + valueOrUnknown(applicationInfo.getBuildDate()) ;
                    }


    /**
     * Opens the dialog with no owner and a default AppConfiguration. Because it is modal,
     * setVisible blocks until OK or Escape hides it, after which the JVM exits.
     */
    public static void main(String[] args) {
        final AboutDialog dialog = new AboutDialog(null, true, new AppConfiguration());
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }
}
