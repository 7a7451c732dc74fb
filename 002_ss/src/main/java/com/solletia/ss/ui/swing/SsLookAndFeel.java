/*
 * Holds the dark color scheme and two Metal UI delegates. setupNimbusIfAvailable switches to
 * Nimbus when it is installed and records that in a static flag that isNimbus reads.
 * setupLookAndFeel writes colors into the UIManager defaults and registers the custom combo box
 * delegate, so it must run before the components it should affect are created. The combo delegate
 * replaces the arrow icon with a drawn white triangle, and the button delegate paints buttons
 * transparent with a green rollover highlight.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.ui.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class SsLookAndFeel {

    public static final Color BK_COLOR = new Color(0x2c, 0x2c, 0x2c);
    public static final Color CONTROL_BK_COLOR = new ColorUIResource(0x14, 0x14, 0x14);
    /**
     * ColorUIResource marks a color as coming from the look and feel, so UI delegates may replace
     * it on a later updateUI, while colors set directly on a component stay.
     */
    private static final ColorUIResource CR_CONTROL_BK_COLOR = new ColorUIResource(CONTROL_BK_COLOR);
    public static final Color FONT_COLOR = Color.WHITE;
    private static final ColorUIResource CR_FONT_COLOR = new ColorUIResource(FONT_COLOR);
    private static final ColorUIResource CR_BK_COLOR = new ColorUIResource(BK_COLOR);

    private SsLookAndFeel() {
    }

    /**
     * Set only after Nimbus is installed successfully; it stays false if Nimbus is absent or if
     * installing it throws.
     */
    private static boolean isNimbus;

    public static void setupNimbusIfAvailable() {
        try {
            // Looks for an installed look and feel whose display name is Nimbus, installs the
            // first match and stops; any failure leaves the current look and feel in place and the
            // flag unset.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    isNimbus = true;
                    return;
                }
            }
        } catch (UnsupportedLookAndFeelException e) {
            // keep the current look and feel
        } catch (ClassNotFoundException e) {
            // keep the current look and feel
        } catch (InstantiationException e) {
            // keep the current look and feel
        } catch (IllegalAccessException e) {
            // keep the current look and feel
        }
    }

    public static void setupLookAndFeel() {

        // setup defaults for controls
        UIManager.put("ComboBox.background", CR_CONTROL_BK_COLOR);
        UIManager.put("ComboBox.foreground", CR_FONT_COLOR);
        UIManager.put("ComboBox.selectionBackground", new ColorUIResource(Color.GREEN.darker()));
        UIManager.put("ComboBox.selectionForeground", new ColorUIResource(Color.WHITE));

        UIManager.put("CheckBox.background", CR_BK_COLOR);
        UIManager.put("CheckBox.foreground", CR_FONT_COLOR);

        UIManager.put("ToggleButton.foreground", new ColorUIResource(Color.GREEN.darker()));
        UIManager.put("ToggleButton.select", new Color(0xF4, 0x7C, 0xE4));

        UIManager.put("RadioButton.foreground", CR_FONT_COLOR);
        UIManager.put("RadioButton.background", CR_BK_COLOR);

        UIManager.put("Button.background", CR_CONTROL_BK_COLOR);
        UIManager.put("Button.foreground", CR_FONT_COLOR);
        // With this key gone, Metal's button painting has no gradient to draw, so buttons show the
        // flat background set above.
        UIManager.getDefaults().remove("Button.gradient");

        UIManager.put("Panel.background", CR_BK_COLOR);
        UIManager.put("Panel.foreground", CR_FONT_COLOR);

        // Maps the combo box UI class ID to the delegate class name; UIManager then loads that
        // class and calls its static createUI by reflection for each new combo box.
        UIManager.getDefaults().put(new JComboBox().getUIClassID(), MyMetalComboBoxUI.class.getName());

        UIManager.put("Label.foreground", CR_FONT_COLOR);
        UIManager.put("TitledBorder.titleColor", CR_FONT_COLOR);

        UIManager.put("Spinner.background", CR_CONTROL_BK_COLOR);
        UIManager.put("Spinner.foreground", CR_FONT_COLOR);

        UIManager.put("Slider.background", CR_BK_COLOR);

        UIManager.put("TextArea.foreground", CR_FONT_COLOR);
        UIManager.put("TextArea.background", CR_CONTROL_BK_COLOR);

        UIManager.put("TextField.foreground", CR_FONT_COLOR);
        UIManager.put("TextField.background", CR_CONTROL_BK_COLOR);
        UIManager.put("TextField.caretForeground", CR_FONT_COLOR);

        UIManager.put("TextField.inactiveBackground", CR_CONTROL_BK_COLOR);
        // MainFrame supplies the inactive text color, which is wrapped so that it is treated like
        // the other defaults.
        UIManager.put("TextField.inactiveForeground", new ColorUIResource(MainFrame.INACTIVE_FONT_COLOR));

        UIManager.put("FormattedTextField.foreground", CR_FONT_COLOR);
        UIManager.put("FormattedTextField.background", CR_CONTROL_BK_COLOR);

        UIManager.put("List.foreground", CR_FONT_COLOR);
        UIManager.put("List.background", CR_BK_COLOR);

        UIManager.put("OptionPane.foreground", CR_FONT_COLOR);
        UIManager.put("OptionPane.background", CR_BK_COLOR);
        UIManager.put("OptionPane.messageForeground", CR_FONT_COLOR);

        UIManager.put("ScrollBar.foreground", CR_FONT_COLOR);
        UIManager.put("ScrollBar.background", new ColorUIResource(Color.BLACK));
    }

    public static class MyMetalComboBoxUI extends MetalComboBoxUI {

        /**
         * Called reflectively by UIManager, which is why it looks unused; each combo box gets its
         * own delegate instance.
         */
        @SuppressWarnings({"UnusedDeclaration"})
        public static ComponentUI createUI(JComponent c) {
            return new MyMetalComboBoxUI();
        }

        @Override
        protected JButton createArrowButton() {
            // Only a MetalComboBoxButton accepts a replacement icon; any other button from the
            // superclass is returned unchanged.
            JButton button = super.createArrowButton();
            if (button instanceof MetalComboBoxButton) {
                MetalComboBoxButton combo = (MetalComboBoxButton) button;
                combo.setComboIcon(new MetalComboBoxIcon() {
                    @Override
                    public void paintIcon(Component c, Graphics g, int x, int y) {
                        // Draws a downward triangle of five rows, each row one pixel lower and two
                        // pixels narrower; for an icon width of 10 the rows span 10, 8, 6, 4 and 2
                        // pixels. The translate pair moves the origin to (x, y) and then restores
                        // it, so later painting is not shifted.
                        int iconWidth = getIconWidth();

                        g.translate(x, y);

                        g.setColor(FONT_COLOR);
                        g.drawLine(0, 0, iconWidth - 1, 0);
                        g.drawLine(1, 1, 1 + (iconWidth - 3), 1);
                        g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
                        g.drawLine(3, 3, 3 + (iconWidth - 7), 3);
                        g.drawLine(4, 4, 4 + (iconWidth - 9), 4);
                        g.translate(-x, -y);
                    }

                });
            }
            return button;
        }
    }

    public static boolean isNimbus() {
        return isNimbus;
    }

    public static class MyMetalButtonUI extends MetalButtonUI {

        /**
         * A single delegate is shared by every button, so it must keep no per-button state.
         */
        private static final MyMetalButtonUI ui = new MyMetalButtonUI();

        @SuppressWarnings({"UnusedDeclaration"})
        public static ComponentUI createUI(JComponent c) {
            return ui;
        }

        @Override
        public void installDefaults(AbstractButton b) {
            super.installDefaults(b);

            // With no opacity and no filled content area, the button shows its parent's
            // background, and only the rollover box, text and icon are painted.
            b.setOpaque(false);
            b.setContentAreaFilled(false);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            AbstractButton b = (AbstractButton) c;
            ButtonModel model = b.getModel();

            // A translucent green rounded box is drawn on hover only, under the text and icon.
            if (model.isRollover()) {
                g.setColor(new Color(0, 255, 0, 50));
                // Green at alpha 50 of 255, inset one pixel on every side, with 9-pixel corner
                // arcs.
                g.fillRoundRect(1, 1, b.getWidth() - 2, b.getHeight() - 2, 9, 9);
            }
            super.paint(g, c);

        }

        @Override
        public void update(Graphics g, JComponent c) {
            super.update(g, c);
        }
    }
}
