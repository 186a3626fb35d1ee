/*
 * Starts CellTracker under Robolectric, with or without its permissions and with the network
 * operator set, then reaches its listener, drains the main looper and reads screen text and log
 * files. launch must run first, because the other instance helpers read the tracker field it sets.
 */
package com.example.myandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launches CellTracker as the app starts it, on network operator 310260, and reads its screen and logs. */
abstract class TrackerTestBase {

	CellTracker tracker;

	CellTracker launch(boolean granted) {
		// These statics can outlive one activity, so zeroing them keeps a prior test's position
		// out.
		CellTracker.lastLatitude = CellTracker.lastLongitude = 0;
		if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CellTracker.PERMISSIONS);
		// Set before setup() so the activity already sees it while starting.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
		return tracker = Robolectric.buildActivity(CellTracker.class).setup().get();
	}

	static GsmCellLocation gsm(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(lac, cid);
		return location;
	}

	CellStateListener listener() {
		// The cast fails if the registered listener is not a CellStateListener.
		return (CellStateListener) shadowOf(tracker.telephonyManager).getListener();
	}

	static void idle() {
		// Runs the tasks queued on the main looper so their effects are visible before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String line(int id) {
		return ((TextView) tracker.findViewById(id)).getText().toString();
	}

	String log(String name) throws IOException {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(new File(tracker.getExternalFilesDir(null), name).toPath()));
	}
}
