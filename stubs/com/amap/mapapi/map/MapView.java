/*
 * Stand-in for the map SDK's MapView (a renderer is not rebuilt): a plain FrameLayout whose
 * children are what the map shows.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The number of overlays the map shows: here its children. */
	public int i() {
		return getChildCount();
	}
}
