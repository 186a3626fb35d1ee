/*
 * Prepares the shadow environment before the activity exists: permissions are granted and the
 * network operator is set first, so onCreate goes straight to startTracking with those codes.
 * After the cell and GPS location are handed over, it idles until the map line fills or ten
 * seconds pass, then prints every visible line of the map's parent layout.
 */
package com.example.myandroid;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run by name: launches CellTracker on Robolectric's shadow radio and GPS, hands it one
 * GSM cell (-Dcell=mcc,mnc,lac,cid) and one GPS fix (-Dfix=lat,lon), then prints the screen and
 * the paths of the two logs.
 */
@RunWith(RobolectricTestRunner.class)
public class CellTrackerStart extends TrackerTestBase {

	@Test
	public void start() throws InterruptedException {
		// Defaults apply when the properties are absent; the cell is given as mcc,mnc,lac,cid.
		String[] cell = System.getProperty("cell", "310,260,100,12321").split(",");
		String[] fix = System.getProperty("fix", "47.6062,-122.3321").split(",");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CellTracker.PERMISSIONS);
		TelephonyManager telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Must come before setup, because the operator codes are read as tracking starts.
		shadowOf(telephonyManager).setNetworkOperator(cell[0] + cell[1]);
		tracker = Robolectric.buildActivity(CellTracker.class).setup().get();

		shadowOf(telephonyManager).setCellLocation(gsm(Integer.parseInt(cell[2]), Integer.parseInt(cell[3])));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(fix[0]));
		location.setLongitude(Double.parseDouble(fix[1]));
		shadowOf(tracker.locationManager).simulateLocation(location);

		TextView map = tracker.findViewById(R.id.map);
		// The lookup answers from another thread, so the main looper is idled every 50 ms; after
		// ten seconds the loop gives up with the map line still empty.
		for (long end = System.currentTimeMillis() + 10000; map.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50))
			idle();
		ViewGroup screen = (ViewGroup) map.getParent();
		// Every visible child is cast to TextView, so the layout must hold only text views.
		for (int k = 0; k < screen.getChildCount(); ++k)
			if (screen.getChildAt(k).getVisibility() == View.VISIBLE)
				System.out.println(((TextView) screen.getChildAt(k)).getText());
		System.out.println(new File(tracker.getExternalFilesDir(null), "cells.log"));
		System.out.println(new File(tracker.getExternalFilesDir(null), "gps.log"));
	}
}
