/*
 * Drives the main XFinder screen after sign-in: the menu built from the account's items, drag to
 * reorder, and the driver's get-on and get-off. It also covers each item's panel, back and the
 * exit dialog, and the player download. signIn and admin are shared with MessageServiceTest. The
 * helpers read the menu through cellLayout's item data, where each MenuItem holds a key and its
 * view. BackStack and isInitialized are reset before each test.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;

import com.cpsdna.cheqitong.R;
import com.ixmerio.app.view.BackStack;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.db.MenuItem;
import com.ixmerio.xfinder.ui.message.MessagePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.FleetServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XFinderTest {
	@Before
	public void setUp() throws Exception {
		FleetServer.start();
		MyApplication.isInitialized = false;
		BackStack.clear();
	}

	@After
	public void tearDown() {
		FleetServer.stop();
		// The static list keeps the activities: another test's exit would finish these.
		MyApplication.activityStack.clear();
	}

	/** Launches XFinder and signs in as the app does: splash result, then Login against the server. */
	public static XFinder signIn(String name, String password) {
		XFinder a = Robolectric.buildActivity(XFinder.class).setup().get();
		ShadowActivity s = shadowOf(a);
		// XFinder starts the splash for a result when created. Answering RESULT_OK with no data
		// takes the path without auto sign-in, after which XFinder starts Login for a result.
		Until.holds(() -> s.peekNextStartedActivityForResult() != null);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent loginIntent = s.getNextStartedActivityForResult().intent;
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		login.userCombox.setText(name);
		login.passwordEdit.setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Until.holds(login::isFinishing);
		// Login's own result code and intent are passed back, and the wait ends once rootLayout is
		// non-null.
		s.receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Until.holds(() -> a.rootLayout != null);
		return a;
	}

	public static XFinder admin() {
		return signIn("demo@example", "<demo-password>");
	}

	static List<String> keys(XFinder a) {
		List<String> keys = new ArrayList<>();
		for (Object item : a.cellLayout.getItemData())
			keys.add(((MenuItem) item).key);
		return keys;
	}

	static View item(XFinder a, String key) {
		// A missing key gives index -1 and get throws, so a test asking for an item that is not in
		// the menu fails here.
		return ((MenuItem) a.cellLayout.getItemData().get(keys(a).indexOf(key))).view;
	}

	/** A dialog button's listener runs from a message on the main looper. */
	static void press(Button button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(XFinder a, int action, float[] at) {
		a.cellLayout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
	}

	/**
	 * Computed from the layout margins and size: leftMargin 0 and width 100 give x 50.
	 */
	static float[] centre(View view) {
		MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
		return new float[] { p.leftMargin + p.width / 2f, p.topMargin + p.height / 2f };
	}

	@Test
	public void adminMenuOrderDraggedAndSavedByFinishComesBack() {
		XFinder a = admin();
		// The assertions below run on the views created by this refresh.
		a.cellLayout.setItems(a.cellLayout.getItemData()); // a refresh replaces the item views
		assertEquals(6, a.cellLayout.getChildCount());
		assertEquals(asList("myCar", "statistics", "monitorArea", "message", "vehicleSearch", "systemSetting"), keys(a));
		View dragged = item(a, "myCar");
		float[] from = centre(dragged), to = centre(item(a, "monitorArea"));
		// The dragged view is set directly before the gesture, and the touches go straight to
		// onInterceptTouchEvent.
		a.cellLayout.dragView = dragged;
		touch(a, MotionEvent.ACTION_DOWN, from);
		touch(a, MotionEvent.ACTION_MOVE, to);
		touch(a, MotionEvent.ACTION_UP, to);
		// myCar leaves index 0 and takes index 2, monitorArea's place, so statistics and
		// monitorArea each move up one. The dragged view ends centred on the drop point within 0.5
		// px, and dragView is cleared.
		List<String> moved = asList("statistics", "monitorArea", "myCar", "message", "vehicleSearch", "systemSetting");
		assertEquals(moved, keys(a));
		assertArrayEquals(to, centre(dragged), 0.5f);
		assertNull(a.cellLayout.dragView);
		// Finishing saves the order, so a fresh admin sign-in shows the moved list.
		a.finish();
		assertEquals(moved, keys(admin()));
	}

	@Test
	public void driverGetsOnAndOffThroughTheServer() {
		XFinder a = signIn("driver@example", "driver-pass");
		assertEquals(asList("getOn", "myCar", "message", "systemSetting"), keys(a));
		item(a, "getOn").performClick();
		// The server binds vehicle v301 (plate 京A12345) and the first item turns into getOff.
		// Getting off clears bindObjId to "" and restores getOn, still with four items.
		Until.holds(() -> keys(a).get(0).equals("getOff"));
		assertEquals("v301", MyApplication.bindObjId);
		assertEquals("京A12345", MyApplication.bindLpno);
		item(a, "getOff").performClick();
		Until.holds(() -> keys(a).get(0).equals("getOn"));
		assertEquals("", MyApplication.bindObjId);
		assertEquals(4, a.cellLayout.getChildCount());
	}

	@Test
	public void tapOpensItsPanelAndBackHidesIt() {
		XFinder a = admin();
		String[] keys = { "myCar", "statistics", "monitorArea", "message", "vehicleSearch", "systemSetting" };
		Class<?>[] panels = { VehiclePanel.class, ReportPanel.class, FenceSettingPanel.class, MessagePanel.class,
				PlateSearchPanel.class, SystemSettingPanel.class };
		for (int i = 0; i < keys.length; i++) {
			item(a, keys[i]).performClick();
			// Each opened panel is the last entry of a.panels; exitDialog stays null because every
			// back only hid a panel.
			View panel = (View) a.panels.get(a.panels.size() - 1);
			assertSame(keys[i], panels[i], panel.getClass());
			assertEquals(View.VISIBLE, panel.getVisibility());
			a.onBackPressed();
			assertEquals(View.GONE, panel.getVisibility());
		}
		assertNull(a.exitDialog);
	}

	@Test
	public void backWithNoPanelAsksToExitAndLogoutShowsLogin() {
		XFinder a = admin();
		a.getSharedPreferences("xfinder.xml", 0).edit().putBoolean("autologin", true).commit();
		a.getVehiclePanel().show();
		// The first back hides the vehicle panel, and only the second, with no panel open, shows
		// the exit dialog. Its neutral button logs out: isLogin and autologin are cleared and
		// Login is started for a result while XFinder stays. The positive button exits.
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(a.exitDialog.isShowing());
		press(a.exitDialog.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertFalse(MyApplication.isLogin);
		assertFalse(a.getSharedPreferences("xfinder.xml", 0).getBoolean("autologin", true));
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		press(a.exitDialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
	}

	@Test
	public void playerDownloadEndsInTheInstallIntent() throws Exception {
		XFinder a = Robolectric.buildActivity(XFinder.class).setup().get();
		a.showInstallPlayerDialog();
		press(a.installPlayerDialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Button install = a.downloadDialog.findViewById(R.id.downloadButton);
		Until.holds(install::isEnabled);
		File saved = new File(a.getFilesDir(), "player.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/player.apk").toPath()), Files.readAllBytes(saved.toPath()));
		// Drops the intents started earlier, such as the splash started on creation, so the next
		// one read is the install button's.
		shadowOf(a).clearNextStartedActivities();
		install.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(saved.getPath(), intent.getData().getPath());
	}
}
