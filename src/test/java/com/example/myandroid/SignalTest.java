/*
 * Checks LTE signal readings, data-connection changes and cell info polling by calling the phone
 * listener directly or by setting values on the shadow TelephonyManager. The checks cover toasts,
 * tones, the channel, signal and cell lines, SSI and DATA rows in cells.log, and the -1 used for
 * missing values.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class SignalTest extends TrackerTestBase {

	static SignalStrength lte(CellSignalStrengthLteBuilder builder) {
		// Builds a SignalStrength whose only entry is the given LTE reading.
		return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(builder.build())).build();
	}

	static int lastTone() {
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		// Type of the most recent tone played, or 0 when none has played.
		return tones.isEmpty() ? 0 : tones.get(tones.size() - 1).type();
	}

	@Test
	public void dataConnectionShowsToastPlaysToneAndLogs() throws Exception {
		launch(true);
		listener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("DATA CONNECTED LTE", ShadowToast.getTextOfLatestToast());
		// Connecting plays tone type 91 and disconnecting plays type 1; with soundEnabled off no
		// new tone plays, so the last one stays 1.
		assertEquals(91, lastTone());
		assertEquals("LTE CONNECTED", line(R.id.channel));
		assertTrue(log("cells.log").contains(" DATA "));

		listener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_1xRTT);
		assertEquals(1, lastTone());
		// Leaving LTE for 1xRTT is expected to reset lteSignalPower to -1.
		assertEquals(-1, tracker.lteSignalPower);
		CellTracker.soundEnabled = false;
		try {
			listener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
			assertEquals(1, lastTone());
		} finally {
			// soundEnabled is static, so it is restored even when the assertion fails.
			CellTracker.soundEnabled = true;
		}
	}

	@Test
	public void lteSignalIsShownAndPollsCellInfoAfterThirtySeconds() throws Exception {
		List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(2001).setCi(1234567).build()).build());
		// Set before launch so the registered LTE cell is already there when the listener
		// registers.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setAllCellInfo(cells);
		launch(true);
		// the shadow hands the registered cells to the new listener
		assertEquals(2001, tracker.lteTac);
		assertEquals(260, tracker.altMnc);
		// Cleared so that only the later 30 s poll can bring the values back.
		tracker.lteTac = tracker.lteCi = -1;

		listener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tracker.telephonyManager).setSignalStrength(lte(CellSignalStrengthLteBuilder.newBuilder()
				.setRsrp(-100).setRsrq(-10).setRssnr(5).setCqi(7)));
		idle();
		assertTrue(line(R.id.signal), line(R.id.signal).endsWith(" RSRP -100 RSRQ -10 RSSNR 5 CQI 7"));
		assertTrue(log("cells.log").contains(" SSI "));
		assertEquals("TAC -1 CI -1", line(R.id.cell));
		// The signal update leaves cellInfoPending set until cellInfoTask polls.
		assertTrue(tracker.cellInfoPending);

		// Thirty seconds of main-looper time let the pending poll run, which refreshes TAC and CI
		// and clears the flag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("TAC 2001 CI 1234567", line(R.id.cell));
		assertFalse(tracker.cellInfoPending);
	}

	@Test
	public void missingLteValuesBecomeMinusOne() {
		launch(true);
		// An empty list leaves every LTE value at -1; an UNAVAILABLE CQI also becomes -1 while the
		// given RSRP is kept.
		tracker.extractSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.emptyList()).build());
		assertEquals(-1, tracker.lteSignalLevel);
		assertEquals(-1, tracker.lteSignalPower);
		tracker.extractSignalStrength(lte(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).setCqi(CellInfo.UNAVAILABLE)));
		assertEquals(-100, tracker.lteSignalPower);
		assertEquals(-1, tracker.lteCqi);
	}
}
