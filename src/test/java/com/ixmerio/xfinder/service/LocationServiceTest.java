/*
 * Checks that XFinder's place label names the place nearest the current position. The first
 * position comes from MyApplication's stored coordinates when the delayInit broadcast arrives; the
 * second is a GPS fix delivered to the running LocationService. The server is started for each
 * test, and the static isInitialized flag is set, then reset, so it does not leak into other
 * tests.
 */
package com.ixmerio.xfinder.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.cpsdna.cheqitong.R;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Until;
import com.ixmerio.xfinder.ui.XFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Before
	public void setUp() throws Exception {
		FleetServer.start();
		MyApplication.isInitialized = true;
	}

	@After
	public void tearDown() {
		FleetServer.stop();
		MyApplication.isInitialized = false;
	}

	@Test
	public void initAndLocationUpdatesShowNearestPlace() {
		XFinder xfinder = Robolectric.buildActivity(XFinder.class).setup().get();
		TextView area = xfinder.findViewById(R.id.loca_txt);
		// Splash's broadcast after init: the signed-in position (near Tiananmen) is named.
		MyApplication.latitude = 39.9087;
		MyApplication.longitude = 116.3975;
		xfinder.sendBroadcast(new Intent("com.android.broadcasttest.delayInit"));
		Until.holds(() -> "北京市东城区天安门广场".contentEquals(area.getText()));

		// Robolectric only records the services an activity starts, so the test creates
		// LocationService itself from that same intent before a fix can be handled.
		Intent started = shadowOf(xfinder).getNextStartedService();
		Robolectric.buildService(LocationService.class, started).create();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.2310);
		location.setLongitude(121.4700);
		shadowOf((LocationManager) xfinder.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Until.holds(() -> "上海市黄浦区人民广场".contentEquals(area.getText()));
	}
}
