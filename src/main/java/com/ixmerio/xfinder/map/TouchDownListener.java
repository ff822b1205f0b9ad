/*
 * Carries no touch details, only that a finger went down.
 */
package com.ixmerio.xfinder.map;

/** Told when a finger goes down on the map (MyMapView.setTouchDownListener). */
public interface TouchDownListener {
	void onTouchDown();
}
