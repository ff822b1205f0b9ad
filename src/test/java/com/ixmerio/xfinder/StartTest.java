/*
 * Drives the app from its launcher activity through sign-in under Robolectric, acting as the
 * Android host. A local FleetServer answers the network calls. Each activity the top screen starts
 * is built and pushed on a stack, and each finishing screen is popped with its result handed to
 * the screen below. The text of every visible screen is printed as it changes.
 */
package com.ixmerio.xfinder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cpsdna.cheqitong.R;
import com.ixmerio.xfinder.ui.Login;
import com.ixmerio.xfinder.ui.XFinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import server.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server's replacement, launches the launcher activity
 * XFinder, plays the Android host's part (starts each activity the app asks for and hands its
 * result back), signs in with the account the login screen offers and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Activities in start order, with the top screen first; XFinder is pushed first.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/**
	 * Stops the server and empties the static activity list, so state shared through MyApplication
	 * does not carry into the next test.
	 */
	@After
	public void stopServer() {
		FleetServer.stop();
		MyApplication.activityStack.clear();
	}

	@Test
	public void startsAndSignsInToTheMainMenu() throws Exception {
		FleetServer.start();
		// Clears the static flag before launch, so a value left by an earlier test in the same
		// process has no effect.
		MyApplication.isInitialized = false;
		ActivityController<XFinder> main = Robolectric.buildActivity(XFinder.class).setup();
		screens.push(main);
		XFinder xfinder = main.get();
		assertNotNull(xfinder.findViewById(R.id.mainCell));
		assertNotNull(xfinder.findViewById(R.id.loca_txt));
		print(xfinder);
		boolean signedIn = false;
		// The loop stops when XFinder is the only screen and its cell layout has children. The
		// limit of 50 steps bounds a flow that never gets there.
		for (int step = 0; step < 50 && !(screens.size() == 1 && xfinder.cellLayout.getChildCount() > 0); step++) {
			// Runs the looper until the top screen is finishing or has asked to start another.
			// Peeking leaves the request queued for the read below.
			Until.holds(() -> screens.peek().get().isFinishing() || peekStarted(screens.peek().get()) != null);
			Activity top = screens.peek().get();
			ShadowActivity.IntentForResult next = top.isFinishing() ? null : shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The requested class is built with the request's intent, so its extras reach the
				// new screen.
				ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next.intent).setup();
				screens.push(started);
				print(started.get());
				if (started.get() instanceof Login && !signedIn) {
					signedIn = true;
					System.out.println("[host] taps the login button");
					started.get().findViewById(R.id.btn_login).performClick();
				}
			} else {
				ActivityController<? extends Activity> done = screens.pop();
				ShadowActivity finished = shadowOf(done.get());
				Activity parent = screens.peek().get();
				// The finished screen's result goes to the screen below, together with the intent
				// that started it; the screen is then taken through pause, stop and destroy.
				shadowOf(parent).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
				done.pause().stop().destroy();
				System.out.println("[host] " + done.get().getClass().getSimpleName() + " finished with result " + finished.getResultCode());
				print(parent);
			}
		}
		assertEquals(6, xfinder.cellLayout.getChildCount());
	}

	private static Intent peekStarted(Activity activity) {
		ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	private static void print(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("[" + activity.getClass().getSimpleName() + "]" + text);
	}

	/**
	 * Walks the view tree depth-first over visible views only. A hidden group drops its whole
	 * subtree, and empty texts are skipped.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
