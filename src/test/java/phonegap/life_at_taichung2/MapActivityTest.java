/*
 * Checks the map page opened from an office's address button. It loads map.html from the assets
 * and, once the page has finished loading, sends the office position through a javascript: URL.
 * Each later GPS fix is sent the same way, while fixes arriving before the load are dropped.
 * Closing the activity stops the GPS updates.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/**
	 * Builds a fix from the GPS provider at the given place, stamped with the current time.
	 */
	private static Location fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void mapPageGetsTheOfficeOnceLoadedThenEachGpsFix() {
		LPGeneralActivity offices = CityGovernmentTest.openEntryRow(1);
		row(offices, 0).findViewById(R.id.btnAddr).performClick();
		ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
				shadowOf(offices).getNextStartedActivity()).setup();
		MapActivity map = screen.get();
		WebView web = map.findViewById(R.id.webViewMap);
		ShadowWebView page = shadowOf(web);
		assertEquals("file:///android_asset/map.html", page.getLastLoadedUrl());

		LocationManager gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// a fix before the page has loaded is dropped
		shadowOf(gps).simulateLocation(fix(120.6, 24.1));
		idle();
		assertEquals("file:///android_asset/map.html", page.getLastLoadedUrl());

		// The test calls onPageFinished itself, since the shadow WebView does not load the page.
		page.getWebViewClient().onPageFinished(web, "file:///android_asset/map.html");
		// The office position goes first, through setLocation, with longitude before latitude.
		assertEquals("javascript:setLocation(120.6469, 24.1616)", page.getLastLoadedUrl());
		shadowOf(gps).simulateLocation(fix(120.65, 24.15));
		idle();
		// Later fixes go through updateUserLocation, again with longitude first.
		assertEquals("javascript:updateUserLocation(120.65, 24.15)", page.getLastLoadedUrl());

		// closing the map stops its GPS fixes
		assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(map));
		screen.pause().stop().destroy();
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(map));
	}
}
