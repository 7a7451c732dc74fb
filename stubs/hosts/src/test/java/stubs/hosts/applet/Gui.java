package stubs.hosts.applet;

import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.ui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

/** Drives the editor's windows as a user would, for the applet tests. */
class Gui {
    interface Step {
        void run() throws Exception;
    }

    /** A fresh, empty user.home for each test (the editor keeps its settings there), the real one restored after. */
    static class Home extends TemporaryFolder {
        private String realHome;

        @Override
        protected void before() throws Throwable {
            super.before();
            realHome = System.getProperty("user.home");
            System.setProperty("user.home", getRoot().getPath());
        }

        @Override
        protected void after() {
            System.setProperty("user.home", realHome);
            super.after();
        }
    }

    static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result.get();
    }

    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = onEdt(probe);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    static <T extends Window> T showing(final Class<T> type) throws Exception {
        return waitFor(type.getSimpleName(), new Callable<T>() {
            public T call() {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        return type.cast(w);
                    }
                }
                return null;
            }
        });
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())
                    || (((AbstractButton) c).getToolTipText() != null && ((AbstractButton) c).getToolTipText().startsWith(text)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JOptionPane optionPane() throws Exception {
        return waitFor("a message box", new Callable<JOptionPane>() {
            public JOptionPane call() {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class, null) : null;
                    if (pane != null) {
                        return pane;
                    }
                }
                return null;
            }
        });
    }

    /** Presses a button later on the event thread, as a modal dialog may open from it. */
    static void press(final Container root, final String text) throws Exception {
        final AbstractButton button = waitFor("button " + text, new Callable<AbstractButton>() {
            public AbstractButton call() {
                AbstractButton b = find(root, AbstractButton.class, text);
                return b != null && b.isEnabled() ? b : null;
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Closes the editor as the user does, answering Yes when asked to discard, and gives the first
     * URL the applet then showed.
     */
    static String close(final MainFrame editor, final AppletHost host, boolean discard) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
            }
        });
        if (discard) {
            press(optionPane(), "Yes");
        }
        return waitFor("showDocument", new Callable<String>() {
            public String call() {
                return host.shownDocuments.isEmpty() ? null : host.shownDocuments.get(0);
            }
        });
    }

    /** Presses the editor's save button, lets {@code inDialog} fill the upload dialog, then waits for the upload and closes it. */
    static void upload(MainFrame editor, String saveTooltip, Step inDialog) throws Exception {
        press(editor, saveTooltip);
        final DialogWithProgress dialog = showing(DialogWithProgress.class);
        inDialog.run();
        press(dialog, "Close");
        waitFor("upload dialog closed", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }
}
