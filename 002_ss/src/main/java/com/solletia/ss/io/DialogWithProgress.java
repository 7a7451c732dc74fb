/*
 * Shows a dialog with a status label, an optional caller component and a progress bar, and runs a
 * RunnableWithProgress on a new thread once a start button is pressed. Before the start, both
 * buttons launch the task, and the second also asks to quit when it succeeds. start() rebinds them
 * to Cancel and Quit. The worker gives the task a ProgressMonitor that posts status and percent
 * updates to the Swing event thread and reads cancellation from the dialog's inherited resultType.
 * When the task ends, the first button becomes Close, and every button action and Escape record a
 * result type and dispose the dialog.
 */
package com.solletia.ss.io;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.solletia.ss.DetailedException;
import com.solletia.ss.ui.swing.AbstractDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class DialogWithProgress extends AbstractDialog {
    /**
     * Its action is swapped as the dialog moves on: a start action, then Cancel while the task
     * runs, then Close when it finishes.
     */
    protected final JButton button = new JButton("Attach");
    /**
     * Starts the task with quit-at-end set; while the task runs it is disabled, and afterwards it
     * sets the QUIT result.
     */
    protected final JButton quitButton = new JButton();
    private final JLabel statusLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final RunnableWithProgress runnable;

    /**
     * Built once in the constructor; later state changes only replace the actions on its buttons.
     */
    private JPanel buttonPanel;


    /**
     * The owner may be null, as in main. When customComponent is given, it goes in a growing row
     * between the status label and the progress bar.
     */
    public DialogWithProgress(Frame owner, boolean modal, RunnableWithProgress runnable, @Nullable Component customComponent) {
        super(owner, modal);

        this.runnable = runnable;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        buttonPanel = createButtonBar(button, quitButton);
        // setAction replaces the button's text, tooltip and mnemonic, so the label comes from the
        // action and not from the JButton constructor.
        button.setAction(new MyAction("Attach", null, "Attach image", KeyEvent.VK_A, new StartActionListener(false)));
        quitButton.setAction(new MyAction("Attach & Quit PeldeNia", null, "Attach image and then exit PeldeNia immediately", KeyEvent.VK_Q, new StartActionListener(true)));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // Enter presses the first button, whichever action it holds at the time.
        getRootPane().setDefaultButton(button);

        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape sets CANCEL and closes at any stage; because isCancelled reads resultType, a task
        // that is running sees the cancellation too.
        rootPane.registerKeyboardAction(new MyActionListener(ResultType.CANCEL), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);


        // A single column that takes all the width; rows are added as components are appended.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("d:grow", ""));

        builder.setDefaultDialogBorder();
        builder.append(statusLabel);
        // The empty label fills the 10dlu spacer row, so the next component lands on the row after
        // it.
        builder.appendRow("10dlu");
        builder.append("");
        builder.nextLine();

        // fill:d:grow gives the custom component any extra height when the dialog is resized.
        if (customComponent != null) {
            builder.appendRow("fill:d:grow");
            builder.append(customComponent);
            builder.nextLine();
        }

        builder.appendRow("10dlu");
        builder.append("");
        builder.append(progressBar);

        getContentPane().add(builder.getPanel());
        pack();
    }

    /**
     * Glue on both sides centres the buttons, and gridded buttons share one width.
     */
    private JPanel createButtonBar(JButton... buttons) {

        ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();

        buttonBarBuilder.addGlue();
        buttonBarBuilder.addGriddedButtons(buttons);
        buttonBarBuilder.addGlue();

        buttonBarBuilder.setDefaultDialogBorder();

        return buttonBarBuilder.getPanel();
    }

    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    /**
     * Called only on the event thread, from the Runnable that the monitor posts.
     */
    private void setProgress(int percent) {
        progressBar.setValue(percent);
    }

    /**
     * Each call starts a new worker thread. Quit is disabled so it cannot be pressed until the
     * finally block re-enables it.
     */
    public void start(boolean shouldQuitAtTheEnd) {
        button.setAction(new MyAction("Cancel", null, "Cancel this process", KeyEvent.VK_C, new MyActionListener(ResultType.CANCEL)));
        quitButton.setAction(new MyAction("Quit PeldeNia", null, "Attach image and then exit PeldeNia immediately", KeyEvent.VK_Q, new MyActionListener(ResultType.QUIT)));
        quitButton.setEnabled(false);

        new Thread(new MyRunnable(runnable, shouldQuitAtTheEnd)).start();
    }

    /**
     * Wraps a plain ActionListener as an Action that carries text, icon, tooltip and mnemonic; a
     * null tooltip is not set at all.
     */
    private static class MyAction extends AbstractAction {
        private final ActionListener actionListener;

        public MyAction(String text, @Nullable ImageIcon icon, @Nullable String tooltip, Integer mnemonic, ActionListener actionListener) {
            super(text, icon);

            this.actionListener = actionListener;

            if (tooltip != null) putValue(SHORT_DESCRIPTION, tooltip);
            putValue(MNEMONIC_KEY, mnemonic);
        }

        public void actionPerformed(ActionEvent e) {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Demo entry point. The dialog is modal, so setVisible blocks until it is disposed, and then
     * the JVM exits. The task reports 0, 20, ..., 100, which is six updates one second apart.
     */
    public static void main(String[] args) {
        DialogWithProgress dialog = new DialogWithProgress(null, true, new RunnableWithProgress() {
            public void run(ProgressMonitor progressMonitor) {

                for (int i = 0; i <= 100; i += 20) {
                    progressMonitor.setProgress(i);
                    progressMonitor.setStatusText("fdsf" + i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);

        System.exit(0);
    }

    private class MyRunnable implements Runnable {
        private final RunnableWithProgress runnable;
        private final boolean shouldQuitAtTheEnd;

        public MyRunnable(RunnableWithProgress runnable, boolean shouldQuitAtTheEnd) {
            this.runnable = runnable;
            this.shouldQuitAtTheEnd = shouldQuitAtTheEnd;
        }

        public void run() {
            final ProgressMonitor progressMonitor = new ProgressMonitor() {
                public void setStatusText(final String text) {
                    // After cancellation, updates are dropped so they cannot overwrite the text
                    // shown for the abort.
                    if (isCancelled()) {
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            DialogWithProgress.this.setStatusText(text);
                        }
                    });
                }

                public boolean isCancelled() {
                    return DialogWithProgress.this.getResultType() == ResultType.CANCEL;
                }

                // Lets the task cancel itself. The dialog stays open and the finish step then
                // shows "Operation aborted!".
                public void setCancelled() {
                    DialogWithProgress.this.resultType = ResultType.CANCEL;
                }

                public void setProgress(final int percent) {
                    if (isCancelled()) {
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            DialogWithProgress.this.setProgress(percent);
                        }
                    });
                }

                // Reads the bar directly, so it can lag behind percentages that are still queued
                // through invokeLater.
                public int getProgress() {
                    return progressBar.getValue();
                }
            };

            // A one-element array so the anonymous Runnable in finally can read a flag that is set
            // after it is declared.
            final boolean[] operationCompletedSuccessfully = {false};

            try {
                runnable.run(progressMonitor);
                DialogWithProgress.this.statusLabel.setForeground(new Color(0x00, 0x80, 0x00));
                operationCompletedSuccessfully[0] = true;
            } catch (final DetailedException e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // This resolves to the dialog's own setStatusText, not the monitor's, so
                        // the failure text shows even after cancellation.
                        setStatusText("Upload failed!");
                        JOptionPane.showMessageDialog(DialogWithProgress.this.getContentPane(), e.getMessage(), "Error encountered", JOptionPane.ERROR_MESSAGE);
                        DialogWithProgress.this.statusLabel.setForeground(Color.RED);
                    }
                });
            } catch (final Exception e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setStatusText("Upload failed!");
                        JOptionPane.showMessageDialog(DialogWithProgress.this.getContentPane(), e.getMessage(), "Error encountered", JOptionPane.ERROR_MESSAGE);
                        DialogWithProgress.this.statusLabel.setForeground(Color.RED);
                    }
                });
            } finally {
                // Posted on success, failure and cancellation alike, so the buttons always end in
                // their finished state.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        button.setAction(new MyAction("Close", null, null, KeyEvent.VK_C, new DialogWithProgress.MyActionListener(ResultType.OK)));

                        quitButton.setEnabled(true);

                        // Cancellation is checked first, so a task that returns normally after a
                        // cancel is still reported as aborted.
                        if (progressMonitor.isCancelled()) {
                            setStatusText("Operation aborted!");
                            DialogWithProgress.this.statusLabel.setForeground(Color.RED);
                        } else {
                            // Auto-quit happens only for a quit-start whose task returned without
                            // exception; otherwise the dialog stays open with Close.
                            if (shouldQuitAtTheEnd && operationCompletedSuccessfully[0]) {
                                resultType = ResultType.QUIT;
                                DialogWithProgress.this.dispose();
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Only the text changes; start() replaces the whole action afterwards, so this affects just
     * the label shown before the start.
     */
    public void setStartText(String startText) {
        button.setText(startText);
    }

    private class StartActionListener implements ActionListener {
        private final boolean shouldQuitAtTheEnd;

        private StartActionListener(boolean shouldQuitAtTheEnd) {
            this.shouldQuitAtTheEnd = shouldQuitAtTheEnd;
        }

        public void actionPerformed(ActionEvent e) {
            start(shouldQuitAtTheEnd);
        }
    }

    /**
     * Stores the chosen result on the dialog before disposing it. This is the same field that the
     * monitor's isCancelled reads.
     */
    private class MyActionListener implements ActionListener {
        private ResultType resultType;

        private MyActionListener(ResultType resultType) {
            this.resultType = resultType;
        }

        public void actionPerformed(ActionEvent e) {
            DialogWithProgress.this.resultType = resultType;
            DialogWithProgress.this.dispose();
        }
    }
}
