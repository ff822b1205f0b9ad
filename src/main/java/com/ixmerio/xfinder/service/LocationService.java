/*
 * Keeps the shared position in MyApplication current. On create it registers itself in
 * MyApplication.locationService and asks the GPS and network providers for updates. Each fix
 * overwrites latitude and longitude and is announced by broadcast. On destroy it removes the
 * updates and then the registration. Binding returns null, so the service can only be started.
 */
package com.ixmerio.xfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.ui.XFinder;

import java.util.List;

/**
 * Started by XFinder: keeps MyApplication.latitude/longitude at the device's position and
 * broadcasts "com.ixmerio.locationchage" on each update (XFinder then loads the area name).
 */
public class LocationService extends Service implements LocationListener {
	private LocationManager locationManager;
	private XFinder activity;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.locationService = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		try {
			// Only providers the device lists are asked, each with a minimum of 30000 ms and 50 m
			// between fixes. With both registered, the latest fix from either provider overwrites
			// the shared position.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (providers.contains(provider))
					locationManager.requestLocationUpdates(provider, 30000, 50, this);
			}
		} catch (SecurityException e) {
			// Without the location permission the position stays where sign-in put it.
			Log.e("LocationService", "no location permission", e);
		}
	}

	@Override
	public void onDestroy() {
		// Updates are removed before the static reference is cleared, so no fix reaches this
		// instance after it is destroyed.
		locationManager.removeUpdates(this);
		MyApplication.locationService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The main screen this service serves (XFinder.initLayout). */
	public void setActivity(XFinder activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		MyApplication.latitude = location.getLatitude();
		MyApplication.longitude = location.getLongitude();
		sendBroadcast(new Intent("com.ixmerio.locationchage"));
	}
}
