/*
 * Drives the help windows of the editor. The About dialog is opened from its toolbar button, and
 * the keyboard-shortcut list and the library list are opened from there. A second test opens the
 * shortcut list straight from the OpenKeyboardHelp action. Each window is found with
 * Editor.waitForWindow and inspected on the event thread inside Editor.edt, and the helpers label
 * and shortcutOf read texts from it. Windows left open are closed by tearDown.
 */
package com.solletia.ss.ui;

import com.solletia.ss.ui.swing.AboutDialog;
import com.solletia.ss.ui.swing.KeyboardShortcutsDialog;
import com.solletia.ss.ui.swing.ThirdPartyLibsDialog;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: the help button opens About, and from there the keyboard shortcuts and the third-party
 * libraries; "?" opens the shortcut list directly.
 */
public class EditorHelpTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static JLabel label(Container root, String text) {
        // Matches by prefix, so a label whose text only begins with the given words is found, and
        // labels with null text are skipped.
        return Editor.find(root, JLabel.class, l -> l.getText() != null && l.getText().startsWith(text));
    }

    /** The text of the label just before the one with the given text. */
    private static String shortcutOf(Container list, String description) {
        JLabel desc = label(list, description);
        // The shortcut is read from the description's own parent, so the shortcut label must sit
        // directly before the description in the same container.
        Component[] row = desc.getParent().getComponents();
        // Starts at 1 because a description at index 0 has no label before it; that case ends in
        // the AssertionError below.
        for (int i = 1; i < row.length; i++) {
            if (row[i] == desc) {
                return ((JLabel) row[i - 1]).getText();
            }
        }
        throw new AssertionError(description);
    }

    @Test
    public void aboutOpensTheShortcutsAndTheLibraries() throws Exception {
        Editor e = Editor.open();
        // Clicked through invokeLater so the test thread is free to wait for the About window.
        SwingUtilities.invokeLater(e.button("About")::doClick);
        AboutDialog about = Editor.waitForWindow(AboutDialog.class);
        Editor.edt(() -> {
            assertNotNull(label(about, e.model.getSettings().getProductTitle()));
            assertFalse(label(about, "built on").getText().contains("???"));
            Editor.buttonWithText(about, "Keyboard Shortcuts").doClick();
        });
        KeyboardShortcutsDialog shortcuts = Editor.waitForWindow(KeyboardShortcutsDialog.class);
        Editor.edt(() -> {
            assertEquals("Ctrl + S", shortcutOf(shortcuts, "Save Image to File"));
            shortcuts.dispose();
        });

        // Queued with invokeLater like the About button, and the test thread then waits for the
        // library dialog.
        SwingUtilities.invokeLater(Editor.buttonWithText(about, "3rd Party Libraries")::doClick);
        ThirdPartyLibsDialog libs = Editor.waitForWindow(ThirdPartyLibsDialog.class);
        Editor.edt(() -> {
            assertNotNull(label(libs, "JGoodies Forms"));
            Editor.buttonWithText(libs, "OK").doClick();
            // Each OK click is checked at once on the event thread: the library dialog must be
            // hidden before About is closed the same way.
            assertFalse(libs.isShowing());
            Editor.buttonWithText(about, "OK").doClick();
            assertFalse(about.isShowing());
        });
    }

    @Test
    public void questionMarkOpensTheShortcutList() throws Exception {
        Editor e = Editor.open();
        e.action("OpenKeyboardHelp");
        KeyboardShortcutsDialog shortcuts = Editor.waitForWindow(KeyboardShortcutsDialog.class);
        Editor.edt(() -> {
            assertTrue(shortcuts.isShowing());
            assertEquals("?", shortcutOf(shortcuts, "Open Keyboard Shortcuts List"));
        });
    }
}
