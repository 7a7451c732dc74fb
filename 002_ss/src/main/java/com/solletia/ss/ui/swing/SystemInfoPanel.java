/*
 * Shows a small status icon that starts blinking once a problem is logged and that, when clicked,
 * opens a dialog listing each kept problem with its time and stack trace. log keeps up to
 * MAX_NUM_ENTRIES throwables in a list guarded by the panel's monitor and starts the blink timer.
 * clear empties the list and stops the timer, and the dialog's Clear button calls back into it.
 * LogDetailsDialog renders a snapshot of the entries as read-only text and, where mail is
 * supported, offers to send that text.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.ui.FlatButton;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.ui.MiscUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

public class SystemInfoPanel extends JPanel {

    private static final int MAX_NUM_ENTRIES = 100;

    private static class ProblemEntry {
        Throwable throwable;
        Calendar timestamp;

        private ProblemEntry(Throwable throwable, Calendar timestamp) {
            this.throwable = throwable;
            this.timestamp = timestamp;
        }
    }

    /**
     * Ordered oldest first, and changed only while the panel's monitor is held.
     */
    private final LinkedList<ProblemEntry> problems = new LinkedList<ProblemEntry>();

    private final ImageIcon icon = ImageUtil.getImageIcon("/icons/error.png");
    private final JLabel iconLabel = new JLabel();

    /**
     * Each tick toggles the icon, which makes it blink: the first tick comes 100 ms after start,
     * and the constructor's setDelay(1000) spaces later ticks one second apart.
     */
    private Timer timer = new Timer(100, new ActionListener() {
        boolean isShown;

        @Override
        public void actionPerformed(ActionEvent e) {
            isShown = !isShown;
            if (isShown) {
                iconLabel.setIcon(icon);
            } else {
                iconLabel.setIcon(null);
            }
        }
    });

    public SystemInfoPanel(@Nullable final Component parentComponent) {
        setOpaque(false);

        timer.setRepeats(true);
        timer.setDelay(1000);

        // A fixed 20 by 20 size keeps the layout steady while the icon blinks on and off.
        Dimension size = new Dimension(20, 20);
        iconLabel.setPreferredSize(size);
        iconLabel.setMaximumSize(size);
        iconLabel.setMinimumSize(size);
        iconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && e.isShiftDown() && e.isControlDown()) {
                    // throw an exception for testing purpose
                    throw new RuntimeException("Testing unexpected runtime exceptions. My small easter egg");
                }
                // With nothing logged, a click does nothing.
                if (problems.isEmpty()) return;

                // Passes a copy, taken under the lock that log holds, so entries logged while the
                // dialog is open do not change the list being shown.
                final List<ProblemEntry> copy;
                synchronized (SystemInfoPanel.this) {
                    copy = new ArrayList<ProblemEntry>(problems);
                }
                // The dialog has a null owner; its Clear button empties this panel through clear.
                MiscUtil.openModalDialog(new LogDetailsDialog(null, true, copy,
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent ev) {
                                clear();
                            }
                        }), parentComponent);
            }
        });

        add(iconLabel);
    }

    public synchronized void log(Throwable e) {
        // Removes the oldest entries until fewer than MAX_NUM_ENTRIES remain, so the list holds at
        // most 100 after the add; at 100 entries, the oldest is dropped and the new one brings the
        // count back to 100.
        while (problems.size() >= MAX_NUM_ENTRIES) {
            problems.removeFirst();
        }

        problems.add(new ProblemEntry(e, Calendar.getInstance()));
        // The hand cursor signals that the icon can be clicked; clear removes it again.
        iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        timer.start();
    }

    public synchronized void dispose() {
        clear();
    }

    /**
     * Also removes the icon, because stopping the timer may leave it in the shown state.
     */
    public synchronized void clear() {
        problems.clear();
        timer.stop();
        iconLabel.setCursor(null);
        iconLabel.setIcon(null);
    }

    /**
     * Builds 200 entries (two per pass, 100 passes) and hands them straight to the dialog without
     * going through log, so the cap does not apply; with a null clear listener, Clear only empties
     * the text.
     */
    public static void main(String[] args) {
        List<ProblemEntry> testEntries = new LinkedList<ProblemEntry>();
        for (int i = 0; i < 100; i++) {
            testEntries.add(new ProblemEntry(new RuntimeException("my first exception"), Calendar.getInstance()));
            testEntries.add(new ProblemEntry(new OutOfMemoryError("my second error very long very long dwwwfsjlfljdsjfjdsfjsdjlfjsdklfjsdklfsldjfjsdfkwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwlsjdf\njfdslkjfsdlfjlsdjflsd"),
                    Calendar.getInstance()));
        }

        SsUiInitializer.init();

        SwingAppRunner.show(new LogDetailsDialog(null, true, testEntries, null));
    }

    public static class LogDetailsDialog extends AbstractDialog {

        private final JButton clearButton = new JButton("Clear");
        private final JTextArea textArea;
        private final JButton reportProblemButton = new JButton("Report by e-mail");

        /**
         * problemEntries is read only while the text is built, so later changes to the list are
         * not shown; clearButtonListener may be null.
         */
        public LogDetailsDialog(@Nullable Window owner, boolean modal, List<ProblemEntry> problemEntries,
                                @Nullable ActionListener clearButtonListener) {
            super(owner, modal);
            setTitle("Problems spotted");

            cancelButton.setText("Close");

            // The growing first column holds the scroll pane and the preferred-size third column
            // holds the buttons, with a 4dlu gap between them, in a single row that grows
            // vertically.
            DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                    "fill:default:grow, 4dlu, p",
                    "fill:default:grow"));
            builder.setDefaultDialogBorder();

            final StringBuilder stringBuilder = new StringBuilder();
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);
            // Each entry becomes a header line with its timestamp, followed by the full stack
            // trace and a blank line.
            for (ProblemEntry problemEntry : problemEntries) {
                StringWriter stringWriter = new StringWriter();
                stringBuilder.append("Problem registered on ")
                        .append(dateFormat.format(problemEntry.timestamp.getTime()))
                        .append(":\n");
                problemEntry.throwable.printStackTrace(new PrintWriter(stringWriter));
                stringBuilder.append(stringWriter.toString());
                stringBuilder.append("\n");
            }

            textArea = new JTextArea();
            textArea.setTabSize(4);
            textArea.setRows(30);
            textArea.setColumns(60);
            textArea.setEditable(false);
            textArea.setText(stringBuilder.toString());

            Box buttonBox = Box.createVerticalBox();

            buttonBox.add(clearButton);
            // The very large maximum size lets the Clear button stretch to the width of the
            // vertical box.
            clearButton.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

            // The mail button is added only when the platform supports opening a mail composer.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                buttonBox.add(reportProblemButton);

                reportProblemButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            String log = textArea.getText();
                            // Only the first 2000 characters go into the message body, followed by
                            // a note that the log was cut.
                            if (log.length() > 2000) {
                                log = log.substring(0, 2000) +
                                        "\n...\nThe log has been cut. Please consider manually pasting the whole log here.";
                            }
                            // The three-argument URI constructor quotes characters that are not
                            // legal in a URI, so spaces and newlines in the body are
                            // percent-encoded.
                            URI mailURI = new URI("mailto", "support@helpdesk.example?subject=PeldeNia Problem Report&body=" + log, null);
                            Desktop.getDesktop().mail(mailURI);
                        } catch (Exception e1) {
                            JOptionPane.showMessageDialog(LogDetailsDialog.this, "Cannot send e-mail:\n" + e1.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }

            buttonBox.add(Box.createVerticalGlue());

            JScrollPane scrollPane = new JScrollPane(textArea);
            builder.append(scrollPane);

            // Column 3, row 1, aligned left and top, so the buttons keep their size and sit at the
            // upper end of the column.
            CellConstraints cc = new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.TOP);
            builder.add(buttonBox, cc);

            clearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Empties the shown text first, then lets the owner clear its own store
                    // through the listener, if one was given.
                    textArea.setText(null);
                    if (clearButtonListener != null) {
                        clearButtonListener.actionPerformed(e);
                    }
                }
            });

            getContentPane().add(builder.getPanel());
        }

        @Override
        protected JButton[] getButtons() {
            return new FlatButton[]{cancelButton};
        }
    }
}
