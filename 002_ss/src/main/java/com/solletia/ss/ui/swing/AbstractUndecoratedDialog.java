/*
 * A dialog without a title bar whose OK button records an OK result and disposes the window.
 * Because the window-close request is ignored, the dialog closes only through the buttons or
 * Escape.
 */
package com.solletia.ss.ui.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.WindowConstants;

public class AbstractUndecoratedDialog extends AbstractDialog {
    public AbstractUndecoratedDialog(Window owner, boolean modal) {
		 super(owner, modal);

		 setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		 setUndecorated(true);

		 // Unlike Cancel, which only hides the dialog, OK disposes it. Enter triggers it too,
		 // because okButton is the root pane's default button.
		 okButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
		        resultType = ResultType.OK;
		        dispose();
	        }
        });
	}
}
