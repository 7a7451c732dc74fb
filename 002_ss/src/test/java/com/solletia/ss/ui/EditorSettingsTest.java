/*
 * Checks the Settings dialog end to end. One test sets the margin, a user colour and a bold
 * monospaced default font, presses OK, and then starts a second editor to read them back. The
 * other test enters a margin that is not a number. keepSettings copies the settings file from the
 * home directory before each test, and tearDown writes it back or deletes it, so the file on the
 * machine ends as it began. Modal dialogs are opened through open, which clicks on a queued event
 * and polls for the window.
 */
package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.ui.swing.AppConfigurationDialog;
import com.solletia.ss.ui.swing.JFontPanel;
import com.solletia.ss.ui.swing.SmallColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: the Settings dialog (background colour, canvas margin, default font) is saved to
 * ~/.PeldeNia on OK and read back when the editor starts again.
 */
public class EditorSettingsTest {
    /**
     * Red 255, green 0, blue 51; any colour that differs from the default would do.
     */
    private static final Color PINK = new Color(255, 0, 51);

    private final File file = new File(Editor.HOME, ".PeldeNia");
    /**
     * Null means there was no settings file before the test, so tearDown deletes the one the test
     * wrote.
     */
    private byte[] saved;

    /** Other tests start from the settings found before this one. */
    @Before
    public void keepSettings() throws Exception {
        saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
        if (saved == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), saved);
        }
    }

    private static AppConfigurationDialog openSettings(Editor e) throws Exception {
        AbstractButton settings = e.button("Open Settings Dialog");
        SwingUtilities.invokeLater(settings::doClick);
        return Editor.waitForWindow(AppConfigurationDialog.class);
    }

    private static JTextField field(Container dialog, String label) {
        // The label must match exactly. Its labelFor component is taken to be the text field.
        return (JTextField) Editor.find(dialog, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
    }

    /** Clicks a button that opens a modal dialog and waits for the window holding the given part. */
    private static Window open(AbstractButton button, Class<? extends Component> part) throws Exception {
        // The click is queued with invokeLater because a modal dialog would block the caller until
        // it closed, and the test thread has to keep polling.
        SwingUtilities.invokeLater(button::doClick);
        // Polls 200 times at 50 ms, about 10 seconds, for any showing window that holds a
        // component of the given class.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && Editor.find(window, part, c -> true) != null) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + part.getSimpleName());
    }

    @Test
    public void settingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        Editor e = Editor.open();
        AppConfigurationDialog d = openSettings(e);
        Editor.edt(() -> {
            field(d, "Canvas Margin").setText("33");
            Editor.buttonWithText(d, "User-defined Color").doClick();
        });

        // The colour button is clicked only after "User-defined Color" is chosen, and its chooser
        // window is found by the JColorChooser inside it.
        Window colors = open(Editor.find(d, SmallColorButton.class, b -> true), JColorChooser.class);
        Editor.edt(() -> {
            Editor.find(colors, JColorChooser.class, c -> true).setColor(PINK);
            Editor.buttonWithText(colors, "OK").doClick();
        });

        String fontName = e.model.getSettings().getDefaultFont().getName();
        // The font button is found by its text, which shows the current default font name.
        AbstractButton fontButton = Editor.buttonWithText(d, fontName);
        Editor.edt(() -> {
            // the pointer passing over the font button leaves its text colour as it was
            Color text = fontButton.getForeground();
            fontButton.dispatchEvent(new MouseEvent(fontButton, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
            fontButton.dispatchEvent(new MouseEvent(fontButton, MouseEvent.MOUSE_EXITED, 0, 0, 50, 50, 0, false));
            assertEquals(text, fontButton.getForeground());
        });
        Window fonts = open(fontButton, JFontPanel.class);
        Editor.edt(() -> {
            // The list is picked by a String first entry, and Monospaced is selected there by
            // value.
            Editor.find(fonts, JList.class, l -> l.getModel().getElementAt(0) instanceof String).setSelectedValue("Monospaced", true);
            Editor.buttonWithText(fonts, "Bold").doClick();
            Editor.buttonWithText(fonts, "OK").doClick();
        });

        Editor.edt(() -> Editor.buttonWithText(d, "OK").doClick());
        // The background colour reaches the model as soon as OK is pressed, before any restart.
        Editor.edt(() -> assertEquals(PINK, e.model.getBackgroundColor()));

        // A new editor reads the file written on OK, so each value below comes from the saved
        // settings.
        Editor next = Editor.open();
        AppConfiguration read = next.model.getSettings();
        assertEquals(33, read.getCanvasMargin());
        assertEquals(PINK, read.getDesktopColor());
        assertEquals("Monospaced", read.getDefaultFont().getName());
        assertTrue(read.getDefaultFont().isBold());
        assertEquals(PINK, next.model.getBackgroundColor());
    }

    @Test
    public void aMarginThatIsNoNumberKeepsTheDialogOpen() throws Exception {
        Editor e = Editor.open();
        AppConfigurationDialog d = openSettings(e);
        Editor.edt(() -> field(d, "Canvas Margin").setText("wide"));
        // OK with "wide" as the margin raises a JOptionPane message, found by open like any other
        // modal window.
        Window message = open(Editor.buttonWithText(d, "OK"), JOptionPane.class);
        Editor.edt(() -> Editor.buttonWithText(message, "OK").doClick());
        // Once the message is dismissed, the settings dialog must still be showing, and Cancel
        // then closes it.
        Editor.edt(() -> assertTrue(d.isShowing()));
        Editor.edt(() -> Editor.buttonWithText(d, "Cancel").doClick());
    }
}
