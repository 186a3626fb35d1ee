/*
 * Gathers serving-cell, signal, data and location state into the fields of one Activity, shows
 * each kind as a text line on the main layout, and appends rows to cells.log and gps.log. onCreate
 * builds the system services and the listener objects, each handed this activity, but registers
 * nothing until every permission in PERMISSIONS is granted, either at once or through
 * onRequestPermissionsResult. startTracking then opens the logs and registers with the radio,
 * every enabled non-passive location provider and GNSS status, and onDestroy undoes all of it. The
 * package-private fields and helpers are the state and formatting shared with those listeners and
 * tasks. writeMmapData and readMmapData hold the binary layout of the cell-position request and
 * reply.
 */
package com.example.myandroid;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher Activity: follows the serving cell, signal, data connection, location fixes and
 * GNSS satellites, shows them as lines on one screen, writes the cell and GPS logs and asks the
 * cell-position server where the serving cell is.
 */
public class CellTracker extends Activity {

	/**
	 * All three are requested together, with request code 1, whenever any one is missing, and
	 * tracking starts only once all are granted.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE };
	/**
	 * Indexed by TelephonyManager network type constant, so 13 gives LTE and 20 gives NR.
	 */
	static final String[] NETWORK_TYPE_NAMES = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
			"EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM",
			"TD_SCDMA", "IWLAN", "LTE_CA", "NR" };

	// Settings
	static boolean soundEnabled = true;
	/**
	 * These flags are static, so a change outlives the activity and is seen by every instance;
	 * tests that flip one must restore it.
	 */
	static boolean cellWriteEnabled = true;
	static boolean gpsWriteEnabled = true;
	static boolean cellInfoPollEnabled = true;
	static boolean requestCellLocationUpdates = true;
	static boolean satelliteRowsEnabled = true;
	static boolean debugEnabled = false;
	static boolean debugMenuEnabled = false;
	static boolean satelliteDebugEnabled = false;

	/**
	 * Static, so the last position survives the activity; convertCellCoordinates reads 0 for both
	 * as no position yet.
	 */
	static double lastLatitude, lastLongitude;
	double bestLatitude;
	float lastAccuracy;
	/**
	 * -1 means the last location did not report that value.
	 */
	float altitude = -1, accuracy = -1, speed = -1, azimuth = -1;
	float distanceMeters, bearingDegrees;

	Handler handler;
	TelephonyManager telephonyManager;
	LocationManager locationManager;
	ToneGenerator toneGenerator;
	CellStateListener cellStateListener;
	LocationUpdateListener locationListener;
	GnssStatusLogger gnssStatusLogger;
	PrintStream cellLogStream, gpsLogStream;
	String glmMapUrl;
	Method getLteTacMethod, getLteCiMethod;

	CellLocation cellLocation;
	SignalStrength signalStrength;
	String lastProvider = "none";
	String networkLocationType;
	/**
	 * Entries line up with the GnssStatus constellation constants 0 through 6; higher constants
	 * have no entry.
	 */
	final String[] gnssConstellationNames = { "UNKNOWN", "GPS", "SBAS", "GLONASS", "QZSS", "BEIDOU", "GALILEO" };

	long currentTime, cellTimestamp, signalTime, dataTime, lastTimestamp;
	/**
	 * Low four bits of a cell id or CDMA base id, which guessSectorDigitGsm reads as a sector
	 * digit.
	 */
	int sectorMask = 0xF;
	int mcc, mnc, altMcc, altMnc, simMcc, simMnc;
	/**
	 * psc stays -1 while the registered cell reports none, and updateRadioLine leaves it out while
	 * it is negative.
	 */
	int gsmLac, gsmCid, psc = -1, lastAltMnc, lteTac, lteCi;
	int cdmaSid, cdmaNid, cdmaBid, cdmaLatitude, cdmaLongitude, sourceType;
	int sectorDigit, sectorOffset, lastSectorDigit, lastLac, lastCid;
	int lastSid, lastNid, lastBid;
	int networkType, networkCellCount;
	int gsmSignal, gsmBer, cdmaDbm, cdmaEcio, evdoDbm, evdoEcio, evdoSnr;
	int lteSignalLevel, lteSignalPower, lteSignalQuality, lteSignalNoise, lteCqi;
	int gpsUsedCount, gpsVisibleCount, lastGpsUsedCount, lastGpsVisibleCount, locationReadCount;
	int mmapResult, mmapLatitude, mmapLongitude, mmapRange;
	boolean cellStateFlag, hasBaseStation, exiting, isLte, isGsmSignal, gpsFixed, wasLte;
	boolean cellInfoPending, gpsProviderUsed, fusedProviderUsed, isWifiFix, isNetworkFix;

	/**
	 * getAllCellInfo may return null, which becomes an empty list, so processCellInfos still
	 * clears cellInfoPending and redraws the cell line.
	 */
	final Runnable cellInfoTask = () -> {
		List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
		processCellInfos(cellInfos == null ? new ArrayList<>() : cellInfos, true);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Bound to the main looper, so the GNSS callback runs on the UI thread, where the
		// TextViews may be touched.
		handler = new Handler(Looper.getMainLooper());
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Volume 100 is the maximum ToneGenerator accepts; the generator is released in onDestroy.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		glmMapUrl = getString(R.string.glm_map_url);
		cellStateListener = new CellStateListener(this);
		locationListener = new LocationUpdateListener(this);
		gnssStatusLogger = new GnssStatusLogger(this);

		// One missing permission is enough to ask for the whole set and return without registering
		// anything.
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(PERMISSIONS, 1);
				return;
			}
		}
		startTracking();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any denial stops here; an empty result, as when the request is interrupted, also starts
		// nothing because of the length check.
		for (int result : grantResults) if (result != PackageManager.PERMISSION_GRANTED) return;
		if (grantResults.length > 0) startTracking();
	}

	private void startTracking() {
		// Both logs open in append mode with autoflush, so rows from earlier runs are kept and
		// each row ending in a newline reaches the file at once.
		File dir = getExternalFilesDir(null);
		try {
			if (cellWriteEnabled) cellLogStream = new PrintStream(new FileOutputStream(new File(dir, "cells.log"), true), true);
			if (gpsWriteEnabled) gpsLogStream = new PrintStream(new FileOutputStream(new File(dir, "gps.log"), true), true);
		} catch (IOException e) {
			// A stream that failed to open stays null, and writeCellString then drops cell rows
			// silently.
			Log.e("startTracking", "log files", e);
		}
		// Operator codes are read before the phone listener is registered, so the first callbacks
		// already see them.
		updateRegisteredInfo();
		telephonyManager.listen(cellStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
				| PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_CELL_INFO);
		// Only providers enabled at this moment are registered, each at 1000 ms with no minimum
		// distance.
		for (String provider : locationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
				locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
		}
		locationManager.registerGnssStatusCallback(gnssStatusLogger, handler);
	}

	@Override
	protected void onDestroy() {
		// Listeners and any pending cellInfoTask are removed before the tone generator and streams
		// go away, so no late callback reaches them.
		telephonyManager.listen(cellStateListener, PhoneStateListener.LISTEN_NONE);
		locationManager.removeUpdates(locationListener);
		locationManager.unregisterGnssStatusCallback(gnssStatusLogger);
		handler.removeCallbacks(cellInfoTask);
		toneGenerator.release();
		if (cellLogStream != null) cellLogStream.close();
		if (gpsLogStream != null) gpsLogStream.close();
		// Nulling the streams makes writeCellString a no-op instead of printing to a closed
		// stream.
		cellLogStream = gpsLogStream = null;
		super.onDestroy();
	}

	private TextView line(int id) {
		return findViewById(id);
	}

	/**
	 * Only 1 to 3 count as sectors: 0x3023 masks to 3 and gives 3, while 0x3024 masks to 4 and
	 * gives 0.
	 */
	int guessSectorDigitGsm(int cid) {
		int digit = cid & sectorMask;
		return (digit >= 1 && digit <= 3) ? digit : 0;
	}

	int guessSectorDigitCdma(int sid, int bid) {
		// A non-positive system id gives 0; otherwise the base id is read like a GSM cell id, so
		// bid 0x1232 gives sector 2.
		return sid <= 0 ? 0 : guessSectorDigitGsm(bid);
	}

	void updateRegisteredInfo() {
		String network = telephonyManager.getNetworkOperator();
		String sim = telephonyManager.getSimOperator();
		mcc = operatorCode(network, true);
		mnc = operatorCode(network, false);
		simMcc = operatorCode(sim, true);
		simMnc = operatorCode(sim, false);
	}

	// The country code is the first three digits of "MCCMNC", the network code the rest
	private static int operatorCode(String operator, boolean country) {
		try {
			// A null, short or non-numeric operator throws and yields 0; "310260" splits into 310
			// and 260, and a network code such as 01 parses to 1.
			return Integer.parseInt(country ? operator.substring(0, 3) : operator.substring(3));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// CDMA base station coordinates come in units of 0.25 arc-seconds
	void convertCellCoordinates(int latitude, int longitude) {
		// Integer.MAX_VALUE is CdmaCellLocation's unknown value; then hasBaseStation, distance and
		// bearing keep their earlier values.
		if (latitude == Integer.MAX_VALUE || longitude == Integer.MAX_VALUE) return;
		hasBaseStation = true;
		if (lastLatitude != 0 || lastLongitude != 0) {
			float[] results = new float[2];
			// Dividing by 14400 turns quarter arc-seconds into degrees: 685440 and -1761552 become
			// 47.6 and -122.33, about 707 m at 167 deg from 47.6062,-122.3321.
			Location.distanceBetween(lastLatitude, lastLongitude, latitude / 14400.0, longitude / 14400.0, results);
			distanceMeters = results[0];
			bearingDegrees = results[1];
		}
	}

	String makeCellId(int type) {
		// Type 2 gives sid:nid:bid, such as 4:5:4658; other types give mcc:mnc:lac:cid, such as
		// 310:260:100:12321, and type 4 also gets the psc.
		if (type == 2) return cdmaSid + ":" + cdmaNid + ":" + cdmaBid;
		return mcc + ":" + mnc + ":" + lastLac + ":" + lastCid + (type == 4 ? ":" + psc : "");
	}

	void showBaseStation(boolean has, int sector, String cellId) {
		// Blank while has is false; sector 0 is omitted, and distance and bearing are rounded to
		// whole meters and degrees.
		line(R.id.station).setText(has ? cellId + (sector > 0 ? " sector " + sector : "")
				+ " " + Math.round(distanceMeters) + " m " + Math.round(bearingDegrees) + " deg" : "");
	}

	void updateRadioLine(boolean located, int source) {
		// A located update is stamped with the cell time and any other update with the signal
		// time; source 1 is GSM, 2 is CDMA, and anything else reads no cell.
		String text = formatTime(located ? cellTimestamp : signalTime) + " " + getNetworkTypeName(networkType);
		if (source == 1) text += " GSM " + lastLac + " " + lastCid + (psc >= 0 ? " " + psc : "");
		else if (source == 2) text += " CDMA " + cdmaSid + " " + cdmaNid + " " + cdmaBid;
		else text += " no cell";
		line(R.id.radio).setText(text);
	}

	void updateOperatorLine(int pairs) {
		int[] codes = { mcc, mnc, altMcc, altMnc, simMcc, simMnc };
		StringBuilder sb = new StringBuilder();
		// Up to three code pairs, in the order network, cell info, SIM; with pairs 2 the line
		// reads like 310/260 0/0.
		for (int k = 0; k < pairs && k < 3; ++k) sb.append(k > 0 ? " " : "").append(codes[2 * k]).append('/').append(codes[2 * k + 1]);
		line(R.id.operator).setText(sb);
	}

	void writeCellString(String s) {
		if (cellLogStream != null) cellLogStream.print(s);
	}

	void writeCellRow(ExitReason reason) {
		// The row copies the radio, strength and map lines as shown at the moment of the call.
		writeCellString(formatTime(currentTime) + " " + reason + " " + line(R.id.radio).getText() + " | "
				+ line(R.id.strength).getText() + " | " + line(R.id.map).getText() + "\n");
	}

	String connectionStateName(int state) {
		switch (state) {
		case TelephonyManager.DATA_DISCONNECTED: return "DISCONNECTED";
		case TelephonyManager.DATA_CONNECTING: return "CONNECTING";
		case TelephonyManager.DATA_CONNECTED: return "CONNECTED";
		case TelephonyManager.DATA_SUSPENDED: return "SUSPENDED";
		case TelephonyManager.DATA_DISCONNECTING: return "DISCONNECTING";
		default: return "UNKNOWN";
		}
	}

	String getNetworkTypeName(int type) {
		// Both 0 and any type past the table read UNKNOWN.
		return (type > 0 && type < NETWORK_TYPE_NAMES.length) ? NETWORK_TYPE_NAMES[type] : "UNKNOWN";
	}

	// soundId is a ToneGenerator tone type
	void showToast(String text, int duration, int soundId) {
		Toast.makeText(this, text, duration).show();
		// A non-positive soundId plays nothing.
		if (soundId > 0) toneGenerator.startTone(soundId);
	}

	void extractSignalStrength(SignalStrength ss) {
		// Every LTE value starts at -1, so a reading without an LTE entry leaves -1 everywhere;
		// with several LTE entries the last one wins.
		lteSignalLevel = lteSignalPower = lteSignalQuality = lteSignalNoise = lteCqi = -1;
		for (CellSignalStrength cs : ss.getCellSignalStrengths()) {
			if (cs instanceof CellSignalStrengthLte) {
				CellSignalStrengthLte lte = (CellSignalStrengthLte) cs;
				lteSignalLevel = lte.getLevel();
				lteSignalPower = available(lte.getRsrp());
				lteSignalQuality = available(lte.getRsrq());
				lteSignalNoise = available(lte.getRssnr());
				lteCqi = available(lte.getCqi());
			}
		}
	}

	private static int available(int value) {
		// CellInfo.UNAVAILABLE is Integer.MAX_VALUE; -1 is shown in its place.
		return value == CellInfo.UNAVAILABLE ? -1 : value;
	}

	void updateChannelLine(boolean withState) {
		// The state name is looked up from networkCellCount, giving lines such as LTE CONNECTED.
		line(R.id.channel).setText(getNetworkTypeName(networkType) + (withState ? " " + connectionStateName(networkCellCount) : ""));
	}

	void updateCellLine() {
		line(R.id.cell).setText(isLte ? "TAC " + lteTac + " CI " + lteCi : "");
	}

	void updateSignalLine(boolean fromData, boolean log) {
		// The line is blank unless the cell is LTE; the time comes from the data event when
		// fromData is set and from the signal event otherwise.
		String text = isLte ? formatTime(fromData ? dataTime : signalTime) + " LTE level " + lteSignalLevel
				+ " RSRP " + lteSignalPower + " RSRQ " + lteSignalQuality + " RSSNR " + lteSignalNoise + " CQI " + lteCqi : "";
		line(R.id.signal).setText(text);
		if (log) writeCellString(text + "\n");
	}

	void updateSignalStrengthLine(int source) {
		// Source 2 shows the CDMA and EVDO readings; every other source shows the GSM asu and bit
		// error rate.
		line(R.id.strength).setText(source == 2
				? "CDMA " + cdmaDbm + " dBm " + cdmaEcio + " EcIo EVDO " + evdoDbm + " dBm " + evdoEcio + " EcIo " + evdoSnr + " SNR"
				: "GSM " + gsmSignal + " asu BER " + gsmBer);
	}

	void processCellInfos(List<CellInfo> cellInfos, boolean polled) {
		// Only a poll clears cellInfoPending; pushed cell info leaves it set.
		if (polled) cellInfoPending = false;
		for (CellInfo info : cellInfos) {
			// Neighbour cells are skipped, and if several registered cells arrive, the last of
			// each kind overwrites the fields.
			if (!info.isRegistered()) continue;
			if (info instanceof CellInfoLte) {
				CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
				lteTac = available(id.getTac());
				lteCi = available(id.getCi());
				altMcc = available(id.getMcc());
				altMnc = available(id.getMnc());
			} else if (info instanceof CellInfoGsm) {
				CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
				gsmLac = available(id.getLac());
				gsmCid = available(id.getCid());
				// GSM reports no scrambling code, so a psc left from an earlier WCDMA cell is
				// cleared.
				psc = -1;
				altMcc = available(id.getMcc());
				altMnc = available(id.getMnc());
			} else if (info instanceof CellInfoWcdma) {
				CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
				gsmLac = available(id.getLac());
				gsmCid = available(id.getCid());
				psc = available(id.getPsc());
				altMcc = available(id.getMcc());
				altMnc = available(id.getMnc());
			}
		}
		// Redrawn even when no registered cell was found, showing the TAC and CI last stored.
		updateCellLine();
	}

	// type is 1 for GSM, 2 for CDMA (sid, nid, bid in the mnc, lac, cid places) and 4 for LTE
	void requestMmapLocation(int mcc, int mnc, int lac, int cid, int type) {
		// The upload runs on its own thread because Android refuses network I/O on the main
		// thread; the check task goes to the main looper.
		new Thread(new HttpUploadTask(this, "requestMmapLocation", mcc, mnc, lac, cid, type,
				mcc + ":" + mnc + ":" + lac + ":" + cid)).start();
		handler.post(new ValueCheckTask(this, mcc, mnc, lac, cid, "requestMmapLocation"));
	}

	void writeMmapData(OutputStream out, int mcc, int mnc, int lac, int cid, int type) throws IOException {
		// Big-endian fixed layout: leading fields, then type, cid, lac, mnc and mcc as 4-byte ints
		// in that order, then two zero ints.
		DataOutputStream data = new DataOutputStream(out);
		data.writeShort(21);
		data.writeLong(0);
		data.writeUTF("en");
		data.writeUTF("Android");
		data.writeUTF("1.0");
		data.writeUTF("Web");
		data.writeByte(27);
		data.writeInt(0);
		data.writeInt(0);
		data.writeInt(type);
		data.writeUTF("");
		data.writeInt(cid);
		data.writeInt(lac);
		data.writeInt(mnc);
		data.writeInt(mcc);
		data.writeInt(0);
		data.writeInt(0);
		// Flushes through to out, so a buffered underlying stream sends everything before the
		// reply is read.
		data.flush();
	}

	// Returns 0 when the cell was found, > 0 when the server knows no such cell
	int readMmapData(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		// The leading short and byte are skipped; the int after them is the result code.
		data.readShort();
		data.readByte();
		int code = data.readInt();
		if (code == 0) {
			// Coordinates come in millionths of a degree, so 47609700 shows as 47.609700; the
			// trailing int and string are read only to consume them.
			mmapLatitude = data.readInt();
			mmapLongitude = data.readInt();
			mmapRange = data.readInt();
			data.readInt();
			data.readUTF();
		}
		return code;
	}

	int errorCode(Exception e) {
		// Timeout is tested first because SocketTimeoutException is itself an IOException; other
		// I/O failures give -1 and anything else gives -3.
		if (e instanceof SocketTimeoutException) return -2;
		return (e instanceof IOException) ? -1 : -3;
	}

	void logRequest(HttpURLConnection conn) {
		// The // prefix sets HTTP trace lines apart from data rows in cells.log.
		writeCellString("// " + conn.getRequestMethod() + " " + conn.getURL() + "\n");
	}

	void logHeaders(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
			writeCellString("// " + header.getKey() + ": " + header.getValue() + "\n");
	}

	void logResponse(HttpURLConnection conn) throws IOException {
		writeCellString("// " + conn.getResponseCode() + " " + conn.getResponseMessage() + "\n");
	}

	void showMmap(int code, int type) {
		String text;
		// Code 0 shows the position and range, a positive code means not found, and a negative
		// code from errorCode means failed, such as failed -1.
		if (code == 0) text = (type == 2 ? "CDMA " : type == 4 ? "LTE " : "GSM ")
				+ formatLatLon(mmapLatitude / 1e6, mmapLongitude / 1e6) + " " + mmapRange + " m";
		else if (code > 0) text = "not found " + code;
		else text = "failed " + code;
		line(R.id.map).setText(text);
	}

	void showOverlay(boolean found, int sector, String label) {
		TextView overlay = line(R.id.overlay);
		// The text is replaced even when found is false; only visibility depends on found.
		overlay.setText(label + " sector " + sector);
		overlay.setVisibility(found ? View.VISIBLE : View.GONE);
	}

	void updateLocation(String tag, Location location) {
		lastLatitude = location.getLatitude();
		lastLongitude = location.getLongitude();
		// Values the location lacks become -1, so the motion line never keeps a stale value.
		accuracy = lastAccuracy = location.hasAccuracy() ? location.getAccuracy() : -1;
		altitude = location.hasAltitude() ? (float) location.getAltitude() : -1;
		speed = location.hasSpeed() ? location.getSpeed() : -1;
		azimuth = location.hasBearing() ? location.getBearing() : -1;
		// Stamped with currentTime, not with the location's own time.
		lastTimestamp = currentTime;
		++locationReadCount;
		lastProvider = location.getProvider();
		// True only for the gps provider, so a network or fused location clears it.
		gpsFixed = LocationManager.GPS_PROVIDER.equals(lastProvider);
		if (debugEnabled) Log.v(tag, "fix " + locationReadCount + " " + location);
		updateMotionLine(true);
	}

	void updateMotionLine(boolean fromFix) {
		// For example, gps 47.606200,-122.332100 acc 5.0 alt 56.0 speed 1.5 bearing 90.0 sats 0/0
		// fix 1; the count is omitted when fromFix is false.
		line(R.id.motion).setText(lastProvider + " " + formatLatLon(lastLatitude, lastLongitude) + " acc " + accuracy
				+ " alt " + altitude + " speed " + speed + " bearing " + azimuth + " sats " + gpsUsedCount + "/" + gpsVisibleCount
				+ (fromFix ? " fix " + locationReadCount : ""));
	}

	String serviceStateName(int status) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE: return "OUT_OF_SERVICE";
		case LocationProvider.TEMPORARILY_UNAVAILABLE: return "TEMPORARILY_UNAVAILABLE";
		case LocationProvider.AVAILABLE: return "AVAILABLE";
		default: return "UNKNOWN";
		}
	}

	Location getLastKnownGpsLocation() {
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	String formatTime(long millis) {
		// HH:mm:ss in the default time zone; a new formatter per call shares no SimpleDateFormat,
		// which is not thread-safe.
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
	}

	String formatLatLon(double latitude, double longitude) {
		// Locale.US forces a dot as decimal separator, so the comma between latitude and longitude
		// stays unambiguous.
		return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
	}

	void writeGpsRow(String s) {
		gpsLogStream.print(s);
	}
}
