/*
 * Base class for the app's screens. onCreate applies the theme in MyApplication.selectedTheme and
 * adds the activity to MyApplication.activityStack, and onResume recreates the activity if the
 * selected theme has changed since. confirmExit either shows the exit dialog or clears
 * SessionCache and finishes every registered activity. Resource strings are read through a
 * Resources object cached in MyApplication.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.net.SessionCache;
import com.cpsdna.cheqitong.R;

public class MyActivity extends Activity {
	/**
	 * Dialog id for showDialog; onCreateDialog builds the exit dialog only for this id and returns
	 * null for any other.
	 */
	protected static final int CONFIRM_EXIT_DIALOG = -1;
	public int currentTheme = 0;

	public final String getResString(int id) {
		// The first call caches this activity's Resources in MyApplication.appResources, and later
		// calls from any screen reuse it.
		if (MyApplication.appResources == null) {
			MyApplication.appResources = getResources();
		}
		return MyApplication.appResources.getString(id);
	}

	public final void confirmExit(boolean withDialog) {
		if (withDialog) {
			showDialog(CONFIRM_EXIT_DIALOG);
		} else {
			SessionCache.cache.clear();
			new ExitThread(this).start();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ConfirmDialog dialog = null;
		switch (id) {
			case CONFIRM_EXIT_DIALOG:
				dialog = new ConfirmDialog(this, getResString(R.string.remind), getResString(R.string.tip_exit), getResString(R.string.btn_ok),
						null, getResString(R.string.btn_cancel));
				// Not cancelable, so only its buttons close it, through ExitDialogListener.
				dialog.setCancelable(false);
				dialog.setListener(new ExitDialogListener(this, dialog));
				break;
			default:
				break;
		}

		return dialog;
	}

	public final String[] getResStringArray(int id) {
		if (MyApplication.appResources == null) {
			MyApplication.appResources = getResources();
		}
		return MyApplication.appResources.getStringArray(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("MyActivity", "onCreate: " + toString());
		// -1 means no theme has been chosen yet: ThemeTranslucent is recorded as the selection,
		// while the platform translucent theme is applied this time.
		if (MyApplication.selectedTheme == -1) {
			MyApplication.selectedTheme = R.style.ThemeTranslucent;
			setTheme(android.R.style.Theme_Translucent);
		} else {
			// Both branches set the theme before super.onCreate, so it applies to every view built
			// afterwards.
			setTheme(MyApplication.selectedTheme);
		}
		currentTheme = MyApplication.selectedTheme;
		MyApplication.activityStack.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// E.g. this screen was created with theme A and another screen has since selected B:
		// recreate runs, and the new onCreate applies B. Posting the task delays it until onResume
		// has returned.
		if (currentTheme != MyApplication.selectedTheme) {
			ThemeRecreateTask runnable = new ThemeRecreateTask(this, this);
			new Handler().post(runnable);
		}
	}

	/** The exit dialog's buttons: the positive one exits, any other closes the dialog. */
	static class ExitDialogListener implements DialogInterface.OnClickListener {
		MyActivity activity;
		ConfirmDialog dialog;

		ExitDialogListener(MyActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(DialogInterface d, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				activity.confirmExit(false);
			} else {
				dialog.dismiss();
			}
		}
	}

	/** Finishes every open activity on the UI thread. */
	static class ExitThread extends Thread {
		MyActivity activity;

		ExitThread(MyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The loop runs on the UI thread through runOnUiThread, and the stack is
					// cleared only after the loop, so it is not changed while being iterated.
					for (Object a : MyApplication.activityStack) {
						((Activity) a).finish();
					}
					MyApplication.activityStack.clear();
				}
			});
		}
	}

	/** Recreates the activity so that onCreate sets the newly selected theme. */
	static class ThemeRecreateTask implements Runnable {
		MyActivity activity;

		ThemeRecreateTask(MyActivity activity, Context context) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.recreate();
		}
	}

}
