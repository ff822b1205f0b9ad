/*
 * Checks when MyMapView's listener gets a map event. A release near the press gives none, and a
 * drag made while isPaused is set also gives none. Clearing isPaused lets that held drag give
 * exactly one event, at least 400 ms later. uiHandler is set to a main-looper handler, so the
 * view's posted work runs when that looper is idled.
 */
package com.ixmerio.xfinder.map;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixmerio.xfinder.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMapViewTest {

	/**
	 * The press is always at (10, 10), so the release point alone decides tap or drag: (12, 12)
	 * moves 2 px, while (200, 10) moves 190 px.
	 */
	private static void touch(MyMapView map, float x, float y) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void dragFiresMapEventAfterCheckIntervalTicksTapAndPauseDoNot() throws Exception {
		MyMapView map = new MyMapView(RuntimeEnvironment.getApplication());
		map.setClickable(true);
		map.uiHandler = new Handler(Looper.getMainLooper());
		map.checkInterval = 5;
		AtomicInteger events = new AtomicInteger();
		map.setMapEventListener(events::incrementAndGet);

		touch(map, 12, 12);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, events.get());

		map.isPaused = true;
		touch(map, 200, 10);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, events.get());

		map.isPaused = false;
		long start = System.currentTimeMillis();
		Until.holds(() -> events.get() == 1);
		long waited = System.currentTimeMillis() - start;
		assertEquals(true, waited >= 400);
	}
}
