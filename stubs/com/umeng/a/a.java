/*
 * Stand-in for the analytics SDK's start-up call: records nothing.
 */
package com.umeng.a;

import android.content.Context;

public class a {
	public static void c(Context context) {
	}
}
