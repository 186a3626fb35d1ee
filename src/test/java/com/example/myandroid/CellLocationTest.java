/*
 * Drives the tracker by setting cell locations on the shadow TelephonyManager and checks what
 * reaches the radio, operator and station lines and cells.log: a GSM cell and its repeat, a CDMA
 * base station measured against a GPS location, and the sector offset over a run of cell ids.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellLocationTest extends TrackerTestBase {

	/**
	 * Sets the cell on the shadow, then idles so the change is processed before the caller
	 * asserts.
	 */
	void locate(android.telephony.CellLocation location) {
		shadowOf(tracker.telephonyManager).setCellLocation(location);
		idle();
	}

	@Test
	public void gsmCellReachesScreenAndCellLog() throws Exception {
		launch(true);
		locate(gsm(100, 0x3021));
		// 0x3021 is shown in decimal as 12321.
		assertTrue(line(R.id.radio), line(R.id.radio).endsWith(" UNKNOWN GSM 100 12321"));
		assertEquals("310/260 0/0", line(R.id.operator));
		assertEquals("", line(R.id.station));
		// The same cell again plus a null location must add no rows: exactly one BASE row is
		// expected.
		locate(gsm(100, 0x3021));
		listener().onCellLocationChanged(null);
		assertEquals(1, log("cells.log").split(" BASE ", -1).length - 1);
	}

	@Test
	public void cdmaCellShowsStationDistanceAndBearingFromFix() {
		launch(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.6062);
		fix.setLongitude(-122.3321);
		shadowOf(tracker.locationManager).simulateLocation(fix);
		idle();
		CdmaCellLocation location = new CdmaCellLocation();
		// Base id 0x1232 (4658, sector digit 2), latitude 685440 and longitude -1761552 in quarter
		// arc-seconds (47.6 and -122.33), system 4, network 5.
		location.setCellLocationData(0x1232, 685440, -1761552, 4, 5);
		locate(location);
		assertEquals("4:5:4658 sector 2 707 m 167 deg", line(R.id.station));
		assertTrue(line(R.id.radio), line(R.id.radio).endsWith(" CDMA 4 5 4658"));
	}

	@Test
	public void sectorOffsetFollowsSectorDigitWithinOneArea() {
		launch(true);
		assertEquals(3, tracker.guessSectorDigitGsm(0x3023));
		assertEquals(0, tracker.guessSectorDigitGsm(0x3024));
		assertEquals(0, tracker.guessSectorDigitCdma(0, 0x1232));
		// Each row holds lac, cid and the sectorOffset expected after that cell; the last row
		// moves to area 101.
		int[][] steps = { // lac, cid, expected sectorOffset
				{ 100, 0x3021, 0 }, { 100, 0x3022, 1 }, { 100, 0x3023, 1 }, { 100, 0x3021, 1 },
				{ 100, 0x3023, -1 }, { 100, 0x3122, 0 }, { 101, 0x3123, 0 } };
		for (int[] step : steps) {
			locate(gsm(step[0], step[1]));
			assertEquals("cid " + Integer.toHexString(step[1]), step[2], tracker.sectorOffset);
		}
	}
}
