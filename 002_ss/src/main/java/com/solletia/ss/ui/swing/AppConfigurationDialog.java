/*
 * Builds a modal settings form that is pre-filled from an AppConfiguration, and writes the edited
 * values back into that same object only when the inherited OK button is pressed. The constructor
 * lays out the rows with a JGoodies DefaultFormBuilder under three separators, "Grabbing",
 * "Annotations" and "Miscellaneous". The controls hold the pending values until then: the font
 * lives on the font button, and the custom background color lives in the color button's
 * background. The OK listener parses both margin fields, copies every control into the
 * configuration, sets the inherited resultType to OK and hides the dialog, so the caller can check
 * the result once setVisible returns.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.FlatButton;
import com.solletia.ss.ui.MainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class AppConfigurationDialog extends AbstractDialog {

    /**
     * Holds the margin as free text; it is checked as an integer only when OK is pressed.
     */
    private JTextField defCropMarginField = new JTextField();
    private final JSlider defThicknessSlider;
    private final JSlider defOpacitySlider;
    private final JTextField canvasMarginField = new JTextField();
    /**
     * The chosen default font is stored as this button's own font, and OK reads it back from here,
     * so the saved font always has size FONT_SIZE, not the size picked in the chooser.
     */
    private final FlatButton defaultFontButton = new FlatButton();
    private final JRadioButton gmStandardTogButton;
    private final JRadioButton gmSnipeTogButton;
    private final JCheckBox blurCaptureCheckBox;
    private final JCheckBox grayscaleCaptureCheckBox;

    /**
     * Point size applied to the font button's preview font, and therefore also to the font that
     * gets saved.
     */
    private static final float FONT_SIZE = 16.0f;
    /**
     * Each label string is shared by its form row and its parse error message, so both always show
     * the same wording.
     */
    private static final String CANVAS_MARGIN_LABEL = "Canvas Margin";
    private static final String CROP_MARGIN_LABEL = "Default Crop Margin";

    /**
     * The three capture screen mode radios share one ButtonGroup; if the stored mode matches none
     * of them, none starts selected and getCaptureScreenMode falls back to STANDARD.
     */
    private final JRadioButton multiMonitorModeTogButton;

    private final JRadioButton standardMonitorModeTogButton;

    private final JRadioButton exclusiveFullscreenModeTogButton;

    public AppConfigurationDialog(Frame owner, @NotNull final AppConfiguration configuration) {
        super(owner, true);

        setTitle("Settings");

        // The range is 1 to 30; a stored thickness outside that
        // range makes the constructor throw IllegalArgumentException.
        defThicknessSlider = new JSlider(SwingConstants.HORIZONTAL, AppConfiguration.MIN_THICKNESS, AppConfiguration.MAX_THICKNESS, configuration.getDefaultThickness());
        // Tick labels are colored with a fresh JLabel's default foreground, so they match ordinary
        // label text under the current look and feel.
        defThicknessSlider.setLabelTable(MainFrame.createSizeSliderDictionary(new JLabel().getForeground()));
        // A tiny minimum size lets the growing form column squeeze the slider below its preferred
        // width instead of clipping the row.
        defThicknessSlider.setMinimumSize(new Dimension(10, 10));
        defThicknessSlider.setPaintLabels(true);

        // JSlider throws IllegalArgumentException here too if the stored opacity lies outside
        // MIN_ALPHA..MAX_ALPHA.
        defOpacitySlider = new JSlider(SwingConstants.HORIZONTAL, SsShape.MIN_ALPHA, SsShape.MAX_ALPHA, configuration.getDefaultOpacity());
        defOpacitySlider.setLabelTable(MainFrame.createAlphaSliderDictionary(new JLabel().getForeground()));
        defOpacitySlider.setMinimumSize(new Dimension(10, 10));
        defOpacitySlider.setPaintLabels(true);

        // Columns are a right-aligned label at preferred width, a 4dlu gap, and a component that
        // fills and grows; there is no row spec because DefaultFormBuilder adds rows as append is
        // called.
        final FormLayout layout = new FormLayout("right:p, 4dlu, fill:d:grow", "");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.appendSeparator("Grabbing");

        final ButtonGroup grabbingModeButtonGroup = new ButtonGroup();
        // Only a stored STANDARD or SNIPE mode preselects a button; any other value leaves both
        // unselected, and OK then saves STANDARD.
        gmStandardTogButton = new JRadioButton("Standard",
                configuration.getScreenshotMode() == AppConfiguration.ScreenshotMode.STANDARD);
        gmSnipeTogButton = new JRadioButton("Snipe",
                configuration.getScreenshotMode() == AppConfiguration.ScreenshotMode.SNIPE);

        grabbingModeButtonGroup.add(gmStandardTogButton);
        grabbingModeButtonGroup.add(gmSnipeTogButton);

        JPanel snipePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        snipePanel.add(gmStandardTogButton);
        snipePanel.add(gmSnipeTogButton);

        // The two radios sit in one flow panel so that they take a single form cell next to one
        // label.
        builder.append("Grabbing mode", snipePanel);

        builder.append(CROP_MARGIN_LABEL, defCropMarginField);
        // The stored int is shown in decimal, e.g. 10 becomes "10".
        defCropMarginField.setText(String.valueOf(configuration.getDefaultCropMargin()));
        builder.nextLine();
        builder.append("Default Shape Size", defThicknessSlider);
        builder.nextLine();
        builder.append("Default Opacity", defOpacitySlider);
        builder.nextLine();
        
        canvasMarginField.setText(String.valueOf(configuration.getCanvasMargin()));
        builder.append(CANVAS_MARGIN_LABEL, canvasMarginField);

        builder.nextLine();

        JPanel captureFxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        blurCaptureCheckBox = new JCheckBox("Blur", configuration.isUseBlurredCapture());
        blurCaptureCheckBox.setToolTipText("If selected, then screenshot will be blurred while letting user to select capture region.\nConsider switching it off on slower systems.");
        grayscaleCaptureCheckBox = new JCheckBox("Grayscale", configuration.isUseGrayscaleCapture());
        grayscaleCaptureCheckBox.setToolTipText("If selected, then screenshot will be converted to grayscale while letting user to select capture region.");

        captureFxPanel.add(blurCaptureCheckBox);
        captureFxPanel.add(grayscaleCaptureCheckBox);

        builder.append("Capture FX", captureFxPanel);

        builder.appendSeparator("Annotations");
        // Must run before the button is appended so that its preferred size reflects the name
        // rendered in the preview font.
        updateFontButton(configuration.getDefaultFont());
        builder.append("Default Font", defaultFontButton);

        defaultFontButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts from the button's current font, already resized to FONT_SIZE,
                // and it is modal, so setVisible(true) blocks until it is hidden.
                final FontChooserDialog fontChooser = new FontChooserDialog(owner, defaultFontButton.getFont());
                fontChooser.setLocationRelativeTo(owner);
                fontChooser.setVisible(true);
                // Cancel, or closing the chooser window (which leaves its result null), keeps the
                // previous font.
                if (fontChooser.getResultType() == FontChooserDialog.ResultType.OK) {
                    updateFontButton(fontChooser.getSelectedFont());
                }
            }
        });

        // A null color means the system desktop color, TRANSPARENT_COLOR means transparent, and
        // any other value is a user color; these three cases select exactly one of the radios
        // below.
        final Color desktopColor = configuration.getDesktopColor();

        final ButtonGroup backgroundColorButtonGroup = new ButtonGroup();

        final JRadioButton systemDesktopColorRadio    = new JRadioButton("Use System Desktop Color", desktopColor == null);
        final JRadioButton transparentDesktopColorRadio = new JRadioButton("Transparent", desktopColor != null && desktopColor.equals(AppConfiguration.TRANSPARENT_COLOR));
        // For example, a stored red selects "User-defined Color" and enables the color button,
        // while null selects the system option and disables it.
        final boolean isUserDefinedColor   = desktopColor != null && !desktopColor.equals(AppConfiguration.TRANSPARENT_COLOR);
        final JRadioButton userDefinedDesktopColorRadio    = new JRadioButton("User-defined Color", isUserDefinedColor);

        final JRadioButton[] backgroundcolorRadioButtons = {
             systemDesktopColorRadio,
             transparentDesktopColorRadio,
             userDefinedDesktopColorRadio
        };

        final JPanel desktopColorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for(final JRadioButton radioButton :  backgroundcolorRadioButtons) {
            backgroundColorButtonGroup.add(radioButton);
            desktopColorPanel.add(radioButton);
        }

        builder.append("Background Color", desktopColorPanel);

        // The button's background is the pending user-defined color that OK reads back.
        final SmallColorButton backgroundColorButton = new SmallColorButton(false);
        backgroundColorButton.setPreferredSize(new Dimension(32, 32));

        // Disabling the button on the other two options leaves its background alone, so a color
        // picked earlier is still there when the user switches back to "User-defined Color".
        systemDesktopColorRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (systemDesktopColorRadio.isSelected()) {
                    backgroundColorButton.setEnabled(false);
                }
            }
        });
        
        transparentDesktopColorRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (transparentDesktopColorRadio.isSelected()) {
                    backgroundColorButton.setEnabled(false);
                }
            }
        });
        
        userDefinedDesktopColorRadio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (userDefinedDesktopColorRadio.isSelected()) {
                    backgroundColorButton.setEnabled(true);
                }
            }
        });
        
        builder.append("User-defined Color", backgroundColorButton);

        // The initial enabled state has to be set here because the radio listeners fire only on
        // user clicks, not for the constructor's preselection.
        backgroundColorButton.setEnabled(isUserDefinedColor);

        // sets backgroundColorButton UI color. Can be disparate widget.background UI property.
        if (isUserDefinedColor) { // set user-defined color
            backgroundColorButton.setBackground(desktopColor);
        } else { // reset desktop color
            // With no user color stored, the button starts at AppConfiguration.DESKTOP_COLOR as a
            // starting point for editing.
            backgroundColorButton.setBackground(AppConfiguration.DESKTOP_COLOR);
        }

        // Preselected with the configured arrow type, and read back by the OK listener.
        final SsArrowTypeSelectionComponent arrowTypeSelectionComponent = new SsArrowTypeSelectionComponent(configuration.getArrowType());
        builder.append("Default Arrow Type", arrowTypeSelectionComponent);

        final SsAnonymiserFilterTypeSelectionComponent anonymiserFilterTypeSelectionComponent = new SsAnonymiserFilterTypeSelectionComponent(configuration.getAnonymiserFilterType());
        builder.append("Default Anonymiser Filter Type", anonymiserFilterTypeSelectionComponent);

        builder.appendSeparator("Miscellaneous");
        final ButtonGroup screenModeGroup = new ButtonGroup();

        exclusiveFullscreenModeTogButton = new JRadioButton("Fullscreen Mode (single monitor)", configuration.getCaptureScreenMode() == AppConfiguration.CaptureScreenMode.FULL_EXCLUSIVE);
        exclusiveFullscreenModeTogButton.setToolTipText("<html>If not selected, the program will not attempt to use exclusive fullscreen mode while letting you grab a region.<br>Exclusive fullscreen mode is known to cause problems on some Linux configurations (due to Java bugs).");
        multiMonitorModeTogButton = new JRadioButton("Multi-monitor (experimental)", configuration.getCaptureScreenMode() == AppConfiguration.CaptureScreenMode.MULTI_MONITOR);
        standardMonitorModeTogButton = new JRadioButton("Standard (single monitor)", configuration.getCaptureScreenMode() == AppConfiguration.CaptureScreenMode.STANDARD);

        screenModeGroup.add(exclusiveFullscreenModeTogButton);
        screenModeGroup.add(multiMonitorModeTogButton);
        screenModeGroup.add(standardMonitorModeTogButton);

        // A vertical Box stacks the three long radio labels, which would be too wide side by side
        // in one row.
        final Box screenModePanel = new Box(BoxLayout.Y_AXIS);

        screenModePanel.add(exclusiveFullscreenModeTogButton);
        screenModePanel.add(multiMonitorModeTogButton);
        screenModePanel.add(standardMonitorModeTogButton);

        builder.append("Capturing Screen Mode", screenModePanel);


        JPanel panel = builder.getPanel();
        getContentPane().add(panel);

        // Both margin fields are parsed before anything is stored; on a parse failure the dialog
        // stays open and no setting is written.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final int cropMargin;
                try {
                    // Integer.parseInt accepts "-5" but rejects "", " 5" and "5.0", so a stray
                    // space or decimal point shows the error and stops the save.
                    cropMargin = Integer.parseInt(defCropMarginField.getText());
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(AppConfigurationDialog.this, CROP_MARGIN_LABEL + " must be an integer!");
                    return;
                }

                final int canvasMargin;
                try {
                    canvasMargin = Integer.parseInt(canvasMarginField.getText());
                } catch (NumberFormatException e1) {
                    JOptionPane.showMessageDialog(AppConfigurationDialog.this, CANVAS_MARGIN_LABEL + " must be an integer!");
                    return;
                }
                configuration.setDefaultCropMargin(cropMargin);
                configuration.setDefaultThickness(defThicknessSlider.getValue());
                configuration.setDefaultOpacity(defOpacitySlider.getValue());
                configuration.setCanvasMargin(canvasMargin);
                configuration.setDefaultFont(defaultFontButton.getFont());

                // Maps the radio choice back to the three stored forms: the button's background,
                // the TRANSPARENT_COLOR marker, or null for the system color.
                Color desktopColor;
                if (userDefinedDesktopColorRadio.isSelected()) {
                    desktopColor = backgroundColorButton.getBackground();
                } else if (transparentDesktopColorRadio.isSelected()) {
                    desktopColor = AppConfiguration.TRANSPARENT_COLOR;
                } else {
                    desktopColor = null;
                }

                configuration.setDesktopColor(desktopColor);
                configuration.setArrowType(arrowTypeSelectionComponent.getArrowType());
                configuration.setScreenshotMode(getScreenshotMode());
                configuration.setUseBlurredCapture(blurCaptureCheckBox.isSelected());
                configuration.setUseGrayscaleCapture(grayscaleCaptureCheckBox.isSelected());
                configuration.setAnonymiserFilterType(anonymiserFilterTypeSelectionComponent.getSelectedFilterType());
                configuration.setCaptureScreenMode(getCaptureScreenMode());

                // resultType becomes OK only after all the settings above have been written.
                resultType = ResultType.OK;
                setVisible(false);
            }
        });

        // Sized after every row is in place, so the dialog fits the full form.
        pack();
    }

    /**
     * Shows the font's name drawn in that same font, resized to FONT_SIZE so the button height
     * does not depend on the chosen size.
     */
    private void updateFontButton(@NotNull Font font) {
        defaultFontButton.setFont(font.deriveFont(FONT_SIZE));
        defaultFontButton.setText(font.getName());
    }

    /**
     * Returns SNIPE only when its radio is selected; otherwise, including when neither is
     * selected, it returns STANDARD.
     */
    private AppConfiguration.ScreenshotMode getScreenshotMode() {
        if (gmSnipeTogButton.isSelected()) {
            return AppConfiguration.ScreenshotMode.SNIPE;
        }
        return AppConfiguration.ScreenshotMode.STANDARD;
    }

    /**
     * Checked in fixed order; with none selected, the result is STANDARD.
     */
    private AppConfiguration.CaptureScreenMode getCaptureScreenMode() {
        if (exclusiveFullscreenModeTogButton.isSelected()) {
            return AppConfiguration.CaptureScreenMode.FULL_EXCLUSIVE;
        } else if (multiMonitorModeTogButton.isSelected()) {
            return AppConfiguration.CaptureScreenMode.MULTI_MONITOR;
        } else {
            return AppConfiguration.CaptureScreenMode.STANDARD;
        }
    }

    /**
     * Opens the form on a fresh default AppConfiguration with no owner, to try the layout on its
     * own.
     */
    public static void main(String[] args) {
        AppConfiguration cfg = new AppConfiguration();
        AppConfigurationDialog dialog = new AppConfigurationDialog(null, cfg);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
}
