/*
 * Receives location provider updates and hands them to the shared CellTracker, after reading
 * extras such as satellite count and network location type. Once a GPS or fused fix has been used,
 * updates from other providers are dropped for 200000 ms (200 s) after lastTimestamp. Disabling a
 * provider resets the tracker's stored position, accuracy, speed and timestamp.
 */
package com.example.myandroid;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

final class LocationUpdateListener implements LocationListener {
	final CellTracker tracker;
	
	LocationUpdateListener(CellTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		boolean bGpsProvider;
		String providerName = location.getProvider();
		Bundle extraBundle;
		int size;
		String travelState;
		
		// networkLocationType is cleared on every update, but isWifiFix and isNetworkFix are
		// recomputed only when the extras bundle is non-empty, so otherwise they keep their
		// previous values.
		tracker.networkLocationType = null;
		extraBundle = location.getExtras();
		if (extraBundle != null) {
			if ((size = extraBundle.size()) > 0) {
				Log.i("onLocationChanged", "EXTRA BUNDLE for " + providerName + " " + extraBundle + " size " + size + " keySet " + extraBundle.keySet());
				travelState = extraBundle.getString("travelState"); // NOI18N
				if (travelState != null) Log.i("onLocationChanged", "travelState " + travelState + " (Location Listener)");
				// Bundle.getInt returns 0 when the key is absent, so gpsUsedCount becomes 0 for
				// providers that report no satellites.
				tracker.gpsUsedCount = extraBundle.getInt("satellites");
				tracker.networkLocationType = extraBundle.getString("networkLocationType"); 
				tracker.isWifiFix = (tracker.networkLocationType != null && tracker.networkLocationType.compareTo("wifi") == 0); // NOI18N
				tracker.isNetworkFix = (tracker.networkLocationType != null && tracker.networkLocationType.compareTo("network") == 0); // NOI18N
				Log.i("onLocationChanged", "bWiFiFlag " + tracker.isWifiFix + " bNetworkFlag " + tracker.isNetworkFix + " (networkLocationType " + tracker.networkLocationType + ")");
			} 

		} else {
			if (CellTracker.debugEnabled) Log.w("onLocationChanged", "EXTRA BUNDLE for Provider " + providerName + " is NULL");
		}
		
		tracker.currentTime = System.currentTimeMillis();
		// The provider name must be non-null here, since compareTo is called on it.
		bGpsProvider = (providerName.compareTo(LocationManager.GPS_PROVIDER) == 0);
		
		// Other providers are ignored for a while after a GPS or fused update
		if ((bGpsProvider ? false : (providerName.compareTo("fused") != 0)) &&
			(tracker.gpsProviderUsed || tracker.fusedProviderUsed) && tracker.currentTime < tracker.lastTimestamp + 200000) {
			if (CellTracker.debugEnabled) Log.v("onLocationChanged", "Ignoring location update soon after update");
			return;
		}
	    
	    // Only updates that pass the filter change which provider is recorded as used.
	    tracker.gpsProviderUsed = bGpsProvider;
	    tracker.fusedProviderUsed = (providerName.compareTo("fused") == 0);
		tracker.updateLocation("onLocationChanged", location);
	}

	@Override
	public void onProviderDisabled(String providerName) {
		if (CellTracker.debugEnabled) Log.i("onProviderDisabled", providerName + " disabled");
		tracker.lastProvider = "none";
		// Zeroing lastTimestamp lets the next update from any provider pass the time filter in
		// onLocationChanged.
		CellTracker.lastLatitude = CellTracker.lastLongitude = tracker.bestLatitude = tracker.lastAccuracy = 0;  
		tracker.altitude = tracker.accuracy = tracker.speed = tracker.azimuth = -1.0f;
		tracker.lastTimestamp = 0;
		tracker.locationReadCount = 0;
	}

	@Override
	public void onProviderEnabled(String providerName) {
		if (CellTracker.debugEnabled) Log.i("onProviderEnabled", providerName + " enabled");
	}
	
	@Override
	public void onStatusChanged(String providerName, int status, Bundle extras) {
		int satelliteCount = -1;
		
		// satelliteCount stays -1 when there are no extras; it is only used for the debug log.
		if (extras != null && extras.size() > 0) satelliteCount = extras.getInt("satellites");
		
		if (CellTracker.debugEnabled)
			Log.v("onStatusChanged", "Provider: " + providerName + " status: " + tracker.serviceStateName(status) + " (" + status + ") " + satelliteCount + " satellites");
	}
}
