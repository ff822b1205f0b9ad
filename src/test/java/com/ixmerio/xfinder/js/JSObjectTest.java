/*
 * Checks JSObject against a real XFinder. openWindow with encoded vehicle data fills and shows the
 * vehicle detail panel, openWindow with null sends two handler messages, and phoneCall starts a
 * dial intent.
 */
package com.ixmerio.xfinder.js;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.ui.VehicleDetailPanel;
import com.ixmerio.xfinder.ui.XFinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JSObjectTest {
	@After
	public void forgetActivities() {
		MyApplication.activityStack.clear();
	}

	@Test
	public void openWindowShowsDetailOrSignalsNoDataAndPhoneCallDials() {
		XFinder a = Robolectric.buildActivity(XFinder.class).setup().get();
		// Waits for rootLayout, which may be assigned only after queued main-looper work runs.
		Until.holds(() -> a.rootLayout != null);
		List<Integer> sent = new ArrayList<>();
		JSObject js = new JSObject(a, new WebView(a), new Handler(Looper.getMainLooper(), m -> sent.add(m.what)));
		// This is URL-encoded JSON in which plus decodes to a space, so the panel shows the raw
		// JSON with "60 km".
		js.openWindow("%7B%22lpno%22%3A%22A12345%22%2C%22speed%22%3A%2260+km%22%7D");
		VehicleDetailPanel panel = a.getVehicleDetailPanel();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("{\"lpno\":\"A12345\",\"speed\":\"60 km\"}", ((TextView) panel.getChildAt(0)).getText().toString());
		js.openWindow("null");
		// The messages can arrive through the looper, so the test waits for both before checking
		// their order.
		Until.holds(() -> sent.size() == 2);
		assertEquals(asList(1, 2), sent);
		// Drops earlier activity starts so that the next started intent read is the dial intent.
		shadowOf(a).clearNextStartedActivities();
		js.phoneCall("13800000002");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
	}
}
