package stubs.hosts.applet;

import com.solletia.ss.io.DialogWithProgress;
import com.solletia.ss.ui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the editor's windows as a user would, for the applet tests. */
class Gui {
    interface Step {
        void run() throws Exception;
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
