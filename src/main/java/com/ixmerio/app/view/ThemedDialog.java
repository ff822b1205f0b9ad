/*
 * Passes the theme resource id straight to Dialog, adding no behaviour of its own.
 */
package com.ixmerio.app.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog in the given theme; its caller sets the content view.
 */
public class ThemedDialog extends Dialog {

	public ThemedDialog(Context context, int theme) {
		super(context, theme);
	}
}
