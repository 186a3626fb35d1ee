/*
 * Listens for telephony callbacks and copies each new cell location, signal reading and data
 * connection state into the shared CellTracker fields, then asks the tracker to refresh its
 * display lines and, when cell logging is on, write a log row. onCellLocationChanged clears the
 * per-location state, fills either the GSM or the CDMA identifiers, tracks the sector offset
 * against the previous cell, and requests a position for the cell. Repeated locations and repeated
 * signal readings are dropped by comparing against the copy kept in the tracker. Signal updates on
 * LTE also schedule a delayed cell info poll through the tracker's handler.
 */
package com.example.myandroid;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * Holds no state of its own: every value it reads or writes lives in the CellTracker passed in, so
 * the tracker must outlive this listener.
 */
final class CellStateListener extends PhoneStateListener {

	final CellTracker tracker;
	
	CellStateListener(CellTracker tracker)
	{
		this.tracker = tracker;
	}


	/**
	 * Picks a sound id for a data state and network type pair; for example DATA_CONNECTED on type
	 * 13 gives 91 and DATA_DISCONNECTED on type 13 gives 86. It returns -1 when sound is disabled,
	 * and 0 for any other state or any unlisted network type.
	 */
	private int mapRadioCode(int dataState, int networkType) {
		int soundId = -1;
		
		if(!CellTracker.soundEnabled) {
			return soundId;
		}
		
		if (dataState == TelephonyManager.DATA_CONNECTED) {
			switch (networkType) {
			    case 7 /* TelephonyManager.NETWORK_TYPE_1xRTT */: soundId = 3; break;
			    case 13 /* TelephonyManager.NETWORK_TYPE_LTE */: soundId = 91; break;
			    case 6 /* TelephonyManager.NETWORK_TYPE_EVDO_A */: soundId = 6; break;
			    case 14 /* TelephonyManager.NETWORK_TYPE_EHRPD */: soundId = 90; break;
			    default: soundId = 0;
			}
		} else if (dataState == TelephonyManager.DATA_DISCONNECTED) {
			switch (networkType) {
		    	case 7 /* TelephonyManager.NETWORK_TYPE_1xRTT */: soundId = 1; break;
		    	case 13 /* TelephonyManager.NETWORK_TYPE_LTE */: soundId = 86; break;
		    	case 6 /* TelephonyManager.NETWORK_TYPE_EVDO_A */: soundId = 4; break;
		    	case 14 /* TelephonyManager.NETWORK_TYPE_EHRPD */: soundId = 94; break;
		    	default: soundId = 0;
			}
		} else {
			soundId = 0;
		}
		return soundId;
	}

	
	/* (non-Javadoc)
	 * @see android.telephony.PhoneStateListener#onCellInfoChanged(java.util.List)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCellInfoChanged(List<CellInfo> cellInfos) {
		if (cellInfos == null)
		{
			if (CellTracker.debugEnabled) Log.w("onCellInfoChanged", "Null cellInfos");
			if (CellTracker.debugMenuEnabled) tracker.writeCellString("// " + "onCellInfoChanged" + " Null cellInfos\n");
			return;
		}
		else 
			if (CellTracker.debugEnabled) Log.w("onCellInfoChanged", "Info for " + cellInfos.size() + " cells");
  		
		// The false flag is passed through unchanged to the tracker, which does all the processing
		// of the list.
		tracker.processCellInfos(cellInfos, false);
	}
	

	
	/* (non-Javadoc)
	 * @see android.telephony.PhoneStateListener#onCellLocationChanged(android.telephony.CellLocation)
	 */
	@Override
	public void onCellLocationChanged(CellLocation cellLocation) {

		int networkId;
		int systemId;

		int cellId;
		int locationId;
		int primaryScramblingCode;
		int baseStationId;
		GsmCellLocation gsmCellLocation;
		CdmaCellLocation cdmaCellLocation;
		int cellType = 0;
		String cellIdText;

		// Called before the null check, so the base class sees every callback, including null
		// ones.
		super.onCellLocationChanged(cellLocation);
		if (cellLocation == null) {
			if (CellTracker.debugEnabled) Log.w("onCellLocationChanged", "Null cellLocation?");
			if (CellTracker.debugMenuEnabled) tracker.writeCellString("// onCellLocationChanged Null cellLocations\n");
			return;
		}
		else if (cellLocation.equals(tracker.cellLocation))
		{
			if (CellTracker.debugEnabled) Log.w("onCellLocationChanged", "Ignoring repeated cell location " + cellLocation);
			return;
		}
		
		// Every new location starts from cleared distance, bearing and flags; the CDMA branch then
		// overwrites cdmaLatitude and cdmaLongitude with the base station coordinates.
		tracker.distanceMeters = 0;
		tracker.bearingDegrees = 0;
		
		if (CellTracker.debugEnabled) Log.v("onCellLocationChanged", "CellLocation:     " + cellLocation);
		// The location is stored before branching, so a later identical callback is ignored even
		// if this one ends in the unknown-class branch.
		tracker.cellLocation = cellLocation;
		tracker.cellTimestamp = tracker.currentTime = System.currentTimeMillis();
		// Integer.MAX_VALUE marks the CDMA coordinates as unknown until the CDMA branch reads real
		// ones.
		tracker.cdmaLongitude = tracker.cdmaLatitude = Integer.MAX_VALUE;
		tracker.cellStateFlag = tracker.hasBaseStation = tracker.exiting = false;

		if (cellLocation instanceof GsmCellLocation) {
			gsmCellLocation = (GsmCellLocation) cellLocation;
			if (CellTracker.debugEnabled) Log.v("onCellLocationChanged", "GsmCellLocation: " + gsmCellLocation); 
			if (CellTracker.debugMenuEnabled) tracker.writeCellString("// (GSM) onCellLocationChanged " + gsmCellLocation + "\n");

			cellId = gsmCellLocation.getCid();
			// Integer.MAX_VALUE means the value is not available, so cid, lac and psc are all
			// mapped to -1, which also fails the positive-id checks below.
			if (cellId == Integer.MAX_VALUE) cellId = -1;
			locationId = gsmCellLocation.getLac();
			if (locationId == Integer.MAX_VALUE) locationId = -1;
			primaryScramblingCode = gsmCellLocation.getPsc();
			if (primaryScramblingCode == Integer.MAX_VALUE) primaryScramblingCode = -1;
			// cellType is 1 when no scrambling code is known and 4 when one is; it later chooses
			// the format of the cell id text.
			if (primaryScramblingCode == -1) cellType = 1; else cellType = 4;
			// A GSM location zeroes the CDMA identifiers so only one family of ids is set at a
			// time.
			tracker.cdmaSid = tracker.cdmaNid = tracker.cdmaBid = 0;
			tracker.sectorDigit = tracker.guessSectorDigitGsm(cellId);
			// The sector offset is only updated when the cell id differs in the masked sector bits alone
			if (locationId != tracker.lastLac || tracker.sectorDigit <= 0) tracker.sectorOffset = 0;
			else if (cellId != tracker.lastCid) {
				// The XOR is zero outside the sector mask only when the old and new ids share
				// every other bit. The difference of sector digits is then wrapped into -1..1:
				// digit 3 after 1 gives 2, which becomes -1; digit 1 after 3 gives -2, which
				// becomes +1. When the cell id is unchanged the offset keeps its previous value.
				if (((cellId ^ tracker.lastCid) & ~tracker.sectorMask) == 0) {
					tracker.sectorOffset = tracker.sectorDigit - tracker.lastSectorDigit;
					if (tracker.sectorOffset < -1) tracker.sectorOffset += 3; else if (tracker.sectorOffset > 1) tracker.sectorOffset -= 3;
				}
				else tracker.sectorOffset = 0;
			}

			// Uses the first operator code pair whose two parts are both positive, trying mcc and
			// mnc, then the alternates, then the SIM values. The last argument is 1 for GSM ids
			// and 4 when the LTE tac and ci are used instead.
			if (locationId > 0 && cellId > 0) {
				if (tracker.mcc > 0 && tracker.mnc > 0) tracker.requestMmapLocation(tracker.mcc, tracker.mnc, locationId, cellId, 1);
				else if (tracker.altMcc > 0 && tracker.altMnc > 0) tracker.requestMmapLocation(tracker.altMcc, tracker.altMnc, locationId, cellId, 1);
				else tracker.requestMmapLocation(tracker.simMcc, tracker.simMnc, locationId, cellId, 1);
			} else if (tracker.lteTac > 0 && tracker.lteCi > 0) {
				if (CellTracker.debugEnabled) Log.e("onCellLocationChanged", "Using LTE cell location " + tracker.lteTac +
							":" + tracker.lteCi +  " instead of GSM");
				if (tracker.mcc > 0 && tracker.mnc > 0) 
					tracker.requestMmapLocation(tracker.mcc, tracker.mnc, tracker.lteTac, tracker.lteCi, 4);
				else if (tracker.altMcc > 0 && tracker.altMnc > 0) 
					tracker.requestMmapLocation(tracker.altMcc, tracker.altMnc, tracker.lteTac, tracker.lteCi, 4);
				else 
					tracker.requestMmapLocation(tracker.simMcc, tracker.simMnc, tracker.lteTac, tracker.lteCi, 4);
			}
			
			// Registered info is refreshed only when the alternate mnc or the area code changes,
			// and the last values are saved afterwards so the next callback compares against this
			// one.
			if (tracker.altMnc != tracker.lastAltMnc || locationId != tracker.lastLac) {
				tracker.updateRegisteredInfo();
				tracker.lastAltMnc = tracker.altMnc;
				tracker.lastLac = locationId;
			}
			
			// The last cid and sector digit are saved only after the sector offset above has used
			// the old values.
			if (cellId != tracker.lastCid) {
				tracker.lastCid = cellId;
			}
			if (tracker.sectorDigit != tracker.lastSectorDigit) 
				tracker.lastSectorDigit = tracker.sectorDigit;
	
			// The GSM lac, cid and psc fields are written only below API level N and only with
			// positive ids; otherwise they keep whatever they held before.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				if (locationId > 0 && cellId > 0) {
					tracker.gsmLac = locationId;
					tracker.gsmCid = cellId;
					tracker.psc = primaryScramblingCode;
				}
			}
			// A GSM location sets sourceType to 1; the CDMA branch sets 2 and the unknown branch
			// sets 0.
			tracker.sourceType = 1;
		}
		else if (cellLocation instanceof CdmaCellLocation) {
			cellType = 2;
			cdmaCellLocation = (CdmaCellLocation) cellLocation;
			if (CellTracker.debugEnabled) Log.v("onCellLocationChanged", "CdmaCellLocation: " + cdmaCellLocation); 
			if (CellTracker.debugMenuEnabled) tracker.writeCellString("// (CDMA) onCellLocationChanged " + cdmaCellLocation  + "\n");
			
			baseStationId = cdmaCellLocation.getBaseStationId();
			networkId = cdmaCellLocation.getNetworkId();
			systemId = cdmaCellLocation.getSystemId();
			tracker.cdmaLatitude = cdmaCellLocation.getBaseStationLatitude();
			tracker.cdmaLongitude = cdmaCellLocation.getBaseStationLongitude();
			// Below Lollipop the LTE tac and ci are read through reflected methods the tracker may
			// hold; any exception is logged and processing goes on with whatever values the fields
			// already had.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			    try {
					if (tracker.getLteTacMethod != null) tracker.lteTac = (Integer) tracker.getLteTacMethod.invoke(cdmaCellLocation);
					if (tracker.getLteCiMethod != null) tracker.lteCi = (Integer) tracker.getLteCiMethod.invoke(cdmaCellLocation);
					if (tracker.getLteTacMethod != null && tracker.getLteCiMethod != null)
						if (CellTracker.debugEnabled) Log.w("onCellLocationChanged", "TAC: " + tracker.lteTac + " CI: " + tracker.lteCi);
			    } catch (Exception e) {
			    	Log.e("onCellLocationChanged", "LTE methods TAC or CI", e);
			    }
			}
			
			// Converted right after reading, while cdmaLatitude and cdmaLongitude hold this base
			// station's values.
			tracker.convertCellCoordinates(tracker.cdmaLatitude, tracker.cdmaLongitude);
			// A CDMA location clears the GSM identifiers and marks psc as unknown with -1.
			tracker.gsmLac = tracker.gsmCid = 0;
			tracker.psc = -1;
			tracker.sectorDigit = tracker.guessSectorDigitCdma(systemId, baseStationId);
			// The sector offset is only updated when the base station id differs in the masked sector bits alone
			if (systemId != tracker.lastSid || networkId != tracker.lastNid || tracker.sectorDigit <= 0) tracker.sectorOffset = 0;
			else if (baseStationId != tracker.lastBid) {
				// Same test as in the GSM branch, here on base station ids within an unchanged
				// system and network id.
				if (((baseStationId ^ tracker.lastBid) & ~tracker.sectorMask) == 0) {
					tracker.sectorOffset = tracker.sectorDigit - tracker.lastSectorDigit;
					if (tracker.sectorOffset < -1) tracker.sectorOffset += 3;
					else if (tracker.sectorOffset > 1) tracker.sectorOffset -= 3;
				}
				else tracker.sectorOffset = 0;
			}

			// For CDMA the system id goes where the mnc goes in the GSM call, and only the mcc has
			// to be positive, chosen from mcc, then altMcc, then simMcc.
			if (systemId > 0 && networkId > 0 && baseStationId > 0) {
				if (tracker.mcc > 0) 
					tracker.requestMmapLocation(tracker.mcc, systemId, networkId, baseStationId, 2);
				else if (tracker.altMcc > 0) 
					tracker.requestMmapLocation(tracker.altMcc, systemId, networkId, baseStationId, 2);
				else 
					tracker.requestMmapLocation(tracker.simMcc, systemId, networkId, baseStationId, 2);
				
			} else if (tracker.lteTac > 0 && tracker.lteCi > 0) {
				if (CellTracker.debugEnabled) Log.e("onCellLocationChanged", "Using LTE cell location " + tracker.lteTac +
							":" + tracker.lteCi +  " instead of CDMA");
				if (tracker.mcc > 0 && tracker.mnc > 0) 
					tracker.requestMmapLocation(tracker.mcc, tracker.mnc, tracker.lteTac, tracker.lteCi, 4);
				else if (tracker.altMcc > 0 && tracker.altMnc > 0) 
					tracker.requestMmapLocation(tracker.altMcc, tracker.altMnc, tracker.lteTac, tracker.lteCi, 4);
				else 
					tracker.requestMmapLocation(tracker.simMcc, tracker.simMnc, tracker.lteTac, tracker.lteCi, 4);
			}
			// Registered info is refreshed only when the system or network id changes.
			if (systemId != tracker.lastSid || networkId != tracker.lastNid) {
				tracker.updateRegisteredInfo();
				tracker.lastSid = systemId;
				tracker.lastNid = networkId;
			}
			if (baseStationId != tracker.lastBid) {
				tracker.lastBid = baseStationId;
			}
			if (tracker.sectorDigit != tracker.lastSectorDigit) 
				tracker.lastSectorDigit = tracker.sectorDigit;
			tracker.sourceType = 2;
			// The CDMA ids are stored only when all three are positive; otherwise they stay at the
			// zeros set at the start.
			if (systemId > 0 && networkId > 0 && baseStationId > 0) {
				tracker.cdmaSid = systemId;
				tracker.cdmaNid = networkId;
				tracker.cdmaBid = baseStationId;
			}
		}
		else {
			// Any other location class clears both GSM and CDMA identifiers and returns before the
			// display refresh and the log row.
			Log.e("onCellLocationChanged", "not GSM or CDMA class " + cellLocation.getClass());
			Log.e("onCellLocationChanged", "not an instance of CdmaCellLocation or GsmCellLocation " + cellLocation); 
			if (CellTracker.debugMenuEnabled) tracker.writeCellString("// onCellLocationChanged " + cellLocation  + "\n");
			tracker.gsmLac = tracker.gsmCid = 0;
			tracker.psc = -1;
			tracker.cdmaSid = tracker.cdmaNid = tracker.cdmaBid = 0;
			if (CellTracker.debugEnabled) Log.e("onCellLocationChanged", "CDMA reset: " + tracker.cdmaSid + ":" + tracker.cdmaNid + ":" + tracker.cdmaBid);
			tracker.sourceType = 0;
			if (CellTracker.debugEnabled) tracker.writeCellString("// ERROR: onCellLocationChanged " + cellLocation  + "\n");
			return;
		}

		// Display refresh runs only for GSM and CDMA locations.
		tracker.updateRadioLine(true, tracker.sourceType);
		tracker.updateOperatorLine(2);
		// hasBaseStation was cleared at the start of this method, so cell id text is built only if
		// it has been set to true since; otherwise null is shown.
		if (tracker.hasBaseStation)  cellIdText = tracker.makeCellId(cellType);
		else cellIdText = null;
		tracker.showBaseStation(tracker.hasBaseStation, tracker.sectorDigit, cellIdText); 
		
		// The log row is written only when logging is enabled and a stream is open, tagged with
		// ExitReason.BASE.
		if (CellTracker.cellWriteEnabled && tracker.cellLogStream != null) tracker.writeCellRow(ExitReason.BASE);
	}

	
	@Override
	public void onDataActivity(int dataActivity) {
		
		// Only logs the activity and the tracker's networkCellCount when debugging is on; no
		// tracker state changes, and unknown codes are ignored.
		String logMessage;
		switch (dataActivity) {
		case TelephonyManager.DATA_ACTIVITY_OUT: /* 2 */ 
			logMessage = "DATA_ACTIVITY_OUT " + tracker.networkCellCount;
			if (tracker.networkCellCount != 2) { if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage); }
			else if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage);
			break;
			
		case TelephonyManager.DATA_ACTIVITY_IN: /* 1 */ 
			logMessage = "DATA_ACTIVITY_IN " + tracker.networkCellCount;
			if (tracker.networkCellCount != 2) { if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage); }
			else if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage);
			break;
			
		case TelephonyManager.DATA_ACTIVITY_INOUT: /* 3 */ 
			logMessage = "DATA_ACTIVITY_INOUT " + tracker.networkCellCount;
			if (tracker.networkCellCount != 2) { if (CellTracker.debugEnabled) Log.i("onDataActivity",logMessage); }
			else if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage);
			break;
			
		case TelephonyManager.DATA_ACTIVITY_NONE: /* 0 */ 
			logMessage = "DATA_ACTIVITY_NONE " + tracker.networkCellCount;
			if (tracker.networkCellCount != 2) { if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage); }
			else if (CellTracker.debugEnabled) Log.i("onDataActivity", logMessage);
			break;
			
		default:
		}
		
	}
	

	@Override
	public void onDataConnectionStateChanged(int dataState, int networkType) {
		
		// Records the time, network type and data state before building the toast, so later
		// display updates read the new values.
		super.onDataConnectionStateChanged(dataState, networkType);
		tracker.dataTime = tracker.currentTime = System.currentTimeMillis();
		tracker.networkType = networkType;
		tracker.networkCellCount = dataState;
		
		String connectionStateName = tracker.connectionStateName(dataState);
		String networkTypeName = tracker.getNetworkTypeName(networkType);
		String logMessage = "DATA " + connectionStateName + " " + networkTypeName;
		
		// soundId is -1 when sound is off; for example DATA_CONNECTED on LTE (13) plays id 91.
		int soundId = CellTracker.soundEnabled ? mapRadioCode(dataState, networkType) : -1;
		
		tracker.showToast(logMessage, Toast.LENGTH_LONG, soundId);
		if (CellTracker.debugEnabled) Log.i("onDataConnectionState", logMessage);
		
	  	// Network type 13 is LTE; any other type clears the cached LTE signal values to -1 and
	  	// leaves isLte unchanged.
	  	if (tracker.networkType != TelephonyManager.NETWORK_TYPE_LTE)
			tracker.lteSignalLevel = tracker.lteSignalPower = tracker.lteSignalQuality = tracker.lteSignalNoise = tracker.lteCqi = -1;
		else tracker.isLte = true;
			
		// The data log row is written before the channel, cell and signal lines are refreshed.
		if (CellTracker.cellWriteEnabled && tracker.cellLogStream != null) tracker.writeCellRow(ExitReason.DATA);
		
		tracker.updateChannelLine(true);
		tracker.updateCellLine();
		tracker.updateSignalLine(true, false);
		
	}
	
	
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		
		boolean bIsLte;
		String logMessage;
		
		super.onSignalStrengthsChanged(signalStrength);
		
		// A null reading returns without touching isGsmSignal or any stored signal value.
		if (signalStrength == null) {
			if (CellTracker.debugEnabled) Log.w("onSignalStrengthsChanged", "signalStrenghts null");
			return;
		}
		else 
			tracker.isGsmSignal = signalStrength.isGsm();
			
		// Only used in the verbose log message below.
		logMessage = tracker.isGsmSignal ? 
					 (tracker.gpsFixed ? "GSM" : "LTE") : 
				  	 (tracker.gpsFixed ? "???" : "CDMA");
		// Compared against the last stored reading; an equal one returns early, after isGsmSignal
		// has already been updated.
		if (signalStrength.equals(tracker.signalStrength)) 
		{
			if (CellTracker.debugEnabled) Log.w("onSignalStrengthsChanged", "Ignoring repeated " + signalStrength);
			return;
		}
		
		if (CellTracker.debugEnabled) Log.v("onSignalStrengthsChanged", signalStrength.toString() + " " + logMessage);
		tracker.signalStrength = signalStrength;
		if (CellTracker.debugMenuEnabled) tracker.writeCellString("// onSignalStrengthsChanged " + signalStrength + "\n");

        tracker.signalTime = tracker.currentTime = System.currentTimeMillis();
		tracker.gsmSignal = signalStrength.getGsmSignalStrength();
		// A missing (Integer.MAX_VALUE) or negative GSM strength or bit error rate is stored as
		// 99, and a missing EVDO SNR as -1; the other CDMA and EVDO values are copied as reported.
		if (tracker.gsmSignal == Integer.MAX_VALUE || tracker.gsmSignal < 0) 
			tracker.gsmSignal = 99;
		tracker.gsmBer = signalStrength.getGsmBitErrorRate();
		if (tracker.gsmBer == Integer.MAX_VALUE || tracker.gsmBer < 0) 
			tracker.gsmBer = 99;
		tracker.cdmaDbm = signalStrength.getCdmaDbm();
		tracker.cdmaEcio = signalStrength.getCdmaEcio();
		tracker.evdoDbm = signalStrength.getEvdoDbm();
		tracker.evdoSnr = signalStrength.getEvdoSnr();
		if (tracker.evdoSnr == Integer.MAX_VALUE) 
			tracker.evdoSnr = -1;
		tracker.evdoEcio = signalStrength.getEvdoEcio();

		tracker.extractSignalStrength(signalStrength);
		// isLte is recomputed from the network type set by onDataConnectionStateChanged, so it
		// only reflects LTE after that callback has reported type 13.
		bIsLte = (tracker.networkType == TelephonyManager.NETWORK_TYPE_LTE);
		if (bIsLte != tracker.isLte && CellTracker.debugEnabled) Log.w("onSignalStrengthsChanged", 
				"bIsLte " + tracker.isLte + " (NetworkType)");

		tracker.isLte = bIsLte;

		tracker.updateRadioLine(false, tracker.sourceType);
		tracker.updateSignalStrengthLine(tracker.sourceType);
		tracker.updateChannelLine(true);
		// Cell and signal lines are refreshed on LTE, and once more on the first reading after LTE
		// is lost, because wasLte still holds the previous LTE state.
		if (tracker.isLte)  {
			tracker.updateCellLine();
			tracker.updateSignalLine(false, false);
		}
		else if (tracker.wasLte) {
			tracker.updateCellLine();
			tracker.updateSignalLine(false, false);
		}

		if (CellTracker.cellWriteEnabled && tracker.cellLogStream != null) tracker.writeCellRow(ExitReason.SSI);
		// wasLte is updated only after the log row, so the branch above can still see the previous
		// state.
		tracker.wasLte = tracker.isLte; 
		
		if (tracker.isLte && CellTracker.cellInfoPollEnabled) {
			// cellInfoPending keeps a single delayed poll queued; removeCallbacks drops any
			// earlier queued run before the task is posted again 30000 ms (30 s) later.
			if (!tracker.cellInfoPending)
			{
				tracker.handler.removeCallbacks(tracker.cellInfoTask);
				this.tracker.handler.postDelayed(tracker.cellInfoTask, 30000L);
				if (CellTracker.debugEnabled) Log.i("onSignalStrengthsChanged", "Posting call to mGetAllCellInfos from " + "onSignalStrengthsChanged" + " " + 30 + " sec");
				tracker.cellInfoPending = true;
			}
			
			if (CellTracker.requestCellLocationUpdates)
			{
				// Asks the platform for a fresh cell location, which arrives later through
				// onCellLocationChanged.
				CellLocation.requestLocationUpdate();
			}
		}
		
	}

	
}
