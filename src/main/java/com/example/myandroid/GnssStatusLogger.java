/*
 * Receives GNSS engine callbacks from Android and turns each one into a "GNSS SL" summary line,
 * plus optional per-satellite "GNSS PR" rows. Lines go to Logcat when CellTracker's static debug
 * switches are on, and to the file through writeGpsRow when gpsWriteEnabled is set and
 * gpsLogStream is non-null. Satellite status callbacks publish visible and used counts into the
 * shared tracker, and onStarted and onStopped reset them to zero. When a status callback finds
 * counts that differ from the tracker's last-seen counts, it refreshes the motion line.
 */
package com.example.myandroid;

import android.location.GnssStatus;
import android.location.Location;
import android.util.Log;

/* Logs GNSS status callbacks and keeps the tracker's satellite counts up to date */

final class GnssStatusLogger extends GnssStatus.Callback
{
    /**
     * Logcat tag for every message from this callback; suffix is appended to SL lines in debug
     * output, and note is appended to each PR row.
     */
    String tag = "onGnssStatusChanged";
    String suffix = "(Callback)";
    String note = "";
	/**
	 * Shared by onFirstFix, onStarted and onStopped, and overwritten by each of them;
	 * onSatelliteStatusChanged builds its summary in a local string instead.
	 */
	String lastMessage;
    final CellTracker tracker;

   GnssStatusLogger(final CellTracker arg) {
       super();
       tracker = arg;
   }
   
   @Override
   public void onFirstFix(int ttffMillis)
   {
       long now = System.currentTimeMillis();
       final Location loc = tracker.getLastKnownGpsLocation();
       lastMessage = "GNSS SL " + tracker.formatTime(now) + " ";
       if (loc != null)
           lastMessage += tracker.formatLatLon(loc.getLatitude(), loc.getLongitude()) + " ";
       // Milliseconds become fractional seconds, so 3250 ms is written as 3.25 sec; the location
       // part is left out when the tracker has no last GPS location.
       lastMessage += "TimetoFirstFix " + ttffMillis / 1000.0 + " sec";
       if (CellTracker.debugEnabled)
           Log.v(tag, lastMessage + " " + suffix);

       if (CellTracker.gpsWriteEnabled && tracker.gpsLogStream != null)
           tracker.writeGpsRow(lastMessage + "\n");
   }
   
