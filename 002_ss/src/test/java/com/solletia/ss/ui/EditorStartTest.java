/*
 * Checks how the editor window starts and closes. A fresh window shows the welcome canvas. A
 * WINDOW_CLOSING event disposes it and writes the settings, and a new AppConfigurationFileManager
 * reads them back. With an unsaved screenshot, closing first asks a question: No keeps the window
 * and Yes closes it.
 */
package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.ui.swing.prop.WelcomeCanvas;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the window starts on the welcome screen; closing it writes the settings to ~/.PeldeNia
 * and asks first when the image is unsaved.
 */
public class EditorStartTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    @Test
    public void startsOnWelcomeScreenAndWritesSettingsOnClose() throws Exception {
        Editor e = Editor.open();
        Editor.edt(() -> {
            assertTrue(e.frame.isShowing());
            assertNotNull(Editor.find(e.frame.getContentPane(), WelcomeCanvas.class, WelcomeCanvas::isShowing));
            e.model.getSettings().setLastUsedDir("/some/dir");
            // Dispatched on the event thread, so the closing handling has finished by the time
            // isDisplayable is checked.
            e.frame.dispatchEvent(new WindowEvent(e.frame, WindowEvent.WINDOW_CLOSING));
            assertFalse(e.frame.isDisplayable());
        });
        // A new manager loads from the file, so the directory can only come from what closing
        // wrote.
        assertEquals("/some/dir", new AppConfigurationFileManager().load().getLastUsedDir());
    }

    @Test
    public void closingAnUnsavedImageAsksFirst() throws Exception {
        Editor e = Editor.open();
        Editor.edt(() -> e.frame.setScreenshot(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)));
        assertTrue(e.frame.getTitle().endsWith("(unsaved)"));

        // The answer is queued before the close event raises the question.
        Editor.answer(Editor.press("No"));
        Editor.edt(() -> e.frame.dispatchEvent(new WindowEvent(e.frame, WindowEvent.WINDOW_CLOSING)));
        assertTrue(e.frame.isDisplayable());

        Editor.answer(Editor.press("Yes"));
        Editor.edt(() -> e.frame.dispatchEvent(new WindowEvent(e.frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(e.frame.isDisplayable());
    }
}
