/*
 * Builds a JFontPanel on the event thread and checks that neither of its two lists can lose its
 * selection. It also checks that setting an unknown font keeps the previous name and size.
 */
package com.solletia.ss.ui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The font and size lists keep a selection the user cannot clear; building the panel must not
 * hang on Java 17.
 */
public class JFontPanelTest {
    /**
     * Walks the component tree depth first. A JList is collected without looking inside it; any
     * other container is searched.
     */
    private static void lists(Container root, List<JList<?>> found) {
        for (Component child : root.getComponents()) {
            if (child instanceof JList) {
                found.add((JList<?>) child);
            } else if (child instanceof Container) {
                lists((Container) child, found);
            }
        }
    }

    /**
     * The 20-second timeout turns a hang while the panel is built into a failure.
     */
    @Test(timeout = 20000)
    public void selectionCannotBeCleared() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFontPanel panel = new JFontPanel(new Font("Serif", Font.BOLD, 20));
            Font chosen = panel.getSelectedFont();
            assertEquals(20, chosen.getSize());
            assertEquals(Font.BOLD, chosen.getStyle());

            List<JList<?>> lists = new ArrayList<>();
            lists(panel, lists);
            assertEquals(2, lists.size());
            for (JList<?> list : lists) {
                // Both ways of clearing are tried, and the full range 0 to size - 1 is removed
                // from each list.
                list.clearSelection();
                list.removeSelectionInterval(0, list.getModel().getSize() - 1);
                assertFalse(list.isSelectionEmpty());
            }
            // A font the lists do not hold leaves the previous choice selected.
            panel.setSelectedFont(new Font("No Such Font", Font.PLAIN, 7));
            assertEquals(chosen.getName(), panel.getSelectedFont().getName());
            assertEquals(20, panel.getSelectedFont().getSize());
        });
    }
}
