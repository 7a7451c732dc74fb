/*
 * Packs and shows a dialog, then exits the JVM once setVisible returns, which for a modal dialog
 * means after it closes.
 */
package com.solletia.ss.ui.swing;

import javax.swing.JDialog;

public class SwingAppRunner {

    private SwingAppRunner() {
    }

    public static void show(JDialog dialog) {
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }
}
