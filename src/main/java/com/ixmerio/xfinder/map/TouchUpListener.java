package com.ixmerio.xfinder.map;

/** The map's touch-up listener: MyMapView holds one but calls nothing on it. */
public interface TouchUpListener {
}
