package com.solletia.ss.ui;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.ui.swing.SsUiInitializer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The editor window built the way PeldeNiaCmdLineLauncher builds it, with user.home in a
 * temporary folder, plus the few helpers the GUI tests use to drive it.
 */
final class Editor {
    static final File HOME;

    static {
        try {
            // Set once in the static initialiser, so every Editor in this JVM shares this home,
            // and it is set before open() first loads a configuration.
            HOME = Files.createTempDirectory("ss-home").toFile();
        } catch (IOException e) {
            // A checked exception cannot leave a static initialiser, so it is wrapped and the
            // class fails to load.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", HOME.getPath());
    }

    /**
     * Like Runnable, but it may throw checked exceptions, which edt() hands back to the calling
     * thread.
     */
    interface EdtTask {
        void run() throws Exception;
    }

    final SsModel model;
    MainFrame frame;

    private Editor(SsModel model) {
        this.model = model;
    }

    /**
     * Must not be called on the event dispatch thread, because edt() waits there. The model is
     * built on the calling thread and the frame on the event dispatch thread.
     */
    static Editor open() throws Exception {
        SsUiInitializer.init();
        AppConfiguration configuration;
        try {
            configuration = new AppConfigurationFileManager().load();
        } catch (FileNotFoundException e) {
            configuration = new AppConfiguration();
        }
        final Editor editor = new Editor(new SsModel(configuration));
        edt(() -> {
            editor.frame = new MainFrame(editor.model, null);
            editor.frame.pack();
            editor.frame.setLocationRelativeTo(null);
            editor.frame.setVisible(true);
        });
        return editor;
    }

    /**
     * Disposes the editor windows and every window the test left showing. A re-snipe builds a
     * capture dialog it never shows, and that one cannot be disposed.
     */
    static void closeAll() throws Exception {
        edt(() -> {
            for (Window window : Window.getWindows()) {
                // The MainFrame is disposed even while hidden, as it is during a capture. Other
                // hidden windows are left alone.
                if (window.isShowing() || window instanceof MainFrame) {
                    window.dispose();
                }
            }
        });
    }

    /**
     * Runs the task on the event dispatch thread and waits for it. Must not be called from that
     * thread. An exception from the task is rethrown here. An Error, such as a failed assertion,
     * is not caught below and comes back from invokeAndWait wrapped in InvocationTargetException.
     */
    static void edt(final EdtTask task) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the root-pane action registered under the given name, as its shortcut does. */
    void action(String name) throws Exception {
        // Throws NullPointerException when no action is registered under the name.
        edt(() -> frame.getRootPane().getActionMap().get(name).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, name)));
    }

    /** The button whose tooltip starts with the given text. */
    AbstractButton button(String tooltip) {
        // First match in depth-first order, or null when there is none.
        return find(frame, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith(tooltip));
    }

    void click(String tooltip) throws Exception {
        AbstractButton button = button(tooltip);
        edt(button::doClick);
    }

    /**
     * Pre-order depth-first search. A container is tested before its children, the root itself is
     * never tested, and the first match wins. Returns null when nothing matches.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton buttonWithText(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits up to 10 s for a showing window of the given kind. */
    static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        // 200 tries × 50 ms gives the 10 s limit. If several windows match, the last one listed
        // wins.
        for (int i = 0; i < 200; i++) {
            final Object[] found = new Object[1];
            edt(() -> {
                for (Window window : Window.getWindows()) {
                    if (type.isInstance(window) && window.isShowing()) {
                        found[0] = window;
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            // Sleeps off the event dispatch thread, so the window can appear in the meantime.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed up");
    }

    /**
     * Answers the next modal dialogs in turn from a helper thread, so the action that opens them
     * can run on the event dispatch thread and block there.
     */
    @SafeVarargs
    static void answer(final Consumer<Dialog>... steps) {
        // Daemon, so a dialog that never comes cannot keep the JVM alive. A failure here ends only
        // this thread and does not fail the test directly.
        Thread thread = new Thread(() -> {
            try {
                Dialog previous = null;
                for (Consumer<Dialog> step : steps) {
                    // The dialog just answered is skipped, because it may still be showing when
                    // the next step looks.
                    final Dialog dialog = waitForModal(previous);
                    // invokeLater, not invokeAndWait: a step can open another modal dialog, and
                    // waiting for it would stop this thread from answering that one.
                    SwingUtilities.invokeLater(() -> step.accept(dialog));
                    previous = dialog;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    static Consumer<Dialog> press(final String buttonText) {
        return d -> buttonWithText(d, buttonText).doClick();
    }

    /** Picks the file in a file chooser and approves it. */
    static Consumer<Dialog> choose(final File file) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    private static Dialog waitForModal(final Dialog previous) throws Exception {
        for (int i = 0; i < 200; i++) {
            final Dialog[] found = new Dialog[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && ((Dialog) window).isModal() && window.isShowing() && window != previous) {
                        found[0] = (Dialog) window;
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no modal dialog showed up");
    }

    /** Sends one mouse event straight to the component, at component coordinates. */
    static void mouse(Component target, int id, int x, int y, int modifiersEx, int button) throws Exception {
        mouse(target, id, x, y, modifiersEx, button, false);
    }

    static void mouse(Component target, int id, int x, int y, int modifiersEx, int button, boolean popupTrigger) throws Exception {
        edt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiersEx, x, y, 1, popupTrigger, button)));
    }

    /** Press at (x1,y1), drag to (x2,y2) and release there with the left button. */
    static void drag(Component target, int x1, int y1, int x2, int y2) throws Exception {
        mouse(target, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // Midpoint of the two ends, e.g. 10 and 110 give 60, so listeners see motion between press
        // and release.
        mouse(target, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
        mouse(target, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
        // No button mask on release, since the button is already up.
        mouse(target, MouseEvent.MOUSE_RELEASED, x2, y2, 0, MouseEvent.BUTTON1);
    }
}
