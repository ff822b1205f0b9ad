/*
 * A map GeoPoint that also carries a label, a status, a sequence number and a level. The
 * constructor sets everything except sequence, which stays 0 until assigned.
 */
package com.ixmerio.xfinder.map;

import com.amap.mapapi.core.GeoPoint;

public class PathPoint extends GeoPoint {
	public String label;
	
	public int status = 0;
	public int sequence = 0;
	public int level = 1;

	public PathPoint(int lat, int lon, int level, String label){
		super(lat, lon);
		this.status = 0;
		this.level = level;
		this.label = label;
		

	}
}
