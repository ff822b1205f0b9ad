/*
 * Stand-in for the analytics SDK's session calls: records nothing.
 */
package com.umeng.a;

import android.content.Context;

public class a {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}
}
