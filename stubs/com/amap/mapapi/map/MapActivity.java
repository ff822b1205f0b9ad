/*
 * Stand-in for the map SDK's MapActivity (outside code that can't be had here): a plain Activity,
 * so the app's map screen runs without the map engine.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
