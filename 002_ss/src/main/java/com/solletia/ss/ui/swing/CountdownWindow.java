/*
 * Shows a small undecorated, always-on-top frame near the bottom-right corner of the screen that
 * counts down once per second and disposes itself at zero. A Swing Timer on the event thread
 * drives the count and turns the number red at 3 or below. The constructor shows the window and
 * starts the timer itself, so creating the object is enough. Hide only hides the window while the
 * count keeps running, Cancel runs only the caller's listener, and any close stops the timer
 * through windowClosed.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.ui.FlatButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

public class CountdownWindow extends JFrame {
    private final Timer timer;

    private JLabel label = new JLabel();

    /**
     * Decremented before it is shown; from 10 the label reads 9 after one second and reaches 0,
     * which disposes the window, after ten seconds.
     */
    private int counter;

    public CountdownWindow(int initialCount, @Nullable ActionListener cancelListener) throws HeadlessException {
        super("Countdown");

        this.counter = initialCount;
        this.getContentPane().setLayout(new BorderLayout());
        label.setText(String.valueOf(counter));
        label.setFont(label.getFont().deriveFont(Font.BOLD, 30));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setOpaque(false);
        label.setForeground(SsLookAndFeel.FONT_COLOR);
        label.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 2));
        setUndecorated(true);
        getRootPane().setWindowDecorationStyle(JRootPane.INFORMATION_DIALOG);
        this.getContentPane().add(label);

        final JButton cancelButton = new FlatButton("Cancel");
        cancelButton.setFont(cancelButton.getFont().deriveFont(8.0f));
        cancelButton.setForeground(SsLookAndFeel.FONT_COLOR);

        final JButton hideButton = new FlatButton("Hide");
        hideButton.setForeground(SsLookAndFeel.FONT_COLOR);
        hideButton.setFont(hideButton.getFont().deriveFont(8.0f));

        hideButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.setOpaque(false);
        buttonPanel.add(hideButton);
        buttonPanel.add(cancelButton);

        // Without a listener, Cancel does nothing at all; the window does not close itself on
        // Cancel.
        if (cancelListener != null) {
            cancelButton.addActionListener(cancelListener);
        }

        buttonPanel.setOpaque(false);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().setBackground(SsLookAndFeel.BK_COLOR);

        this.pack();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Placed 5 pixels in from the right and bottom edges of the default screen; this must
        // follow pack(), otherwise getWidth and getHeight would still be zero.
        this.setLocation(screenSize.width - this.getWidth() - 5, screenSize.height - this.getHeight() - 5);
        this.setAlwaysOnTop(true);

        // Repeats every 1000 ms on the event thread; a start value of 0 or less drops to -1 or
        // below on the first tick and disposes at once.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                counter--;
                // The red switch happens on a tick, so a count that starts at 3 or below is first
                // drawn in FONT_COLOR.
                if (counter <= 3) {
                    label.setForeground(Color.RED);
                }
                label.setText(String.valueOf(counter));
                if (counter <= 0) {
                    timer.stop();
                    dispose();
                }
            }
        });

        timer.start();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);

        // Catches every disposal, whether from the timer or from a close, so the timer cannot keep
        // firing on a disposed window.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
    }

    /**
     * Runs a ten-second demo on the event thread, with no cancel action.
     */
    public static void main(String[] args) {
        SsLookAndFeel.setupNimbusIfAvailable();

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new CountdownWindow(10, null);
            }
        });
    }
}
