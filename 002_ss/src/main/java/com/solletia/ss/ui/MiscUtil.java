/*
 * Static Swing helpers that open a URI in the desktop browser and show any failure as an error
 * dialog, ask a yes/no question whose default button is No, and show dialogs packed and centred on
 * a component. openModalDialog disposes the dialog once setVisible returns, which for a modal
 * dialog is after it closes; openNonModalDialog returns at once and relies on DISPOSE_ON_CLOSE.
 */
package com.solletia.ss.ui;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.Nullable;

public class MiscUtil {
    private MiscUtil() { }

    /**
     * Opens the given uri in default web browser (shows an error - if some occurs).
     *
     * @param parentComponent
     * @param uri             - uri!! to open
     */
    public static void openUrl(@Nullable Component parentComponent, String uri) {
        try {
            Desktop.getDesktop().browse(new URI(uri));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parentComponent, e.getMessage(), "Cannot open online help in web browser", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @param component
     * @param message
     * @param title
     * @return <code>true</code> if user chose 'Yes', <code>false</code> otherwise.
     * @see javax.swing.JOptionPane#showConfirmDialog(java.awt.Component, Object, String, int)
     */
    public static boolean askUserYesNoWithNoOptionDefault(Component component, String message, String title) {
        // Button labels come from the look and feel's OptionPane texts, with English fallbacks
        // when they are missing; passing the labels explicitly is what lets No be the initial
        // choice.
        String yes = UIManager.getString("OptionPane.yesButtonText");
        if (yes == null) {
            yes = "Yes";
        }
        String no = UIManager.getString("OptionPane.noButtonText");
        if (no == null) {
            no = "No";
        }

        // Closing the dialog without choosing returns CLOSED_OPTION, which counts as No.
        return JOptionPane.showOptionDialog(component, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{yes, no}, no) == JOptionPane.YES_OPTION;
    }

        public static void openModalDialog(JDialog dialog, Component showRelativeTo) {
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.pack();
            dialog.setLocationRelativeTo(showRelativeTo);
            dialog.setVisible(true);
            // Runs once setVisible returns, so a modal dialog is disposed only after the user
            // closes it.
            dialog.dispose();
        }

        public static void openNonModalDialog(JDialog dialog, Component showRelativeTo) {
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.pack();
            dialog.setLocationRelativeTo(showRelativeTo);
            dialog.setVisible(true);
        }

    }
