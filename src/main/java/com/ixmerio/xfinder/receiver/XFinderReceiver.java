/*
 * Handles the init-finished broadcast by calling loadArea on each open XFinder that either is the
 * receiving context or has it as its base context. Only the registering screen reloads; other
 * activities in MyApplication.activityStack are skipped.
 */
package com.ixmerio.xfinder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.ui.XFinder;

/**
 * Told by Splash ("com.android.broadcasttest.delayInit") that init has finished: the XFinder that
 * registered it loads its area.
 */
public class XFinderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A device hands over the registering activity itself, Robolectric that activity's base
		// context; either way it is found among the open activities (XFinder adds itself there).
		for (Object activity : MyApplication.activityStack) {
			if (activity instanceof XFinder
					&& (activity == context || ((XFinder) activity).getBaseContext() == context)) {
				((XFinder) activity).loadArea();
			}
		}
	}
}
