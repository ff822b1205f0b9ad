/*
 * Static helpers with no state of their own; the only kept data is the private preferences file
 * behind keptId, which gives each key a random UUID the first time it is asked for and the stored
 * one after that.
 */
package com.ixmerio.xfinder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Small helpers shared by the screens and controls.
 */
public class AppUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * URL-encodes the text as UTF-8.
	 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The id of this installation: made once and kept in the "xfinder.xml" preferences.
	 */
	public static String getUserId(Context context) {
		return keptId(context, "deviceUserId");
	}

	public static String getUserToken(Context context) {
		return keptId(context, "deviceToken");
	}

	/**
	 * The push token when the push service gave one, else an id kept like getUserId's.
	 */
	public static String getPushRegisterId(Context context) {
		// The push token wins while set, so the returned id can change between calls once the push
		// service registers.
		if (!isEmpty(MyApplication.pushToken)) {
			return MyApplication.pushToken;
		}
		return keptId(context, "pushRegisterId");
	}

	private static String keptId(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE);
		String id = settings.getString(key, null);
		// First call for a key: store a new random UUID so later calls, even after a restart,
		// return the same one.
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			settings.edit().putString(key, id).commit();
		}
		return id;
	}

	/**
	 * Asks the system to install the APK saved under fileName in the app's files dir.
	 */
	public static void installApk(Context context, String fileName) {
		File apk = new File(context.getFilesDir(), fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
		// gives 5 where truncation alone would give 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Names the screen by MyApplication's screen size (either orientation).
	 */
	public static String getScreenType() {
		// Sorting the sides makes 800x480 and 480x800 match the same name; an unlisted size such
		// as 720x1280 comes back as "720x1280".
		int shortSide = Math.min(MyApplication.screenWidth, MyApplication.screenHeight);
		int longSide = Math.max(MyApplication.screenWidth, MyApplication.screenHeight);
		if (shortSide == 320 && longSide == 480) {
			return "HVGA";
		} else if (shortSide == 480 && longSide == 800) {
			return "WVGA";
		} else if (shortSide == 480 && longSide == 854) {
			return "FWVGA";
		} else if (shortSide == 600 && longSide == 1024) {
			return "WSVGA";
		}
		return shortSide + "x" + longSide;
	}
}