   @Override
   public void onSatelliteStatusChanged(final GnssStatus  status)
   {
       int k;
       int cn0count, ephCount, usedCount;
       int constellationType;
       float cn0DbHz;
       float azi, ele;
       boolean hasAlm, hasEph, usedInFix;
       long now;
       StringBuilder sb;
       now = System.currentTimeMillis();
       final Location loc = tracker.getLastKnownGpsLocation();
       // cn0count counts satellites that have almanac data, and the summary below reports it as
       // "have almanac".
       cn0count = ephCount = usedCount = 0;
       final int len = status.getSatelliteCount();
       for (k = 0; k < len; ++k)
       {
           azi = status.getAzimuthDegrees(k);
           ele = status.getElevationDegrees(k);
           cn0DbHz = status.getCn0DbHz(k);
           constellationType = status.getConstellationType(k);
           // Types outside 0..6 fall back to 0 so the gnssConstellationNames lookup stays in
           // range; that table must hold at least seven names.
           if (constellationType < 0 || constellationType > 6) constellationType = 0;
           int svid = status.getSvid(k);
           hasAlm = status.hasAlmanacData(k);
           hasEph = status.hasEphemerisData(k);
           usedInFix = status.usedInFix(k);
           if (hasAlm) ++cn0count;
           if (hasEph) ++ephCount;
           if (usedInFix) ++usedCount;
           if (CellTracker.debugEnabled && CellTracker.satelliteDebugEnabled)
           {
               sb = new StringBuilder();
               sb.append(k);
               sb.append(" ");
               sb.append(tracker.gnssConstellationNames[constellationType]);
               sb.append("  ");
               sb.append(svid);
               sb.append(hasAlm ? " A=Y " : " A=N ");
               sb.append(hasEph ? " E=Y " : " E=N ");
               sb.append(usedInFix ? " U=Y " : " U=N ");
               sb.append(" azi ");
               sb.append(azi);
               sb.append(" ele ");
               sb.append(ele);
               sb.append(" cn0 ");
               sb.append(cn0DbHz);
               Log.w(tag, sb.toString());
           }
       }
       // The visible count takes every satellite in the report, and the used count only those
       // flagged as used in the fix; with 12 reported and 7 used, the tracker gets 12 and 7.
       tracker.gpsVisibleCount = len;
       tracker.gpsUsedCount = usedCount;
       
       String maxSatelliteStatus = "GNSS SL " + tracker.formatTime(now) + " ";
       if (loc != null)
           maxSatelliteStatus += tracker.formatLatLon(loc.getLatitude(), loc.getLongitude()) + " ";
       maxSatelliteStatus += "of " + len + " satellites, " + cn0count + " have almanac, " + ephCount + " have ephemeris, " + usedCount + " used ";
       if (CellTracker.debugEnabled)
           Log.v(tag, maxSatelliteStatus + suffix + "\n");

       if (CellTracker.gpsWriteEnabled && tracker.gpsLogStream != null)
           tracker.writeGpsRow(maxSatelliteStatus + "\n");
       
       // This per-satellite block ignores the debug switch: whenever satelliteRowsEnabled is set and a log
       // stream exists, every satellite is logged at verbose level.
       if (CellTracker.satelliteRowsEnabled && tracker.gpsLogStream != null)
       {
           sb = new StringBuilder(128);
           // Each satellite's values are read again from status, because the counting loop above
           // keeps no per-satellite storage.
           for (k = 0; k < len; ++k)
           {
               sb.setLength(0);
               azi = status.getAzimuthDegrees(k);
               ele = status.getElevationDegrees(k);
               cn0DbHz = status.getCn0DbHz(k);
               constellationType = status.getConstellationType(k);
               if (constellationType < 0 || constellationType > 6) constellationType = 0;
               int svid = status.getSvid(k);
               hasAlm = status.hasAlmanacData(k);
               hasEph = status.hasEphemerisData(k);
               usedInFix = status.usedInFix(k);
               sb.append("GNSS PR ");
               sb.append(tracker.gnssConstellationNames[constellationType]);
               sb.append(" ");
               // Padding keeps the columns aligned for small values: svid 7 prints as " 7",
               // azimuth 5.0 gets two leading spaces and 45.0 gets one, so both line up with
               // 245.0.
               if (svid < 10) sb.append(" ");
               sb.append(svid);
               sb.append(hasAlm ? " A=Y " : " A=N ");
               sb.append(hasEph ? " E=Y " : " E=N ");
               sb.append(usedInFix ? " U=Y " : " U=N ");
               sb.append(" Cn0DbHz ");
               if (cn0DbHz < 10.0) sb.append(" ");
               sb.append(cn0DbHz);
               sb.append(" azi ");
               if (azi < 100.0) sb.append(" ");
               if (azi < 10.0) sb.append(" ");
               sb.append(azi);
               sb.append(" ele ");
               if (ele < 10.0) sb.append(" ");
               sb.append(ele);
               String rowPRN = sb.toString();
               Log.v(tag, rowPRN + " " + note);

               if (CellTracker.gpsWriteEnabled && tracker.gpsLogStream != null)
                   tracker.writeGpsRow(rowPRN + "\n");
           }
       }
       
       // Refresh the motion line only when the visible or used satellite count changed.
       if (tracker.gpsVisibleCount != tracker.lastGpsVisibleCount || tracker.gpsUsedCount != tracker.lastGpsUsedCount) {
           // The last counts are stored only after the refresh, so the next callback compares
           // against the values that were just shown.
           tracker.updateMotionLine(false);
           tracker.lastGpsVisibleCount = tracker.gpsVisibleCount;
           tracker.lastGpsUsedCount = tracker.gpsUsedCount;
       }
   }

   @Override
   public void onStarted()
   {
		long now = System.currentTimeMillis();
        // The counts are zeroed without touching the last-seen counts or calling updateMotionLine,
        // so the motion line catches up at the next satellite status callback whose counts differ.
        tracker.gpsVisibleCount = tracker.gpsUsedCount = 0;
		
		lastMessage = "GNSS SL " + tracker.formatTime(now) + " STARTED";
		if(CellTracker.debugEnabled)
			Log.v(tag, lastMessage + " " + suffix);
		
		if(CellTracker.gpsWriteEnabled && tracker.gpsLogStream != null)
			tracker.writeGpsRow(lastMessage + "\n");
   }
   
   @Override
   public void onStopped()
   {
		long now = System.currentTimeMillis();
        // Same reset as onStarted; the STOPPED line passes through the same Logcat and file gates.
        tracker.gpsVisibleCount = tracker.gpsUsedCount = 0;
		
		lastMessage = "GNSS SL " + tracker.formatTime(now) + " STOPPED";
		if(CellTracker.debugEnabled)
			Log.v(tag, lastMessage + " " + suffix);
		
		if(CellTracker.gpsWriteEnabled && tracker.gpsLogStream != null)
			tracker.writeGpsRow(lastMessage + "\n");
   }
}
