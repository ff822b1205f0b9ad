/*
 * One static map shared across the process; entries stay until a caller removes them or clears it.
 */
package com.ixmerio.xfinder.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the signed-in session; cleared when the app exits.
 */
public class SessionCache {
	public static final Map<String, Object> cache = new HashMap<String, Object>();
}
