/*
 * Feeds locations and GNSS status events through the shadow LocationManager and checks the motion
 * line and gps.log. The helper advances the clock before each location, so successive locations
 * carry later timestamps.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends TrackerTestBase {

	/**
	 * Every location carries accuracy 5, altitude 56, speed 1.5 and bearing 90, so the rest of the
	 * motion line is predictable.
	 */
	void fix(String provider, double latitude, double longitude, Bundle extras) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setAltitude(56);
		location.setSpeed(1.5f);
		location.setBearing(90);
		location.setExtras(extras);
		// Advances the main looper clock 2 s, more than the 1000 ms interval startTracking
		// requests, and stamps the location with the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(tracker.locationManager).simulateLocation(location);
		idle();
	}

	@Test
	public void fixesReachMotionLineWithNetworkHoldBack() {
		// Enabled before launch, since startTracking registers only the providers enabled at that
		// moment.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		launch(true);
		fix(LocationManager.GPS_PROVIDER, 47.6062, -122.3321, null);
		assertEquals("gps 47.606200,-122.332100 acc 5.0 alt 56.0 speed 1.5 bearing 90.0 sats 0/0 fix 1", line(R.id.motion));
		// While a GPS location is held, a network location must leave the motion line unchanged.
		fix(LocationManager.NETWORK_PROVIDER, 47.7, -122.4, null);
		assertTrue(line(R.id.motion), line(R.id.motion).startsWith("gps 47.606200,"));
		Bundle extras = new Bundle();
		// A satellites extra of 7 is expected to show as the used count, 7/0.
		extras.putInt("satellites", 7);
		fix(LocationManager.GPS_PROVIDER, 47.6063, -122.3322, extras);
		assertTrue(line(R.id.motion), line(R.id.motion).endsWith(" sats 7/0 fix 2"));

		// Once GPS is switched off, lastLatitude is expected back at 0 and the next network
		// location is shown with its count at 1.
		shadowOf(tracker.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(0, CellTracker.lastLatitude, 0);
		fix(LocationManager.NETWORK_PROVIDER, 47.7, -122.4, null);
		assertTrue(line(R.id.motion), line(R.id.motion).startsWith("network 47.700000,-122.400000 ") && line(R.id.motion).endsWith(" fix 1"));
	}

	@Test
	public void gnssStatusIsWrittenToGpsLog() throws Exception {
		launch(true);
		ShadowLocationManager locationManager = shadowOf(tracker.locationManager);
		locationManager.simulateGnssStatusStarted();
		locationManager.simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 45, 5, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GALILEO, 12, 28, 20, 145, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_IRNSS, 3, 9, 5, 300, false, true, false, false, 0, false, 0).build());
		// 3250 ms to first fix prints as 3.25 sec.
		locationManager.simulateGnssStatusFirstFix(3250);
		locationManager.simulateGnssStatusStopped();
		idle();
		String log = log("gps.log");
		// IRNSS has no entry in the constellation names, so it prints as UNKNOWN; the status line
		// counts 3 satellites, 2 with ephemeris and 2 used.
		assertTrue(log, log.matches("(?s)GNSS SL \\d\\d:\\d\\d:\\d\\d STARTED\n"
				+ "GNSS SL [^\n]*of 3 satellites, 3 have almanac, 2 have ephemeris, 2 used \n"
				+ "GNSS PR GPS  7 A=Y  E=Y  U=Y  Cn0DbHz 35.0 azi   5.0 ele 45.0\n"
				+ "GNSS PR GALILEO 12 A=Y  E=Y  U=Y  Cn0DbHz 28.0 azi 145.0 ele 20.0\n"
				+ "GNSS PR UNKNOWN  3 A=Y  E=N  U=N  Cn0DbHz  9.0 azi 300.0 ele  5.0\n"
				+ "GNSS SL [^\n]*TimetoFirstFix 3.25 sec\nGNSS SL [^\n]* STOPPED\n"));
		// sats reads used/visible: 2 used of 3 visible.
		assertTrue(line(R.id.motion), line(R.id.motion).endsWith(" sats 2/3"));
	}
}
