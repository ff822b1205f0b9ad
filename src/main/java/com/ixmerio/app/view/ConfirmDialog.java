/*
 * An AlertDialog whose buttons all share one ButtonListener, which looks up the current per-button
 * listener at click time, so listeners may be set or replaced after construction and before or
 * after prepare(). A button whose text was null is never added, and a button whose listener is
 * still null only does the dialog's own dismissal.
 */
package com.ixmerio.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and up to three buttons; a null text leaves that button out.
 * Each button tells its own listener; setListener gives all three one listener, which tells them
 * apart by its which argument (BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE).
 */
public class ConfirmDialog extends AlertDialog {
	/**
	 * Read by ButtonListener on each click, not at construction; null means the click calls
	 * nothing.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener neutralListener;
	DialogInterface.OnClickListener negativeListener;

	public ConfirmDialog(Context context, String title, String message, String positive, String neutral, String negative) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		// One shared instance serves all three buttons and tells them apart by the which value.
		ButtonListener buttonListener = new ButtonListener(this);
		if (positive != null) {
			setButton(BUTTON_POSITIVE, positive, buttonListener);
		}
		if (neutral != null) {
			setButton(BUTTON_NEUTRAL, neutral, buttonListener);
		}
		if (negative != null) {
			setButton(BUTTON_NEGATIVE, negative, buttonListener);
		}
	}

	public final void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	public final void setNeutralListener(DialogInterface.OnClickListener listener) {
		neutralListener = listener;
	}

	public final void setNegativeListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}

	/**
	 * Overwrites all three listeners, including any set one by one before this call.
	 */
	public final void setListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		neutralListener = listener;
		negativeListener = listener;
	}

	/** Builds the dialog's views without showing it. */
	public final void prepare() {
		// Lets a caller reach the built views, such as the buttons, before show.
		create();
	}

	private static class ButtonListener implements DialogInterface.OnClickListener {
		ConfirmDialog confirmDialog;

		ButtonListener(ConfirmDialog confirmDialog) {
			this.confirmDialog = confirmDialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DialogInterface.OnClickListener listener;
			if (which == BUTTON_POSITIVE) {
				listener = confirmDialog.positiveListener;
			} else if (which == BUTTON_NEUTRAL) {
				listener = confirmDialog.neutralListener;
			} else {
				// Any which other than positive or neutral is treated as negative.
				listener = confirmDialog.negativeListener;
			}
			if (listener != null) {
				listener.onClick(dialog, which);
			}
		}
	}
}
