/*
 * Base for the application's dialogs. It sets the modality, puts a centered bar of the buttons
 * returned by getButtons at the bottom of a BorderLayout content pane, and wires Cancel and Escape
 * to record a CANCEL result and hide the window. Subclasses add their content to the content pane
 * and may override getButtons or attach listeners to okButton. Callers read getResultType after
 * the dialog is hidden.
 */
package com.solletia.ss.ui.swing;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.solletia.ss.ui.FlatButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nullable;

public class AbstractDialog extends JDialog
{

	/**
	 * The outcome reported by getResultType. In this code CANCEL is set by the cancel listener and
	 * OK by AbstractUndecoratedDialog.
	 */
	public enum ResultType {
		OK, CANCEL, QUIT
	}

	protected final FlatButton cancelButton = new FlatButton("Cancel");
	protected final FlatButton okButton = new FlatButton("OK");

	/**
	 * Null until a button or Escape sets it, so a dialog closed any other way reports null.
	 */
	protected ResultType resultType;
	/**
	 * Shared by the Cancel button and the Escape binding. It hides rather than disposes, so a
	 * modal setVisible(true) call returns to its caller and the dialog can be shown again.
	 */
	private ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			resultType = ResultType.CANCEL;
			setVisible(false);
		}
	};
	private static final Color ROLLOVER_TEXT_COLOR = new Color(0, 0, 0);


	public AbstractDialog(@Nullable Window owner, boolean modal) {
		// true maps to APPLICATION_MODAL, which blocks input to every other window of the
		// application while the dialog is shown; false gives a modeless dialog.
		super(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

		okButton.setForeground(Color.BLACK);
		okButton.setRolloverTextColor(ROLLOVER_TEXT_COLOR);
		cancelButton.setForeground(Color.BLACK);


		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Glue on both sides centers the buttons, and addGriddedButtons gives them equal widths.
		ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
		buttonBarBuilder.addGlue();
		// getButtons is an overridable call made during construction. An override runs before its
		// own class's fields are set, so it must use only the buttons declared here.
		buttonBarBuilder.addGriddedButtons(getButtons());
		buttonBarBuilder.addGlue();
		buttonBarBuilder.setDefaultDialogBorder();

		cancelButton.addActionListener(cancelListener);
		cancelButton.setRolloverTextColor(ROLLOVER_TEXT_COLOR);

		final JPanel buttonPanel = buttonBarBuilder.getPanel();
		buttonPanel.setOpaque(false);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Enter presses okButton unless the focused component consumes the key; this class
		// attaches no listener to okButton.
		getRootPane().setDefaultButton(okButton);

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape anywhere in the focused window runs the same listener as the Cancel button.
		rootPane.registerKeyboardAction(cancelListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected JButton[] getButtons() {
		return new JButton[]{okButton, cancelButton};
	}

	public ResultType getResultType() {
		return resultType;
	}
}
