/*
 * A BasePanel filled by one MyMapView at full size. clearMap removes the map view's children,
 * while the map view itself stays in the panel.
 */
package com.ixmerio.xfinder.ui;

import android.view.ViewGroup;

import com.ixmerio.app.view.BasePanel;
import com.ixmerio.xfinder.map.MyMapView;

public class MapPanel extends BasePanel {

	MyMapView mapView;

	public MapPanel(XFinder activity) {
		super(activity);
		mapView = new MyMapView(activity);
		addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Removes everything the map shows (its children).
	 */
	public void clearMap() {
		mapView.removeAllViews();
	}
}
