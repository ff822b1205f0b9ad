/*
 * Polls a condition for up to 10 seconds. Each failed check runs the queued main-looper tasks and
 * sleeps 20 ms, so answers posted from background threads get delivered. A timeout or an interrupt
 * throws AssertionError.
 */
package com.ixmerio.xfinder;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper until a condition holds, since network threads answer through it. */
public final class Until {
	public static void holds(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
