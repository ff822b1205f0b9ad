/*
 * Adds no behaviour to ProgressDialog; the one constructor passes the context straight through.
 */
package com.ixmerio.app.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog shown while a request runs; setMessage sets its text.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
