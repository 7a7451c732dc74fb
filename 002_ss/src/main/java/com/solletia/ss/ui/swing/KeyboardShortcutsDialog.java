/*
 * Dialog that lists keyboard shortcuts from a static registry that maps each description to a
 * KeyStroke. registerShortcut adds entries. The constructor turns each entry into a bold shortcut
 * label and a plain description label, one pair per row, so shortcuts must be registered before
 * the dialog is built. toString formats a keystroke as modifier text, then " + ", then the key,
 * and shows Meta as the command-key symbol on macOS. getKeyboardShortcut applies the same
 * formatting to an Action's accelerator.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nullable;

public class KeyboardShortcutsDialog extends AbstractDialog {

    public KeyboardShortcutsDialog(Window owner, boolean modal) {
        super(owner, modal);
        setTitle("Keyboard Shortcuts");
        // The inherited cancel button is relabelled and is the only button, so it acts as the
        // dialog's OK.
        cancelButton.setText("OK");

        final DefaultFormBuilder fb = new DefaultFormBuilder(
                new FormLayout("r:default:grow, 5dlu, l:default:grow", "")
        );
        fb.setDefaultDialogBorder();

        Font font = new Font("Arial", Font.PLAIN, 12);
        Font boldFont = new Font("Arial", Font.BOLD, 12);
        // LinkedHashMap iteration shows the rows in the order the shortcuts were first registered.
        for (Map.Entry<String, KeyStroke> entry : keyboardShortcuts.entrySet()) {
            JLabel shortcutLabel = new JLabel(toString(entry.getValue()));
            shortcutLabel.setForeground(SsLookAndFeel.FONT_COLOR);
            shortcutLabel.setFont(boldFont);
            fb.append(shortcutLabel);

            JLabel descLabel = new JLabel(entry.getKey());
            descLabel.setForeground(SsLookAndFeel.FONT_COLOR);
            descLabel.setFont(font);
            fb.append(descLabel);

            fb.nextLine();
        }

        JPanel mainPanel = fb.getPanel();
        mainPanel.setOpaque(false);

        cancelButton.setForeground(SsLookAndFeel.FONT_COLOR);

        getContentPane().add(mainPanel);
        getContentPane().setBackground(SsLookAndFeel.BK_COLOR);
    }

    /**
     * Only the relabelled cancel button is offered.
     */
    protected JButton[] getButtons() {
        return new JButton[]{cancelButton};
    }

    /**
     * Keyed by description, so registering a description again replaces its keystroke but keeps
     * its original row position. Different descriptions may share one keystroke.
     */
    private static Map<String, KeyStroke> keyboardShortcuts = new LinkedHashMap<String, KeyStroke>();

    public static void registerShortcut(KeyStroke keyStroke, String description) {
        keyboardShortcuts.put(description, keyStroke);
    }

    /**
     * Returns null when the action has no accelerator set.
     */
    public static @Nullable String getKeyboardShortcut(Action action) {
        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (keyStroke != null) {
            return toString(keyStroke);
        } else {
            return null;
        }
    }

    /**
     * Without modifiers there is no separator, so VK_ESCAPE gives just the key text. A keystroke
     * built from a character, such as '?', has an undefined key code, so the character itself is
     * shown.
     */
    public static String toString(final KeyStroke keyStroke) {
        int modifiers = keyStroke.getModifiers();
        String modifiersString = getModifiersText(modifiers);
        if (!modifiersString.isEmpty()) {
            modifiersString += " + ";
        }
        if (keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED) {
            return modifiersString + String.valueOf(keyStroke.getKeyChar());
        } else {
            return modifiersString + getVKText(keyStroke.getKeyCode());
        }
    }

    private static String getModifiersText(final int modifiers) {
        String modifiersExText = InputEvent.getModifiersExText(modifiers);
        // Only on macOS is the word "Meta" replaced by the command-key symbol.
        if (isMacOsX() && modifiersExText.contains("Meta")) {
            return modifiersExText.replaceAll("Meta", "\u2318");
        }
        return modifiersExText;
    }

    private static boolean isMacOsX() {
        final String os = System.getProperty("os.name");
        // A missing os.name property counts as not macOS.
        return (os != null && os.toLowerCase().contains("mac"));
    }

    private static String getVKText(final int keyCode) {
        return KeyEvent.getKeyText(keyCode);
    }

    /**
     * Demo: sets up the look and feel, registers sample shortcuts that cover modifiers, no
     * modifiers, Meta and a plain character, then shows the dialog.
     */
    public static void main(String[] args) {
        SsLookAndFeel.setupNimbusIfAvailable();
        registerShortcut(KeyStroke.getKeyStroke("control 0"), "fdsdfs");
        registerShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "deselect");
        registerShortcut(KeyStroke.getKeyStroke("control shift Z"), "redo");
        registerShortcut(KeyStroke.getKeyStroke("meta Z"), "zzz");
        registerShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "moveRight");
        registerShortcut(KeyStroke.getKeyStroke('?'), "Open Keyboard Shortcuts List");

        KeyboardShortcutsDialog dialog = new KeyboardShortcutsDialog(null, true);
        SwingAppRunner.show(dialog);

    }
}
