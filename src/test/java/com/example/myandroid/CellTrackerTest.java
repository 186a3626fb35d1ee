/*
 * Checks both permission paths: with all granted, every listener is registered and a one-satellite
 * GNSS status is counted; without them, the full set is requested, nothing is registered, and the
 * same status counts nothing.
 */
package com.example.myandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellTrackerTest extends TrackerTestBase {

	static GnssStatus oneSatellite() {
		// One GPS satellite with svid 5, 30 dB-Hz, elevation 40 and azimuth 120, with ephemeris
		// and almanac and used in the fix.
		return new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30, 40, 120, true, true, true, false, 0, false, 0).build();
	}

	@Test
	public void launchWithPermissionsRegistersEveryListener() {
		launch(true);
		assertSame(tracker.cellStateListener, listener());
		assertTrue(shadowOf(tracker.locationManager).getLocationUpdateListeners().contains(tracker.locationListener));
		shadowOf(tracker.locationManager).simulateGnssStatus(oneSatellite());
		idle();
		assertEquals(1, tracker.gpsVisibleCount);
	}

	@Test
	public void launchWithoutPermissionsAsksAndRegistersNone() {
		launch(false);
		assertArrayEquals(CellTracker.PERMISSIONS, shadowOf(tracker).getLastRequestedPermission().requestedPermissions);
		assertNull(listener());
		assertTrue(shadowOf(tracker.locationManager).getLocationUpdateListeners().isEmpty());
		shadowOf(tracker.locationManager).simulateGnssStatus(oneSatellite());
		idle();
		assertEquals(0, tracker.gpsVisibleCount);
	}
}
