/*
 * A BasePanel whose dismiss hides it after a delay. Each call posts its own hide, so two calls
 * hide the panel twice.
 */
package com.ixmerio.xfinder.ui;

import android.os.Handler;
import android.os.Looper;

import com.ixmerio.app.view.BasePanel;

public class GuidePanel extends BasePanel {

	public GuidePanel(XFinder activity) {
		super(activity);
	}

	/**
	 * Hides the panel after delayMs milliseconds, on the main thread.
	 */
	public void dismiss(int delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(this::hide, delayMs);
	}
}
