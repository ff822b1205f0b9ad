/*
 * Carries no arguments, so the listener learns only that the map settled.
 */
package com.ixmerio.xfinder.map;

/** Told when the map settled after a drag (MyMapView.fireMapEvent). */
public interface MapEventListener {
	void onMapEvent();
}
