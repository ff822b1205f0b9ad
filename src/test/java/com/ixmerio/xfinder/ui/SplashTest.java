/*
 * Splash is run against the server. A plain start loads the vehicle types and ends with RESULT_OK
 * and the delayInit broadcast, while a saved auto-login signs in and sets the repeating
 * MessageService alarm. A stopped server shows an init-failed alert, and a newer version offers an
 * optional or forced update whose download can be installed. The statics that init fills are reset
 * before each test, so earlier results cannot pass the checks.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cpsdna.cheqitong.R;
import com.ixmerio.app.view.ThemedDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.FleetServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash's start-up paths against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void startServer() throws Exception {
		FleetServer.start();
		MyApplication.spinnerKeys = null;
		MyApplication.typeAdapter = null;
		MyApplication.canReadStatistics = false;
	}

	@After
	public void stopServer() {
		FleetServer.stop();
	}

	private static Splash start() {
		return Robolectric.buildActivity(Splash.class).setup().get();
	}

	/**
	 * Waits until the latest alert both exists and is showing, then returns it; an earlier alert
	 * that is already closed does not count.
	 */
	private static AlertDialog shownAlert() {
		Until.holds(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The end state of a plain start: three vehicle types (small car, van, truck) in both the keys
	 * and the adapter, plus the delayInit broadcast that LocationServiceTest sends by hand.
	 */
	private static void assertInitDone(Splash splash) {
		Until.holds(splash::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertArrayEquals(new String[] { "小型轿车", "面包车", "货车" }, MyApplication.spinnerKeys);
		assertEquals(3, MyApplication.typeAdapter.getCount());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.broadcasttest.delayInit".equals(i.getAction())));
	}

	@Test
	public void initFillsTheListsAndEndsWithoutSignIn() {
		assertInitDone(start());
	}

	@Test
	public void autoSignInSignsInAndSetsTheMessageAlarmOrToastsAWrongPassword() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("xfinder.xml", 0).edit().putBoolean("autologin", true)
				.putString("autoname", "demo@example").putString("autopwd", "<demo-password>").commit();
		Splash splash = start();
		Until.holds(splash::isFinishing);
		// RESULT_FIRST_USER marks a start that signed in, as against RESULT_OK for one that did
		// not. The alarm repeats every 120000 ms, which is 2 minutes, and its intent targets
		// MessageService.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(splash).getResultCode());
		assertEquals("demo@example", shadowOf(splash).getResultIntent().getStringExtra("userId"));
		assertTrue(MyApplication.canReadStatistics);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Until.holds(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(120000L, alarm.getIntervalMs());
		assertEquals(MessageService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// With only the saved password changed, auto sign-in fails: Splash ends as a plain start
		// and toasts the server's refusal.
		app.getSharedPreferences("xfinder.xml", 0).edit().putString("autopwd", "wrong").commit();
		Splash second = start();
		Until.holds(second::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsInitFailedWhoseButtonExits() {
		// The server is stopped before Splash starts, so the init request fails; the alert's
		// positive button exits.
		FleetServer.stop();
		Splash splash = start();
		AlertDialog dialog = shownAlert();
		assertEquals(splash.getString(R.string.init_failed), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Until.holds(splash::isFinishing);
	}

	@Test
	public void newerVersionOffersAnUpdateThatCanBeSkipped() throws Exception {
		// The server's latest version is raised to 1.1, which Splash treats as newer; the neutral
		// button skips the update, and start-up then ends as usual.
		FleetServer.data().getJSONObject("latest").put("version", "1.1");
		Splash splash = start();
		AlertDialog dialog = shownAlert();
		assertEquals(splash.getString(R.string.find_new_version), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertInitDone(splash);
	}

	@Test
	public void forcedUpdateDownloadsThenInstallsOrExits() throws Exception {
		// With isForce set to 1 the neutral skip button is hidden, leaving only the download.
		FleetServer.data().getJSONObject("latest").put("version", "2.0").put("isForce", 1);
		Splash splash = start();
		AlertDialog dialog = shownAlert();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Until.holds(() -> ShadowDialog.getLatestDialog() instanceof ThemedDialog);
		Dialog download = ShadowDialog.getLatestDialog();
		Button install = download.findViewById(R.id.downloadButton);
		Until.holds(install::isEnabled);
		// The ended download's broadcast has DownloadServiceReceiver install; the button installs again.
		Until.holds(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent received = shadowOf(splash).getNextStartedActivity();
		install.performClick();
		// The path is relative to the working directory. Both install intents, the one from the
		// download's broadcast and the one from the button, must point at a file with exactly the
		// server's bytes.
		byte[] served = Files.readAllBytes(new File("stubs/server/files/update.apk").toPath());
		for (Intent intent : new Intent[] { received, shadowOf(splash).getNextStartedActivity() }) {
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("application/vnd.android.package-archive", intent.getType());
			assertTrue(Arrays.equals(served, Files.readAllBytes(new File(intent.getData().getPath()).toPath())));
		}

		Button exit = download.findViewById(R.id.cancelButton);
		// The text 退出 means "Exit"; pressing it finishes Splash and closes the download dialog.
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		Until.holds(splash::isFinishing);
		assertFalse(download.isShowing());
	}
}
